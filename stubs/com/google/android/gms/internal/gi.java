// Stand-in for a Google Play services logger (obfuscated name gi): not the real library.
package com.google.android.gms.internal;

import android.util.Log;

public final class gi {
    public static void c(String message, Throwable t) {
        Log.e("Ads", message, t);
    }
}
