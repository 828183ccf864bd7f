/*
 * Bridge exposed to page script in a WebView, where each @JavascriptInterface method acts on the
 * activity passed in. It handles recharge completion, banner navigation, clipboard copy, per-ad
 * "don't show again" choices, closing, token access and logout. A successful recharge either
 * rewinds the Center page's WebView history and reloads it, or, outside the center page, refreshes
 * the point balance and continues payment through BindManager or PaymentFlow. Close events for ads
 * go back to AdvertiseManager, which either reports to its listener or loads ads again.
 */
package com.rensara.sdk.center;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.HrefWebActivity;
import com.rensara.sdk.paymentflow.PaymentFlow;
import com.rensara.util.EgUtil;
import com.rensara.util.HttpUtil;
import com.rensara.util.PrefsHelper;
import com.rensara.util.ResUtils;
import com.rensara.util.TimeUtil;
import com.rensara.util.UiUtil;

import java.util.HashMap;
import java.util.Map;

public class CenterJsBridge {
    private static String TAG = "EGCenterPlugin";
    /**
     * Host activity for toasts, intents, preferences and finishing; every bridge call acts on it.
     */
    private Activity activity;

    public CenterJsBridge(Activity activity) {
        this.activity = activity;
    }


    /**
     * A nonzero code only shows an order-failure toast. With 0 on the center page it empties the
     * WebView history and reloads; elsewhere it requests points and price, finishes the activity
     * and picks the next payment step.
     */
    private void handleRechargeResult(int code) {
        if (code == 0) {
            UiUtil.showToast(activity, ResUtils.getString(activity, "eg_new_pay_center_plugin"));

            if (isCenterPage()) {
                if (activity instanceof Center) {
                    final Center center = (Center) activity;
                    // Going back until no history remains makes the reload start from the first
                    // page instead of the recharge page.
                    while (center.canWebViewGoBack()) {
                        center.webViewGoBack();
                    }
                    center.reloadPage();
                }
            } else {
                UiUtil.showLoginLoading(activity);
                // The callback finishes the activity first on every code, before the error toast
                // or the next payment step.
                AccountApi.getInstance().requestEgPointAndPrice(new AccountApi.ResultCallback() {
                    @Override
                    public void onResult(int code, AccountApi.ApiResult result) {
                        EgUtil.log(TAG, result.message);
                        UiUtil.dismissProgress(activity);
                        activity.finish();
                        if (code != 0) {
                            UiUtil.showToast(activity, code + ResUtils.getString(activity, "eg_string_pay_err_eg_get_fail"));
                        } else if (PaymentFlow.isEgPointEnough()) {
                            BindManager.getInstance().openGooglePay();
                        } else {
                            PaymentFlow.handleResult("only", 1);
                        }
                    }
                });
            }

        } else {
            UiUtil.showToast(activity, ResUtils.getString(activity, "eg_string_pay_err_eg_fortume_order"));
        }
    }

    /**
     * True only when BindManager's extra action is exactly "center"; a null action gives false
     * because equals is called on the literal.
     */
    public boolean isCenterPage() {
        return "center".equals(BindManager.getInstance().getExtraAction());
    }

    /**
     * Wraps an ACTION_VIEW intent in a system chooser so the user picks which app opens the URL.
     */
    private void openInBrowser(String data) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(data);
        intent.setData(content_url);
        activity.startActivity(Intent.createChooser(intent, ResUtils.getString(activity, "eg_new_choose_browse")));
    }

    /**
     * Opens the URL inside HrefWebActivity through the "href_url" extra.
     */
    private void openHrefWeb(String data) {
        Intent intent = new Intent(activity, HrefWebActivity.class);
        intent.putExtra("href_url", data);
        activity.startActivity(intent);
    }

    /**
     * Keeps the link's base and query key names but swaps in the SDK's own values: a key survives
     * only when buildRequestParams also produces it. Example: "page?token=x&foo=1" with a token in
     * paramMap becomes "page" plus token set to the SDK's value, and foo is dropped.
     */
    private String buildUrl(String link) {
        Map<String, String> inParams = EgUtil.parseQueryParams(link);
        HashMap<String, String> paramMap = EgUtil.buildRequestParams("yes", activity);
        // Splits on a literal '?'; with no query, index 0 is the whole link.
        String[] urlParts = link.split("[?]");

        HashMap<String, String> outParams = new HashMap<>();
        for (String param : inParams.keySet()) {
            if (paramMap.containsKey(param)) {
                outParams.put(param, paramMap.get(param));
            }
        }
        return HttpUtil.buildGetUrl(urlParts[0], outParams);
    }

    @JavascriptInterface
    public void SuccessRecharge(int errorCode) {
        handleRechargeResult(errorCode);
    }

    @JavascriptInterface
    public void cancel() {
        activity.finish();
    }

    @JavascriptInterface
    public String getToken() {
        return LoginManager.getInstance().getCurrentUser().token;
    }

    @JavascriptInterface
    public void clickBanner(String target, String data) {
        // The link is always rewritten by buildUrl first; "self" opens it in the app and any other
        // target uses the external chooser.
        String url = buildUrl(data);
        if (target.equals("self")) {
            openHrefWeb(url);
        } else {
            openInBrowser(url);
        }
    }

    @JavascriptInterface
    public void toCopy(String data) {
        ((ClipboardManager) activity.getSystemService("clipboard")).setText(data.trim());
        // The clipboard gets the trimmed text, while the toast shows the text as it was passed.
        UiUtil.showToast(activity, data + " " + ResUtils.getString(activity, "eg_ucenter_tocope_success"));
    }

    @JavascriptInterface
    public void noMoreShow(String id, boolean isChecked) {
        if (isChecked) {
            long millis = TimeUtil.endOfToday();
            String timeString = String.valueOf(millis);
            PrefsHelper.setAdvPref(activity, id, timeString);
        } else {
            PrefsHelper.removeAdvPref(activity, id);
        }
    }

    @JavascriptInterface
    public void close(String type) {
        Log.i(TAG, "type = " + type);
        // "adv" closes the page and reports 1 to the ad listener; any other type, including null,
        // runs showAdvertise again on this activity.
        if ("adv".equals(type)) {
            activity.finish();
            AdvertiseManager.getInstance().notifyLoadResult(1);
        } else {
            AdvertiseManager.getInstance().showAdvertise(activity);
        }
    }

    @JavascriptInterface
    public void logout() {
        // The activity is finished before logout runs.
        activity.finish();
        LoginManager.getInstance().logout();
    }

}
