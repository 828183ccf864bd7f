/*
 * Robolectric tests for four things: restoring owned billing purchases at playerLogin, Facebook
 * sharing, the ad page shown when the user center closes, and web screens loading their addresses.
 * Owned purchases live in BillingClient's shared list, so billing tests call drain() first to
 * consume what earlier tests left. Facebook steps are answered by feeding results to the game
 * activity's pending activity-for-result requests. Page-script calls go through the WebView's
 * "eg_user" interface on a separate thread. The close listener's codes are collected in a list,
 * which tells a plain close apart from an ad page being opened.
 */
package com.rensara.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.facebook.FacebookActivity;
import com.rensara.sdk.activity.AdvertiseActivity;
import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.HrefWebActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.activity.PageActivity;
import com.rensara.util.EgUtil;
import com.rensara.util.PrefsHelper;
import com.rensara.util.ResUtils;
import com.rensara.util.TimeUtil;
import com.sdkhost.stub.AccountServer;

import org.cocos2dx.javascript.GameTestBase;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareAdsTest extends GameTestBase {
    /**
     * The role JSON for playerLogin. A copy of it without sid restores nothing.
     */
    private static final String ROLE = "{\"cid\":\"r1\",\"name\":\"Hero\",\"lv\":3,\"sid\":2}";

    /** The purchases the billing stand-in holds as owned and not consumed. */
    private static List<Purchase> owned() {
        return BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build().queryPurchases("inapp").getPurchasesList();
    }

    /** Drops purchases earlier tests left owned. */
    private static void drain() {
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build();
        for (Purchase p : owned()) {
            // The empty callback is enough, because consuming removes the purchase from the owned
            // list.
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(), (r, t) -> { });
        }
    }

    @Test
    public void playerLoginRestoresAnOwnedPurchase() throws Exception {
        drain();
        BillingClient.addOwnedPurchase("inapp", "{\"orderId\":\"GPA.1\",\"productId\":\"gem10\",\"packageName\":\"p\","
                + "\"purchaseToken\":\"tok1\",\"purchaseState\":0}", "sig");
        cmd("playerLogin", ROLE);
        // Restoring consumes the purchase, so the test waits until nothing is owned.
        waitFor(() -> owned().isEmpty());
    }

    @Test
    public void playerLoginErrors() throws Exception {
        drain();
        cmd("playerLogin", ROLE); // nothing owned: nothing happens
        // data the device's JSON reader takes but the server does not parse
        BillingClient.addOwnedPurchase("inapp", "{orderId:'GPA.2',productId:'gem10',purchaseToken:'tok2'}", "sig");
        // Neither malformed JSON nor a role without sid starts a restore. After a short wait, no
        // toast shows and the purchase is still owned.
        cmd("playerLogin", "not json");
        cmd("playerLogin", "{\"cid\":\"r1\",\"name\":\"Hero\",\"lv\":3}");
        Thread.sleep(200);
        idle();
        assertNull(toast());
        assertEquals(1, owned().size());
        // A valid role starts the restore. The server rejects this purchase's data, so the
        // verify-failed toast shows and the purchase stays owned.
        cmd("playerLogin", ROLE);
        waitFor(() -> ResUtils.getString(game, "eg_new_string_google_verify_not_pass").equals(toast()));
        assertEquals(1, owned().size());
    }

    private Intent nextForResult(String action) {
        // Taking the request removes it from the queue, so each started request can be answered
        // only once.
        Intent req = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(action, req.getAction());
        return req;
    }

    private void answerLogin() {
        // Answers the pending Facebook login with a user id, name and token.
        shadowOf(game).receiveResult(nextForResult(FacebookActivity.ACTION_LOGIN), Activity.RESULT_OK, new Intent()
                .putExtra(FacebookActivity.EXTRA_USER_ID, "fb1").putExtra(FacebookActivity.EXTRA_NAME, "Ann")
                .putExtra(FacebookActivity.EXTRA_TOKEN, "fbtoken"));
        idle();
    }

    @Test
    public void shareToFacebook() {
        cmd("SDK_share", "fb");
        // No session exists yet, so login is asked before the share screen.
        answerLogin();
        Intent share = nextForResult(FacebookActivity.ACTION_SHARE);
        assertEquals(Uri.parse("https://www.facebook.com/ExamplePage/"), share.getParcelableExtra(FacebookActivity.EXTRA_URL));
        shadowOf(game).receiveResult(share, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(scriptSent("NaUtils.SDK_onShareRes(\"fb\", 0)"));

        cmd("SDK_share", "fb"); // logged in before: straight to the share screen
        // A cancelled share reports 1 to the engine.
        shadowOf(game).receiveResult(nextForResult(FacebookActivity.ACTION_SHARE), Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(scriptSent("NaUtils.SDK_onShareRes(\"fb\", 1)"));
    }

    @Test
    public void shareErrors() {
        // Only "fb" is handled: "tw" starts nothing and sends no script.
        cmd("SDK_share", "tw");
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
        cmd("SDK_share", "fb"); // login screen cancelled
        shadowOf(game).receiveResult(nextForResult(FacebookActivity.ACTION_LOGIN), Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(scriptSent("NaUtils.SDK_onShareRes(\"fb\", 1)"));
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        cmd("SDK_share", "fb"); // the login answers a token that has run out: the profile request fails
        shadowOf(game).receiveResult(nextForResult(FacebookActivity.ACTION_LOGIN), Activity.RESULT_OK, new Intent()
                .putExtra(FacebookActivity.EXTRA_USER_ID, "fb1").putExtra(FacebookActivity.EXTRA_EXPIRES, 1L));
        idle();
        assertTrue(scriptSent("NaUtils.SDK_onShareRes(\"fb\", 1)"));
    }

    /** Logs a user in through the program's EG login request. */
    private static void login() throws Exception {
        AccountServer.Account a = new AccountServer.Account();
        a.names.put("0", "player1");
        a.password = EgUtil.md5("secret");
        AccountServer.accounts.put(a.uid, a);
        // Logs in with the MD5 hash the account stores, then waits until LoginManager reports a
        // session.
        AccountApi.getInstance().login("player1", EgUtil.md5("secret"), null);
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
    }

    private static WebView webView(Activity a) {
        return (WebView) a.findViewById(ResUtils.getIdId(a, "eg_new_center_webview"));
    }

    /** Runs a call of the page's script as the WebView does: on a thread of its own. */
    private static void fromPage(Activity a, java.util.function.Consumer<CenterJsBridge> call) throws Exception {
        // Fetches the object the WebView registered as "eg_user".
        CenterJsBridge bridge = (CenterJsBridge) shadowOf(webView(a)).getJavascriptInterface("eg_user");
        Thread t = new Thread(() -> call.accept(bridge));
        t.start();
        // Joining makes the page call finish before the test continues.
        t.join();
    }

    /** The page's close("other"): the ad page it opens, or null when the close listener got 1 instead. */
    private static AdvertiseActivity closeCenter(Center center, List<Integer> closed) throws Exception {
        // The count before the call separates a new listener result from earlier ones.
        int before = closed.size();
        fromPage(center, p -> p.close("other"));
        // Waits for either a close code or a started activity. openNext then returns the ad page,
        // or null.
        waitFor(() -> closed.size() > before || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return openNext();
    }

    private List<Integer> openCenter() throws Exception {
        login();
        List<Integer> closed = new ArrayList<>();
        // The close listener's codes are collected here for the tests to assert on.
        AdvertiseManager.getInstance().resultListener = closed::add;
        return closed;
    }

    @Test
    public void userCenterCloseShowsTheAds() throws Exception {
        List<Integer> closed = openCenter();
        AccountServer.ads.add(Collections.singletonMap("id", "a1"));
        cmd("SDK_openUserCenter");
        Center center = openNext();
        AdvertiseActivity ad = closeCenter(center, closed);
        // The ad data is an array holding the server's ad list and an empty list.
        assertEquals("[[{\"id\":\"a1\"}],[]]", ad.getIntent().getStringExtra("ad_data"));
        assertEquals("https://www.gamestudio.example/template/ad_pic.html", shadowOf(webView(ad)).getLastLoadedUrl());
        // Hides ad a1, and the hide is stored with an end time.
        fromPage(ad, p -> p.noMoreShow("a1", true));
        ad.onBackPressed();
        assertTrue(ad.isFinishing());
        // Closing the ad page passes 1 to the listener exactly once.
        assertEquals(Collections.singletonList(1), closed);

        assertNull(closeCenter(center, closed)); // hidden for the rest of the day
        assertEquals(2, closed.size());
        // The hide lasts at least until the end of today.
        assertTrue(Long.valueOf(PrefsHelper.getAdvMap(center).get("a1")) >= TimeUtil.endOfToday());
        // Passing false drops the hide, so the next close shows the ad again.
        fromPage(center, p -> p.noMoreShow("a1", false));
        assertEquals("[[{\"id\":\"a1\"}],[]]", closeCenter(center, closed).getIntent().getStringExtra("ad_data"));
    }

    @Test
    public void adPageGetsTheAdDataAsItIs() throws Exception {
        List<Integer> closed = openCenter();
        java.util.Map<String, String> adv = new java.util.HashMap<>(Collections.singletonMap("id", "a1"));
        adv.put("title", "Today's deal");
        AccountServer.ads.add(adv);
        cmd("SDK_openUserCenter");
        AdvertiseActivity ad = closeCenter(openNext(), closed);
        WebView web = webView(ad);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // The loaded page receives its data as one AndroidData(...) call.
        assertTrue(script, script != null && script.startsWith("AndroidData(") && script.endsWith(")"));
        assertEquals(ad.getIntent().getStringExtra("ad_data"),
                new org.json.JSONTokener(script.substring(12, script.length() - 1)).nextValue());
    }

    @Test
    public void adErrors() throws Exception {
        List<Integer> closed = openCenter();
        cmd("SDK_openUserCenter");
        Center center = openNext();
        assertNull(closeCenter(center, closed)); // the server has no ads
        assertEquals(Collections.singletonList(1), closed);
        // hidden until a time that has passed: shown again, and the entry dropped
        AccountServer.ads.add(Collections.singletonMap("id", "a1"));
        // A hide time one second in the past has already expired.
        PrefsHelper.setAdvPref(center, "a1", String.valueOf(System.currentTimeMillis() - 1000));
        assertEquals("[[{\"id\":\"a1\"}],[]]", closeCenter(center, closed).getIntent().getStringExtra("ad_data"));
        // The expired entry is removed when the ad is shown again.
        assertFalse(PrefsHelper.getAdvMap(center).containsKey("a1"));
    }

    @Test
    public void webScreensLoadTheirAddress() throws Exception {
        // PageActivity reads its address from "url", and HrefWebActivity reads its address from
        // "href_url".
        PageActivity page = Robolectric.buildActivity(PageActivity.class,
                new Intent().putExtra("url", "https://pages.example/notice")).setup().get();
        assertEquals("https://pages.example/notice", shadowOf(webView(page)).getLastLoadedUrl());
        HrefWebActivity href = Robolectric.buildActivity(HrefWebActivity.class,
                new Intent().putExtra("href_url", "https://pages.example/banner")).setup().get();
        assertEquals("https://pages.example/banner", shadowOf(webView(href)).getLastLoadedUrl());

        NewMainDialogActivity dialog = Robolectric.buildActivity(NewMainDialogActivity.class,
                new Intent().putExtra("Action", "Reg")).setup().get(); // as BindManager opens the register page
        idle();
        // The service-terms link on the register page opens the disclaimers page.
        dialog.findViewById(ResUtils.getIdId(dialog, "eg_reg_btn_service_text")).performClick();
        DisclaimersNewActivity terms = openNext();
        assertEquals("https://usercenter.gamestudio.example/index.php/html?lang=en-US", shadowOf(webView(terms)).getLastLoadedUrl());
    }
}
