/*
 * Shows the first login screen with four entries: platform account, one-tap fast login, Facebook
 * and Google. Each button records its choice in loginType and calls performLogin. For old games,
 * performLogin first requests storage permissions with request code 200 and continues in
 * loginByType once they are granted, possibly later from onRequestPermissionsResult. "eg" opens
 * the in-dialog Login page. "fast" calls fastLogin, stores the returned password, and then
 * onLoginResult sends visitors to finishLoginCheck and other accounts to the guest-bind request.
 * "fb" and "gp" go to loginWithFacebook and loginWithGoogle.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.BindManager;
import com.rensara.sdk.center.GuestBindManager;
import com.rensara.sdk.center.LoginManager;
import com.rensara.sdk.center.ResultCallbacks.LoginCallback;
import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.PermissionUtils;
import com.rensara.util.ResUtils;
import com.rensara.util.EgUtil;
import com.rensara.util.DataStore;
import com.rensara.util.UiUtil;

/**
 * 首次登录界面fragment.
 */
public class FirstLoginFragment extends BaseLoginFragment {
    private static String TAG = "f";
    private View rootView;
    private Activity hostActivity;
    /**
     * Starts as "eg". Each button sets it before performLogin, because a deferred permission
     * result later reads it to choose the login path.
     */
    private String loginType = "eg";

    /**
     * Ends the loading indicator, then either shows the "BindTips" page and keeps the activity
     * open when the guest login limit is reached, or finishes the activity and reports login code
     * 0.
     */
    private void finishLoginCheck(Activity act, LoginInfo loginInfo) {
        UiUtil.dismissProgress(act);
        if (GuestBindManager.getInstance().isLoginLimitReached(act)) {
            NewMainDialogActivity.getInstance().showPageByAction("BindTips");
        } else {
            act.finish();
            LoginManager.getInstance().notifyLoginDone(0, loginInfo);
        }
    }

    private void onLoginResult(LoginInfo loginInfo) {
        // Visitor logins go straight to the limit check. Other accounts reset guestBound to false
        // and hand off to requestGuestBind. The progress indicator is not dismissed on that path
        // here.
        if (loginInfo.isVisitor()) {
            finishLoginCheck(activity, loginInfo);
        } else {
            //标记账号是否绑定
            GuestBindManager.getInstance().guestBound = false;
            GuestBindManager.getInstance().requestGuestBind(activity);
        }
    }

    @SuppressLint("NewApi")
    private void initListeners() {
        EgUtil.log(TAG, TAG + "--------->initListeners");
        // Runs every time listeners are installed, so opening this screen always turns auto login
        // off.
        LoginManager.getInstance().setAutoLogin(false);//关闭自动登录
        egLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EgUtil.log(TAG, TAG + "---- egLogin");
                loginType = "eg";
                performLogin();
            }
        });
        fastLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "---- fastLogin");
                loginType = "fast";
                performLogin();
            }
        });
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "---- facebookLogin");
                loginType = "fb";
                performLogin();
            }
        });
        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginType = "gp";
                performLogin();
            }
        });
    }

    private View findViewByName(String name) {
        return rootView.findViewById(ResUtils.getIdId(hostActivity, name));
    }

    private Button egLoginButton;
    private Button fastLoginButton;
    private ImageButton facebookLoginButton;
    private ImageButton googleLoginButton;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        hostActivity = getActivity();
        rootView = View.inflate(activity, ResUtils.getLayoutId(activity,
                "eg_new_account_first_login_fragment_layout"), null);

        fastLoginButton = (Button) findViewByName("eg_new_login_entry_firstlogin");//一键登录
        egLoginButton = (Button) findViewByName("eg_new_login_entry_eglogin");//eg登录
        facebookLoginButton = (ImageButton) findViewByName("eg_new_login_entry_facebook");//facebook登录
        googleLoginButton = (ImageButton) findViewByName("eg_new_login_entry_google");//google登录
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 200 matches the code used in checkPermissionsThenLogin, and other codes go to the
        // superclass. Login resumes only when PermissionUtils reports success, using the loginType
        // stored at click time.
        if (requestCode == 200) {
            if (PermissionUtils.onRequestPermissionsResult(this, hostActivity, permissions, grantResults)) {
                loginByType();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void performLogin() {
        // Only old games go through the storage-permission step. All others log in directly.
        if (BindManager.getInstance().isOldGame()) {
            checkPermissionsThenLogin();
        } else {
            loginByType();
        }
    }

    private void checkPermissionsThenLogin() {
        // If this returns true, login continues at once. Otherwise it waits for
        // onRequestPermissionsResult with code 200.
        if (PermissionUtils.requestPermissions(this, hostActivity, PermissionUtils.storagePermissions,
                200)) {
            loginByType();
        }
    }


    private void loginByType() {
        // "eg" opens the in-dialog Login page. Every other value goes to loginByOtherType.
        if (!"eg".equals(loginType)) {
            loginByOtherType();
        } else {
            showEgLogin();
        }
    }


    /**
     * A value other than "fast", "fb" or "gp" does nothing.
     */
    private void loginByOtherType() {
        if ("fast".equals(loginType)) {
            loginFast();
        } else if ("fb".equals(loginType)) {
            loginWithFacebook();
        } else if ("gp".equals(loginType)) {
            loginWithGoogle();
        }
    }
    private void showEgLogin() {
        NewMainDialogActivity.getInstance().showPageByAction("Login");
    }

    private void loginFast() {
        requestFastLogin();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
    }

    private void requestFastLogin() {
        // On failure this indicator is dismissed in the callback. On the visitor success path it
        // is dismissed by finishLoginCheck.
        UiUtil.showLoginLoading(activity);
        AccountApi.getInstance().fastLogin(new LoginCallback() {
            @Override
            public void onLoginResult(int code, LoginInfo loginInfo) {
                if (code == 0 ) {
                    // The password returned by fast login is stored under PASSWORD_KEY through
                    // both DataStore calls before the result is routed.
                    String password = loginInfo.password;
                    DataStore.putString(activity, DataStore.PASSWORD_KEY, password);

                    DataStore.put(DataStore.PASSWORD_KEY, password);

                    // Qualified with FirstLoginFragment.this because the callback's own
                    // two-argument onLoginResult hides the fragment's one-argument method. Without
                    // the qualifier the call would not compile.
                    FirstLoginFragment.this.onLoginResult(loginInfo);
                } else {
                    UiUtil.dismissProgress(activity);
                    // On failure, auto login stays off and the SDK login is started again. The
                    // error toast appears only if the fragment is still attached, because it reads
                    // getActivity.
                    LoginManager.getInstance().setAutoLogin(false);
                    EGSDKImpl.getInstance().startLogin();
                    if (getActivity() != null) {
                        UiUtil.showToast(
                                activity, ErrorCodeMapper.getErrorMessage(getActivity(), code));
                    }
                }
            }
        });
    }
}
