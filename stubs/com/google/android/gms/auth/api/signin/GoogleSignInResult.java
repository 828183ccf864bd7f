// Stand-in for Google Play services' GoogleSignInResult: not the real library.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final Status status;
    private final GoogleSignInAccount account;

    GoogleSignInResult(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Judged by the account rather than by the status, as the library does.
     */
    public boolean isSuccess() {
        return account != null;
    }
}
