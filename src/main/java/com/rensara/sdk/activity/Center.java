/*
 * Hosts the logged-in user's account center in a WebView and decides what the back key does from
 * the page last loaded. onCreate leaves at once when LoginManager has no user; otherwise it loads
 * getUserCenterUrl with a file-chooser client and CenterWebViewClient. Each finished load sets the
 * static centerIndex flag by matching the URL path against centerPaths, and onKeyDown reads that
 * flag. Picked files come back through onActivityResult, which passes them to the pending upload
 * callback and clears it.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.center.BindManager;
import com.rensara.sdk.center.LoginManager;
import com.rensara.sdk.center.UrlInterceptClient;
import com.rensara.util.EgUtil;
import com.rensara.util.FileChooserClient;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;

import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class Center extends WebCenterActivity {
    // Pending WebView upload callbacks, one for several files and one for a single file. Neither
    // is assigned in this class; onActivityResult delivers to each once and then sets it back to
    // null.
    public ValueCallback<Uri[]> uploadMessageArray;
    public ValueCallback<Uri> uploadMessage;
    private Center activity;

    // Static, so every Center instance shares the flag and it keeps its last value after the
    // screen closes. True means the last finished page was a center index page.
    private static Boolean centerIndex = true; //用于后退键

    // Matches exact paths only: "/user/" with a trailing slash does not match, and query strings
    // are ignored because only the path is compared.
    private String[] centerPaths = {"/user", "/user/visitor", "/index.php/user", "/user/index", "/index.php/user/index"};

    private boolean isCenterIndexUrl(String url) {
        try {
            // For example, an address ending in "/index.php/user?x=1" has the path
            // "/index.php/user" and returns true. A string that is not a valid URL prints the
            // stack trace and returns false.
            URL myURL = new URL(url);
            String path = myURL.getPath();

            for (String centerPath : centerPaths) {
                if (centerPath.equals(path)) {
                    return true;
                }
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        return false;
    }

    private void markCenterIndex() {
        centerIndex = true;
        Log.i("Center", "isCenterIndex");
    }

    private void markCenterOtherPage() {
        centerIndex = false;
        Log.i("Center", "isCenterOtherPage");
    }

    public boolean canWebViewGoBack() {
        return webView.canGoBack();
    }

    public void webViewGoBack() {
        webView.goBack();
    }

    public void reloadPage() {
        webView.reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are handled only on Lollipop and newer. Codes 100 and 1 are the ones given to
        // FileChooserClient in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 100) {
                if (uploadMessageArray == null) {
                    return;
                }

                // A cancelled pick parses to null, and that null is still delivered, which ends
                // the pending request.
                Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                uploadMessageArray.onReceiveValue(result);
                uploadMessageArray = null;

            } else if (requestCode == 1) {
                if (null == this.uploadMessage) {
                    return;
                }

                Uri uri = null;
                // Only a successful result that carries an intent yields a Uri; otherwise null is
                // passed on.
                if (intent != null && resultCode == RESULT_OK) {
                    uri = intent.getData();
                }

                this.uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            } else {
                UiUtil.showToast(activity, ResUtils.getString(activity, "eg_string_file_upload_falie"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        // The title is set before the login check, so it is set even when the screen closes right
        // away.
        titleText.setText(ResUtils.getString(activity, "eg_new_center_title"));

        // Without user info there is nothing to show, so the method finishes and returns before
        // any WebView setup.
        if (LoginManager.getInstance().userInfo == null) {
            finish();
            return;
        }

        String centerUrl = getUserCenterUrl();
        EgUtil.log("Center", "Center-------->" + centerUrl);
        BindManager.getInstance().setExtraAction("center");
        webView.setWebChromeClient(new FileChooserClient(activity, 1, 100));
        webView.setWebViewClient(new CenterWebViewClient(progressBar, activity));
        webView.loadUrl(centerUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class CenterWebViewClient extends UrlInterceptClient {
        private ProgressBar progressBar = null;

        private CenterWebViewClient(ProgressBar progressBar, Activity activity) {
            super(activity);

            this.progressBar = progressBar;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (this.progressBar.getVisibility() != View.GONE) {
                this.progressBar.setVisibility(View.GONE);
            }

            EgUtil.log("Center", "url = " + url);
            if (isCenterIndexUrl(url)) {
                markCenterIndex();
            } else {
                // Any page whose path is not in centerPaths, including pages on other hosts, marks
                // the state as not-index, so back steps through history there.
                markCenterOtherPage();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            EgUtil.log("Center", "center url==" + url);

            String center = "https://usercenter.gamestudio.example/index.php";
            // Hides the header for any URL that contains the user-center host and shows it
            // elsewhere, for example on an outside page opened from the center.
            if (url.contains(EgUtil.extractHost(center))) {
                header.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Off the index page with history, back steps back in the WebView. On the index page,
            // back closes the screen. Off the index page with no history, it falls through to the
            // default handling.
            if (!centerIndex && webView.canGoBack()) {
                webView.goBack();
                return true;
            }

            if (centerIndex) {
                activity.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
