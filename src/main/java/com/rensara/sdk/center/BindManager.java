/*
 * Routes account-binding requests, opens the SDK's dialog pages and reports bind results to the
 * listener given to startBind. startBind stores the listener, then either opens the bind-all page
 * or, through checkBinding, asks AccountApi for the bound email. The asynchronous reply then calls
 * notifyBindResult or opens a bind page. Every page opener starts NewMainDialogActivity with an
 * "Action" extra naming the page, using the activity held by EGSDKImpl, and does nothing when that
 * activity is null. The singleton also keeps registered activities for finishActivities and sets
 * up WebViews with the CenterJsBridge interface.
 */
package com.rensara.sdk.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rensara.sdk.activity.BaseActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.core.EGSDK;
import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.sdk.model.ParamHolder;
import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.PrefsHelper;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

public class BindManager {

    /**
     * Created lazily by getInstance without any locking.
     */
    private static BindManager instance;
    private static String TAG = "EGSDKMgr";
    /**
     * Replaced on each startBind call; notifyBindResult reports to whichever listener was set
     * last, and reports nothing while it is null.
     */
    private EGSDK.AuthListener bindCallback;
    public static int pendingCode = -1;
    List<String> hiddenAdIds;
    LoginInfo loginInfo;
    public boolean oldGame = false;

    private String extraAction = "";

    /**
     * Filled by registerActivity without duplicates and walked by finishActivities; the shown code
     * never removes entries, so finished activities stay listed.
     */
    public List<Activity> activities = new ArrayList();

    /**
     * A null user ends the check silently, with no callback. A user with an account goes on to the
     * email check. Otherwise a toast is shown, LoginManager's bindEmailPending and
     * bindPageOpenedDirectly flags are set, and the bind-account page opens.
     */
    private void checkBinding(final LoginInfo userInfo, final Activity activity) {
        if (userInfo == null) {
            return;
        }
        if (userInfo.hasEgAccount()) {
            doBindAccount(userInfo, activity);
        }else{
            UiUtil.showToast(activity, ResUtils.getString(activity, "eg_new_account_binding_email_no_acc"));
            LoginManager.getInstance().bindEmailPending = true;
            LoginManager.getInstance().bindPageOpenedDirectly = true;
            openBindAccount();
        }

    }


    /**
     * Error 0 marks the user's email as bound and reports code 4 with the user. Error 2016 opens
     * the bind-email page without reporting anything. Any other error shows its mapped message and
     * reports that error with no user.
     */
    private void doBindAccount(final LoginInfo info, final Activity activity) {
        AccountApi.getInstance().getBindEmail(new AccountApi.ResultCallback() {
            @Override
            public void onResult(int error, AccountApi.ApiResult result) {
                if (error == 0) {
                    info.emailBound = true;
                    BindManager.this.notifyBindResult(4, info);
                } else {
                    if (error != 2016) {
                        UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, error));
                        BindManager.this.notifyBindResult(error, null);
                    } else {
                        BindManager.this.openBindEmail();
                    }
                }
            }
        });
    }

    private void openDialog(String action) {
        Activity activity = EGSDKImpl.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, NewMainDialogActivity.class);
        intent.putExtra("Action", action);
        activity.startActivity(intent);
    }

    private void openBindAll() {
        openDialog("BindAll");
    }

    private void openBindAccount() {
        openDialog("BindAccount");
    }

    private void openBindEmail() {
        openDialog("BindEmail");
    }

    private void openBindAccountPage() {
        LoginManager.getInstance().bindPageOpenedDirectly = true;
        openBindAll();
    }

    /**
     * A result code other than 0 shows nothing. The name falls back from userName to thirdName to
     * the guest string, and the toast is that name, a comma, then the welcome-back string.
     */
    public void showWelcome(int resultCode, LoginInfo userInfo) {
        if (resultCode == 0) {
            Activity activity = EGSDKImpl.getInstance().getActivity();
            String name = userInfo.userName != null ? userInfo.userName : userInfo.thirdName != null ? userInfo.thirdName : ResUtils.getString(activity, "eg_string_user_guest");
            String welcomeBack = name + "," + ResUtils.getString(activity, "eg_string_welcome_back");
            UiUtil.showToast(activity, welcomeBack);
        }
    }

    public static BindManager getInstance() {
        if (instance == null) {
            instance = new BindManager();
        }
        return instance;
    }

    public void registerActivity(Activity activity) {
        if (!this.activities.contains(activity)) {
            this.activities.add(activity);
        }
    }

    /**
     * Enables JavaScript, DOM storage, zoom controls and the app cache under the Facebook SDK
     * application's cache directory. Blocks mixed content on API 21 and later, and exposes a
     * CenterJsBridge for the given activity to page scripts as the object eg_user.
     */
    public void setupWebView(final WebView webView, final BaseActivity activity) {
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        String cacheDirPath = FacebookSdk.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.addJavascriptInterface(new CenterJsBridge(activity), "eg_user");
    }

    public void setExtraAction(String actionName) {
        this.extraAction = actionName;
    }

    /**
     * The listener is stored before branching so the later asynchronous result can reach it. A
     * bindType of "bindAccount" opens the bind-all page; other types run checkBinding on the
     * current user and activity.
     */
    public void startBind(String bindType, EGSDK.AuthListener listener) {
        this.bindCallback = listener;
        LoginInfo loginInfo = EGSDKImpl.getInstance().getUserInfo();
        Activity activity = EGSDKImpl.getInstance().getActivity();
        if ("bindAccount".endsWith(bindType)) {
            openBindAccountPage();
        } else {
            checkBinding(loginInfo, activity);
        }
    }

    public void finishActivities() {
        for (Activity activity : this.activities) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * A result object is built when a user is given, combining it with GuestBindManager's
     * bindInfo, so failure reports reach the listener with a null result.
     */
    public void notifyBindResult(int result_code, LoginInfo userInfo) {
        EgUtil.log(TAG, "notifyBindFinalResult:" + result_code);
        ParamHolder holder = GuestBindManager.getInstance().bindInfo;
        EGSDK.ResultInfo info = null;
        if (userInfo != null) {
            info = EGSDKImpl.getInstance().toResultInfo(userInfo, holder);
        }
        if (bindCallback != null) {
          bindCallback.onAuthResult(result_code, info);
        }
    }

    /**
     * A third-party pay setting of "yes" switches the open dialog to the GooglePay page; any other
     * value closes the given activity.
     */
    public void onGooglePayCheck(Activity activity) {
        String type = PrefsHelper.getThirdPay(activity);
        if ("yes".equals(type)) {
            NewMainDialogActivity.getInstance().showPageByAction("GooglePay");
        } else {
            activity.finish();
        }
    }

    public void openLoginEntry() {
        openDialog("Loginentry");
    }

    void openGooglePay() {
        openDialog("GooglePay");
    }

    public void openPointPay() {
        openDialog("EGPointEnoughPay");
    }

    public void openPayBinding() {
        openDialog("PayBanding");
    }

    public void openRecharge() {
        openDialog("Recharge");
    }

    void openBindTips() {
        openDialog("BindTips");
    }

    public void clearLoginInfo() {
        this.loginInfo = null;
    }

    String getExtraAction() {
        return this.extraAction;
    }

    public boolean isOldGame() {
        return oldGame;
    }
}
