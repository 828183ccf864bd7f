/*
 * Checks the start-up path and the plain JsBridge commands: fixed answers, the device UUID, the
 * splash, the init result script, the OBB path and unzip, event tracking, the server settings sync
 * and the GL view resume. Results are read from the command's return value, the recorded engine
 * scripts, Robolectric's log and AppEventsLoggerImpl.EVENTS.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;

import com.facebook.appevents.AppEventsLoggerImpl;
import com.rensara.sdk.activity.HrefWebActivity;
import com.rensara.util.PrefsHelper;
import com.sdkhost.stub.AccountServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StartTest extends GameTestBase {

    @Test
    public void plainCommandsAnswer() {
        // SDK_setLan and an unknown command both answer the empty string.
        assertEquals("1", cmd("hasSDK"));
        assertEquals("1", cmd("getIsGooglePlay"));
        assertEquals("yz", cmd("getChannelId"));
        assertEquals("104", cmd("getPkgId"));
        assertEquals("", cmd("SDK_setLan", "en"));
        assertEquals("3", cmd("SDK_getState"));
        assertNotEquals("", cmd("getDeviceName"));
        assertEquals("", cmd("noSuchCommand"));
    }

    @Test
    public void deviceUuidIsStableForOneDevice() {
        // With a fixed ANDROID_ID the UUID is 36 characters long and stays the same after
        // JsBridge.init runs again.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        String uuid = cmd("getDeviceUUID");
        assertEquals(36, uuid.length());
        JsBridge.init();
        assertEquals(uuid, cmd("getDeviceUUID"));
    }

    @Test
    public void gameStartHidesTheSplash() {
        // Any ImageView under the decor view counts as the splash, and onGameStart must remove it.
        assertTrue(findSplash(game.getWindow().getDecorView()));
        cmd("onGameStart");
        assertFalse(findSplash(game.getWindow().getDecorView()));
    }

    /**
     * Depth-first search that returns true at the first ImageView it finds.
     */
    private static boolean findSplash(android.view.View v) {
        if (v instanceof ImageView) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (findSplash(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void initSdkIsReportedToTheEngine() {
        cmd("SDK_initSDK");
        assertTrue(scriptSent("NaUtils.SDK_onInitSDK(null, 0)"));
    }

    @Test
    public void obbPathAndUnzip() throws Exception {
        String path = cmd("getObbFilepath");
        // The OBB name ends in main.0. followed by the package name and .obb.
        assertTrue(path, path.endsWith("main.0." + game.getPackageName() + ".obb"));

        // The zip holds one nested entry, so unzipObbFile must create res under out while
        // extracting.
        File dir = Files.createTempDirectory("obb").toFile();
        File zip = new File(dir, "res.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("res/a.txt"));
            out.write("hello".getBytes("UTF-8"));
            out.closeEntry();
        }
        cmd("unzipObbFile", zip.getPath(), new File(dir, "out").getPath());
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "out/res/a.txt").toPath()), "UTF-8"));
    }

    @Test
    public void trackEventGoesToAppsFlyerAndFacebook() {
        AppEventsLoggerImpl.EVENTS.clear();
        // The key "pu" sends af_purchase to AppsFlyer. It also sends fb_mobile_purchase to
        // Facebook with the price as _valueToSum.
        cmd("SDK_trackEvent", "pu", "{\"userid\":\"u1\",\"id\":\"p1\",\"price\":\"4.99\"}");
        assertTrue(logged("cocos2d-x.SDKMgrAF", "trackEventString af_purchase"));
        Bundle purchase = AppEventsLoggerImpl.EVENTS.get(AppEventsLoggerImpl.EVENTS.size() - 1);
        assertEquals("fb_mobile_purchase", purchase.getString(AppEventsLoggerImpl.EVENT_NAME));
        assertEquals("4.99", purchase.getString("_valueToSum"));

        cmd("SDK_trackEvent", "fm", "{}");
        assertTrue(logged("cocos2d-x.SDKMgrAF", "trackEventString FirstMission"));
        assertEquals("FirstMission", AppEventsLoggerImpl.EVENTS.get(AppEventsLoggerImpl.EVENTS.size() - 1).getString(AppEventsLoggerImpl.EVENT_NAME));

        // An unknown key and text that is not JSON add no Facebook event, and the unknown key is
        // logged.
        int count = AppEventsLoggerImpl.EVENTS.size();
        cmd("SDK_trackEvent", "nokey", "{}");
        cmd("SDK_trackEvent", "fm", "not json");
        assertEquals(count, AppEventsLoggerImpl.EVENTS.size());
        assertTrue(logged("cocos2d-x.SDKMgrAF", "unknown event key nokey"));
    }

    /**
     * Matches log messages by prefix within a single tag.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sdkInitSyncsTheServerSettings() throws Exception {
        // Settings placed on the server before init must reach the prefs once init's background
        // request answers.
        AccountServer.settings.put("thirdpay", "only");
        AccountServer.settings.put("bind_times", "5");
        SDKMgrYZ.getInstance().init(game);
        waitFor(() -> "only".equals(PrefsHelper.getThirdPay(game)) && "5".equals(PrefsHelper.getBindTimes(game)));
    }

    @Test
    public void returningFromTheBackgroundResumesTheGlView() {
        // A second activity is stopped together with the game. Resuming it alone must log back2App
        // with its class name and resume the game's GL view.
        ActivityController<HrefWebActivity> page = Robolectric.buildActivity(HrefWebActivity.class).setup();
        gameController.pause().stop();
        page.pause().stop();
        assertFalse(game.getGLSurfaceView().resumed);
        page.start().resume();
        assertTrue(logged("cocos2d-x.AFApp", "back2App " + HrefWebActivity.class.getName()));
        assertTrue(game.getGLSurfaceView().resumed);
    }
}
