/*
 * Command dispatcher for the JavaScript side of a Cocos2d-x game. init fills a static map from
 * command names to handler objects, and runCmd looks a name up, passes up to four string arguments
 * and returns a non-null string. runJsCode sends script back to the engine on its GL thread.
 * Handlers answer at once with a value (device name, UUID, channel ids, flags), forward to the
 * SDKMgrYZ, EventMgr or Utils singletons, or, like SDK_initSDK, reply by posting a script through
 * runJsCode. init has to run before runCmd, or every command is reported as unknown.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * 与 js 的通信
 */

public final class JsBridge {
    private static final String TAG = "cocos2d-x.JsBridge";

    /**
     * Every handler receives the command name and four positional strings and ignores those it
     * does not use. Its return value becomes runCmd's result, with null replaced by an empty
     * string.
     */
    private interface CmdHandler {
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4);
    }

    /**
     * Fixed flags that hasSDK and getIsGooglePlay return to JavaScript as the string "1".
     */
    private static final int HAS_SDK = 1;
    private static final int IS_GP_PKG = 1;

    /**
     * Filled only by init. Calling init again re-puts the same names, replacing each handler with
     * a new instance, so the cached UUID is computed again on the next call.
     */
    private static HashMap<String, CmdHandler> _cmdHandlerMap = new HashMap<String, CmdHandler>();

    public static void init() {
        _cmdHandlerMap.put("onGameStart", new HideSplashHandler());
        _cmdHandlerMap.put("hasSDK", new HasSdkHandler());

        _cmdHandlerMap.put("getDeviceName", new DeviceNameHandler());
        _cmdHandlerMap.put("getDeviceUUID", new DeviceUuidHandler());
        _cmdHandlerMap.put("getChannelId", new ChannelIdHandler());
        _cmdHandlerMap.put("getPkgId", new PkgIdHandler());

        _cmdHandlerMap.put("SDK_initSDK", new InitSdkHandler());
        _cmdHandlerMap.put("SDK_setLan", new SetLanHandler());
        _cmdHandlerMap.put("SDK_getState", new GetStateHandler());
        _cmdHandlerMap.put("SDK_login", new LoginHandler());
        _cmdHandlerMap.put("SDK_switchAccount", new SwitchAccountHandler());
        _cmdHandlerMap.put("SDK_bindAccount", new BindAccountHandler());
        _cmdHandlerMap.put("SDK_updateInfoBind", new UpdateInfoBindHandler());

        _cmdHandlerMap.put("SDK_pay", new PayHandler());
        _cmdHandlerMap.put("SDK_trackEvent", new TrackEventHandler());
        _cmdHandlerMap.put("SDK_share", new ShareHandler());
        _cmdHandlerMap.put("SDK_openUserCenter", new OpenUserCenterHandler());

        _cmdHandlerMap.put("getIsGooglePlay", new IsGooglePlayHandler());
        _cmdHandlerMap.put("getObbFilepath", new ObbFilepathHandler());
        _cmdHandlerMap.put("unzipObbFile", new UnzipObbFileHandler());

        _cmdHandlerMap.put("playerLogin", new PlayerLoginHandler());
    }

    /**
     * Unknown commands, handlers that throw and handlers that return null all yield "", the same
     * as a handler that returns an empty string.
     */
    public static String runCmd(final String cmd, final String arg1, final String arg2, final String arg3, final String arg4) {
        CmdHandler handler = _cmdHandlerMap.get(cmd);
        if (handler == null) {
            Log.e(TAG, "JsBridge.run unknown cmd:" + cmd);
            return "";
        }

        Log.e(TAG, String.format("JsBridge.run cmd:%s %s %s %s %s", cmd, arg1, arg2, arg3, arg4));
        try {
            String result = handler.runCommand(cmd, arg1, arg2, arg3, arg4);
            if (result != null) {
                return result;
            }
        } catch (Exception ex) {
            // Only the exception message is logged; the failure falls through to the empty-string
            // return below.
            Log.e(TAG, "JsBridge.runCmd: " + cmd + " : " + ex.getMessage());
        }

        return "";
    }

    /**
     * The script is queued with runOnGLThread, so it is evaluated later on the engine's GL thread
     * and not within the caller. The cast needs AppActivity.getContext() to be a Cocos2dxActivity.
     */
    public static void runJsCode(final String script) {
        Cocos2dxActivity act = (Cocos2dxActivity) AppActivity.getContext();
        act.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, script);
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                } catch (Exception e) {
                    // Evaluation errors are logged with the script and a stack trace and are not
                    // passed on, since nothing waits on the posted runnable.
                    Log.e(TAG, "run js code error " + script);
                    e.printStackTrace();
                }
            }
        });
    }

    private static class HideSplashHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            AppActivity.hideSplash();
            return "";
        }
    }

    private static class HasSdkHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            return String.valueOf(HAS_SDK);
        }
    }

    private static class DeviceNameHandler implements CmdHandler {
        /**
         * Treats a PRODUCT of exactly "sdk", or one containing "_sdk" or "sdk_", as an emulator;
         * for example, "sdk_gphone_x86" matches while "sdkphone" does not.
         */
        private boolean isEmulator() {
            try {
                String product = android.os.Build.PRODUCT;
                if (product == null)
                    return false;
                if (product.equals("sdk") ||
                        product.contains("_sdk") ||
                        product.contains("sdk_"))
                    return true;
                return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            if (isEmulator())
                return "Emulator";

            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            if (model == null || manufacturer == null)
                return "Unknown";

            // Avoids repeating the brand: manufacturer "Maker" with model "Maker X1" gives "Maker
            // X1", while "Maker" with "X1" gives "Maker X1" too. The prefix check is
            // case-sensitive.
            if (model.startsWith(manufacturer))
                return model;
            else
                return manufacturer + " " + model;
        }
    }

    private static class DeviceUuidHandler implements CmdHandler {
        /**
         * Cached per handler instance after the first call, including the empty string stored on
         * failure, so the value is computed at most once per init.
         */
        private String uuid = null;

        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            if (uuid == null) {
                try {
                    String android_id = Settings.Secure.getString(AppActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                    StringBuffer deviceInfo = new StringBuffer();
                    deviceInfo.append(Build.BRAND).append("/").append(Build.PRODUCT).append("/").append(Build.DEVICE).append("/").append(Build.ID).append("/").append(Build.VERSION.INCREMENTAL);
                    // The UUID's high 64 bits are the String hashCode of ANDROID_ID, and its low
                    // 64 bits are the hash of BRAND/PRODUCT/DEVICE/ID/INCREMENTAL joined by
                    // slashes. Each int is sign-extended to long, so the result stays the same for
                    // a device until those build fields change.
                    UUID deviceUuid = new UUID(android_id.hashCode(), deviceInfo.toString().hashCode());

                    uuid = deviceUuid.toString();
                } catch (Exception e) {
                    // A null ANDROID_ID throws on hashCode and lands here, leaving "" cached for
                    // later calls.
                    uuid = "";
                    e.printStackTrace();
                }
            }

            return uuid;
        }
    }

    private static class ChannelIdHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            // getChannelId returns the YZ manager's channel id; getPkgId below returns its
            // sub-channel id, not a package name.
            return SDKMgrYZ.getInstance().getChannelId();
        }
    }

    private static class PkgIdHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            return SDKMgrYZ.getInstance().getSubChannelId();
        }
    }

    private static class InitSdkHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            Log.i(TAG, "SDK_initSDK");
            // Reports that initialisation finished without calling any SDK, by posting
            // NaUtils.SDK_onInitSDK(null, 0) to the GL thread. This handler returns before that
            // script runs.
            runJsCode("NaUtils.SDK_onInitSDK(null, 0)");
            return "";
        }
    }

    private static class SetLanHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            return SDKMgrYZ.getInstance().setLan(arg1);
        }
    }

    private static class LoginHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            SDKMgrYZ.getInstance().loginSDK();
            return "";
        }
    }

    private static class SwitchAccountHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            SDKMgrYZ.getInstance().switchAccount();
            return "";
        }
    }

    private static class BindAccountHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            // arg1 is a JSON string that Utils parses before the YZ manager sees it; SDK_pay and
            // playerLogin follow the same pattern.
            JSONObject msg = Utils.getJsonObjFromString(arg1);
            SDKMgrYZ.getInstance().bindAccount(msg);
            return "";
        }
    }

    private static class GetStateHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            // The YZ manager's state is converted with String.valueOf, so JavaScript receives it
            // as text.
            return String.valueOf(SDKMgrYZ.getInstance().getState());
        }
    }

    private static class UpdateInfoBindHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            SDKMgrYZ.getInstance().updateInfoBind();
            return "";
        }
    }

    private static class PayHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            Log.i(TAG, "SDK_pay " + arg1);
            JSONObject info = Utils.getJsonObjFromString(arg1);
            SDKMgrYZ.getInstance().payForProduct(info);
            return "";
        }
    }

    private static class TrackEventHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            // arg1 is the short event key and arg2 its JSON payload, both passed unchanged to the
            // analytics managers.
            EventMgr.getInstance().trackEventString(arg1, arg2);
            return "";
        }
    }

    private static class ShareHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            // Only "fb" is handled; a null arg1 throws here, and runCmd turns that into "".
            if (arg1.equals("fb")) {
                SDKMgrYZ.getInstance().share_fb();
            } else {
                Log.i(TAG, "SDK_share to unknown platform " + arg1);
            }
            return "";
        }
    }

    private static class OpenUserCenterHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            SDKMgrYZ.getInstance().openUserCenter();
            return "";
        }
    }

    private static class IsGooglePlayHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            // Always "1", so every build reports itself as a Google Play package.
            return String.valueOf(IS_GP_PKG);
        }
    }

    private static class ObbFilepathHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            return Utils.getInstance().getObbFilepath();
        }
    }

    private static class UnzipObbFileHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            // arg1 and arg2 are passed in order to Utils.unzipFile, and nothing reports the
            // outcome back, so the result is always "".
            Utils.unzipFile(arg1, arg2);
            return "";
        }
    }

    private static class PlayerLoginHandler implements CmdHandler {
        @Override
        public String runCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
            Log.i(TAG, cmd + " " + arg1);
            JSONObject info = Utils.getJsonObjFromString(arg1);
            SDKMgrYZ.getInstance().onPlayerLogin(info);
            return "";
        }
    }
}
