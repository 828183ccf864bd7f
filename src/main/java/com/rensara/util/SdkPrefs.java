/*
 * Named keys plus read and write helpers for the login settings. All calls pass straight to
 * PrefUtils, so the values live in that file.
 */
package com.rensara.util;

import android.content.Context;

/**
 * The login settings (device id, login mode, auto login), kept in PrefUtils' store.
 */
public class SdkPrefs {

	public static final String deviceIdKey = "device_id";
	public static final String loginModeKey = "login_mode";
	public static final String autoLoginKey = "auto_login";

	public static String readString(Context ctx, String key) {
		return PrefUtils.getString(ctx, key);
	}

	public static int readInt(Context ctx, String key, int defaultVal) {
		// Returns defaultVal when the key is absent, as PrefUtils.getInt decides.
		return PrefUtils.getInt(ctx, key, defaultVal);
	}

	public static void writeInt(Context ctx, String key, int value) {
		PrefUtils.putInt(ctx, key, value);
	}
}
