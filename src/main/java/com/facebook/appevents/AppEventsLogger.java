/*
 * Thin public front for app-event logging. Static calls (activation, flush behaviour, device GUID,
 * context stop) go straight to AppEventsLoggerImpl's statics. Each instance made by newLogger owns
 * one AppEventsLoggerImpl and forwards its event, purchase and flush calls to it. Only the user ID
 * is read from AnalyticsUserIDStore instead.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = AppEventsLogger.class.getCanonicalName();
    /**
     * Created once in the constructor and never replaced, so every call on one logger reaches the
     * same impl.
     */
    private AppEventsLoggerImpl loggerImpl;

    public static FlushBehavior getFlushBehavior() {
        return AppEventsLoggerImpl.getFlushBehavior();
    }

    public static AppEventsLogger newLogger(Context context) {
        // Passes null for both the application id and the access token; how the impl handles those
        // nulls decides the defaults.
        return new AppEventsLogger(context, null, null);
    }

    public static void activateApp(Application application) {
        AppEventsLoggerImpl.activateApp(application, null);
    }

    public static void activateApp(Application application, String applicationId) {
        AppEventsLoggerImpl.activateApp(application, applicationId);
    }

    public static void activateApp(Context context, String applicationId) {
        AppEventsLoggerImpl.activateApp(context, applicationId);
    }

    public static String getAnonymousAppDeviceGUID(Context context) {
        return AppEventsLoggerImpl.getAnonymousAppDeviceGUID(context);
    }

    private AppEventsLogger(Context context, String applicationId, com.facebook.AccessToken accessToken) {
        loggerImpl = new AppEventsLoggerImpl(context, applicationId, accessToken);
    }

    public void logEvent(String eventName) {
        loggerImpl.logEvent(eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggerImpl.logEvent(eventName, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        loggerImpl.logPurchase(purchaseAmount, currency);
    }

    public void flush() {
        loggerImpl.flush();
    }

    public enum FlushBehavior {
        AUTO,
        EXPLICIT_ONLY
    }

    public static void onContextStop() {
        AppEventsLoggerImpl.onContextStop();
    }

    public static String getUserID() {
        return AnalyticsUserIDStore.getUserID();
    }
}
