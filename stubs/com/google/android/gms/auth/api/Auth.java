// Stand-in for Google Play services' Auth entry point: not the real library; GoogleSignInApi is the Google
// sign-in API, GOOGLE_SIGN_IN_API the sign-in Api descriptor a client is built with.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class Auth {
    public static final com.google.android.gms.common.api.Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new com.google.android.gms.common.api.Api<>();
    public static final com.google.android.gms.auth.api.signin.GoogleSignInApi GoogleSignInApi = new com.google.android.gms.auth.api.signin.GoogleSignInApi();
}
