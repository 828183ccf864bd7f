// Stand-in for Google Play services' ResultCallback (obfuscated name j): not the real library.
package com.google.android.gms.common.api;

public interface j<R> {
    void a(R result);
}
