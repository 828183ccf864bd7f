/*
 * Opens the address from the "url" intent extra in a full-screen WebView. Unlike the sibling
 * screens, it skips BindManager's WebView setup and never touches the header. PageWebViewClient
 * only shows the progress bar while a page loads and hides it when loading ends.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.center.UrlInterceptClient;
import com.rensara.util.UiUtil;

public class PageActivity extends WebCenterActivity {
    private PageActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        UiUtil.hideSystemUi(activity);
        String url = getIntent().getStringExtra("url");
        webView.setWebViewClient(new PageWebViewClient(progressBar, activity));
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class PageWebViewClient extends UrlInterceptClient {
        /**
         * The client keeps the bar it was given in its own field and uses that instead of the
         * activity's inherited one.
         */
        private ProgressBar progressBar = null;

        public PageWebViewClient(ProgressBar progressBar, Activity activity) {
            super(activity);
            this.progressBar = progressBar;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (this.progressBar.getVisibility() != View.GONE) {
                this.progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
