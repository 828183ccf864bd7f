/*
 * Key-value access to a SharedPreferences file named by prefTag. Ints are stored as their decimal
 * strings and read back through getString, and clear empties the whole file. A separate in-memory
 * map receives the values passed to put.
 */
package com.rensara.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The saved account list (PayHistory) and the guest password, kept in their own
 * SharedPreferences file through PrefsHelper.
 */
public class DataStore {

	public static final String COUNT_KEY = "count";
	public static final String KEY_PREFIX = "key_";
	public static final String DATA1_PREFIX = "data1_";
	public static final String DATA2_PREFIX = "data2_";
	public static final String DATA3_PREFIX = "data3_";
	public static final String PASSWORD_KEY = "fast_login_password";

	/**
	 * Differs from PrefUtils' tag, so clear here leaves the SDK settings untouched.
	 */
	private static String prefTag = "eg_data_store";

	/** Values kept in memory for this run only. */
	private static Map<String, String> values = new HashMap<>();

	public static int getInt(Context ctx, String key, int defaultVal) {
		// A missing key reads as an empty string, which is passed to parseIntOrDefault along with
		// defaultVal.
		return EgUtil.parseIntOrDefault(getString(ctx, key), defaultVal);
	}

	public static void putInt(Context ctx, String key, int value) {
		putString(ctx, key, String.valueOf(value));
	}

	public static String getString(Context ctx, String key) {
		return PrefsHelper.readPrefValue(ctx, key, "", prefTag);
	}

	public static void putString(Context ctx, String key, String value) {
		PrefsHelper.savePref(ctx, key, value, prefTag);
	}

	public static void clear(Context ctx) {
		PrefsHelper.clearPrefs(ctx, prefTag);
	}

	public static void put(String key, String value) {
		// Writes only to the map; getString reads the preferences file, so it never returns these
		// values.
		values.put(key, value);
	}
}
