/*
 * Robolectric tests for binding and the user center against the stub AccountServer. One helper
 * logs in an EG account by registering, then logging in with notifyLoginDone as the callback.
 * Another logs in a guest account tied to this device's stored ad id. Both wait for the login
 * result script to reach the JS bridge and drain the started activities. The tests then drive the
 * bind page, email binding, the user-center web bridge, the feedback form and the error toasts,
 * checking both the UI and the server-side account record.
 */
package com.rensara.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.rensara.sdk.activity.CSForm;
import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.HrefWebActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.core.EGSDK;
import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.sdk.model.LoginInfo;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class BindCenterTest extends GameTestBase {
    /**
     * The plain password typed into forms; the register and login helpers send its md5 instead.
     */
    private static final String PW = "secret1";

    /** Registers name on the server and logs it in as the login page does, after SDK_login. */
    private LoginInfo egLogin(String name) throws Exception {
        // Sent before the account calls, just as the game would start a login.
        cmd("SDK_login");
        int[] reg = {-1};
        AccountApi.getInstance().register(name, EgUtil.md5(PW), (code, r) -> reg[0] = code);
        waitFor(() -> reg[0] == 0);
        // Passing notifyLoginDone as the callback makes LoginManager handle the result as the
        // login page would.
        AccountApi.getInstance().login(name, EgUtil.md5(PW), LoginManager.getInstance()::notifyLoginDone);
        return loggedIn();
    }

    /**
     * Logs this device's guest account (made on an earlier visit: a first device login stops at the
     * blank login type, see the report) in with the SDK's fast login, after SDK_login.
     */
    private LoginInfo guestLogin() throws Exception {
        // The stored ad id arrives asynchronously and is needed as the guest account's device id.
        waitFor(() -> !EgUtil.getStoredAdId(game).isEmpty());
        AccountServer.Account device = new AccountServer.Account();
        // A visitor account that already holds this device's id, so fast login finds an existing
        // guest.
        device.visitor = true;
        device.deviceIds.add(EgUtil.getStoredAdId(game));
        AccountServer.accounts.put(device.uid, device);
        cmd("SDK_login");
        EGSDKImpl.getInstance().startFastLogin();
        return loggedIn();
    }

    private LoginInfo loggedIn() throws Exception {
        // Login is done once the bridge has received a result script starting with code 0. The
        // loop after this drains every activity started during login, so later checks see only new
        // ones.
        waitFor(() -> Cocos2dxJavascriptJavaBridge.scripts.stream().anyMatch(s -> s.startsWith("NaUtils.SDK_onLoginRes(0")));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        return LoginManager.getInstance().getCurrentUser();
    }

    private static AccountServer.Account account(LoginInfo user) {
        return AccountServer.accounts.get(user.uid);
    }

    /** Answers the sign-in screen the activity started for result, as the host would. */
    private static void answer(Activity a, Intent data) {
        // Takes the next activity started for result, returns RESULT_OK with data to it, then
        // idles so the reply is handled.
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void bindPageBindsFacebookAndGoogleAndUnbindsAfterAnHour() throws Exception {
        LoginInfo user = egLogin("player01");
        cmd("SDK_bindAccount", "{\"tp\":\"bindAccount\"}");
        NewMainDialogActivity dlg = openNext();
        // An EG account without an email reports accBind 1 and emailBind 0.
        waitFor(() -> scriptSent("NaUtils.SDK_onBindInfo({\"accBind\": 1,\"emailBind\": 0})"));
        waitFor(() -> text(dlg, "eg_new_bind_all_eg_tv").equals("Account: player01"));

        click(dlg, "eg_new_bind_all_fb_bind_btn");
        // The reply carries the Facebook user id, name and token.
        answer(dlg, new Intent().putExtra(FacebookActivity.EXTRA_USER_ID, "fb7").putExtra(FacebookActivity.EXTRA_NAME, "Fay")
                .putExtra(FacebookActivity.EXTRA_TOKEN, "fbtoken7"));
        waitFor(() -> text(dlg, "eg_new_bind_all_fb_tv").equals("Facebook: Bound"));
        // On the stub account, bind entries are keyed by type: "2" for Facebook, "4" for Google
        // and "0" for an EG account.
        assertEquals("Fay", account(user).names.get("2"));
        assertEquals(android.view.View.VISIBLE, view(dlg, "eg_new_bind_all_fb_remove_bind_btn").getVisibility());

        click(dlg, "eg_new_bind_all_gp_bind_btn");
        answer(dlg, new Intent().putExtra(SignInHubActivity.EXTRA_ID, "g9").putExtra(SignInHubActivity.EXTRA_DISPLAY_NAME, "Gus"));
        waitFor(() -> text(dlg, "eg_new_bind_all_gp_tv").equals("Google: Bound"));
        assertEquals("g9", account(user).thirdIds.get("4"));

        click(dlg, "eg_new_bind_all_fb_remove_bind_btn");
        // An unbind within an hour of binding is refused with a toast, and the token stays.
        waitFor(() -> str("eg_new_unbind_time_no_bind_tips").equals(toast()));
        assertEquals("fbtoken7", account(user).thirdIds.get("2"));
        // Back-dates the bind time to 3601 s ago, one second past an hour, so the next unbind is
        // allowed. With now at 10000 it stores 6399.
        PrefsHelper.savePref(dlg, "2bind_time", String.valueOf(TimeUtil.now() - 3601), "eg_bind_time");
        click(dlg, "eg_new_bind_all_fb_remove_bind_btn");
        waitFor(() -> str("eg_new_string_remove_bind_third").equals(toast()));
        waitFor(() -> text(dlg, "eg_new_bind_all_fb_tv").equals("Facebook: Not bound"));
        // The server record loses the Facebook id once unbinding succeeds.
        assertNull(account(user).thirdIds.get("2"));
    }

    @Test
    public void guestBindsAnEgAccount() throws Exception {
        LoginInfo guest = guestLogin();
        cmd("SDK_bindAccount", "{\"tp\":\"bindAccount\"}");
        NewMainDialogActivity dlg = openNext();
        // A guest binds by entering a new name and password on the bind form.
        click(dlg, "eg_new_bind_all_eg_bind_btn");
        ((EditText) view(dlg, "eg_new_pay_reg_banding_account_et")).setText("guest01");
        ((EditText) view(dlg, "eg_new_pay_reg_banding_input_pwd_et")).setText(PW);
        click(dlg, "eg_new_pay_reg_or_banding_btn");
        waitFor(() -> scriptSent("NaUtils.SDK_onBindInfo({\"accBind\": 1,\"emailBind\": 0})"));
        assertEquals("guest01", account(guest).names.get("0"));
        assertTrue(ShadowToast.showedToast(str("eg_new_pay_banding_header")));
        // A successful bind closes the dialog after the toast.
        assertTrue(dlg.isFinishing());
    }

    @Test
    public void egAccountBindsAnEmailAndReportsItsBindInfo() throws Exception {
        LoginInfo user = egLogin("player02");
        cmd("SDK_bindAccount", "{\"tp\":\"email\"}");
        NewMainDialogActivity dlg = next();
        ((EditText) view(dlg, "eg_new_account_bind_et_email_add")).setText("p2@mail.example");
        click(dlg, "eg_new_account_bind_email_btn");
        waitFor(() -> str("eg_new_account_binding_email_success").equals(toast()));
        assertEquals("p2@mail.example", account(user).email);
        assertTrue(dlg.isFinishing());
        String flags = "NaUtils.SDK_onBindInfo({\"accBind\": 1,\"emailBind\": 1})";
        // The bind call itself reports the new flags; later calls must repeat them.
        assertTrue(scriptSent(flags)); // the bind's own answer

        // Clearing the recorded scripts makes each check see only what the next command sends.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        cmd("SDK_bindAccount", "{\"tp\":\"email\"}");
        waitFor(() -> scriptSent(flags));
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // Checked without waiting, so this command's report is expected by the time cmd returns.
        cmd("SDK_updateInfoBind");
        assertTrue(scriptSent(flags));
    }

    /** The email lookup failing with another error than "no email" reaches the caller. */
    @Test
    public void emailBindLookupErrorIsReported() throws Exception {
        LoginInfo user = egLogin("player05");
        // Removing the server account makes the email lookup fail with an error other than no
        // email, which the callback receives as 2002.
        AccountServer.accounts.remove(user.uid);
        int[] res = {-1};
        EGSDK.getInstance().bindAccount("email", (code, info) -> res[0] = code);
        waitFor(() -> res[0] == 2002);
    }

    @Test
    public void userCenterOpensWithTheUsersParametersAndItsPageBridgeWorks() throws Exception {
        LoginInfo user = egLogin("player03");
        cmd("SDK_openUserCenter");
        Center center = openNext();
        WebView web = view(center, "eg_new_center_webview");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://usercenter.example/index.php/user?"));
        // The center URL carries the user's uid and token.
        assertTrue(url, url.contains("uid=" + user.uid) && url.contains("token=" + user.token));

        CenterJsBridge page = (CenterJsBridge) shadowOf(web).getJavascriptInterface("eg_user");
        assertEquals(user.token, page.getToken());
        // The copied text is trimmed for the clipboard. The toast shows it untrimmed, followed by
        // a space and the success message.
        page.toCopy("GIFT42 ");
        idle();
        assertEquals("GIFT42", ((ClipboardManager) center.getSystemService("clipboard")).getText().toString());
        assertEquals("GIFT42  " + str("eg_ucenter_tocope_success"), toast());

        // A "self" banner opens in HrefWebActivity, and its uid parameter, here 0, is replaced by
        // the user's uid.
        page.clickBanner("self", "https://news.example/a?uid=0&lang=en");
        Intent href = shadowOf(center).getNextStartedActivity();
        assertEquals(HrefWebActivity.class.getName(), href.getComponent().getClassName());
        assertTrue(href.getStringExtra("href_url").contains("uid=" + user.uid));
        WebView hrefWeb = view(Robolectric.buildActivity(HrefWebActivity.class, href).setup().get(), "eg_new_center_webview");
        // The opened page forbids mixed HTTP content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, hrefWeb.getSettings().getMixedContentMode());
        // An empty token parameter is filled with the user's token.
        page.clickBanner("self", "https://news.example/b?uid=&token");
        assertTrue(shadowOf(center).getNextStartedActivity().getStringExtra("href_url").contains("token=" + user.token));
        // A "blank" banner leaves the app through a chooser intent.
        page.clickBanner("blank", "https://news.example/a");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(center).getNextStartedActivity().getAction());

        page.SuccessRecharge(0);
        idle();
        // A successful recharge reloads the center page once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        page.cancel();
        assertTrue(center.isFinishing());
        // Logging out from the page ends the SDK login.
        page.logout();
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void userCenterBackKeyLeavesAPageWithNoHistory() throws Exception {
        egLogin("player05");
        cmd("SDK_openUserCenter");
        Center center = openNext();
        WebView web = view(center, "eg_new_center_webview");
        // When the finished page has no history, the back key closes the activity instead of
        // navigating back.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://usercenter.example/index.php/recharge/index");
        // Both key down and key up are sent, as a real key press does.
        center.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        center.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(center.isFinishing());
    }

    @Test
    public void feedbackFormReachesTheServer() throws Exception {
        LoginInfo user = egLogin("player04");
        CSForm form = Robolectric.buildActivity(CSForm.class, new Intent(game, CSForm.class)).setup().get();
        ((EditText) view(form, "csform_edit_subject")).setText("Lost item");
        ((EditText) view(form, "csform_edit_content")).setText("My sword is gone.");
        // Submitting a subject and content reaches the stub server's feedback list.
        click(form, "eg_new_csform_confirm_img");
        waitFor(() -> str("eg_csform_confirm_success").equals(toast()));
        Map<String, String> sent = AccountServer.feedback.get(0);
        assertEquals("Lost item", sent.get("subject"));
        assertEquals("My sword is gone.", sent.get("content"));
        // The form sends the short uid, not the full one.
        assertEquals(user.shortUid, sent.get("uid"));
    }

    @Test
    public void errorPathsShowTheirToasts() throws Exception {
        String noLogin = str("eg_string_check_no_login");
        // Without a login, both the bind and user-center commands show the no-login toast and open
        // nothing.
        cmd("SDK_bindAccount", "{\"tp\":\"bindAccount\"}");
        assertEquals(noLogin, toast());
        // Resets the toasts so the next check reads only the new one.
        ShadowToast.reset();
        cmd("SDK_openUserCenter");
        assertEquals(noLogin, toast());
        assertNull(openNext());

        CSForm form = Robolectric.buildActivity(CSForm.class, new Intent(game, CSForm.class)).setup().get();
        ((EditText) view(form, "csform_edit_subject")).setText("Only a subject");
        // A form with no content shows an error and sends nothing.
        click(form, "eg_new_csform_confirm_img");
        assertEquals(str("eg_csform_confirm_error"), toast());
        assertTrue(AccountServer.feedback.isEmpty());

        guestLogin();
        cmd("SDK_bindAccount", "{\"tp\":\"email\"}");
        // A guest has no EG account to attach an email to. Email binding therefore shows a toast
        // and opens the BindAccount page instead.
        assertEquals(str("eg_new_account_binding_email_no_acc"), toast());
        NewMainDialogActivity dlg = openNext();
        assertEquals("BindAccount", dlg.getIntent().getStringExtra("Action"));
        assertTrue(view(dlg, "eg_new_pay_reg_or_banding_btn").isShown());
    }

}
