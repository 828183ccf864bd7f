/*
 * Wraps one shared FirebaseAnalytics object. initAnalytics must run before any logging call, and
 * each sign-up is sent both to Firebase and to EventTracker.
 */
package com.rensara.sdk.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.tracking.EventTracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsHelper {
    private static FirebaseAnalyticsHelper instance;
    private FirebaseAnalytics analytics;
    private Activity activity;

    public static FirebaseAnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new FirebaseAnalyticsHelper();
        }
        return instance;
    }

    public FirebaseAnalytics initAnalytics(Activity context) {
        activity = context;
        // Only the first call creates the analytics object; later calls only replace the stored
        // activity.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }

    public void logSignUp(String method, Bundle bundle) {
        bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, method);
        analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
        // The tracker event name is the method appended with no separator, e.g.
        // "firebase_sign_upEGAccount" from logDefaultSignUp.
        EventTracker.trackEvent(EGSDKImpl.getInstance().getActivity(),"firebase_sign_up"+ method);
    }

    public void logDefaultSignUp() {
        logSignUp("EGAccount",new Bundle());
    }
}
