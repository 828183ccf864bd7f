/*
 * Shows the user center's disclaimers page in a WebView and asks for the device's language through
 * the lang query parameter. BindManager prepares the WebView. When a page starts,
 * DisclaimersWebViewClient hides the header and shows the progress bar; when the page finishes, it
 * hides the bar.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.center.BindManager;
import com.rensara.sdk.center.UrlInterceptClient;
import com.rensara.util.EgUtil;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class DisclaimersNewActivity extends WebCenterActivity {
    private DisclaimersNewActivity activity;
    private static String tag = "DisclaimersNewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        BindManager.getInstance().setupWebView(webView, activity);
        webView.setWebViewClient(new DisclaimersWebViewClient(progressBar, activity));

        // The locale tag from EgUtil is appended as it is, and the server picks the language from
        // it.
        String controlUrl = "https://usercenter.gamestudio.example/index.php/html?lang=" + EgUtil.getLocaleTag(activity);
        EgUtil.log(tag, tag + "-------->" + controlUrl);
        webView.loadUrl(controlUrl);
    }

    private class DisclaimersWebViewClient extends UrlInterceptClient {
        private ProgressBar progressBar = null;

        public DisclaimersWebViewClient(ProgressBar progressBar, Activity activity) {
            super(activity);

            this.progressBar = progressBar;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The check skips the visibility change when the bar is already gone.
            if (this.progressBar.getVisibility() != View.GONE) {
                this.progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            header.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
