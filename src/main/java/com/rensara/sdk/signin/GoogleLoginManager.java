/*
 * Drives Google sign-in through a GoogleApiClient held by one shared instance. initialize builds
 * the client, connect opens it, and startLogin launches the sign-in screen. The host activity must
 * forward its activity results to handleActivityResult, which turns request 9002 into a GoogleUser
 * and reports it through notifyResult to the stored LoginCallback. Connection failures are
 * resolved with request 9001, guarded by the signingIn flag, which is cleared when that result
 * returns.
 */
package com.rensara.sdk.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rensara.sdk.center.LoginManager;
import com.rensara.sdk.facebook.FacebookManager;
import com.rensara.sdk.thirdparty.signin.util.SignInHelper;
import com.rensara.util.EgUtil;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleLoginManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    private GoogleApiClient apiClient;
    private static GoogleLoginManager instance;
    private static String serverClientId;
    /**
     * Set by notifyResult to the last reported user, or to null after a failed attempt.
     */
    public GoogleUser currentUser;
    private Activity activity;

    public static GoogleLoginManager getInstance() {
        if (instance == null) {
            instance = new GoogleLoginManager();
        }
        return instance;
    }

    public static class GoogleUser {
        /**
         * These fields are static, so every GoogleUser instance reads the same values, and each
         * successful sign-in overwrites them.
         */
        public static String name, id, token;

        public String getToken() {
            return token;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * A null user is always reported with code -1, whatever code was passed; a non-null user
     * carries the given code, which handleSignInResult sets to 0. Nothing is reported if
     * startLogin never set a callback.
     */
    private void notifyResult(GoogleUser user, int code) {
        EgUtil.log("Gp", "notifyResult:" + code + " user:" + user);
        currentUser = user;
        if (user == null) {
            if (loginCallback != null) {
                EgUtil.log("Gp", "Notify OnLoginCallback.onLoginResult");
                loginCallback.onLoginResult(user, -1);
            }
        } else {
            if (loginCallback != null) {
                EgUtil.log("Gp", "Notify OnLoginCallback.onLoginResult");
                loginCallback.onLoginResult(user, code);
            }
        }
    }

    private void handleSignInResult(com.google.android.gms.auth.api.signin.GoogleSignInResult result) {
        GoogleUser user = null;
        if (result != null) {
            EgUtil.log("Gp","google getStatus-----:"+result.getStatus()+"---------"+result.isSuccess()+"---------------"+ result.getSignInAccount());
        }
        // Code stays -1 for a null or unsuccessful result, so notifyResult then reports a failure.
        int code = -1;
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            currentUser = new GoogleUser();
            try {
                if (acct != null) {
                    currentUser.name = acct.getDisplayName();
                    currentUser.id = acct.getId();
                    currentUser.token = acct.getIdToken();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            EgUtil.log("Gp", "name = " + currentUser.name + "id = " + currentUser.id);
            user = currentUser;
            // Success yields code 0 even when the account is null; the user then keeps the values
            // already held by the static fields.
            code = 0;
        }
        notifyResult(user, code);
    }

    // Connection callback with a hint bundle: reconnects the client.
    @Override
    public void onConnected(Bundle bundle) {
        apiClient.connect();
    }

    // Connection callback with a cause code: reconnects the client.
    @Override
    public void onConnectionSuspended(int i) {
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        // A resolution is already in progress; just retry connecting.
        if (signingIn) {
            apiClient.connect();
            return;
        }
        // Set before resolving so that a second failure during the resolution only reconnects. It
        // is cleared here when no resolution was started, or in handleActivityResult when request
        // 9001 returns.
        signingIn = true;
        if (activity != null && apiClient != null) {
            if (!SignInHelper.resolveConnectionFailure(activity, apiClient, connectionResult, 9001, "There was an issue with sign-in, please try again later.")) {
                signingIn = false;
            }
        }
    }

    public boolean signingIn = false;
    /**
     * Defaults to true, so no loading tip appears unless startLogin passes false.
     */
    private boolean hideLoading = true;

    public interface LoginCallback {
        void onLoginResult(GoogleUser user, int code);
    }

    private LoginCallback loginCallback;

    /**
     * Needs initialize to have run, since both apiClient and activity are used here; the result
     * comes back as request 9002 through handleActivityResult.
     */
    private void startSignIn() {
        Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(apiClient);
        activity.startActivityForResult(signInIntent, 9002);
        if (!hideLoading && activity != null) {
            UiUtil.showTips(activity, "Loading");
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        EgUtil.log("Gp", "onActivityResult" + requestCode + "-----" + resultCode);
        // Closes any loading tip that startSignIn showed before the result is acted on.
        if (activity != null)
            UiUtil.dismissProgress(activity);
        // 9001: connection-failure resolution, 9002: sign-in intent
        if (requestCode == 9001) {
            signingIn = false;
            EgUtil.log("Gp", "onActivityResult 1 " + requestCode + resultCode);
        } else if (requestCode == 9002) {
            com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == 5001) {
            // Result code 10001 for request 5001 disconnects the client; other result codes for
            // that request are ignored.
            if (resultCode == 10001) {
                if (apiClient != null)
                    apiClient.disconnect();
            }
        } else if (activity != null && apiClient != null) {
            // Any other request code shows an error only in login mode 4, and only while the
            // Facebook pending action is neither FEED nor REQUEST.
            if (LoginManager.getInstance().getLoginMode() == 4) {
                if (FacebookManager.getInstance().pendingAction != FacebookManager.PendingAction.FEED &&
                        FacebookManager.getInstance().pendingAction != FacebookManager.PendingAction.REQUEST) {
                    SignInHelper.showActivityResultError(activity, requestCode, resultCode, ResUtils.getStringId(activity, "signin_other_error"));
                }
            }
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void startLogin(boolean hideLoading, LoginCallback callback) {
        this.hideLoading = hideLoading;
        // Replaces any earlier callback, so only the latest caller hears the result.
        loginCallback = callback;
        startSignIn();
    }

    public void revokeAccess() {
        // Runs only on a connected client; the outcome is only logged and is not reported to the
        // callback.
        if (apiClient != null && apiClient.isConnected()) {
            try {
                com.google.android.gms.auth.api.Auth.GoogleSignInApi.revokeAccess(apiClient).setResultCallback(new com.google.android.gms.common.api.ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Log.d("Gp", "revokeAccess:onResult:" + status);
                    }
                });
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the client but does not connect it; connect must be called before sign-in or
     * revokeAccess can act. The options ask for an ID token for the server_client_id resource,
     * plus the email.
     */
    public void initialize(Activity context) {
        this.activity = context;
        serverClientId = ResUtils.getString(activity, "server_client_id");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestEmail()
                .build();
        apiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void disconnect() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    public void connect() {
        if (apiClient != null) {
            apiClient.connect();
        }
    }
}
