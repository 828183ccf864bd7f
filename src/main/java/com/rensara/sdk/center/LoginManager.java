/*
 * Drives the login flow and keeps the current user. login stores the caller's callback and decides
 * from saved preferences, plus storage permissions for an old game, whether to auto-login. It then
 * either opens the login entry dialog or resumes the saved login mode through dispatchLogin. A
 * cached-account login goes through AccountApi to loginListener, which updates the auto-login flag
 * before notifyLoginDone forwards the result to the stored callback. Auto-login and login-mode
 * values live in SdkPrefs, read and written through the activity held by EGSDKImpl.
 */
package com.rensara.sdk.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rensara.sdk.activity.Center;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.util.EgUtil;
import com.rensara.util.PermissionUtils;
import com.rensara.util.ResUtils;
import com.rensara.util.SdkPrefs;
import com.rensara.util.UiUtil;
import com.rensara.sdk.core.EGSDKImpl;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    private static LoginManager instance;
    /**
     * The current user, or null while logged out.
     */
    public LoginInfo userInfo;
    /**
     * Set by BindManager when a bind page is opened straight from a bind request.
     */
    public boolean bindPageOpenedDirectly = false;
    public boolean bindEmailPending = false;
    public Map<String, String> params = new HashMap<>();
    /**
     * Replaced on every login call; notifyLoginDone and clearUser report to the latest one.
     */
    private ResultCallbacks.LoginCallback loginCallback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Handles the reply to a cached-account login. Success turns auto-login on. Code 2007 turns it
     * off and clears the first saved credentials in PayHistory; any other failure just turns it
     * off. The result is always forwarded.
     */
    private ResultCallbacks.LoginCallback loginListener = new ResultCallbacks.LoginCallback() {
        @Override
        public void onLoginResult(int code, LoginInfo userInfo) {
            if (code == 0) {
                LoginManager.this.setAutoLogin(true);
            } else if (code == 2007) {
                LoginManager.this.setAutoLogin(false);
                PayHistory.getInstance().clearFirstCredentials();
            } else {
                LoginManager.this.setAutoLogin(false);
            }
            LoginManager.this.notifyLoginDone(code, userInfo);
        }
    };

    /**
     * Returns null for a null context, for an empty saved id, or for one containing
     * CannotGetDeviceId, so callers get either a usable id or null.
     */
    String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        String uuid = SdkPrefs.readString(context, SdkPrefs.deviceIdKey);
        if (uuid.equals("") || uuid.contains("CannotGetDeviceId")) {
            return null;
        }
        return uuid;
    }

    /**
     * Values outside -1 to 4 are ignored, leaving the saved mode unchanged. dispatchLogin reads
     * this mode back, where -1 and 3 both open the login entry.
     */
    public void setLoginMode(int mode) {
        if (mode >= -1 && mode <= 4) {
            SdkPrefs.writeInt(EGSDKImpl.getInstance().getActivity(), SdkPrefs.loginModeKey, mode);
        }
    }

    /**
     * A non-zero code first tells EGSDKImpl the login failed; then the callback receives the code
     * and user.
     */
    public void notifyLoginDone(int code, LoginInfo userInfo) {
        EgUtil.log("EGLoginMgr", "notifyLoginDone code = " + code);
        if (code != 0) {
            EGSDKImpl.getInstance().onLoginFailed();
        }
        if (this.loginCallback != null) {
            this.loginCallback.onLoginResult(code, userInfo);
        }
    }

    /**
     * Without an activity nothing is written, so the saved flag keeps its old value. The flag is
     * stored as 1 or 0, and isAutoLoginEnabled compares it with 1.
     */
    public void setAutoLogin(boolean isAuto) {
        EgUtil.log("EGLoginMgr", "setAutoLogin " + isAuto);
        Activity activity = EGSDKImpl.getInstance().getActivity();
        if (activity == null) {
            Log.d("EGLoginMgr", "---------------context为空值");
            return;
        }
        Log.d("EGLoginMgr", "---------------context不为空值");
        SdkPrefs.writeInt(activity, SdkPrefs.autoLoginKey, isAuto ? 1 : 0);
    }

    /**
     * Retrieve the current logged-in user.
     * @return the current user, or null if the user is not logged in
     */
    public LoginInfo getCurrentUser() {
        return userInfo;
    }

    /**
     * You can use this method to check if the user is logged in.
     * @return the result
     */
    public boolean isLoggedIn() {
        // Both uid and shortUid are required, so a user missing either counts as logged out.
        return userInfo == null ? false : userInfo.uid != null && userInfo.shortUid != null;
    }

    /**
     * clearUser reports code 3 to the callback before auto-login is turned off.
     */
    public void logout() {
        clearUser();
        setAutoLogin(false);
    }

    public void clearUser() {
        userInfo = null;
        if (this.loginCallback != null) {
            this.loginCallback.onLoginResult(3, null);
        }
    }

    public boolean isAutoLoginEnabled() {
        return SdkPrefs.readInt(EGSDKImpl.getInstance().getActivity(), SdkPrefs.autoLoginKey, 0) == 1;
    }

    /**
     * Both readers default to 0 when nothing is saved, so a fresh install reads auto-login as off
     * and the mode as 0, the cached-account mode.
     */
    public int getLoginMode() {
        return SdkPrefs.readInt(EGSDKImpl.getInstance().getActivity(), SdkPrefs.loginModeKey, 0);
    }

    /**
     * Starts a login. When auto login is on (and, for an old game, the
     * permissions are granted), the saved login mode is resumed; otherwise the
     * login entry dialog is opened.
     *
     * @param callback receives the login result
     */
    public void login(ResultCallbacks.LoginCallback callback) {
        EgUtil.log("EGLoginMgr", "login");

        this.loginCallback = callback;
        final Activity activity = EGSDKImpl.getInstance().getActivity();
        boolean autoLogin;
        // Old games also need the storage permissions granted; without them login opens the entry
        // dialog even when auto-login is on.
        if (BindManager.getInstance().isOldGame()) {
            String[] storagePermissions = PermissionUtils.storagePermissions;
            autoLogin = PermissionUtils.checkPermissions(activity, storagePermissions) && isAutoLoginEnabled();
        } else {
            autoLogin = isAutoLoginEnabled();
        }
        if (!autoLogin) {
            BindManager.getInstance().openLoginEntry();
        } else {
            UiUtil.showLoginLoading(activity);
            dispatchLogin(activity);
        }
    }

    // Resumes the login according to the saved login mode.
    private void dispatchLogin(final Activity activity) {
        // Mode 0 logs in with the cached account and 1 asks GuestBindManager for a login bind;
        // both leave the loading indicator up. Mode 2 starts Facebook login, 4 starts Google
        // login, and 3 or any other value opens the login entry; these three dismiss the indicator
        // first.
        int mode = getLoginMode();
        switch (mode) {
            case 0:
                loginWithCachedAccount(activity);
                return;
            case 1:
                GuestBindManager.getInstance().requestLoginBind();
                return;
            case 2:
                UiUtil.dismissProgress(activity);
                EGSDKImpl.getInstance().startFbLogin();
                return;
            case 3:
            default:
                UiUtil.dismissProgress(activity);
                BindManager.getInstance().openLoginEntry();
                return;
            case 4:
                UiUtil.dismissProgress(activity);
                EGSDKImpl.getInstance().startGoogleLogin();
                return;
        }
    }

    /**
     * Uses the first PayHistory entry. With none, auto-login is switched off so the next login
     * goes straight to the entry dialog. Otherwise the entry's username and password hash are
     * sent, and the reply goes to loginListener.
     */
    private void loginWithCachedAccount(final Activity activity) {
        PayHistory.PayHistoryEntry entry = PayHistory.getInstance().getFirst();
        if (entry == null) {
            setAutoLogin(false);
            UiUtil.dismissProgress(activity);
            BindManager.getInstance().openLoginEntry();
            return;
        }
        AccountApi.getInstance().login(entry.username, entry.passwordHash, loginListener);
    }

    /**
     * Opens the user center, or shows a toast if the user is not logged in.
     */
    public void showCenter() {
        Activity activity = EGSDKImpl.getInstance().getActivity();
        if (!isLoggedIn()) {
            UiUtil.showToast(activity, ResUtils.getString(activity, "eg_string_check_no_login"));
        } else {
            Intent intent = new Intent(activity, Center.class);
            activity.startActivity(intent);
        }
    }
}
