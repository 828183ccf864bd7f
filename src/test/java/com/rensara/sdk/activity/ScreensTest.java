/*
 * Robolectric tests that open each SDK screen after a shared setup. loginWithOrder registers and
 * logs in a player, seeds the stub server with a price and a balance, validates an order, and
 * fetches points and price. The first test opens every page of the main dialog by its Action name
 * and checks its views and figures. The second opens the web screens, the feedback form and the
 * SDK's dialog helpers, checking their titles, URLs and visibility.
 */
package com.rensara.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.LoginManager;
import com.rensara.sdk.center.PayManager;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;
import com.sdkhost.stub.AccountServer;

import org.cocos2dx.javascript.GameTestBase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class ScreensTest extends GameTestBase {

    /** Registers and logs in through AccountApi, then sets an order as PayManager does and fetches balance and price. */
    private void loginWithOrder() throws Exception {
        // One slot per callback, starting at -9, so each waitFor passes only after its callback
        // has stored a code.
        final int[] code = {-9, -9, -9};
        AccountApi.getInstance().register("player1", "pw123456", (c, r) -> code[0] = c);
        // Each step waits for the previous one, so the calls reach the server in order.
        waitFor(() -> code[0] == 0);
        AccountApi.getInstance().login("player1", "pw123456", (c, info) -> code[1] = c);
        // Waits for both the callback code and LoginManager's state, since the uid is read from
        // LoginManager next.
        waitFor(() -> code[1] == 0 && LoginManager.getInstance().isLoggedIn());
        AccountServer.prices.put("g1", "1.99");
        // The balance is keyed by the logged-in uid, which is why the seeding happens after login.
        AccountServer.balances.put(LoginManager.getInstance().userInfo.uid, "250");
        Map<String, String> order = new HashMap<>();
        order.put("goods_id", "g1");
        order.put("goods_name", "Gems");
        order.put("role_id", "r1");
        order.put("role_level", "3");
        order.put("server_id", "s1");
        order.put("pay_description", "100 gems");
        order.put("goods_type", "inapp");
        // The order carries all the fields set above, and 0 means validateOrder accepted it. The
        // seeded price is keyed by this goods id.
        assertEquals(0, PayManager.getInstance().validateOrder(order, i -> { }));
        AccountApi.getInstance().requestEgPointAndPrice((c, r) -> code[2] = c);
        // The pay pages read the fetched balance and price, so this must finish before they open.
        waitFor(() -> code[2] == 0);
    }

    @Test
    public void loginDialogShowsEveryPage() throws Exception {
        loginWithOrder();
        // Each row is an Action name followed by the view ids that must exist and be shown on that
        // page.
        String[][] pages = {
                {"Loginentry", "eg_new_login_entry_firstlogin", "eg_new_login_entry_eglogin", "eg_new_login_entry_google"},
                {"Login", "eg_new_account_login_username", "eg_new_account_login_pwd", "eg_new_fragment_header_right_btn"},
                {"Reg", "eg_reg_et_input_username", "eg_reg_btn_register", "eg_new_reg_back_btn"},
                {"Email", "eg_new_email_change_pwd_et_email_add", "eg_new_email_findpwd_btn", "eg_new_version"},
                {"GooglePay", "eg_new_choose_payment_egpay_btn", "eg_new_choose_payment_stripewechat_btn"},
                {"EGPointEnoughPay", "eg_new_pay_egpoint_input_pwd_et", "eg_new_pay_input_ensure_buy_btn"},
                {"BandingSuccess", "eg_new_pay_banding_success_btn"},
                {"Recharge", "eg_new_pay_recharge2h5_btn", "eg_new_gamepay_close_img"},
                {"PayBanding", "eg_new_pay_reg_banding_account_et", "eg_new_pay_reg_bind_close_btn"},
                {"BindAccount", "eg_new_pay_reg_banding_input_pwd_et", "eg_new_bind_eg_close_btn"},
                {"BindEmail", "eg_new_account_bind_et_email_add", "eg_new_account_bind_email_btn"},
                {"BindTips", "eg_new_login_bind_tip_guest_login", "eg_new_login_bind_tip_relate_btn"},
                {"BindAll", "eg_new_bind_all_eg_tv", "eg_new_bind_all_fb_bind_btn", "eg_new_login_bind_all_back_btn"},
        };
        for (String[] page : pages) {
            // The Action extra chooses which page the dialog builds.
            Intent intent = new Intent(game, NewMainDialogActivity.class).putExtra("Action", page[0]);
            NewMainDialogActivity dialog = Robolectric.buildActivity(NewMainDialogActivity.class, intent).setup().get();
            idle();
            assertFalse(page[0], dialog.isFinishing());
            // Starts at 1 to skip the Action name in slot 0.
            for (int i = 1; i < page.length; i++) {
                View v = view(dialog, page[i]);
                assertNotNull(page[0] + " " + page[i], v);
                assertTrue(page[0] + " " + page[i], v.isShown());
            }
            if (page[0].equals("EGPointEnoughPay")) {
                // The seeded price of 1.99 appears as 199 points, a factor of 100. The balance is
                // the 250 seeded in loginWithOrder.
                assertEquals("Price: 1.99 (199 points)", text(dialog, "eg_new_pay_input_orderid_number_tv"));
                assertEquals("Points balance: 250", text(dialog, "eg_new_pay_egpoint_remainder_tv"));
            } else if (page[0].equals("Recharge")) {
                assertEquals("Points balance: 250", text(dialog, "eg_new_pay_eg_dian_tv"));
            } else if (page[0].equals("BindAll")) {
                // The account name arrives asynchronously, so this waits rather than asserts.
                waitFor(() -> text(dialog, "eg_new_bind_all_eg_tv").contains("player1"));
            }
            // Each dialog is finished and the looper idled before the next page opens.
            dialog.finish();
            idle();
        }
    }

    @Test
    public void webScreensAndDialogsOpen() throws Exception {
        loginWithOrder();
        cmd("SDK_openUserCenter");
        Center center = openNext();
        assertFalse(center.isFinishing());
        assertEquals("User Center", text(center, "eg_new_web_title_tv"));
        assertTrue(loaded(center).startsWith("https://usercenter.example/index.php/user?"));
        WebView web = view(center, "eg_new_center_webview");
        // A page start on a user-center address hides the header, and a page start on another host
        // shows it again.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://usercenter.gamestudio.example/index.php/user", null);
        assertEquals(View.GONE, view(center, "eg_new_center_header").getVisibility());
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://news.example/a", null);
        assertEquals(View.VISIBLE, view(center, "eg_new_center_header").getVisibility());

        // Built directly, not through a command, to check its title and recharge address.
        H5PayActivity pay = Robolectric.buildActivity(H5PayActivity.class).setup().get();
        assertEquals("Payment", text(pay, "eg_new_web_title_tv"));
        assertTrue(loaded(pay).startsWith("https://usercenter.example/index.php/recharge/index?"));

        Intent href = new Intent(game, HrefWebActivity.class).putExtra("href_url", "https://www.gamestudio.example/news");
        // These activities load exactly the URL passed in their extra.
        assertEquals("https://www.gamestudio.example/news", loaded(Robolectric.buildActivity(HrefWebActivity.class, href).setup().get()));
        Intent page = new Intent(game, PageActivity.class).putExtra("url", "https://www.gamestudio.example/page");
        assertEquals("https://www.gamestudio.example/page", loaded(Robolectric.buildActivity(PageActivity.class, page).setup().get()));
        // The disclaimer page adds a lang parameter to a fixed address.
        assertTrue(loaded(Robolectric.buildActivity(DisclaimersNewActivity.class).setup().get())
                .startsWith("https://usercenter.gamestudio.example/index.php/html?lang="));
        Intent ad = new Intent(game, AdvertiseActivity.class).putExtra("ad_data", "{\"id\":\"1\"}");
        // The ad data does not change the loaded address; a fixed template page is loaded.
        assertEquals("https://www.gamestudio.example/template/ad_pic.html",
                loaded(Robolectric.buildActivity(AdvertiseActivity.class, ad).setup().get()));

        CSForm form = Robolectric.buildActivity(CSForm.class).setup().get();
        assertNotNull(view(form, "csform_edit_subject"));
        assertNotNull(view(form, "eg_new_csform_cancel_img"));
        assertNotNull(view(form, "eg_new_csform_close_img"));
        ((EditText) view(form, "csform_edit_content")).setText("hello");
        // The counter shows the typed length over the 2000 limit: "hello" is 5.
        assertEquals("5/2000", text(form, "csform_tv_count"));

        UiUtil.showLoginLoading(form);
        idle();
        // The newest dialog is the loading dialog just shown.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(ResUtils.getString(form, "eg_string_user_login_loading"), ((TextView) progress.findViewById(ResUtils.getIdId(form, "eg_progress_text"))).getText().toString());
        UiUtil.dismissProgress(form);
        idle();
        assertFalse(progress.isShowing());
        // Calling show and dismiss from a worker thread must still leave no dialog showing once
        // the main looper runs.
        Thread worker = new Thread(() -> { UiUtil.showLoginLoading(form); UiUtil.dismissProgress(form); });
        worker.start();
        worker.join();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        UiUtil.showConfirmDialog(form, "Unbound");
        idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Unbound", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Pressing the positive button closes the confirm dialog.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(alert.isShowing());
    }

    /**
     * Shared by all the web screens. It requires the center webview, progress and close views, and
     * returns the URL loaded last.
     */
    private static String loaded(WebCenterActivity a) {
        WebView web = (WebView) view(a, "eg_new_center_webview");
        assertTrue(view(a, "eg_new_center_progress") != null && view(a, "eg_new_center_close_img") != null);
        return shadowOf(web).getLastLoadedUrl();
    }
}
