/*
 * Robolectric tests that send the SDK's pay command through the game bridge and check which
 * screen, toast or engine script follows. Each test first seeds AccountServer and re-syncs with
 * thirdpay(), then logs in as a known guest or an EG account, then sends "SDK_pay" with ORDER. The
 * next started activity and the fragment in the dialog's login frame show where the order went.
 * AccountServer's static maps and the bridge's script list are shared state: the helpers write
 * them and the assertions read them. An order that reaches the network ends in the network-error
 * toast, which waitForToast consumes so a later wait starts fresh.
 */
package com.rensara.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLoggerImpl;
import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.core.EGSDK;
import com.rensara.sdk.fragment.ChoosePaymentFragment;
import com.rensara.sdk.fragment.EgPointPasswordFragment;
import com.rensara.sdk.fragment.GamePayNotEnoughFragment;
import com.rensara.sdk.fragment.PayBandingEGAccountFragment;
import com.rensara.util.EgUtil;
import com.rensara.util.PrefsHelper;
import com.rensara.util.ResUtils;
import com.sdkhost.stub.AccountServer;

import org.cocos2dx.javascript.GameTestBase;
import org.cocos2dx.javascript.SDKMgrYZ;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class PayTest extends GameTestBase {
    /**
     * The order JSON every pay call sends. Tests build variants with String.replace on exact
     * substrings such as "\"lv\":\"5\"", so changing spacing or values here makes those
     * replacements silently do nothing.
     */
    private static final String ORDER = "{\"code\":\"gem1\",\"name\":\"Gems\",\"uid\":\"r1\",\"lv\":\"5\",\"sid\":\"2\",\"ext\":\"x\",\"pri\":\"4.99\"}";

    /** Server settings ("thirdpay", role level 3) as the SDK syncs them at init. */
    private void thirdpay(String mode) throws Exception {
        AccountServer.settings.put("thirdpay", mode);
        AccountServer.settings.put("rolelevel", "3");
        // Running init again makes the SDK sync the new settings.
        SDKMgrYZ.getInstance().init(game);
        // Blocks until the synced mode is stored, so a pay command sent right after sees this mode
        // and not the one from before.
        waitFor(() -> mode.equals(PrefsHelper.getThirdPay(game)));
    }

    /**
     * Looks for a login result with code 0 among all scripts sent to the engine. The list is only
     * cleared explicitly, so a success from earlier in the same test also counts.
     */
    private static boolean loggedIn() {
        for (String s : Cocos2dxJavascriptJavaBridge.scripts) {
            if (s.startsWith("NaUtils.SDK_onLoginRes(0,")) {
                return true;
            }
        }
        return false;
    }

    /** Guest login of a device the server already knows (a first-time guest stops at the blank loginType). */
    private void guestLogin() throws Exception {
        AccountServer.Account acc = new AccountServer.Account();
        acc.visitor = true;
        // Puts this device's stored ad id on the visitor account, so the server treats the guest
        // as already known.
        acc.deviceIds.add(EgUtil.getStoredAdId(game));
        AccountServer.accounts.put(acc.uid, acc);
        cmd("SDK_login");
        // openNext returns the login dialog, and its first-login entry starts the guest login.
        click(openNext(), "eg_new_login_entry_firstlogin");
        waitFor(PayTest::loggedIn);
    }

    /** Logs in with an EG account of the given balance. */
    private void egLogin(String balance) throws Exception {
        AccountServer.Account acc = new AccountServer.Account();
        acc.names.put("0", "payer1");
        // The server keeps the MD5 of the password that is typed into the login form below.
        acc.password = EgUtil.md5("secret12");
        AccountServer.accounts.put(acc.uid, acc);
        AccountServer.balances.put(acc.uid, balance);
        cmd("SDK_login");
        Activity d = openNext();
        click(d, "eg_new_login_entry_eglogin");
        type(d, "eg_new_account_login_username", "payer1");
        type(d, "eg_new_account_login_pwd", "secret12");
        click(d, "eg_new_account_login_eglogin");
        waitFor(PayTest::loggedIn);
    }

    /**
     * Every pay page is hosted in the dialog's login frame, so tests tell screens apart by this
     * fragment's class. Returns null when no NewMainDialogActivity instance exists.
     */
    private static Object page() {
        NewMainDialogActivity d = NewMainDialogActivity.getInstance();
        return d == null ? null : d.getSupportFragmentManager().findFragmentById(ResUtils.getIdId(d, "eg_new_account_login_frame"));
    }

    private static String networkError(Activity a) {
        return ResUtils.getString(a, "eg_new_string_network_error");
    }

    /**
     * Resetting after the match clears the toast, so a later wait for the same text cannot succeed
     * on this one.
     */
    private static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(toast()));
        ShadowToast.reset();
    }

    /** The route follows "thirdpay"; "no" asks the server, "yes" looks at the role level. */
    @Test
    public void payFollowsTheThirdpaySetting() throws Exception {
        thirdpay("no");
        guestLogin();
        cmd("SDK_pay", ORDER);
        waitForToast(networkError(game)); // Google billing: its order stops at the hidden address
        // No activity was started, so the route never reached the choice page.
        assertNull(openNext());
        AccountServer.settings.put("thirdpay", "yes"); // pre_pay now answers "yes"
        cmd("SDK_pay", ORDER);
        // In "no" mode the server's yes answer now sends the same order to the payment choice
        // page.
        assertTrue(next() instanceof NewMainDialogActivity);
        assertTrue(page() instanceof ChoosePaymentFragment);

        // In "yes" mode the role level decides: ORDER's level 5 is above 3, so the choice page
        // opens.
        thirdpay("yes");
        cmd("SDK_pay", ORDER); // level 5 above the setting's 3
        next();
        assertTrue(page() instanceof ChoosePaymentFragment);
        Thread.sleep(1000); // GooglePay.requestOrder ignores a second order within a second
        // Level 3 is not above the setting's 3, so this order takes the Google billing route and
        // ends at the network-error toast with no new activity.
        cmd("SDK_pay", ORDER.replace("\"lv\":\"5\"", "\"lv\":\"3\""));
        waitForToast(networkError(game));
        assertNull(openNext());
    }

    /** "only": a guest binds an EG account on the bind page, then gets the EG point page. */
    @Test
    public void payOnlyBindsAGuestThenShowsThePointPage() throws Exception {
        thirdpay("only");
        AccountServer.prices.put("gem1", "4.99");
        guestLogin();
        // The balance is keyed by the guest's uid, which exists only after login. 1000 points
        // covers the 499 that 4.99 costs.
        AccountServer.balances.put(LoginManager.getInstance().userInfo.uid, "1000");
        cmd("SDK_pay", ORDER);
        Activity d = next();
        // Under "only", a guest is sent to the bind page before any point page.
        assertTrue(page() instanceof PayBandingEGAccountFragment);
        type(d, "eg_new_pay_reg_banding_account_et", "payer2");
        type(d, "eg_new_pay_reg_banding_input_pwd_et", "secret12");
        click(d, "eg_new_pay_reg_or_banding_btn");
        waitFor(() -> page() instanceof EgPointPasswordFragment);
        // Lets the point page's queued work fill its labels before they are read.
        idle();
        assertEquals("Points balance: 1000", text(d, "eg_new_pay_egpoint_remainder_tv"));
        // 4.99 times 100 gives the 499 points shown.
        assertEquals("Price: 4.99 (499 points)", text(d, "eg_new_pay_input_orderid_number_tv"));
    }

    /** "only": too few points give the recharge page, whose button opens the recharge address. */
    @Test
    public void payOnlyWithTooFewPointsOpensTheRecharge() throws Exception {
        thirdpay("only");
        AccountServer.prices.put("gem1", "4.99");
        // 100 points is below the 499 needed, so the not-enough page opens.
        egLogin("100");
        cmd("SDK_pay", ORDER);
        Activity d = next();
        assertTrue(page() instanceof GamePayNotEnoughFragment);
        assertEquals("Points balance: 100", text(d, "eg_new_pay_eg_dian_tv"));
        click(d, "eg_new_pay_recharge2h5_btn");
        // The recharge button finishes the dialog before the recharge page starts.
        assertTrue(d.isFinishing());
        H5PayActivity h5 = (H5PayActivity) next();
        assertTrue(loadedUrl(h5).startsWith("https://usercenter.example/index.php/recharge/index?"));
    }

    /** "only": 4.35 costs 435 points (its double times 100 is 434.99...), more than a balance of 434. */
    @Test
    public void payOnlyCountsTheFullPointsOfThePrice() throws Exception {
        thirdpay("only");
        AccountServer.prices.put("gem1", "4.35");
        egLogin("434");
        cmd("SDK_pay", ORDER);
        next();
        // A balance of 434 is one short of 435, so the not-enough page shows.
        assertTrue(page() instanceof GamePayNotEnoughFragment);
    }

    @Test
    public void payErrors() throws Exception {
        thirdpay("only");
        cmd("SDK_pay", ORDER); // no login: nothing reaches the engine
        assertFalse(payResSent());
        egLogin("1000");
        // An empty ext field is rejected, and the engine gets SDK_onPayRes(200, 203).
        cmd("SDK_pay", ORDER.replace("\"ext\":\"x\"", "\"ext\":\"\""));
        assertTrue(scriptSent("NaUtils.SDK_onPayRes(200, 203)"));
        // Clearing the scripts keeps the next assertion from matching the previous result.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        cmd("SDK_pay", ORDER.replace("\"lv\":\"5\"", "\"lv\":\"\"")); // no role level
        assertTrue(scriptSent("NaUtils.SDK_onPayRes(200, 203)"));
        Map<String, String> noGoodsType = new HashMap<>();
        for (String k : new String[] {"goods_id", "goods_name", "role_id", "role_level", "server_id", "pay_description"}) {
            noGoodsType.put(k, "1");
        }
        // A one-element array lets the lambda store the result. Asserting right after the call
        // relies on the callback running before pay returns.
        int[] res = {-1};
        // The map lacks a goods type key, and the callback receives 2.
        EGSDK.getInstance().pay(noGoodsType, r -> res[0] = r);
        assertEquals(2, res[0]);
        cmd("SDK_pay", ORDER); // the server has no price for the goods
        waitForToast(ResUtils.getString(game, "eg_new_string_dbgoods_price_isnull"));
        assertNull(openNext());
    }

    /** EG pay runs the pay flow; PayPal, Stripe and Google stop at the order address; back closes. */
    @Test
    public void choosePaymentPage() throws Exception {
        thirdpay("yes");
        AccountServer.prices.put("gem1", "4.99");
        egLogin("100");
        cmd("SDK_pay", ORDER);
        Activity d = next();
        // With 100 points, EG pay leads to the not-enough page.
        click(d, "eg_new_choose_payment_egpay_btn");
        waitFor(() -> page() instanceof GamePayNotEnoughFragment);
        for (String pay : new String[] {"paypal", "stripe", "stripewechat", "google_pay"}) {
            cmd("SDK_pay", ORDER);
            d = next();
            // Each of these buttons finishes the dialog, and its order request ends at the
            // network-error toast.
            click(d, "eg_new_choose_payment_" + pay + "_btn");
            assertTrue(d.isFinishing());
            waitForToast(networkError(game));
        }
        cmd("SDK_pay", ORDER);
        d = next();
        click(d, "eg_new_pay_choose_back_img");
        assertTrue(d.isFinishing());
    }

    /** The EG point page checks the password, asks for an order; close goes back per thirdpay. */
    @Test
    public void egPointPage() throws Exception {
        thirdpay("yes");
        AccountServer.prices.put("gem1", "4.99");
        egLogin("1000");
        cmd("SDK_pay", ORDER);
        Activity d = next();
        click(d, "eg_new_choose_payment_egpay_btn");
        waitFor(() -> page() instanceof EgPointPasswordFragment);
        idle();
        // With an empty password, buy shows the empty-password toast.
        click(d, "eg_new_pay_input_ensure_buy_btn");
        waitForToast(ResUtils.getString(d, "eg_string_user_hint_pwd_empty"));
        type(d, "eg_new_pay_egpoint_input_pwd_et", "secret12");
        click(d, "eg_new_pay_input_ensure_buy_btn");
        waitForToast(networkError(d)); // the order stops at the hidden address
        // In "yes" mode, closing returns to the choice page. In "only" mode, closing finishes the
        // dialog.
        click(d, "eg_new_egpay_close_img");
        assertTrue(page() instanceof ChoosePaymentFragment);

        thirdpay("only");
        cmd("SDK_pay", ORDER);
        d = next();
        assertTrue(page() instanceof EgPointPasswordFragment);
        click(d, "eg_new_egpay_close_img");
        assertTrue(d.isFinishing());
    }

    /** The pay partner's success address with status=100 pays; another status fails. */
    @Test
    public void h5PayReportsThePartnersAnswer() throws Exception {
        guestLogin();
        cmd("SDK_pay", ORDER);
        waitForToast(networkError(game));
        // Clearing the events makes the last logged event the success page's purchase. Its
        // _valueToSum of 4.99 is ORDER's price.
        AppEventsLoggerImpl.EVENTS.clear();
        finishOn("https://platform.paypartner.example/success.php?status=100");
        assertTrue(scriptSent("NaUtils.SDK_onPayRes(100, 0)"));
        assertEquals("4.99", AppEventsLoggerImpl.EVENTS.get(AppEventsLoggerImpl.EVENTS.size() - 1).getString("_valueToSum"));
        finishOn("https://platform.paypartner.example/success.php?status=300");
        assertTrue(scriptSent("NaUtils.SDK_onPayRes(200, 203)"));
    }

    /** A wallet pay link on a device without the wallet app leaves the pay page open. */
    @Test
    public void h5PayLinkWithoutItsApp() {
        // Builds the pay page with no extras, only to reach its WebView client.
        H5PayActivity h5 = Robolectric.buildActivity(H5PayActivity.class, new Intent(game, H5PayActivity.class)).setup().get();
        WebView web = (WebView) view(h5, "eg_new_center_webview");
        // With activity checking on, startActivity throws when no app resolves the intent, as on a
        // device without the wallet app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // True means the client handled the link itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=p1"));
        assertFalse(h5.isFinishing());
    }

    /**
     * Opens the pay page as pay type "6", checks that it loaded its pay address, then reports the
     * given address as finished. The page must finish itself, and the status in that address
     * decides the engine result.
     */
    private static void finishOn(String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), H5PayActivity.class)
                .putExtra("pay_type", "6").putExtra("pay_url", "https://platform.payhost.example/?cpId=1");
        H5PayActivity h5 = Robolectric.buildActivity(H5PayActivity.class, i).setup().get();
        assertEquals("https://platform.payhost.example/?cpId=1", loadedUrl(h5));
        WebView web = (WebView) view(h5, "eg_new_center_webview");
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Runs posted work, so finishing and the engine script happen before the assertions.
        idle();
        assertTrue(h5.isFinishing());
    }

    private static String loadedUrl(Activity a) {
        return shadowOf((WebView) view(a, "eg_new_center_webview")).getLastLoadedUrl();
    }

    /**
     * True if any pay result of any code has reached the engine.
     */
    private static boolean payResSent() {
        for (String s : Cocos2dxJavascriptJavaBridge.scripts) {
            if (s.startsWith("NaUtils.SDK_onPayRes")) {
                return true;
            }
        }
        return false;
    }
}
