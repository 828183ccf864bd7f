// Stand-in for Google Play services' ad view delegate (obfuscated name akp): not the real library; a plain type.
package com.google.android.gms.internal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public interface akp {
    AdListener getAdListener();

    AdSize getAdSize();

    String getAdUnitId();

    void setAdListener(AdListener listener);

    void setAdSizes(AdSize[] sizes);

    void setAdUnitId(String adUnitId);
}
