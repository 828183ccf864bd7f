/*
 * Opens a web payment page and reports the outcome to PayManager's callback. With a "pay_type"
 * extra it loads the "pay_url" extra under a fixed title; without one it loads getRechargeUrl
 * under a localized title. H5PayWebViewClient watches finished loads for the partner's success
 * page, reads the status from it and closes the screen.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.center.BindManager;
import com.rensara.sdk.center.PayManager;
import com.rensara.sdk.center.UrlInterceptClient;
import com.rensara.util.EgUtil;
import com.rensara.util.ResUtils;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class H5PayActivity extends WebCenterActivity {
    private H5PayActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        String webUrl = null;
        Intent intent = getIntent();
        String payType = intent.getStringExtra("pay_type");

        // The value of pay_type is never read; any non-null value picks the external pay path.
        if (payType != null) {
            webUrl = intent.getStringExtra("pay_url");
            titleText.setText("Paypal or stripe pay");
            BindManager.getInstance().setExtraAction("h5");
            EgUtil.log("H5PayActivity", "webUrl = " + webUrl);
            webView.setWebViewClient(new H5PayWebViewClient(progressBar, activity));
            webView.loadUrl(webUrl);
            return;
        }

        titleText.setText(ResUtils.getString(activity, "eg_new_h5pay_header_title"));
        webUrl = getRechargeUrl();
        BindManager.getInstance().setExtraAction("h5");
        EgUtil.log("H5PayActivity", "webUrl = " + webUrl);
        webView.setWebViewClient(new H5PayWebViewClient(progressBar, activity));
        webView.loadUrl(webUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen, without stepping through the web history and without
        // calling the pay callback.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            activity.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class H5PayWebViewClient extends UrlInterceptClient {
        private ProgressBar progressBar = null;

        public H5PayWebViewClient(ProgressBar progressBar, Activity activity) {
            super(activity);

            this.progressBar = progressBar;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (this.progressBar.getVisibility() != View.GONE) {
                this.progressBar.setVisibility(View.GONE);
            }

            // This is a substring test, so the success page matches whatever query string it
            // carries.
            if (url.contains("https://platform.paypartner.example/success.php")) {
                // For example, "...success.php?status=100" reports 0, and any other status, or no
                // status, reports 2.
                if (url.contains("status=100")) {
                    // With no registered callback the method returns before finish, so the screen
                    // stays open on the success page.
                    if (PayManager.getInstance().payCallback == null) {
                        return;
                    }
                    PayManager.getInstance().payCallback.onPay(0);
                } else {
                    if (PayManager.getInstance().payCallback == null) {
                        return;
                    }
                    PayManager.getInstance().payCallback.onPay(2);
                }

                H5PayActivity.this.finish();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            EgUtil.log("H5PayActivity", "-------url-----" + url);
            progressBar.setVisibility(View.VISIBLE);

            String center = "https://usercenter.gamestudio.example/index.php";
            // The header is hidden on user-center pages and shown on others, such as the payment
            // partner's pages.
            if (url.contains(EgUtil.extractHost(center))) {
                header.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
            }
        }
    }
}
