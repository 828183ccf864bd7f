/*
 * Requests a password reset for an account, identified by the account name and its registered
 * email. Submit trims both fields, validates them together, shows a loading indicator and calls
 * resetPassword. resetListener dismisses the indicator. On code 0 it shows a success message and
 * switches the dialog to the "Login" page; otherwise it shows the mapped error. The back button
 * pops this page off the dialog activity, and the view also shows the string from
 * EgUtil.getVersion.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.AccountApi.ApiResult;
import com.rensara.sdk.center.AccountApi.ResultCallback;
import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;

/**
 * 通过邮箱更改密码.
 */
public class FindPwdByEmailFragment extends BaseLoginFragment {
    private static String TAG = "LoginFindPwdByEmailFragment";
    private View rootView;
    private Activity hostActivity;
    private ImageButton backButton;
    private EditText accountInput;
    private EditText emailInput;
    private Button submitButton;

    private void initListeners() {
        EgUtil.log(TAG, "initListeners...");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whatever page NewMainDialogActivity showed before this one. The
                // activity itself stays open.
                NewMainDialogActivity.getInstance().popPage();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString().trim();
                String email = emailInput.getText().toString().trim();
                // Both fields are validated in one call. A non-null result is shown and no request
                // is sent.
                String error = EgUtil.validateAccountAndEmail(activity, account, email);
                if (error != null) {
                    UiUtil.showToast(activity, error);
                    return;
                }
                UiUtil.showLoginLoading(activity);
                AccountApi.getInstance().resetPassword(account, email, resetListener);
            }
        });
    }

    /**
     * The only place the submit's loading indicator is dismissed, done before branching on the
     * code.
     */
    private ResultCallback resetListener = new ResultCallback() {

        @Override
        public void onResult(final int code, ApiResult res) {
            UiUtil.dismissProgress(activity);
            if (code == 0) {
                UiUtil.showToast(activity,
                        ResUtils.getString(activity, "eg_new_string_find_pwd_success"));
                // On success the dialog goes to the "Login" page through showPageWithReset,
                // passing true, instead of popping back.
                NewMainDialogActivity.getInstance().showPageWithReset("Login", true);
            } else {
                // Failure codes are mapped to a readable message, and the user stays on this page
                // to retry.
                UiUtil.showToast(activity,
                        ErrorCodeMapper.getErrorMessage(activity, code));
            }
        }
    };

    /**
     * Resolves a view id by resource name. It needs both rootView and hostActivity assigned.
     */
    private View findViewByName(String name) {
        return rootView.findViewById(ResUtils.getIdId(hostActivity, name));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Here rootView is inflated before hostActivity is assigned. This is fine because
        // findViewByName is only called after both are set.
        rootView = View.inflate(activity, ResUtils.getLayoutId(activity,
                "eg_new_email_findpwd_fragment_layout"), null);
        hostActivity = getActivity();

        accountInput = (EditText) findViewByName("eg_new_email_change_pwd_et_account");
        emailInput = (EditText) findViewByName("eg_new_email_change_pwd_et_email_add");

        backButton = (ImageButton) findViewByName("eg_new_change_pwd_email_back_btn");
        submitButton = (Button) findViewByName("eg_new_email_findpwd_btn");

        ((TextView) findViewByName("eg_new_version")).setText(EgUtil.getVersion());
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after every view field has been filled in onCreateView.
        initListeners();
        setBackButtonBackground(backButton);
    }
}
