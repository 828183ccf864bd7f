/*
 * Checks single rules of utilities and managers by calling them directly on the booted game, with
 * no screens involved. The rules covered are the order and persistence of the saved-account list
 * in PayHistory, the RSA signature of EgUtil.signParams, and the bind channels of a login result.
 * They also include the guest login limit, the give-up of HttpUtil.post on a silent server and the
 * mapping of error codes to messages.
 */
package com.rensara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rensara.sdk.center.GuestBindManager;
import com.rensara.sdk.center.PayHistory;
import com.rensara.sdk.center.PayHistory.PayHistoryEntry;
import com.rensara.sdk.core.EGSDK;
import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.sdk.model.ParamHolder;

import org.cocos2dx.javascript.GameTestBase;
import org.junit.Test;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class RulesTest extends GameTestBase {

    @Test
    public void savedAccountListKeepsOrderAndSurvivesReload() throws Exception {
        PayHistory history = PayHistory.getInstance();
        // Adding a username that is already listed replaces its entry and moves it to the top.
        // After a, b, c and a again, the order is a, c, b, and a carries the new values.
        history.add(new PayHistoryEntry("a@x", "a1", "a2", "a3"));
        history.add(new PayHistoryEntry("b@x", "b1", "b2", "b3"));
        history.add(new PayHistoryEntry("c@x", "c1", "c2", "c3"));
        history.add(new PayHistoryEntry("a@x", "n1", "n2", "n3"));
        assertEquals("[a@x, c@x, b@x]", keys(history));
        assertEquals("n1", history.getFirst().credentialHash);
        // moveToTop(2) lifts the third entry, b, to the top. Index 5 is out of range and changes
        // nothing.
        history.moveToTop(2);
        history.moveToTop(5);
        assertEquals("[b@x, a@x, c@x]", keys(history));
        // Only the first entry's credential and password hashes are cleared. The second entry
        // still has "n2" after the reload.
        history.clearFirstCredentials();

        // Clearing the singleton by reflection makes getInstance read the list back from storage,
        // which shows that the order and the cleared fields were saved.
        Field f = PayHistory.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        PayHistory reloaded = PayHistory.getInstance();
        assertEquals("[b@x, a@x, c@x]", keys(reloaded));
        PayHistoryEntry first = reloaded.getFirst();
        assertEquals("", first.credentialHash);
        assertEquals("", first.passwordHash);
        assertEquals("b3", first.type);
        assertEquals("n2", reloaded.entries.get(1).passwordHash);
    }

    private static String keys(PayHistory h) {
        String[] k = new String[h.entries.size()];
        for (int i = 0; i < k.length; i++) {
            k[i] = h.entries.get(i).username;
        }
        return Arrays.toString(k);
    }

    @Test
    public void requestSignatureVerifiesOverSortedNonEmptyParams() throws Exception {
        // The map holds one empty and one null value. The signature covers only non-empty pairs,
        // sorted by key and joined as key=value with &.
        Map<String, String> params = new HashMap<>();
        params.put("uid", "42");
        params.put("app_id", "104");
        params.put("empty", "");
        params.put("none", null);
        params.put("lang", "en");
        String sign = EgUtil.signParams(params);

        KeyFactory kf = KeyFactory.getInstance("RSA");
        // The public key is rebuilt from the private key's modulus and public exponent, so
        // Constants.SIGN_KEY is the only key input the test needs.
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) kf.generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(Constants.SIGN_KEY)));
        PublicKey pub = kf.generatePublic(new RSAPublicKeySpec(priv.getModulus(), priv.getPublicExponent()));
        assertTrue(verify(pub, "app_id=104&lang=en&uid=42", sign));
        // The same pairs in insertion order fail to verify, which shows the sort is applied.
        assertFalse(verify(pub, "uid=42&app_id=104&lang=en", sign));
    }

    private static boolean verify(PublicKey pub, String data, String sign) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initVerify(pub);
        s.update(data.getBytes("UTF-8"));
        return s.verify(Base64.getMimeDecoder().decode(sign));
    }

    @Test
    public void loginResultCarriesBindChannels() {
        LoginInfo info = new LoginInfo();
        info.shortUid = "u@x";
        info.token = "U";
        info.emailBound = true;
        Map<String, String> binds = new LinkedHashMap<>();
        binds.put("4", "g");
        binds.put("1", "skip");
        binds.put("0", "e");
        binds.put("2", "f");
        ParamHolder holder = new ParamHolder();
        holder.setParams(binds);
        EGSDK.ResultInfo r = EGSDKImpl.getInstance().toResultInfo(info, holder);
        assertEquals("u@x", r.id);
        assertEquals("U", r.token);
        assertTrue(r.emailBound);
        assertFalse(r.isBound);
        // Keys "4", "0" and "2" become GP, EG and FB in map order, and "1" adds nothing. isBound
        // stays false even though channels are present.
        assertEquals(Arrays.asList("GP", "EG", "FB"), r.bindChannels);
        // With no login info and no params, the channel list is empty rather than null.
        assertTrue(EGSDKImpl.getInstance().toResultInfo(null, new ParamHolder()).bindChannels.isEmpty());
    }

    @Test
    public void guestLoginLimitCountsOnlyGuestLogins() {
        PrefsHelper.setOlCfg(game, "bind_times", "2");
        GuestBindManager guests = GuestBindManager.getInstance();
        LoginInfo guest = new LoginInfo();
        guest.loginType = "1";
        LoginInfo other = new LoginInfo();
        other.loginType = "0";
        // Only loginType "1" counts. The type "0" login and the login with no type leave the count
        // alone, so four calls give 2, which is still within the limit of 2.
        guests.recordLogin(guest, game);
        guests.recordLogin(other, game);
        guests.recordLogin(new LoginInfo(), game);
        guests.recordLogin(guest, game);
        assertEquals(2, PrefsHelper.getGuestLoginCount(game));
        assertFalse(guests.isLoginLimitReached(game));
        // A third guest login reaches the limit.
        guests.recordLogin(guest, game);
        assertTrue(guests.isLoginLimitReached(game));
    }

    @Test
    public void postGivesUpWhenTheServerNeverAnswers() throws Exception {
        // The socket is bound but never accepted, so the connection can open while no answer ever
        // comes, and post must end by its own timeout.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            FutureTask<String> post = new FutureTask<>(() -> HttpUtil.post("http://127.0.0.1:" + silent.getLocalPort() + "/", new HashMap<>()));
            Thread t = new Thread(post);
            // A daemon thread cannot keep the JVM alive if post hangs, and get gives up after 30
            // seconds.
            t.setDaemon(true);
            t.start();
            assertEquals("Disconnet", post.get(30, TimeUnit.SECONDS));
        }
    }

    @Test
    public void errorCodesMapToMessages() {
        assertEquals(ResUtils.getString(game, "eg_new_string_user_unexist_error"), ErrorCodeMapper.getErrorMessage(game, 2002));
        assertEquals(ResUtils.getString(game, "eg_new_string_user_exist_error"), ErrorCodeMapper.getErrorMessage(game, 2004));
        // An unmapped code falls back to the public tips string with the code appended directly,
        // giving the text followed by 9999.
        assertEquals(ResUtils.getString(game, "eg_new_code_error_public_tips") + "9999", ErrorCodeMapper.getErrorMessage(game, 9999));
    }
}
