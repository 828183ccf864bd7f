/*
 * Drives the login screens of NewMainDialogActivity from end to end. Each test sends a JsBridge
 * command through cmd, opens the activity the program started with openNext, then clicks and types
 * views found by resource name. It then waits for the result script the engine receives, the
 * latest toast or the state of LoginManager. Accounts go straight into AccountServer.accounts
 * through account() before a flow starts. The helpers entry, egLogin, register and forgotPassword
 * each walk a fixed page sequence that later assertions rely on. GameTestBase.boot clears
 * singletons and the server before every test, so no test sees another's accounts.
 */
package com.rensara.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.center.LoginManager;
import com.rensara.sdk.core.EGSDK;
import com.rensara.util.EgUtil;
import com.rensara.util.ResUtils;
import com.rensara.util.SdkPrefs;
import com.sdkhost.stub.AccountServer;

import org.cocos2dx.javascript.GameTestBase;
import org.cocos2dx.javascript.SDKMgrYZ;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends GameTestBase {

    /**
     * The password is stored as EgUtil.md5 of pw, so the server compares hashes. The name goes
     * under key "0" of names, the same key where registerCreatesAndLogsIn finds a registered name.
     */
    private static AccountServer.Account account(String name, String pw, String email) {
        AccountServer.Account a = new AccountServer.Account();
        a.names.put("0", name);
        a.password = EgUtil.md5(pw);
        a.email = email;
        AccountServer.accounts.put(a.uid, a);
        return a;
    }

    /**
     * Builds the whole script the engine gets after a login. scriptSent compares complete strings,
     * so spacing, the trailing comma and the fixed gameId, channelId and pkgID must match
     * character for character. Only accountId and token vary, taken from the account's shortUid
     * and accessToken.
     */
    private static String loginRes(AccountServer.Account a) {
        return "NaUtils.SDK_onLoginRes(0, {gameId: \"zh-tw\", channelId: \"yz\", accountId: \"" + a.shortUid
                + "\", token: \"" + a.accessToken + "\", loginType: \"0\", expire: \"0\", pkgID: \"104\", })";
    }

    /**
     * openNext returns null when SDK_login started no screen, and callers then fail with a
     * NullPointerException on their first click.
     */
    private static NewMainDialogActivity entry() throws Exception {
        cmd("SDK_login");
        return openNext();
    }

    /** Entry page -> EG login page, then name and password typed and login pressed. */
    private static NewMainDialogActivity egLogin(String name, String pw) throws Exception {
        NewMainDialogActivity dialog = entry();
        click(dialog, "eg_new_login_entry_eglogin");
        type(dialog, "eg_new_account_login_username", name);
        type(dialog, "eg_new_account_login_pwd", pw);
        click(dialog, "eg_new_account_login_eglogin");
        return dialog;
    }

    @Test
    public void firstLoginOpensEntryAndBackCancels() throws Exception {
        NewMainDialogActivity dialog = entry();
        assertNotNull(view(dialog, "eg_new_login_entry_firstlogin"));
        // Back on the entry page cancels the login: the dialog finishes and the engine gets result
        // code 10 with an empty string.
        dialog.onBackPressed();
        idle();
        assertTrue(dialog.isFinishing());
        assertTrue(scriptSent("NaUtils.SDK_onLoginRes(10, \"\")"));
    }

    @Test
    public void egAccountLoginIsReportedAndKept() throws Exception {
        AccountServer.Account acc = account("player01", "secret1", "");
        NewMainDialogActivity dialog = egLogin("player01", "secret1");
        // waitFor is needed because the server answer comes from background work that posts its
        // result to the main looper.
        waitFor(() -> scriptSent(loginRes(acc)));
        assertTrue(dialog.isFinishing());
        // The toast joins the account name and the welcome string with a comma and no space.
        assertEquals("player01," + str("eg_string_welcome_back"), toast());

        // After a switch, the EG page is filled from the kept account. The password field shows
        // eight asterisks while the real password is secret1.
        cmd("SDK_switchAccount");
        NewMainDialogActivity next = openNext();
        click(next, "eg_new_login_entry_eglogin");
        assertEquals("player01", ((EditText) view(next, "eg_new_account_login_username")).getText().toString());
        assertEquals("********", ((EditText) view(next, "eg_new_account_login_pwd")).getText().toString());
    }

    @Test
    public void egLoginWithAPasswordOfEightAsterisksTypedByHand() throws Exception {
        // The typed password is the same text as the mask shown for a kept password, and the login
        // must still succeed with the md5 of that text.
        AccountServer.Account acc = account("player02", "********", "");
        NewMainDialogActivity dialog = egLogin("player02", "********");
        waitFor(() -> scriptSent(loginRes(acc)));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void egLoginErrors() throws Exception {
        account("player01", "secret1", "");
        // A wrong password toasts the error, empties the password field and leaves the dialog
        // open.
        NewMainDialogActivity dialog = egLogin("player01", "wrong12");
        waitFor(() -> str("eg_new_string_password_error").equals(toast()));
        assertEquals("", ((EditText) view(dialog, "eg_new_account_login_pwd")).getText().toString());
        assertFalse(dialog.isFinishing());

        // An empty name is rejected with a toast asserted right after the click, with no waitFor,
        // so this check runs before any request.
        type(dialog, "eg_new_account_login_username", "");
        type(dialog, "eg_new_account_login_pwd", "secret1");
        Thread.sleep(1100); // the login button ignores a second press within a second
        click(dialog, "eg_new_account_login_eglogin");
        assertEquals(str("eg_string_user_hint_name_empty"), toast());

        // A one-letter name fails the short-name check in the same way.
        type(dialog, "eg_new_account_login_username", "p");
        type(dialog, "eg_new_account_login_pwd", "secret1");
        Thread.sleep(1100);
        click(dialog, "eg_new_account_login_eglogin");
        assertEquals(str("eg_string_user_hint_name_short"), toast());
    }

    /**
     * Reaches the register page through the header's right button on the EG login page, then fills
     * in name and password and presses register.
     */
    private static NewMainDialogActivity register(String name, String pw) throws Exception {
        NewMainDialogActivity dialog = entry();
        click(dialog, "eg_new_login_entry_eglogin");
        click(dialog, "eg_new_fragment_header_right_btn");
        type(dialog, "eg_reg_et_input_username", name);
        type(dialog, "eg_reg_et_input_pwd", pw);
        click(dialog, "eg_reg_btn_register");
        return dialog;
    }

    @Test
    public void registerCreatesAndLogsIn() throws Exception {
        NewMainDialogActivity dialog = register("newbie01", "secret1");
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
        // The first account on the server is the new one, because boot emptied AccountServer and
        // this test added none.
        AccountServer.Account acc = AccountServer.accounts.values().iterator().next();
        assertEquals("newbie01", acc.names.get("0"));
        waitFor(() -> scriptSent(loginRes(acc)));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void registerErrors() throws Exception {
        account("player01", "secret1", "");
        NewMainDialogActivity dialog = register("player01", "secret1");
        // Registering a taken name toasts the server's exists error and adds no account.
        waitFor(() -> str("eg_new_string_user_exist_error").equals(toast()));
        assertEquals(1, AccountServer.accounts.size());

        // Both checks below toast at once, with no request. "abc" gets the short-name hint, and
        // "abc_def" gets a different hint.
        type(dialog, "eg_reg_et_input_username", "abc");
        click(dialog, "eg_reg_btn_register");
        assertEquals(str("eg_string_user_hint_name_short"), toast());
        type(dialog, "eg_reg_et_input_username", "abc_def");
        click(dialog, "eg_reg_btn_register");
        assertEquals(str("eg_string_user_hint_name_confirm"), toast());
    }

    /**
     * Opens the find-password page from the EG login page and checks that its submit button
     * exists, since later steps click it.
     */
    private static NewMainDialogActivity forgotPassword() throws Exception {
        NewMainDialogActivity dialog = entry();
        click(dialog, "eg_new_login_entry_eglogin");
        click(dialog, "eg_new_account_login_forgetpwd");
        assertNotNull(view(dialog, "eg_new_email_findpwd_btn"));
        return dialog;
    }

    @Test
    public void forgotPasswordResets() throws Exception {
        account("player01", "secret1", "p1@example.com");
        NewMainDialogActivity dialog = forgotPassword();
        // The page's back button returns to the login page: the submit button is gone and the
        // login button is shown again.
        click(dialog, "eg_new_change_pwd_email_back_btn");
        assertNull(view(dialog, "eg_new_email_findpwd_btn"));
        assertNotNull(view(dialog, "eg_new_account_login_eglogin"));

        click(dialog, "eg_new_account_login_forgetpwd");
        // The reset needs both the name and the email stored with the account. On success it
        // toasts and returns to the login page by itself, which the second waitFor observes.
        type(dialog, "eg_new_email_change_pwd_et_account", "player01");
        type(dialog, "eg_new_email_change_pwd_et_email_add", "p1@example.com");
        click(dialog, "eg_new_email_findpwd_btn");
        waitFor(() -> str("eg_new_string_find_pwd_success").equals(toast()));
        waitFor(() -> view(dialog, "eg_new_account_login_eglogin") != null);
        assertNull(view(dialog, "eg_new_email_findpwd_btn"));
    }

    @Test
    public void forgotPasswordErrors() throws Exception {
        NewMainDialogActivity dialog = forgotPassword();
        type(dialog, "eg_new_email_change_pwd_et_account", "nobody01");
        type(dialog, "eg_new_email_change_pwd_et_email_add", "n@example.com");
        click(dialog, "eg_new_email_findpwd_btn");
        // An unknown name gets the server's unexist error, so the toast is waited for.
        waitFor(() -> str("eg_new_string_user_unexist_error").equals(toast()));

        // A malformed email is rejected on the device, so the toast is checked right after the
        // click.
        type(dialog, "eg_new_email_change_pwd_et_email_add", "not-an-email");
        click(dialog, "eg_new_email_findpwd_btn");
        assertEquals(str("eg_new_string_email_chgpwd_tip2"), toast());
    }

    /** Both stop where AccountApi blanks the login type: the user is set, no result reaches the engine. */
    @Test
    public void guestLoginWithDeviceAccount() throws Exception {
        NewMainDialogActivity dialog = entry();
        click(dialog, "eg_new_login_entry_firstlogin");
        // No login script is sent here to wait on, so auto-login turning on marks the end of the
        // guest flow.
        waitFor(() -> LoginManager.getInstance().isAutoLoginEnabled());
        AccountServer.Account acc = AccountServer.accounts.values().iterator().next();
        assertTrue(acc.visitor && LoginManager.getInstance().isLoggedIn() && dialog.isFinishing());
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.isEmpty()); // a new device account stops in logRegistration

        // A second guest login on the same device reuses the visitor account. The server still
        // holds one account, the result now reaches the engine, and the toast names the guest
        // string.
        cmd("SDK_switchAccount");
        NewMainDialogActivity next = openNext();
        click(next, "eg_new_login_entry_firstlogin");
        waitFor(() -> scriptSent(loginRes(acc)));
        assertEquals(1, AccountServer.accounts.size());
        assertTrue(next.isFinishing());
        assertEquals(str("eg_string_user_guest") + "," + str("eg_string_welcome_back"), toast());
    }

    @Test
    public void facebookLoginFromEntry() throws Exception {
        NewMainDialogActivity dialog = entry();
        click(dialog, "eg_new_login_entry_facebook");
        // The Facebook step is an activity started for result. Its intent is taken from the shadow
        // and answered with receiveResult.
        Intent req = shadowOf(dialog).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.ACTION_LOGIN, req.getAction());
        Intent data = new Intent().putExtra(FacebookActivity.EXTRA_USER_ID, "fb-1")
                .putExtra(FacebookActivity.EXTRA_NAME, "Fb User").putExtra(FacebookActivity.EXTRA_TOKEN, "fbtoken1");
        shadowOf(dialog).receiveResult(req, Activity.RESULT_OK, data);
        idle();
        waitFor(() -> LoginManager.getInstance().isAutoLoginEnabled());
        AccountServer.Account acc = AccountServer.accounts.values().iterator().next();
        // The Facebook display name is kept under key "2" of names.
        assertEquals("Fb User", acc.names.get("2"));
        assertTrue(LoginManager.getInstance().isLoggedIn());
        idle();
        assertFalse(dialog.isFinishing()); // completeLogin stops at Integer.valueOf("")
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
    }

    /** A Facebook profile without token_for_business: the login reports its failure. */
    @Test
    public void facebookLoginWithoutBusinessToken() throws Exception {
        NewMainDialogActivity dialog = entry();
        click(dialog, "eg_new_login_entry_facebook");
        Intent req = shadowOf(dialog).getNextStartedActivityForResult().intent;
        // The result carries only a user id, with no name and no token.
        shadowOf(dialog).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_USER_ID, "fb-1"));
        idle();
        assertEquals(str("eg_new_error_get_fb_login_tips"), toast());
    }

    @Test
    public void googleLoginFromEntry() throws Exception {
        NewMainDialogActivity dialog = entry();
        click(dialog, "eg_new_login_entry_google");
        Intent req = shadowOf(dialog).getNextStartedActivityForResult().intent;
        Intent data = new Intent().putExtra(SignInHubActivity.EXTRA_ID, "gp-1")
                .putExtra(SignInHubActivity.EXTRA_DISPLAY_NAME, "Gp User").putExtra(SignInHubActivity.EXTRA_EMAIL, "gp@example.com")
                .putExtra(SignInHubActivity.EXTRA_ID_TOKEN, "gptoken");
        shadowOf(dialog).receiveResult(req, Activity.RESULT_OK, data);
        idle();
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
        AccountServer.Account acc = AccountServer.accounts.values().iterator().next();
        // The Google id is kept under key "4" of thirdIds.
        assertEquals("gp-1", acc.thirdIds.get("4"));
        waitFor(() -> scriptSent(loginRes(acc)));
        assertTrue(dialog.isFinishing());
        assertEquals("Gp User," + str("eg_string_welcome_back"), toast());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("gptoken")); // the identity token stays out of the log
        }
    }

    @Test
    public void autoLoginWithKeptAccount() throws Exception {
        AccountServer.Account acc = account("player01", "secret1", "");
        egLogin("player01", "secret1");
        waitFor(() -> scriptSent(loginRes(acc)));
        // Clearing the scripts and userInfo leaves only the kept account. A new SDK_login then
        // logs in from it without any screen, so openNext returns null.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        LoginManager.getInstance().userInfo = null;

        cmd("SDK_login");
        waitFor(() -> scriptSent(loginRes(acc)));
        assertNull(openNext());
    }

    @Test
    public void autoLoginWithoutAKeptAccountOpensTheEntry() throws Exception {
        // With auto-login switched on in SdkPrefs but no kept account, the entry dialog still
        // opens, with Action "Loginentry".
        SdkPrefs.writeInt(game, SdkPrefs.autoLoginKey, 1);
        assertEquals("Loginentry", entry().getIntent().getStringExtra("Action"));
    }

    @Test
    public void logoutAfterTheSdkStoppedWhileLoggedOut() {
        // Stopping the SDK and then logging out with nobody logged in must finish without throwing
        // and leave the user logged out.
        EGSDK.getInstance().onStop();
        SDKMgrYZ.getInstance().logoutSDK();
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void switchAccountAndLogout() throws Exception {
        AccountServer.Account acc = account("player01", "secret1", "");
        egLogin("player01", "secret1");
        waitFor(() -> scriptSent(loginRes(acc)));

        // Switching account logs the user out at once, before the entry page is opened.
        cmd("SDK_switchAccount");
        assertFalse(LoginManager.getInstance().isLoggedIn());
        NewMainDialogActivity dialog = openNext();
        assertNotNull(view(dialog, "eg_new_login_entry_firstlogin"));

        click(dialog, "eg_new_login_entry_eglogin");
        // Scripts are cleared so the wait below sees only the second login's result. The fields
        // are already filled from the kept account, so no typing is needed.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        click(dialog, "eg_new_account_login_eglogin");
        waitFor(() -> scriptSent(loginRes(acc)));
        // logoutSDK drops the current user and turns auto-login off.
        SDKMgrYZ.getInstance().logoutSDK();
        assertNull(LoginManager.getInstance().getCurrentUser());
        assertFalse(LoginManager.getInstance().isAutoLoginEnabled());

        // Logging out again through EGSDK, with nobody logged in, only toasts the not-logged-in
        // string.
        EGSDK.getInstance().logout();
        idle();
        assertEquals(str("eg_string_check_no_login"), toast());
    }
}
