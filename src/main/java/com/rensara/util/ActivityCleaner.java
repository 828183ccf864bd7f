/*
 * Prunes the activity list that BindManager holds, removing null, finishing and destroyed entries.
 */
package com.rensara.util;

import android.app.Activity;

import com.rensara.sdk.center.BindManager;

import java.util.Iterator;

public class ActivityCleaner {

	/** Drops the finishing and destroyed activities from the list BindManager keeps. */
	public static void clean() {
		Iterator<Activity> i = BindManager.getInstance().activities.iterator();
		while (i.hasNext()) {
			Activity activity = i.next();
			if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the list.
				i.remove();
			}
		}
	}
}
