// Stand-in for Google Play services' GoogleSignInResult (obfuscated name b): not the real library.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class b {
    private final Status status;
    private final GoogleSignInAccount account;

    b(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    /** getSignInAccount */
    public GoogleSignInAccount a() {
        return account;
    }

    /** getStatus */
    public Status b() {
        return status;
    }

    /** isSuccess */
    public boolean c() {
        return account != null;
    }
}
