/*
 * Wraps several private SharedPreferences files, each named by one of the pref fields, and stores
 * every value as a string with synchronous commit(). The typed getters and setters fix which key
 * goes in which file. The online config file holds server parameters written through setOlCfg, for
 * example by JsonParser. Other files hold the order id, ad hide times, counters and bind times.
 * When given a null context, readPrefValue falls back to EGSDKImpl's activity, while savePref just
 * returns.
 */
package com.rensara.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import com.rensara.sdk.core.EGSDKImpl;

public class PrefsHelper {

	/**
	 * These strings are the SharedPreferences file names, so changing one orphans the data already
	 * stored under the old name.
	 */
	private static String prefOlCfg = "eg_ol_cfg";
	private static String prefOrderId = "eg_order_id";
	private static String prefAdvId = "eg_adv_id";
	private static String prefIsFirst = "eg_isfirst";
	private static String prefSdkCount = "eg_sdk_count";
	private static String prefOnesOrderId = "eg_ones_oderid";
	private static String prefBindTime = "eg_bind_time";

	/**
	 * A stored "12" gives 12. An empty stored string returns defaultVal, and a non-numeric one is
	 * handled by parseIntOrDefault with the same default.
	 */
	public static int readIntPref(Activity activity, String key, int defaultVal, String preftag) {
		String val = readPrefValue(activity, key, "" + defaultVal, preftag);
		if (val != null && val.length() > 0)
			return EgUtil.parseIntOrDefault(val, defaultVal);
		return defaultVal;
	}

	public static String getThirdPay(Activity activity) {
		return getPref(activity, "thirdpay", "no");
	}

	/**
	 * Returns every entry in the file. getAdvMap casts the result to Map<String, String>, which
	 * matches what savePref writes, since it only puts strings.
	 */
	public static Map<String, ?> getAllPrefs(Context context, String preftag) {
		SharedPreferences settings = context.getSharedPreferences(preftag, Activity.MODE_PRIVATE);
		return settings.getAll();
	}

	public static void setAdCount(Activity activity, int count) {
		savePref(activity, "sdk_ad_count", String.valueOf(count), prefSdkCount);
	}

	public static void setOrderId(Activity activity, String orderId) {
		savePref(activity, "order_id", orderId, prefOrderId);
	}

	public static void setOlCfg(Activity activity, String key, String newVal) {
		savePref(activity, key, newVal, prefOlCfg);
	}

	/**
	 * Unlike savePref, this has no null-context guard, so the context must be non-null. clearPrefs
	 * has the same requirement.
	 */
	public static void removePref(Context activity, String preftag, String key) {
		SharedPreferences settings = activity.getSharedPreferences(preftag, Activity.MODE_PRIVATE);
		logSave("removePrefs sharedpref");

		settings.edit().remove(key).commit();
	}

	/**
	 * commit() writes synchronously on the calling thread. The value is logged in plain form.
	 */
	public static void savePref(Context activity, String key, String value, String preftag) {
		if (activity == null)
			return;
		SharedPreferences settings = activity.getSharedPreferences(preftag, Activity.MODE_PRIVATE);
		settings.edit().putString(key, value).commit();
		EgUtil.log("EGSDK.Save", "savePref: " + key + ":" + value);
	}

	static void logSave(String msg) {
		EgUtil.log("EGSDK.Save", msg);
	}

	public static String getOrderId(Activity activity) {
		return readPrefValue(activity, "order_id", "", prefOrderId);
	}

	public static String getPref(Activity activity, String key, String defaultVal) {
		return readPrefValue(activity, key, defaultVal, prefOlCfg);
	}

	public static void setGuestLoginCount(Activity activity, int count) {
		savePref(activity, "sdk_guest_login_count", String.valueOf(count), prefSdkCount);
	}

	public static void clearPrefs(Context context, String preftag) {
		SharedPreferences settings = context.getSharedPreferences(preftag, Activity.MODE_PRIVATE);
		logSave("clearPrefs sharedpref");

		settings.edit().clear().commit();
	}

	public static Map<String, String> getAdvMap(Activity activity) {
		return (Map<String, String>) getAllPrefs(activity, prefAdvId);
	}

	/**
	 * The key is the type followed by "bind_time", so type 2 uses "2bind_time". The value is
	 * TimeUtil.currentTime() stored as a string.
	 */
	public static void setBindTime(Activity activity, int type) {
		long current = TimeUtil.currentTime();
		savePref(activity, type + "bind_time", String.valueOf(current), prefBindTime);
	}

	public static void setAdvPref(Activity activity, String adId, String hideUntilMillis) {
		savePref(activity, adId, hideUntilMillis, prefAdvId);
	}

	public static void removeAdvPref(Context activity, String adId) {
		removePref(activity, prefAdvId, adId);
	}

	public static int getAdIntCount(Activity activity) {
		return readIntPref(activity, "sdk_ad_count", 0, prefSdkCount);
	}

	/**
	 * A missing entry gives "0", which becomes 0. A stored non-numeric value makes Long.valueOf
	 * throw NumberFormatException.
	 */
	public static long getBindTime(Activity activity, int type) {
		return Long.valueOf(readPrefValue(activity, type + "bind_time", "0", prefBindTime));
	}

	public static int getGuestLoginCount(Activity activity) {
		return readIntPref(activity, "sdk_guest_login_count", 0, prefSdkCount);
	}

	/**
	 * Read from the online config under "bind_times", falling back to "3", and returned as a
	 * string.
	 */
	public static String getBindTimes(Activity activity) {
		return getPref(activity, "bind_times", "3");
	}

	/**
	 * If neither the argument nor EGSDKImpl provides a context, defaultVal is returned. getString
	 * is called twice, once for the log line and once for the result.
	 */
	public static String readPrefValue(Context activity, String key, String defaultVal, String preftag) {
		if (activity == null)
			activity = EGSDKImpl.getInstance().getActivity();

		if (activity == null)
			return defaultVal;

		SharedPreferences settings = activity.getSharedPreferences(preftag, Activity.MODE_PRIVATE);
		logSave("getPref: " + key + ":" + settings.getString(key, defaultVal));
		return settings.getString(key, defaultVal);
	}

}
