/*
 * Base for login-flow fragments. It shares one login callback for Google and Facebook sign-in and
 * a completion path that stores the login state, closes the host activity and reports the result
 * through LoginManager. It also has helpers that record bound accounts and email registrations.
 * activity and resources are captured in onCreate, so subclasses can use them from onCreateView
 * onward.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.GuestBindManager;
import com.rensara.sdk.center.LoginManager;
import com.rensara.sdk.center.PayHistory;
import com.rensara.sdk.center.ResultCallbacks;
import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.sdk.model.ParamHolder;
import com.rensara.sdk.analytics.FirebaseAnalyticsHelper;
import com.rensara.sdk.facebook.FacebookEvents;
import com.rensara.sdk.signin.GoogleLoginManager;
import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;

import java.util.Map;

/*
 * BaseLoginFragment — 登录相关页面的基类
 * 提供默认登录结果回调、账户保存及返回按钮背景设置。
 */
@SuppressLint("NewApi")
public class BaseLoginFragment extends Fragment {

    private static String TAG = "a";
    protected Activity activity;
    protected Resources resources;

    /**
     * Shared by loginWithGoogle and loginWithFacebook. Code 0 completes the login, and code 2 only
     * shows a tip while the page stays open. Any other code turns auto-login off, restarts the
     * login flow through EGSDKImpl and shows the mapped error text.
     */
    public ResultCallbacks.LoginCallback loginCallback = new ResultCallbacks.LoginCallback() {
        // 登录回调
        @Override
        public void onLoginResult(int code, LoginInfo loginInfo) {

            EgUtil.log(TAG, TAG + "loginInUI:code=" + code);
            UiUtil.dismissProgress(activity);

            if (code == 0) {
                // loginType must be non-null here or equals throws; for type "4", Google access is
                // revoked before the login completes.
                if (loginInfo.loginType.equals("4")) {
                    GoogleLoginManager.getInstance().revokeAccess();
                }
                completeLogin(code, loginInfo);
                return;
            }
            if (code == 2) {
                UiUtil.showToast(activity, ResUtils.getString(activity,"eg_new_error_get_fb_login_tips"));
                return;
            }
            LoginManager.getInstance().setAutoLogin(false);
            EGSDKImpl.getInstance().startLogin();
            if (activity != null) {
                UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, code));
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EgUtil.log(TAG, "--->onCreateView");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Auto-login and login mode are stored first, then the host closes, then listeners are
     * notified. Integer.valueOf throws NumberFormatException when loginType is null or not
     * numeric.
     */
    public void completeLogin(int code, LoginInfo loginInfo) {
        LoginManager.getInstance().setAutoLogin(true);
        LoginManager.getInstance().setLoginMode(Integer.valueOf(loginInfo.loginType));
        activity.finish();
        LoginManager.getInstance().notifyLoginDone(code, loginInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EgUtil.log(TAG, "--->onCreate");

        // getActivity returns null when the fragment is not attached; resources then stays null.
        activity = getActivity();
        if (activity != null) {
            this.resources = activity.getResources();
        }

    }

    /**
     * The drawable is looked up in every locale but applied only when the locale tag is not zh-CN,
     * compared without regard to case.
     */
    public void setBackButtonBackground(ImageButton backButton) {

        Drawable background = ResUtils.getDrawable(activity, "eg_new_findpwd_back_bg_english");
        // 非中文环境才替换返回按钮背景
        if (!EgUtil.getLocaleTag(activity).equalsIgnoreCase("zh-CN")) {
            backButton.setBackground(background);
        }
    }

    /**
     * Stores the user name under the channel key in GuestBindManager's bindInfo and creates the
     * holder on first use. A second call with the same type overwrites the earlier name. Example:
     * type "2" with userName "fbUser" leaves params holding "2" → "fbUser".
     */
    public void saveBoundAccount(String type, LoginInfo loginInfo) {
        ParamHolder holder = GuestBindManager.getInstance().bindInfo;
        if (holder == null) {
            holder = new ParamHolder();
        }
        Map<String, String> params = holder.getParams();
        //type:0邮箱/手机,2Facebook,4Google
        params.put(type, loginInfo.userName);
        GuestBindManager.getInstance().bindInfo = holder;
    }

    public void saveAccountAndLogin(String email, String password, int code, LoginInfo loginInfo) {
        // Only digests go into the PayHistory entry: MD5 of password followed by email, and MD5 of
        // the password alone, with type "0".
        PayHistory.PayHistoryEntry entry = new PayHistory.PayHistoryEntry(email, EgUtil.md5(password + email), EgUtil.md5(password), "0");
        PayHistory.getInstance().add(entry);

        // An email registration forces login mode 0 before listeners are notified, then logs the
        // sign-up to Facebook events and Firebase.
        LoginManager.getInstance().setAutoLogin(true);
        LoginManager.getInstance().setLoginMode(0);
        LoginManager.getInstance().notifyLoginDone(code, loginInfo);

        FacebookEvents.logRegistrationEvent(activity, "EGAccount");

        FirebaseAnalyticsHelper.getInstance().logDefaultSignUp();
    }

    public void loginWithGoogle() {
        AccountApi.getInstance().loginFastGoogle(loginCallback);
    }

    public void loginWithFacebook() {
        AccountApi.getInstance().loginFb(loginCallback);
    }

}
