/*
 * Feedback form with a subject field, a content field, a live character counter, and close, cancel
 * and confirm buttons. After the layout is set, views are found by resource name through ResUtils
 * and then listeners are attached. Confirm checks both fields and posts them with AccountApi, then
 * shows a toast for the result and closes the form.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.center.AccountApi;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;

public class CSForm extends BaseActivity {
    protected Activity activity;

    protected ImageButton cancelButton;
    protected ImageButton confirmButton;
    protected ImageButton closeButton;

    private EditText subjectEdit;
    private EditText contentEdit;
    private TextView countText;

    /**
     * Resolves the view id from a resource name at run time through activity, so ids are not
     * checked at build time.
     */
    private View findView(String idName) {
        return activity.findViewById(ResUtils.getIdId(activity, idName));
    }

    private void initViews() {
        subjectEdit = (EditText) findView("csform_edit_subject");
        contentEdit = (EditText) findView("csform_edit_content");
        cancelButton = (ImageButton) findView("eg_new_csform_cancel_img");
        confirmButton = (ImageButton) findView("eg_new_csform_confirm_img");
        closeButton = (ImageButton) findView("eg_new_csform_close_img");
        countText = (TextView) findView("csform_tv_count");
    }

    private void initListeners() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the characters now in the field; for example, 12 typed characters give
                // "12/2000". The text only shows the count and does not cap input.
                int length = s.length();
                countText.setText(length + "/2000");
            }
        });

        // Close and cancel both end the form without sending anything.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSForm.this.finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSForm.this.finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subject = subjectEdit.getText().toString();
                String content = contentEdit.getText().toString();

                // Both fields must be non-empty; text made only of spaces passes this check.
                if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(content)) {
                    UiUtil.showToast(activity, ResUtils.getString(activity, "eg_csform_confirm_error"));
                    return;
                }

                AccountApi.getInstance().postFeedback(subject, content, new AccountApi.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, AccountApi.ApiResult object) {
                        // Only code 0 counts as success. The form closes after either toast, so a
                        // failed post discards what was typed.
                        if (resultCode == 0) {
                            UiUtil.showToast(activity, ResUtils.getString(activity, "eg_csform_confirm_success"));
                        } else {
                            UiUtil.showToast(activity, ResUtils.getString(activity, "eg_csform_confirm_failed"));
                        }
                        activity.finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayoutId(this, "eg_new_csform"));

        // Must be assigned before initViews, because findView resolves ids through it.
        activity = this;
        initViews();
        // Runs after initViews because the listeners use the fields that initViews fills.
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
