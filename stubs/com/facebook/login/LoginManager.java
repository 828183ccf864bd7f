// Stand-in for the Facebook SDK's LoginManager: not the real library. logInWithReadPermissions(activity,
// permissions) opens the sign-in screen (FacebookActivity, ACTION_LOGIN) for result; its answer, handed on
// through the registered CallbackManager, carries the account (see FacebookActivity): it becomes the current
// access token, with the permissions asked for.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static LoginManager instance;
    private Set<String> requested = new HashSet<>();

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Every permission name is accepted here, while the SDK throws FacebookException when a
        // publish or manage permission is passed to this method.
        requested = new HashSet<>(permissions);
        Intent intent = new Intent(activity, FacebookActivity.class).setAction(FacebookActivity.ACTION_LOGIN)
                .putExtra(FacebookActivity.EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        activity.startActivityForResult(intent, FacebookActivity.LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(FacebookActivity.LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(FacebookActivity.EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
                } else if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else {
                    AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
                            data.getStringExtra(FacebookActivity.EXTRA_USER_ID),
                            data.getStringExtra(FacebookActivity.EXTRA_NAME), requested,
                            data.getLongExtra(FacebookActivity.EXTRA_EXPIRES, Long.MAX_VALUE));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
