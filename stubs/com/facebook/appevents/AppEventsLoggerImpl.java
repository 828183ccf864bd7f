// Stand-in for the Facebook SDK's app events logger implementation behind AppEventsLogger: not the real library;
// nothing is sent. Every event is logged and recorded in EVENTS: a Bundle of its parameters plus its
// name under EVENT_NAME, so a run can show what was logged.
package com.facebook.appevents;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.UUID;

public class AppEventsLoggerImpl {
    public static final String EVENT_NAME = "_eventName";
    public static final List<Bundle> EVENTS = new ArrayList<>();
    private static AppEventsLogger.FlushBehavior flushBehavior = AppEventsLogger.FlushBehavior.AUTO;

    public AppEventsLoggerImpl(Context context, String applicationId, AccessToken accessToken) {
    }

    public static AppEventsLogger.FlushBehavior getFlushBehavior() {
        return flushBehavior;
    }

    /** Activates the app: logs the activation event. */
    public static void activateApp(Context context, String applicationId) {
        record("fb_mobile_activate_app", null);
    }

    /** The anonymous id of this install, kept in the app's preferences. */
    public static String getAnonymousAppDeviceGUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.facebook.a.h", Context.MODE_PRIVATE);
        String id = prefs.getString("anonymousId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("anonymousId", id).apply();
        }
        return id;
    }

    public void logEvent(String eventName) {
        record(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        // A null currency or amount throws NullPointerException here, while the SDK reports a
        // developer error and logs nothing.
        parameters.putString("fb_currency", currency.getCurrencyCode());
        // The amount goes in as a plain string, so 1.5E+1 becomes "15"; the SDK hands it on as a
        // double.
        parameters.putString("_valueToSum", purchaseAmount.toPlainString());
        record("fb_mobile_purchase", parameters);
    }

    /** Flush: events are recorded at once, there is nothing pending. */
    public void flush() {
    }

    /** Flush on app stop: nothing pending. */
    public static void onContextStop() {
    }

    private static void record(String eventName, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString(EVENT_NAME, eventName);
        EVENTS.add(event);
        Log.i("AppEvents", eventName + " " + event);
    }
}
