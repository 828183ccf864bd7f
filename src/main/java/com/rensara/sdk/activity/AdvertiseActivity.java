/*
 * Shows an ad page in a full-screen WebView and hands that page the string from the "ad_data"
 * intent extra. onCreate lets BindManager prepare the WebView, attaches the ad client and a
 * file-chooser client, then loads a fixed template page. When a page finishes loading,
 * AdWebViewClient calls the page's AndroidData function with the string.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.rensara.sdk.center.AdvertiseManager;
import com.rensara.sdk.center.BindManager;
import com.rensara.sdk.center.UrlInterceptClient;
import com.rensara.util.FileChooserClient;
import com.rensara.util.UiUtil;

import org.json.JSONObject;

public class AdvertiseActivity extends WebCenterActivity {
    private AdvertiseActivity activity;
    private String adData;

    /**
     * Does not call super; it finishes this screen itself, and every back press reports 1 to
     * AdvertiseManager.
     */
    @Override
    public void onBackPressed() {
        if (activity != null) {
            activity.finish();
        }

        AdvertiseManager.getInstance().notifyLoadResult(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtil.hideSystemUi(this);
        activity = this;

        // Read before the client is built, because the client keeps its own copy of the string.
        adData = getIntent().getStringExtra("ad_data");
        BindManager.getInstance().setupWebView(webView, activity);
        webView.setWebViewClient(new AdWebViewClient(activity, adData));
        webView.setWebChromeClient(new FileChooserClient(activity, 1, 100));
        webView.loadUrl("https://www.gamestudio.example/template/ad_pic.html");
    }

    public class AdWebViewClient extends UrlInterceptClient {
        private String data;

        public AdWebViewClient(Activity activity, String data) {
            super(activity);
            this.data = data;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
            }

            // JSONObject.quote makes the payload a quoted, escaped literal, so quotes or
            // backslashes in it cannot break the injected call. This runs after every finished
            // load, including later navigations.
            webView.evaluateJavascript("AndroidData(" + JSONObject.quote(data) + ")", null);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            header.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
