/*
 * Runs the login, registration, binding and payment dialog as one activity that swaps
 * BaseLoginFragment pages inside a fixed frame. showPageByAction maps an action string, from the
 * "Action" extra or from a caller, to a plugin id; PluginFactory builds the page and switchToPage
 * replaces the shown fragment. addSelf decides what goes on pageStack, so popPage can return to an
 * earlier page. The static instance lets other code reach the live dialog through getInstance, and
 * while the dialog is open the Facebook and Google managers point at it.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rensara.sdk.center.BindManager;
import com.rensara.sdk.center.PluginFactory;
import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.sdk.fragment.BaseLoginFragment;
import com.rensara.sdk.analytics.FirebaseAnalyticsHelper;
import com.rensara.sdk.facebook.FacebookManager;
import com.rensara.sdk.signin.GoogleLoginManager;
import com.rensara.util.ActivityCleaner;
import com.rensara.util.EgUtil;
import com.rensara.util.ResUtils;

import java.util.Stack;

@TargetApi(9)
@SuppressLint("NewApi")
public class NewMainDialogActivity extends FragmentActivity {
    /**
     * Set in onCreate and cleared in onDestroy only if it still refers to this object, so
     * destroying an older instance does not wipe out a newer one.
     */
    private static NewMainDialogActivity instance;

    private FragmentManager fragmentManager;
    /**
     * Back stack read by popPage; created in onCreate and set to null in onDestroy.
     */
    private Stack<BaseLoginFragment> pageStack = null;
    private BaseLoginFragment currentPage;

    private void showPageByAction(Intent intent) {
        String action = intent.getStringExtra("Action");
        showPageByAction(action);
    }

    /**
     * Removes the shown fragment and adds the new one to the login frame in one transaction; a
     * null page just clears the frame. currentPage changes before the commit, so it names the new
     * page at once.
     */
    private void switchToPage(BaseLoginFragment page) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentPage != null) {
            transaction.remove(currentPage);
        }
        currentPage = page;
        if (currentPage != null) {
            transaction.add(ResUtils.getIdId(instance, "eg_new_account_login_frame"), page);
        }
        transaction.commit();
    }

    public static NewMainDialogActivity getInstance() {
        return instance;
    }

    private void setPayBackground() {
        Drawable drawable = ResUtils.getDrawable(instance, "eg_new_pay_bg");
        LinearLayout layout = (LinearLayout) findViewById(ResUtils.getIdId(instance, "eg_new_account_login_ll"));
        layout.setBackground(drawable);
    }

    /**
     * 动态改变Dialog窗口大小
     */
    private void changeDialogSize() {
        LinearLayout layout = (LinearLayout) findViewById(ResUtils.getIdId(instance, "eg_new_account_login_ll"));
        EgUtil.log("NewMainLoginActivity", "NewMainLoginActivity--------->changeDialogSize");

        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) layout.getLayoutParams();
        float density = getDensity();
        // Adding 0.5 before truncating rounds to the nearest pixel. At density 2.0 the height is
        // 588 px, and the width is 640 px in portrait or 836 px in landscape.
        int height = (int) (density * 294 + 0.5f); // dp转为 px
        int width = (int) (density * (isPortrait() ? 320 : 418) + 0.5f); // dp转为 px
        param.height = height;
        param.width = width;
        layout.setLayoutParams(param);
    }

    private float getDensity() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.density;
    }

    // 判断屏幕方向（竖屏or横屏）
    private boolean isPortrait() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    // addSelf > 0 pushes the new page onto the back stack, addSelf > 1 pushes the current page first
    public void showPageById(int id, int addSelf) {
        // For "Email" (addSelf 2), the current page is pushed and then the new page, so popPage
        // later drops the new page and shows the earlier one again. With 0 nothing is pushed, and
        // the page cannot be returned to.
        BaseLoginFragment page = PluginFactory.createPlugin(id);
        if (addSelf > 1) {
            pageStack.add(currentPage);
        }

        if (addSelf > 0) {
            pageStack.add(page);
        }

        switchToPage(page);
    }

    public void showPageByAction(String action) {
        EgUtil.log("NewMainLoginActivity", "NewMainLoginActivity--------->" + action);
        int id;
        int addSelf = 0;
        // A null action falls back to the Login page.
        if (action == null) {
            showPageByAction("Login");
            return;
        } else if (action.contentEquals("Loginentry")) {
            id = 101;
        } else if (action.contentEquals("Login")) {
            id = 102;
        } else if (action.contentEquals("Reg")) {
            id = 103;
        } else if (action.equals("Email")) {
            id = 1103;
            addSelf = 2;
        } else if (action.equals("GooglePay")) {
            id = 2101;
            // Only this action switches the background to the pay image, and nothing here resets
            // it for later pages.
            setPayBackground();
        } else if (action.equals("EGPointEnoughPay")) {
            id = 2102;
        } else if (action.equals("BandingSuccess")) {
            id = 2103;
        } else if (action.equals("Recharge")) {
            id = 2104;
        } else if (action.equals("PayBanding")) {
            id = 2105;
        } else if (action.equals("BindAccount")) {
            id = 2106;
            addSelf = 1;
        } else if (action.equals("BindEmail")) {
            id = 2107;
        } else if (action.equals("BindTips")) {
            id = 1104;
            addSelf = 1;
        } else if (action.equals("BindAll")) {
            id = 1105;
            addSelf = 2;
        } else {
            // Unknown actions are ignored: the page does not change and the stack stays as it is.
            return;
        }

        showPageById(id, addSelf);
    }

    public void showPageWithReset(String action, boolean reset) {
        if (reset) {
            // Clearing first starts a fresh history. With addSelf 2, the page shown before the
            // reset is still pushed beneath the new one.
            pageStack.clear();
        }
        showPageByAction(action);
    }

    public void popPage() {
        // Needs at least two entries: the top is the page being left, and the one beneath it is
        // shown.
        if (pageStack.size() < 2) {
            return;
        }

        pageStack.pop();
        BaseLoginFragment page = pageStack.peek();
        switchToPage(page);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to both login managers.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleLoginManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super finishes the dialog, and the logout notice follows on every back press.
        super.onBackPressed();
        EGSDKImpl.getInstance().notifyLogout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because a window feature cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        setFinishOnTouchOutside(false); // 点击屏幕时，FragmentDialog不会消失
        setContentView(ResUtils.getLayoutId(this, "eg_new_account_fragment_layout"));

        instance = this;
        BindManager.getInstance().registerActivity(instance);
        pageStack = new Stack<BaseLoginFragment>();
        fragmentManager = getSupportFragmentManager();
        // Runs after the content view and instance are set, because it finds the layout through
        // ResUtils using instance.
        changeDialogSize();

        // 设置facebook和google登陆信息
        EgUtil.log("NewMainLoginActivity", "NewMainLoginActivity--------->fb和google初始化");
        FacebookManager.getInstance().setActivity(this);
        GoogleLoginManager.getInstance().setActivity(this);
        GoogleLoginManager.getInstance().initialize(instance);
        FirebaseAnalyticsHelper.getInstance().initAnalytics(instance);
        EgUtil.log("NewMainLoginActivity", "NewMainLoginActivity--------->结束");

        // Only a fresh start picks the initial page here. On recreation pageStack starts empty and
        // no page is chosen.
        if (savedInstanceState == null) {
            showPageByAction(getIntent());
        }
    }

    @Override
    public void onDestroy() {
        if (pageStack != null) {
            pageStack = null;
        }
        if (instance == this) {
            instance = null;
        }

        // 还原game activity中的facebook和google信息
        FacebookManager.getInstance().setActivity(EGSDKImpl.getInstance().getActivity());
        GoogleLoginManager.getInstance().setActivity(EGSDKImpl.getInstance().getActivity());
        ActivityCleaner.clean();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties the Google connection to the time the
        // dialog is visible.
        GoogleLoginManager.getInstance().connect();
    }

    @Override
    protected void onStop() {
        GoogleLoginManager.getInstance().disconnect();
        super.onStop();
    }
}
