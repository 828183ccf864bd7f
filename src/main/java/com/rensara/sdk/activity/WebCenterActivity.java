/*
 * Hosts a full-screen WebView page with a header, title, progress bar, back button and close
 * button, all found by resource name at runtime. onCreate must set the content view and assign
 * activity before bindViews runs, because every lookup goes through activity.findViewById. The
 * WebView is then handed to BindManager for setup. The two URL builders merge EgUtil request
 * parameters into a GET query string for the user-center and recharge pages.
 */
package com.rensara.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.center.BindManager;
import com.rensara.util.EgUtil;
import com.rensara.util.HttpUtil;
import com.rensara.util.ResUtils;

import java.util.HashMap;
import java.util.TimeZone;

/*
 * WebCenterActivity — 用户中心/充值 WebView 页面
 * 提供返回按钮（WebView 可后退时后退，否则关闭）和关闭按钮。
 */
public class WebCenterActivity extends BaseActivity {
    /**
     * Set to this in onCreate; view lookups, the close button and both URL builders read it, so it
     * must be assigned before any of them run.
     */
    protected WebCenterActivity activity;
    protected ImageButton backButton;
    protected ImageButton closeButton;
    protected WebView webView;
    protected RelativeLayout header;
    protected TextView titleText;
    protected ProgressBar progressBar;

    /**
     * Turns an ID name into an ID through ResUtils, then searches the activity's content view, so
     * it only finds views after setContentView.
     */
    private View findViewByResName(String resName) {
        int resId = ResUtils.getIdId(activity, resName);
        return activity.findViewById(resId);
    }

    private void bindViews() {
        backButton = (ImageButton) findViewByResName("eg_new_center_back_img");
        header = (RelativeLayout) findViewByResName("eg_new_center_header");
        titleText = (TextView) findViewByResName("eg_new_web_title_tv");
        closeButton = (ImageButton) findViewByResName("eg_new_center_close_img");
        webView = (WebView) findViewByResName("eg_new_center_webview");
        progressBar = (ProgressBar)findViewByResName("eg_new_center_progress");
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first steps through the WebView's own history; the page closes only when
                // there is nothing left to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close ends the page at once, whatever the WebView history holds.
                if (activity!=null) {
                    activity.finish();
                }
            }
        });
    }

    protected String getUserCenterUrl() {
        // Passes "yes" here and "no" in getRechargeUrl to EgUtil.buildRequestParams; only the
        // user-center URL also carries displayName, the default time zone's short standard-time
        // name.
        HashMap<String, String> params = EgUtil.buildRequestParams("yes",activity);
        TimeZone tz = TimeZone.getDefault();
        String showName = tz.getDisplayName( false, TimeZone.SHORT);
        params.put("displayName",showName);

        String url = "https://usercenter.example/index.php/user";

        return HttpUtil.buildGetUrl(url,params);
    }

    protected String getRechargeUrl() {
        HashMap<String, String> params = EgUtil.buildRequestParams("no",activity);
        String url = "https://usercenter.example/index.php/recharge/index";

        return HttpUtil.buildGetUrl(url,params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android throws if a
        // window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResUtils.getLayoutId(this, "eg_new_center"));

        activity = this;

        bindViews();
        bindListeners();

        // Runs after the views and listeners exist, so BindManager receives a WebView already
        // found in the inflated layout.
        BindManager.getInstance().setupWebView(webView,activity);

    }
}
