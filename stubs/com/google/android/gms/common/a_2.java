// Stand-in for Google Play services' ConnectionResult (obfuscated name a_2): not the real library; an error code
// and the PendingIntent that may resolve it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class a_2 {
    private final int code;
    private final PendingIntent resolution;

    public a_2(int code, PendingIntent resolution) {
        this.code = code;
        this.resolution = resolution;
    }

    /** hasResolution */
    public boolean a() {
        return code != 0 && resolution != null;
    }

    /** startResolutionForResult */
    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (a()) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + code + ", resolution=" + resolution + "}";
    }
}
