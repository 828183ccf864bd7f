/*
 * Opens the address from the "href_url" intent extra in a WebView that BindManager prepares.
 * HrefWebViewClient hides the header and shows the progress bar whenever a page starts, and hides
 * the bar when it finishes, so every page here shows without the header.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.rensara.sdk.center.BindManager;
import com.rensara.sdk.center.UrlInterceptClient;

public class HrefWebActivity extends WebCenterActivity {
    private HrefWebActivity activity;
    private String hrefUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        // A missing extra leaves hrefUrl null, and that null is passed to loadUrl unchanged.
        hrefUrl = getIntent().getStringExtra("href_url");

        BindManager.getInstance().setupWebView(webView, activity);
        webView.setWebViewClient(new HrefWebViewClient(activity));
        webView.loadUrl(hrefUrl);
    }

    public class HrefWebViewClient extends UrlInterceptClient {

        private HrefWebViewClient(Activity activity) {
            super(activity);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            header.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
