/*
 * Shows a form where the user registers a platform account and binds it, then signs in with it.
 * The submit handler validates the account and password, requires the agreement toggle, and calls
 * bindingRegister. bindListener receives that result and, on code 0, logs in with the same hashed
 * password, saves the account, reports success to BindManager and closes the activity. Views are
 * looked up in onCreateView and listeners attached in onActivityCreated, so the handlers rely on
 * that order. The agreement state is kept only in the toggle's view tag.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.AccountApi.ApiResult;
import com.rensara.sdk.center.AccountApi.ResultCallback;
import com.rensara.sdk.center.BindManager;
import com.rensara.sdk.center.LoginManager;
import com.rensara.sdk.center.ResultCallbacks.LoginCallback;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;

/**
 * 绑定平台账号.
 */
@SuppressLint("NewApi")
public class BindEgAccountFragment extends BaseLoginFragment {
    private static String TAG = "LoginBandingEGAccountFragment";
    private View rootView;
    private Activity hostActivity;
    private Button submitButton;
    private Button serviceButton;
    private ImageView agreeCheckBox;
    private EditText passwordInput;
    private EditText accountInput;
    private ImageView closeButton;

    /**
     * Kept as fields because bindListener reads them when the asynchronous register result
     * arrives. They hold the values from the most recent submit, and the password is stored in
     * plain text.
     */
    private String account;
    private String password;

    private void initListeners() {
        EgUtil.log(TAG, "initListeners...");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time and stored so the follow-up login in bindListener uses
                // exactly what was registered.
                password = passwordInput.getText().toString();
                account = accountInput.getText().toString();
                //验证账号密码
                String error = EgUtil.validateAccountCredentials(activity, account, password);
                // A non-null result is the validation message. It is shown and no request is sent.
                if (error != null) {
                    UiUtil.showToast(activity, error);
                    return;
                }
                // Any tag other than "no" counts as agreed, including null. So a toggle whose tag
                // was never set lets the submit go through.
                if (!"no".equals(agreeCheckBox.getTag())) {
                    // This loading indicator is dismissed in bindListener on every path.
                    UiUtil.showLoginLoading(activity);
                    // The password is sent as an MD5 hash. bindListener hashes it the same way for
                    // the login, so both calls send the same value.
                    AccountApi.getInstance().bindingRegister(account, EgUtil.md5(password), bindListener);

                } else {
                    UiUtil.showToast(activity, ResUtils.getString(activity, "eg_string_user_reg_not_checked_hint"));
                }
            }
        });

        // Both drawables are resolved once here and captured by the toggle listener below.
        final Drawable selected = ResUtils.getDrawable(
                activity, "eg_new_reg_fuwu_selected_gb");
        final Drawable unselected = ResUtils.getDrawable(
                activity, "eg_new_reg_fuwu_unselected_gb");

        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "yes" switches to "no". Any other tag, including null on the first tap,
                // switches to "yes". For example, null → "yes" → "no" → "yes".
                if ("yes".equals(agreeCheckBox.getTag())) {
                    agreeCheckBox.setTag("no");
                    agreeCheckBox.setBackground(unselected);
                } else {
                    agreeCheckBox.setTag("yes");
                    agreeCheckBox.setBackground(selected);
                }
            }
        });

        serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DisclaimersNewActivity.class);
                activity.startActivity(intent);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an email bind is pending, closing reports code 1 with no login info and
                // finishes the host activity. Otherwise the dialog moves to the "BindAll" page and
                // the activity stays open.
                if (LoginManager.getInstance().bindEmailPending) {
                    BindManager.getInstance().notifyBindResult(1, null);
                    hostActivity.finish();
                } else {
                    NewMainDialogActivity.getInstance().showPageByAction("BindAll");
                }
            }
        });
    }

    /**
     * Handles the register result in two steps: on success it starts a login, and on failure it
     * stops.
     */
    private ResultCallback bindListener = new ResultCallback() {

        @Override
        public void onResult(final int code, ApiResult res) {
            // A non-zero register code skips the login. The progress indicator is dismissed and
            // the mapped error message is shown.
            if (code == 0) {
                AccountApi.getInstance().login(account, EgUtil.md5(password), new LoginCallback() {
                    @Override
                    public void onLoginResult(int result, LoginInfo loginInfo) {
                        // Dismissed before branching so the loading indicator ends on both login
                        // outcomes.
                        UiUtil.dismissProgress(activity);
                        if (result != 0) {
                            UiUtil.showToast(activity,
                                    ErrorCodeMapper.getErrorMessage(activity, result));
                        } else {
                            UiUtil.showToast(activity,
                                    ResUtils.getString(activity, "eg_new_pay_banding_header"));
                            saveBoundAccount("0", loginInfo);

                            //保存账号
                            saveAccountAndLogin(account, password, result, loginInfo);
                            // Reports code 0 with the fresh login info before the activity is
                            // closed.
                            BindManager.getInstance().notifyBindResult(result, loginInfo);
                            activity.finish();
                        }
                    }
                });
            } else {
                UiUtil.dismissProgress(activity);
                UiUtil.showToast(activity,
                        ErrorCodeMapper.getErrorMessage(activity, code));
            }
        }
    };

    /**
     * Resolves a view id by resource name. It needs both rootView and hostActivity set, so it
     * works only after the first steps of onCreateView.
     */
    private View findViewByName(String name) {
        return rootView.findViewById(ResUtils.getIdId(hostActivity, name));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Assigned before any findViewByName call, because the id lookup uses it.
        hostActivity = getActivity();
        rootView = View.inflate(activity, ResUtils.getLayoutId(
                activity, "eg_new_account_banding_eg_fragment_layout"), null);

        submitButton = (Button) findViewByName("eg_new_pay_reg_or_banding_btn");
        serviceButton = (Button) findViewByName("eg_new_pay_reg_banding_service_btn");
        agreeCheckBox = (ImageView) findViewByName("eg_new_pay_reg_banding_select_ib");
        passwordInput = (EditText) findViewByName("eg_new_pay_reg_banding_input_pwd_et");
        accountInput = (EditText) findViewByName("eg_new_pay_reg_banding_account_et");
        closeButton = (ImageView) findViewByName("eg_new_bind_eg_close_btn");

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView has filled every view field they use.
        initListeners();
    }
}
