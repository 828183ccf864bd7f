/*
 * Sends a named event with no event values to AppsFlyer, through the library's shared instance.
 */
package com.rensara.tracking;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

/**
 * The project's event tracker: events go to AppsFlyer.
 */
public class EventTracker {

	public static void trackEvent(Context context, String eventName) {
		AppsFlyerLib.getInstance().trackEvent(context, eventName, null);
	}
}
