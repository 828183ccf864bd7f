/*
 * Clock helpers: the current time in seconds or milliseconds, and the last millisecond of today.
 */
package com.rensara.util;

import java.util.Calendar;

public class TimeUtil {

	/** The current time in seconds. */
	public static long now() {
		// Integer division drops the fraction; for example, 1999 ms gives 1.
		return System.currentTimeMillis() / 1000;
	}

	/** The current time in seconds. */
	public static long currentTime() {
		return now();
	}

	/** The current time in milliseconds. */
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/** The end of the current day in milliseconds: until then "no more show" hides an ad. */
	public static long endOfToday() {
		// Uses the default time zone, so the day ends at local midnight.
		Calendar end = Calendar.getInstance();
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);
		return end.getTimeInMillis();
	}
}
