/*
 * Tracks guest logins and decides between continuing quick login and prompting the user to bind.
 * recordLogin increments a persisted guest login counter, and isLoginLimitReached compares that
 * counter with a stored bind-times threshold. requestLoginBind runs fastLogin and stores the
 * returned password. For a visitor it then opens bind tips once the limit is passed or continues
 * fast login; for any other account it sets guestBound and fetches bind info to show which account
 * type the guest is already tied to.
 */
package com.rensara.sdk.center;

import android.app.Activity;

import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.sdk.model.ParamHolder;
import com.rensara.util.DataStore;
import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.PrefsHelper;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;

import java.util.Map;

/**
 * 游客绑定做了两件事
 * 1. 记录登录次数
 * 2. 对比登录次数和绑定次数
 */
public class GuestBindManager {

    private static GuestBindManager instance;

    public ParamHolder bindInfo;
    /**
     * Set true only when a fast login returns a non-visitor account; nothing here resets it.
     */
    public boolean guestBound = false;

    public static GuestBindManager getInstance() {
        if (instance == null) {
            instance = new GuestBindManager();
        }
        return instance;
    }


    /**
     * Picks the dialog text by key priority: "0" wins and its value is formatted into the
     * template, then "2" gives the _fb text, then "4" gives the _gp text; otherwise the template
     * is shown unformatted. A null map skips the dialog and restarts fast login. Example:
     * {"2":"x","4":"y"} gives the _fb text.
     */
    private void showBoundDialog(Map<String, String> params, final Activity activity) {
        String message;
        message = ResUtils.getString(activity, "eg_string_login_guest_bound_dialog_content_eg");
        if (params != null) {
            if (params.containsKey("0")) {
                message = String.format(ResUtils.getString(activity, "eg_string_login_guest_bound_dialog_content_eg"), params.get("0"));
            } else if (!params.containsKey("0") && params.containsKey("2")) {
                message = ResUtils.getString(activity, "eg_string_login_guest_bound_dialog_content_fb");
            } else if (!params.containsKey("0") && !params.containsKey("2") && params.containsKey("4")) {
                message = ResUtils.getString(activity, "eg_string_login_guest_bound_dialog_content_gp");
            }
            UiUtil.showConfirmDialog(activity, message);
        } else {
            EGSDKImpl.getInstance().startFastLogin();
        }
    }


    /**
     * A guest means loginType exactly "1"; null or any other value is not a guest.
     */
    private boolean isGuestLogin(LoginInfo loginInfo) {
        return loginInfo.loginType != null && loginInfo.loginType.equals("1");
    }

    private void handleLoginResult(LoginInfo loginInfo) {
        Activity activity = EGSDKImpl.getInstance().getActivity();

        // Uses LoginInfo.isVisitor, which is a separate test from the loginType check in
        // recordLogin and saveLoginInfo.
        if (loginInfo.isVisitor()) {
            handleLoginLimit(activity);
        } else {
            guestBound = true;
            requestGuestBind(activity);
        }
    }

    /**
     * Past the limit, bind tips open instead of logging in; otherwise fast login proceeds.
     */
    private void handleLoginLimit(Activity activity) {
        if (isLoginLimitReached(activity)) {
            BindManager.getInstance().openBindTips();
        } else {
            EGSDKImpl.getInstance().startFastLogin();
        }
    }

    /**
     * 游客登录，更新登录次数
     */
    public void recordLogin(LoginInfo loginInfo, Activity activity) {
        if (isGuestLogin(loginInfo)) {
            int loginCount = PrefsHelper.getGuestLoginCount(activity);
            PrefsHelper.setGuestLoginCount(activity, loginCount + 1);
        }
    }

    /**
     * 对比限制登录次数和游客登录次数
     */
    public boolean isLoginLimitReached(Activity activity) {
        // Strictly greater than: with bind times "3", counts 0 to 3 pass and a count of 4 reaches
        // the limit. A non-numeric bind-times string makes Integer.valueOf throw
        // NumberFormatException.
        return PrefsHelper.getGuestLoginCount(activity) > Integer.valueOf(PrefsHelper.getBindTimes(activity));
    }

    /**
     * Result codes: 0 stores the password and continues, 2 shows a login-tip toast, and any other
     * code turns off auto-login, goes back to the login screen and shows a mapped error.
     */
    public void requestLoginBind() {
        final Activity activity = EGSDKImpl.getInstance().getActivity();
        AccountApi.getInstance().fastLogin(new ResultCallbacks.LoginCallback() {
            @Override
            public void onLoginResult(int code, LoginInfo loginInfo) {
                UiUtil.dismissProgress(activity);
                if (code == 0) {
                    String password = loginInfo.password;
                    // Written through both DataStore paths, with the activity and without it, so
                    // readers of either one see the new password.
                    DataStore.putString(activity, DataStore.PASSWORD_KEY, password);
                    DataStore.put(DataStore.PASSWORD_KEY, password);
                    handleLoginResult(loginInfo);
                } else if (code == 2) {
                    UiUtil.showToast(activity, ResUtils.getString(activity, "eg_new_error_get_fb_login_tips"));
                } else {
                    LoginManager.getInstance().setAutoLogin(false);
                    EGSDKImpl.getInstance().startLogin();
                    UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, code));
                }
            }
        });
    }

    /**
     * Code 0 passes the params map to showBoundDialog; any other code only dismisses loading and
     * shows a toast.
     */
    public void requestGuestBind(final Activity activity) {
        EgUtil.log("EGLoginBindMgr", "guest is bound....");

        AccountApi.getInstance().getBindInfo(new ResultCallbacks.BindCallback() {
            @Override
            public void onResult(int code, ParamHolder holder) {
                EgUtil.log("EGLoginBindMgr", "bind info ..." + code);
                UiUtil.dismissProgress(activity);
                if (code == 0) {
                    Map<String, String> params = holder.getParams();
                    showBoundDialog(params, activity);
                } else {
                    UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, code));
                }
            }
        });
    }

    /**
     * Saves the password only for guest logins; other login types leave DataStore untouched.
     */
    public void saveLoginInfo(LoginInfo loginInfo, Activity activity) {
        if (isGuestLogin(loginInfo)) {
            String password = loginInfo.password;
            DataStore.putString(activity, DataStore.PASSWORD_KEY, password);
            DataStore.put(DataStore.PASSWORD_KEY, password);
        }
    }
}
