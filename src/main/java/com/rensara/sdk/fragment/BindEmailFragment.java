/*
 * Collects an email address and binds it to the current user. Submit trims and validates the
 * address, shows a loading indicator and calls bindEmail. bindListener dismisses the indicator
 * and, on success, marks the current LoginInfo as email-bound, finishes the host activity and
 * reports code 0 with that user to BindManager. The back button instead finishes the activity and
 * reports code 1 with no user. That is the same result the platform-account bind screen reports
 * when it is closed with an email bind pending.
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

import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.AccountApi.ApiResult;
import com.rensara.sdk.center.AccountApi.ResultCallback;
import com.rensara.sdk.center.BindManager;
import com.rensara.sdk.center.LoginManager;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;

/**
 * 绑定用户邮箱.
 */
public class BindEmailFragment extends BaseLoginFragment {
    private static String TAG = "LoginBandingEmailFragment";
    private View rootView;
    private Activity hostActivity;
    private ImageButton backButton;
    private EditText emailInput;
    private Button submitButton;

    private void initListeners() {
        EgUtil.log(TAG, "initListeners...");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes first, then the bind is reported as code 1 with a null
                // user, meaning not bound.
                hostActivity.finish();
                BindManager.getInstance().notifyBindResult(1, null);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so surrounding spaces neither fail validation nor reach the server.
                String email = emailInput.getText().toString().trim();
                // Validation uses hostActivity, while the toast and loading calls use the base
                // class's activity.
                String error = EgUtil.validateEmail(hostActivity, email);
                if (error != null) {
                    UiUtil.showToast(activity, error);
                    return;
                }
                UiUtil.showLoginLoading(activity);
                AccountApi.getInstance().bindEmail(email, bindListener);
            }
        });
    }

    /**
     * Receives the bindEmail result. It is the only place the loading indicator from the submit
     * handler is dismissed.
     */
    private ResultCallback bindListener = new ResultCallback() {

        @Override
        public void onResult(final int code, ApiResult res) {
            // Dismissed before branching so both outcomes end the loading indicator.
            UiUtil.dismissProgress(activity);
            if (code != 0) {
                UiUtil.showToast(activity,
                        ErrorCodeMapper.getErrorMessage(activity, code));
            } else {
                UiUtil.showToast(activity,
                        ResUtils.getString(hostActivity, "eg_new_account_binding_email_success"));
                hostActivity.finish();
                // The current user object is changed in place, so any holder of the same LoginInfo
                // sees emailBound as true. This step relies on a current user being present when
                // the bind succeeds.
                LoginInfo user = LoginManager.getInstance().getCurrentUser();
                user.emailBound = true;
                // Reports code 0 after the activity has already been asked to finish.
                BindManager.getInstance().notifyBindResult(0, user);
            }
        }
    };

    /**
     * Resolves a view id by resource name against rootView. It needs hostActivity set first.
     */
    private View findViewByName(String name) {
        return rootView.findViewById(ResUtils.getIdId(hostActivity, name));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        hostActivity = getActivity();
        rootView = View.inflate(activity, ResUtils.getLayoutId(activity,
                "eg_new_account_bind_email_fragment_layout"), null);

        emailInput = (EditText) findViewByName("eg_new_account_bind_et_email_add");
        backButton = (ImageButton) findViewByName("eg_new_account_bind_email_back_btn");
        submitButton = (Button) findViewByName("eg_new_account_bind_email_btn");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
        // Applied after onCreateView has set backButton.
        setBackButtonBackground(backButton);
    }
}
