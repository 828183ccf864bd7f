package com.rensara.util;

import android.content.Context;

/**
 * The login settings (device id, login mode, auto login), kept through PrefsHelper.
 */
public class SdkPrefs {

	public static final String deviceIdKey = "device_id";
	public static final String loginModeKey = "login_mode";
	public static final String autoLoginKey = "auto_login";

	private static String prefTag = "eg_sdk_prefs";

	public static String readString(Context ctx, String key) {
		return PrefsHelper.readPrefValue(ctx, key, "", prefTag);
	}

	public static int readInt(Context ctx, String key, int defaultVal) {
		return EgUtil.parseIntOrDefault(readString(ctx, key), defaultVal);
	}

	public static void writeInt(Context ctx, String key, int value) {
		PrefsHelper.savePref(ctx, key, String.valueOf(value), prefTag);
	}
}
