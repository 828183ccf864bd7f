// Stand-in for the Facebook SDK's app events user id store behind g_2: not the real library. Nothing in the
// project sets a user id, so it stays null.
package com.facebook.a;

public class b_2 {
    private static String userId;

    public static String b() {
        return userId;
    }
}
