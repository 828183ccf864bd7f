/*
 * Shows whether the current account has email (key "0"), Facebook ("2") and Google ("4") bound,
 * and drives binding and unbinding. onCreateView finds the views, marks every channel as not bound
 * and queries the server unless the user is a visitor; onActivityCreated attaches listeners.
 * Facebook and Google bind clicks end in bindCallback, which records the bind time and then either
 * re-queries bindings for a registered user or fast-registers a visitor with the third-party
 * identity. currentBindType is the shared state that tells these callbacks which channel is in
 * progress.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.BindManager;
import com.rensara.sdk.center.GuestBindManager;
import com.rensara.sdk.center.LoginManager;
import com.rensara.sdk.center.ResultCallbacks;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.sdk.model.ParamHolder;
import com.rensara.sdk.facebook.FacebookManager;
import com.rensara.sdk.signin.GoogleLoginManager;
import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.PrefsHelper;
import com.rensara.util.ResUtils;
import com.rensara.util.TimeUtil;
import com.rensara.util.UiUtil;

import java.util.Map;

/*
 * LoginBindAllFragment — 账号绑定页面
 * 显示邮箱/Facebook/Google 各渠道的绑定状态，并提供绑定与解绑操作。
 */
public class LoginBindAllFragment extends BaseLoginFragment {

    /**
     * Captured in onCreateView and used for ID lookups and for closing the page from the back
     * button, next to the inherited activity set in onCreate.
     */
    private Activity hostActivity;
    private View rootView;
    private static String TAG = "LoginBandAllFragment";

    /**
     * Status templates with a "+++" placeholder, loaded in initBindState; showNotBound reads them,
     * so they must be loaded before it runs.
     */
    private String egText;
    private String fbText;
    private String gpText;

    private TextView egStatusText;
    private TextView fbStatusText;
    private TextView gpStatusText;

    private Button fbRemoveBtn;
    private Button gpRemoveBtn;

    private Button egBindBtn;
    private Button fbBindBtn;
    private Button gpBindBtn;

    private ImageButton backButton;

    // 当前操作的绑定类型：2=Facebook，4=Google
    private int currentBindType = 2;

    /**
     * Hides the bind button, shows the remove button and fills "+++" with the localized "bound"
     * word. Example: a template "Facebook: +++" becomes "Facebook: " followed by that word.
     */
    private void showBoundStatus(Button bindBtn, Button removeBtn, TextView textView, String text) {
        bindBtn.setVisibility(View.GONE);
        removeBtn.setVisibility(View.VISIBLE);
        textView.setText(text.replace("+++", ResUtils.getString(activity,"eg_string_login_bind_all_bound_tv")));
    }

    private void refreshBindStatusOnUi(final Map<String, String> bindInfo, final String eg, final String fb, final String gp) {
        // Posts the work to the UI thread so views are changed only there. Every row is first
        // reset to not bound, then the channels present in bindInfo are marked on top.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNotBound();
                updateBindStatus(bindInfo, eg, fb, gp);
            }
        });
    }

    /**
     * currentBindType is read when the result arrives, so it reflects the last bind button
     * pressed. On failure it shows the mapped error and, for Google, revokes access. On success it
     * stores the bind time that removeBind later checks, then continues in bindOrRefresh.
     */
    private AccountApi.ResultCallback bindCallback = new AccountApi.ResultCallback() {
        @Override
        public void onResult(final int code, AccountApi.ApiResult result) {
            UiUtil.dismissProgress(activity);
            if (code != 0) {
                UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, code));
                if (currentBindType == 4) {
                    GoogleLoginManager.getInstance().revokeAccess();
                }
                return;
            }
            PrefsHelper.setBindTime(activity, currentBindType);
            bindOrRefresh();

        }
    };

    /**
     * Receives the fast-register result for a visitor. On success it saves auto-login and login
     * mode, revokes Google access for type "4", re-queries bindings, records the user name under
     * key "2", notifies listeners and closes the page. Failure turns auto-login off and shows the
     * mapped error.
     */
    private ResultCallbacks.LoginCallback thirdLoginCallback = new ResultCallbacks.LoginCallback() {
        @Override
        public void onLoginResult(int code, LoginInfo loginInfo) {

            UiUtil.dismissProgress(activity);
            if (code == 0) {
                LoginManager.getInstance().setAutoLogin(true);
                LoginManager.getInstance().setLoginMode(Integer.valueOf(loginInfo.loginType));
                if (loginInfo.loginType.equals("4")) {
                    GoogleLoginManager.getInstance().revokeAccess();
                }
                queryBindInfo();
                saveBoundAccount("2", loginInfo);
                LoginManager.getInstance().notifyLoginDone(code, loginInfo);
                activity.finish();
            } else {
                LoginManager.getInstance().setAutoLogin(false);
                if (getActivity() != null) {
                    UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(getActivity(), code));
                }
            }
        }
    };

    /**
     * The templates must load before showNotBound uses them. The server query is skipped when
     * there is no user or the user is a visitor, which leaves all channels shown as not bound.
     */
    private void initBindState() {
        this.egText = ResUtils.getString(activity, "eg_string_login_bind_all_eg_tv");
        this.fbText = ResUtils.getString(activity, "eg_string_login_bind_all_fb_tv");
        this.gpText = ResUtils.getString(activity, "eg_string_login_bind_all_gp_tv");
        showNotBound();
        LoginInfo user = LoginManager.getInstance().getCurrentUser();
        if (user != null && !user.isVisitor()) {
            queryBindInfo();
        }
    }

    /**
     * Shows a loading indicator, then requests bindings. On code 0 it notifies BindManager with
     * the current user and refreshes the rows on the UI thread; any other code only shows the
     * mapped error.
     */
    private void queryBindInfo() {

        UiUtil.showLoginLoading(activity);

        ResultCallbacks.BindCallback callback = new ResultCallbacks.BindCallback() {
            @Override
            public void onResult(int code, ParamHolder bindResult) {
                EgUtil.log(TAG, "bind info ..." + code);
                UiUtil.dismissProgress(activity);
                if (code == 0) {

                    Map<String, String> bindInfo = bindResult.getParams();
                    BindManager.getInstance().notifyBindResult(0, LoginManager.getInstance().getCurrentUser());
                    refreshBindStatusOnUi(bindInfo, egText, fbText, gpText);
                    return;

                }
                UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, code));
            }
        };

        AccountApi.getInstance().getBindInfo(callback);
    }

    /**
     * Resets all three rows to the "not bound" text, hides both remove buttons and shows every
     * bind button. Email has no remove button, so it cannot be unbound from this page.
     */
    private void showNotBound() {
        egStatusText.setText(this.egText.replace("+++", ResUtils.getString(activity, "eg_string_login_bind_all_not_bind_tv")));
        fbStatusText.setText(this.fbText.replace("+++", ResUtils.getString(activity, "eg_string_login_bind_all_not_bind_tv")));
        gpStatusText.setText(this.gpText.replace("+++", ResUtils.getString(activity, "eg_string_login_bind_all_not_bind_tv")));

        fbRemoveBtn.setVisibility(View.GONE);
        gpRemoveBtn.setVisibility(View.GONE);

        egBindBtn.setVisibility(View.VISIBLE);
        fbBindBtn.setVisibility(View.VISIBLE);
        gpBindBtn.setVisibility(View.VISIBLE);
    }

    private void initListeners() {
        EgUtil.log(TAG, TAG + "--------->initListeners");
        // Auto-login stays off while this page is open; a successful bind or unbind turns it back
        // on.
        LoginManager.getInstance().setAutoLogin(false);

        this.egBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EgUtil.log(TAG, "call banding eg acc...");
                // Email binding is a separate page: bindEmailPending is cleared before switching
                // to "BindAccount".
                LoginManager.getInstance().bindEmailPending = false;
                NewMainDialogActivity.getInstance().showPageByAction("BindAccount");
            }
        });

        this.fbBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EgUtil.log(TAG, "call banding Facebook acc...");
                // Set before the request so bindCallback knows which channel the result belongs
                // to.
                currentBindType = 2;
                AccountApi.getInstance().bindFb(bindCallback);
            }
        });

        this.gpBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EgUtil.log(TAG, "call banding google acc...");
                currentBindType = 4;
                AccountApi.getInstance().bindGoogle(bindCallback);
            }
        });

        this.fbRemoveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EgUtil.log(TAG, "call remove banding Facebook acc...");
                removeBind(2);
            }
        });

        this.gpRemoveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EgUtil.log(TAG, "call remove banding google acc...");
                removeBind(4);
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this page was opened directly, back closes the host; otherwise it returns
                // to the "BindTips" page, which clears this flag before opening this page.
                if (LoginManager.getInstance().bindPageOpenedDirectly) {
                    hostActivity.finish();
                    return;
                }
                NewMainDialogActivity.getInstance().showPageByAction("BindTips");
            }
        });
    }

    /**
     * GoogleLoginManager.currentUser must be non-null here; its id and name are sent to
     * fastRegister as login type "4", and the result goes to thirdLoginCallback.
     */
    private void bindGoogleAccount() {
        String thirdId = GoogleLoginManager.getInstance().currentUser.id;
        String displayName = GoogleLoginManager.getInstance().currentUser.name;

        UiUtil.showLoginLoading(activity);
        AccountApi.getInstance().fastRegister(thirdId, "4", displayName, false, this.thirdLoginCallback);
    }

    /**
     * Same path for Facebook: the token is the third-party id and the login type is "2".
     */
    private void bindFacebookAccount() {
        String thirdId = FacebookManager.UserInfo.getToken();
        String displayName = FacebookManager.UserInfo.name;

        UiUtil.showLoginLoading(activity);
        AccountApi.getInstance().fastRegister(thirdId, "2", displayName, false, this.thirdLoginCallback);
    }

    /**
     * With no current user it shows the message for code -1. A registered user gets auto-login on,
     * a toast, a fresh bind query and, for Google, revoked access. A visitor is fast-registered on
     * the channel in currentBindType, and any value other than 4 takes the Facebook path.
     */
    private void bindOrRefresh() {
        LoginInfo user = LoginManager.getInstance().getCurrentUser();
        if (user != null) {
            if (!user.isVisitor()) {
                LoginManager.getInstance().setAutoLogin(true);
                UiUtil.showToast(activity, ResUtils.getString(activity,"eg_new_pay_banding_header"));
                queryBindInfo();
                if (currentBindType == 4) {
                    GoogleLoginManager.getInstance().revokeAccess();
                }

                return;
            }else {
                if (currentBindType == 4) {
                    bindGoogleAccount();
                }else {
                    bindFacebookAccount();
                }
            }

            return;
        }else {
            UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(this.activity,-1));
        }

    }

    /**
     * Searches within rootView, so it only works after onCreateView has inflated the layout.
     */
    private View findViewByResName(String resName) {
        int resId = ResUtils.getIdId(hostActivity, resName);
        return rootView.findViewById(resId);
    }

    /**
     * Key "0" puts the stored email itself in place of "+++" and hides the email bind button.
     * Example: a map with keys "0" and "4" shows the email and Google as bound, while Facebook
     * keeps the not-bound state set by showNotBound.
     */
    private void updateBindStatus(Map<String, String> bindInfo, String egText, String fbText, String gpText) {
        for (String key : bindInfo.keySet()) {
            if (key.equals("0")) {

                egBindBtn.setVisibility(View.GONE);

                String email = bindInfo.get("0");
                egStatusText.setText(egText.replace("+++",email));
            } else if (key.equals("2")) {
                this.showBoundStatus(fbBindBtn, fbRemoveBtn, fbStatusText, fbText);
            } else if (key.equals("4")) {
                this.showBoundStatus(gpBindBtn, gpRemoveBtn, gpStatusText, gpText);
            } else {
                showNotBound();
            }
        }
    }

    // 绑定后一小时内不允许解绑
    private void removeBind(int type) {
        // Unbinding is refused while now minus the stored bind time is 3600 or less. Example: bind
        // time 1000 and now 4000 gives 3000, so it is refused; at now 4601 the gap is 3601 and the
        // request goes ahead.
        long nowTime = TimeUtil.now();
        if (nowTime - PrefsHelper.getBindTime(activity, type) <= 3600) {
            String text = ResUtils.getString(activity,"eg_new_unbind_time_no_bind_tips");
            UiUtil.showToast(activity, text);
            return;
        }

        requestRemoveBind(type);
    }

    private void requestRemoveBind(final int type) {
        UiUtil.showLoginLoading(activity);
        // The channel type is sent as a string, "2" or "4".
        AccountApi.getInstance().unbindThird(type + "", new AccountApi.ResultCallback() {
            @Override
            public void onResult(final int code,  AccountApi.ApiResult data) {
                UiUtil.dismissProgress(activity);
                // On success it re-queries bindings, shows a toast and turns auto-login back on.
                // It resets login mode to -1 when the current mode is the channel just removed,
                // and revokes Google access for type 4.
                if (code == 0) {
                    // 成功处理
                    queryBindInfo();
                    UiUtil.showToast(activity, ResUtils.getString(activity,"eg_new_string_remove_bind_third"));
                    LoginManager.getInstance().setAutoLogin(true);
                    if (LoginManager.getInstance().getLoginMode() == type) {
                        LoginManager.getInstance().setLoginMode(-1);
                    }
                    if (type == 4) {
                        GoogleLoginManager.getInstance().revokeAccess();
                    }
                    return;
                } else if (code == 2029) {
                    // Code 2029 clears GuestBindManager.guestBound and shows a confirmation dialog
                    // instead of a toast.
                    GuestBindManager.getInstance().guestBound = false;
                    UiUtil.showConfirmDialog(activity, ResUtils.getString(activity,"eg_new_string_remove_bind_dialog_tips"));
                }else {
                    //错误处理
                    UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, code));
                }

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, using the inherited activity from onCreate for the layout ID.
        rootView = inflater.inflate(ResUtils.getLayoutId(activity, "eg_new_login_bind_all_fragment_layout"), null);
        this.hostActivity = getActivity();
        this.egStatusText = (TextView) findViewByResName("eg_new_bind_all_eg_tv");
        this.fbStatusText = (TextView) findViewByResName("eg_new_bind_all_fb_tv");
        this.gpStatusText = (TextView) findViewByResName("eg_new_bind_all_gp_tv");

        this.egBindBtn = (Button) findViewByResName("eg_new_bind_all_eg_bind_btn");
        this.fbBindBtn = (Button) findViewByResName("eg_new_bind_all_fb_bind_btn");
        this.gpBindBtn = (Button) findViewByResName("eg_new_bind_all_gp_bind_btn");
        this.backButton = (ImageButton) findViewByResName("eg_new_login_bind_all_back_btn");

        this.fbRemoveBtn = (Button) findViewByResName("eg_new_bind_all_fb_remove_bind_btn");
        this.gpRemoveBtn = (Button) findViewByResName("eg_new_bind_all_gp_remove_bind_btn");
        // Must run after every view above is found, because showNotBound writes to all of them.
        initBindState();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Listeners are attached before super.onActivityCreated; the back button background comes
        // from the base helper afterwards.
        initListeners();
        super.onActivityCreated(savedInstanceState);

        setBackButtonBackground(backButton);

    }
}
