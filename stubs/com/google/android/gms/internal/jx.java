// Stand-in for a Google Play services logger (obfuscated name jx): not the real library.
package com.google.android.gms.internal;

import android.util.Log;

public final class jx {
    public static void b(String message, Throwable t) {
        Log.w("Ads", message, t);
    }
}
