/*
 * Base of every test. boot runs first: it clears singleton fields, resets AccountServer and the
 * recorded engine scripts, then starts AppActivity. The static helpers drive the program by
 * JsBridge command, resource name and main-looper idling. Background work posts its results to the
 * main looper, so any check that depends on a server answer goes through waitFor. Checks made on
 * the device can be asserted straight after click.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.util.ResUtils;

import com.sdkhost.stub.AccountServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/**
 * Boots the program as its users start it: the manifest's Application, then AppActivity, with the
 * account-server stand-in answering. Singletons are dropped first so each test starts afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Only these classes have their instances cleared. A class left out keeps its instance from an
     * earlier test in the same JVM.
     */
    private static final String[] SINGLETONS = {
            "com.rensara.sdk.core.EGSDK", "com.rensara.sdk.core.EGSDKImpl", "com.rensara.sdk.center.LoginManager",
            "com.rensara.sdk.center.BindManager", "com.rensara.sdk.center.GuestBindManager", "com.rensara.sdk.center.PayHistory",
            "com.rensara.sdk.center.PayManager", "com.rensara.sdk.center.AccountApi", "com.rensara.sdk.center.AdvertiseManager",
            "com.rensara.sdk.facebook.FacebookManager", "com.rensara.sdk.signin.GoogleLoginManager",
            "com.rensara.sdk.googlepay.GooglePay", "com.rensara.sdk.analytics.FirebaseAnalyticsHelper",
            "com.rensara.sdk.activity.NewMainDialogActivity", "com.facebook.AccessToken",
            "org.cocos2dx.javascript.SDKMgrYZ", "org.cocos2dx.javascript.SDKMgrFB", "org.cocos2dx.javascript.SDKMgrAF",
            "org.cocos2dx.javascript.EventMgr", "org.cocos2dx.javascript.Utils"};

    protected ActivityController<AppActivity> gameController;
    protected AppActivity game;

    @Before
    public void boot() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                // Only static, non-final fields of the class's own type are cleared, which matches
                // a lazily created instance. Constants and other statics are kept.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The server is started and reset before the game boots, so the program's first requests
        // find no accounts left from an earlier test.
        AccountServer.start();
        AccountServer.reset();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // setup runs create, start and resume, so the game is in front before any command is sent.
        gameController = Robolectric.buildActivity(AppActivity.class).setup();
        game = gameController.get();
        idle();
    }

    protected static String cmd(String cmd, String... args) {
        // runCmd always takes four arguments, so copyOf pads missing ones with null and drops any
        // beyond four.
        String[] a = java.util.Arrays.copyOf(args, 4);
        String result = JsBridge.runCmd(cmd, a[0], a[1], a[2], a[3]);
        idle();
        return result;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background tasks post their results there). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails with an AssertionError after ten seconds. The condition is checked before the
        // first idle, so a condition that already holds returns at once.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(5);
        }
    }

    protected static boolean scriptSent(String script) {
        return Cocos2dxJavascriptJavaBridge.scripts.contains(script);
    }

    /**
     * This is the latest toast of the whole test, so it may be older than the last action.
     */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * findViewById returns null when the current page lacks the view, and tests use that to tell
     * which page is showing.
     */
    protected static <T extends View> T view(Activity a, String name) {
        return a.findViewById(ResUtils.getIdId(a, name));
    }

    protected static String text(Activity a, String name) {
        return ((TextView) view(a, name)).getText().toString();
    }

    /**
     * Idles before the click so a page swapped in earlier is in place, and after it so work posted
     * by the click runs.
     */
    protected static void click(Activity a, String name) {
        idle();
        view(a, name).performClick();
        idle();
    }

    /**
     * Idles first so a page opened by the previous click is in place before the field is looked
     * up.
     */
    protected static void type(Activity a, String name, String text) {
        idle();
        ((EditText) view(a, name)).setText(text);
    }

    protected static String str(String name) {
        return ResUtils.getString(RuntimeEnvironment.getApplication(), name);
    }

    /** Waits for the next screen the program starts (it may start it from a server answer), and opens it. */
    protected static <T extends Activity> T next() throws Exception {
        // The lambda cannot assign a local variable, so the opened activity is passed out through
        // a one-element array.
        Object[] a = new Object[1];
        waitFor(() -> (a[0] = openNext()) != null);
        @SuppressWarnings("unchecked")
        T activity = (T) a[0];
        return activity;
    }

    /** Opens the next activity the program started, as the host would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openNext() throws Exception {
        // Each call takes one intent from the application's queue of started activities, so two
        // calls never open the same start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // The activity is built with the started intent so it sees the same extras, then run up to
        // resumed.
        T activity = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return activity;
    }
}
