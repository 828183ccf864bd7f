// Stand-in for Google Play services' sign-in screen: not the real library. The sign-in intent opens it with
// startActivityForResult; whoever answers it (the user, or a test with receiveResult) returns the account in
// the result Intent's extras named below.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

/**
 * Has an empty body, so it shows no sign-in screen of its own.
 */
public class SignInHubActivity extends Activity {
    public static final String EXTRA_ID = "signin.id";
    public static final String EXTRA_DISPLAY_NAME = "signin.displayName";
    public static final String EXTRA_EMAIL = "signin.email";
    public static final String EXTRA_ID_TOKEN = "signin.idToken";
}
