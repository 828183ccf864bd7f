// Stand-in for Google Play services' AdvertisingIdClient (obfuscated name a, Info a_2): not the real library.
// The id is derived from the device's ANDROID_ID; without one, a random id is kept for this app.
package com.google.android.gms.ads.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.IOException;
import java.util.UUID;

public class a {
    public static final class a_2 {
        private final String id;

        a_2(String id) {
            this.id = id;
        }

        /** getId */
        public String a() {
            return id;
        }
    }

    /** getAdvertisingIdInfo */
    public static a_2 a(Context context) throws IOException, com.google.android.gms.common.d, com.google.android.gms.common.e {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            SharedPreferences prefs = context.getSharedPreferences("gms_ads_id", Context.MODE_PRIVATE);
            device = prefs.getString("id", null);
            if (device == null) {
                device = UUID.randomUUID().toString();
                prefs.edit().putString("id", device).apply();
            }
        }
        return new a_2(UUID.nameUUIDFromBytes(("adid:" + device).getBytes()).toString());
    }
}
