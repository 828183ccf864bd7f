// Stand-in for Google Play services' GoogleSignInApi (obfuscated name a): not the real library. The sign-in
// intent opens the host screen SignInHubActivity; the account is read from the extras of that screen's result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.e;
import com.google.android.gms.common.api.g;

public class a {
    /** getSignInIntent */
    public Intent a(e client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    /** getSignInResultFromIntent: success when the result carries an account id, else cancelled (12501). */
    public b a(Intent data) {
        if (data == null || data.getStringExtra(SignInHubActivity.EXTRA_ID) == null) {
            return new b(new Status(12501), null);
        }
        return new b(new Status(0), new GoogleSignInAccount(data.getStringExtra(SignInHubActivity.EXTRA_ID),
                data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME), data.getStringExtra(SignInHubActivity.EXTRA_EMAIL),
                data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN)));
    }

    /** revokeAccess */
    public g<Status> b(e client) {
        return new g<>(new Status(0));
    }
}
