// Stand-in for Google Play services' GoogleSignInApi: not the real library. The sign-in
// intent opens the host screen SignInHubActivity; the account is read from the extras of that screen's result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    /** Success when the result carries an account id, else cancelled (12501). */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // Any result without an id counts as cancelled, so unlike the library no other failure
        // code is ever reported.
        if (data == null || data.getStringExtra(SignInHubActivity.EXTRA_ID) == null) {
            return new GoogleSignInResult(new Status(12501), null);
        }
        return new GoogleSignInResult(new Status(0), new GoogleSignInAccount(data.getStringExtra(SignInHubActivity.EXTRA_ID),
                data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME), data.getStringExtra(SignInHubActivity.EXTRA_EMAIL),
                data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN)));
    }

    /**
     * Ignores the client and succeeds at once, so nothing is revoked, unlike the library.
     */
    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }
}
