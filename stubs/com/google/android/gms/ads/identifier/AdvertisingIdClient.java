// Stand-in for Google Play services' AdvertisingIdClient with its Info: not the real library.
// The id is derived from the device's ANDROID_ID; without one, a random id is kept for this app.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    /**
     * Has no isLimitAdTrackingEnabled, unlike the library's Info.
     */
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Never throws the declared exceptions and may be called on the main thread, where the
     * library's call throws IllegalStateException.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException,
            com.google.android.gms.common.GooglePlayServicesNotAvailableException, com.google.android.gms.common.GooglePlayServicesRepairableException {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            SharedPreferences prefs = context.getSharedPreferences("gms_ads_id", Context.MODE_PRIVATE);
            device = prefs.getString("id", null);
            if (device == null) {
                device = UUID.randomUUID().toString();
                prefs.edit().putString("id", device).apply();
            }
        }
        return new Info(UUID.nameUUIDFromBytes(("adid:" + device).getBytes()).toString());
    }
}
