// Stand-in for Google Play services' Auth entry point (obfuscated name a_2): not the real library; h is the
// Google sign-in API, e_3 the sign-in Api descriptor a client is built with.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class a_2 {
    public static final com.google.android.gms.common.api.a<GoogleSignInOptions> e_3 = new com.google.android.gms.common.api.a<>();
    public static final com.google.android.gms.auth.api.signin.a h = new com.google.android.gms.auth.api.signin.a();
}
