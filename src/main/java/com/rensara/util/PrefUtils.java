/*
 * The same string and int preference access as DataStore, but on its own file, so the two stores
 * never share keys.
 */
package com.rensara.util;

import android.content.Context;

/**
 * The SDK settings: the advertising id (or the device id the server generated in its place), whether its
 * lookup has run, and the login settings of SdkPrefs, kept through PrefsHelper.
 */
public class PrefUtils {

	public static final String KEY_AD_ID = "ad_id";
	public static final String KEY_AD_ID_DONE = "ad_id_done";

	private static String prefTag = "eg_sdk_prefs";

	public static String getString(Context ctx, String key) {
		// Missing keys come back as an empty string rather than null.
		return PrefsHelper.readPrefValue(ctx, key, "", prefTag);
	}

	public static void putString(Context ctx, String key, String value) {
		PrefsHelper.savePref(ctx, key, value, prefTag);
	}

	public static int getInt(Context ctx, String key, int defaultVal) {
		return EgUtil.parseIntOrDefault(getString(ctx, key), defaultVal);
	}

	public static void putInt(Context ctx, String key, int value) {
		// Stored as a decimal string; for example, 5 becomes "5".
		putString(ctx, key, String.valueOf(value));
	}
}
