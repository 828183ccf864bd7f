// Stand-in for Google Play services' GoogleSignInOptions with its builder (a): not the real library; it keeps
// what the caller asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** DEFAULT_SIGN_IN */
    public static final GoogleSignInOptions d_3 = new GoogleSignInOptions(null, false);

    private final String serverClientId;
    private final boolean email;

    private GoogleSignInOptions(String serverClientId, boolean email) {
        this.serverClientId = serverClientId;
        this.email = email;
    }

    public static final class a {
        private String serverClientId;
        private boolean email;

        public a(GoogleSignInOptions base) {
            serverClientId = base.serverClientId;
            email = base.email;
        }

        /** requestIdToken */
        public a a(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** requestEmail */
        public a b() {
            email = true;
            return this;
        }

        /** build */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(serverClientId, email);
        }
    }
}
