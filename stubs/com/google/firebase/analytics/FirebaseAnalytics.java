// Stand-in for Firebase Analytics' FirebaseAnalytics: not the real library; it records and logs the events it
// is given, sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    /** The events logged so far: name and parameters. */
    public final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();

    public static final class Param {
        public static final String SIGN_UP_METHOD = "sign_up_method";
    }

    public static final class Event {
        public static final String SIGN_UP = "sign_up";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Every event is kept as given, with a copy of its bundle, and the library's checks on
        // names and parameters are not made.
        loggedEvents.add(Pair.create(name, params == null ? null : new Bundle(params)));
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
    }
}
