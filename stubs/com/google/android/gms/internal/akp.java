// Stand-in for Google Play services' ad view delegate (obfuscated name akp): not the real library; a plain type.
package com.google.android.gms.internal;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.d_2;

public interface akp {
    a_2 b();

    d_2 c();

    String e();

    void a(a_2 listener);

    void a(d_2[] sizes);

    void a(String adUnitId);
}
