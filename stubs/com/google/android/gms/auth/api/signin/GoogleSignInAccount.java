// Stand-in for Google Play services' GoogleSignInAccount: not the real library; the account the sign-in screen
// answered with.
package com.google.android.gms.auth.api.signin;

/**
 * Lacks the library's other getters, such as getPhotoUrl and getServerAuthCode.
 */
public class GoogleSignInAccount {
    private final String id, displayName, email, idToken;

    GoogleSignInAccount(String id, String displayName, String email, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
