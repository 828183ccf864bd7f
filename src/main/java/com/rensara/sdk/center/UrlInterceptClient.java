/*
 * WebViewClient base for the SDK's web pages that cancels any page with an SSL error and decides
 * how each requested URL is opened. alipays, mailto and weixin pay links go to another app through
 * ACTION_VIEW, and sms links go through ACTION_SENDTO. Every other URL is loaded in the same
 * WebView, with a fixed Referer header when the host activity is Center.
 */
package com.rensara.sdk.center;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensara.sdk.activity.Center;

import java.util.HashMap;

public abstract class UrlInterceptClient extends WebViewClient {
    private Activity activity;

    public UrlInterceptClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling makes the WebView stop loading the page instead of proceeding past the
        // certificate error.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("alipays://") || url.startsWith("mailto:")) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                this.activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                return true;
            }
        }

        if (url.startsWith("weixin://wap/pay?")) {
            Intent intent1 = new Intent();
            intent1.setAction("android.intent.action.VIEW");
            intent1.setData(Uri.parse(url));
            try {
                this.activity.startActivity(intent1);
            } catch (ActivityNotFoundException e) {
            }
            return true;
        } else if (url.startsWith("sms")) {
            Intent intent2 = new Intent();
            intent2.setAction("android.intent.action.SENDTO");
            intent2.setData(Uri.parse(url));
            try {
                this.activity.startActivity(intent2);
            } catch (ActivityNotFoundException e) {
            }
            return true;
        } else {
            // Remaining URLs are loaded explicitly and true is returned, so the WebView never
            // follows a link on its own; inside Center each such load carries the Referer header.
            if (this.activity instanceof Center) {
                HashMap<String, String> map = new HashMap<>();
                map.put("Referer", "http://wxpay.wxutil.com");
                view.loadUrl(url, map);
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }
}
