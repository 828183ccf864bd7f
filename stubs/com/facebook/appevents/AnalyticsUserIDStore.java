// Stand-in for the Facebook SDK's app events user id store behind AppEventsLogger: not the real library. Nothing in the
// project sets a user id, so it stays null.
package com.facebook.appevents;

public class AnalyticsUserIDStore {
    private static String userId;

    public static String getUserID() {
        return userId;
    }
}
