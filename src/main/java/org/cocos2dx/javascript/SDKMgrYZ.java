/*
 * Bridges the game's script layer and EGSDK. Script-side calls start login, account binding,
 * sharing and payment, and the SDK listeners turn each result into a NaUtils.SDK_on* call run
 * through JsBridge.runJsCode. init must run first, since it registers the login listener and is
 * the only place sdkState reaches INIT_SUCCESS. The singleton holds sdkState and userInfo.
 * userInfo is set by a login success or a successful bind, and payForProduct and updateInfoBind
 * read it, so payment needs a prior login.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.rensara.sdk.core.EGSDK;
import com.rensara.sdk.facebook.FacebookManager;

import java.util.TreeMap;

import org.json.JSONObject;

public class SDKMgrYZ {
    private static final String TAG = "cocos2d-x.TC";
    private static SDKMgrYZ mInstace = null;

    private AppActivity     mainActivity;
    /**
     * Result of the last successful login or bind; null until one arrives.
     */
    private EGSDK.ResultInfo userInfo;

    private static final String SHARE_URL_FB = "https://www.facebook.com/ExamplePage/";

    private static final String APP_ID = "YOUR_APP_ID";
    private static final String CH_ID = "104";

    /**
     * Codes passed as the first argument of NaUtils.SDK_onLoginRes; the login listener produces
     * CANCEL, REQ and EX.
     */
    public class loginError {
        public static final int NONE = 0;
        public static final int CANCEL = 10;
        public static final int INIT = 100;
        public static final int NET = 101;
        public static final int EX = 102;

        public static final int REQ = 103;
        public static final int SES = 104;
        public static final int LOGOUT = 105;
    }

    /**
     * Second argument of NaUtils.SDK_onPayRes; the pay listener in payForProduct sends NONE,
     * BUY_CANCEL, START_NEXT_FAIL or START_NEXT_EX.
     */
    public class PayError {
        public static final int NONE  = 0;

        public static final int START_PRE  = 100;
        public static final int START_PRE_CODE  = 107;
        public static final int START_PRE_PRODUCT_NULL  = 101;
        public static final int START_PRE_INIT  = 102;
        public static final int START_PRE_LIMIT_DEV  = 103;
        public static final int START_PRE_LIMIT_USER  = 104;
        public static final int START_PRE_LIMIT_DEV_USER  = 105;
        public static final int START_PRE_PLAYER  = 106;

        public static final int START_PRE_TOKEN  = 108;
        public static final int START_PRE_SERVER  = 109;

        public static final int START_PRE_LIMIT_OUT  = 114;

        public static final int START_NEXT  = 200;
        public static final int START_NEXT_ACCESS  = 201;
        public static final int START_NEXT_LAST  = 202;
        public static final int START_NEXT_FAIL  = 203;
        public static final int START_NEXT_EX  = 204;

        public static final int BUY = 300;
        public static final int BUY_MAKE = 301;
        public static final int BUY_SUBMIT = 302;
        public static final int BUY_CANCEL = 303;
    }

    /**
     * First argument of NaUtils.SDK_onPayRes; payForProduct reports SUCCESS or FAIL.
     */
    public class PayState {
        public static final int START = 11;
        public static final int START_FAIL = 12;
        public static final int BILL = 22;
        public static final int SEND = 23;
        public static final int FAIL = 200;

        public static final int SUCCESS = 100;

        public static final int INIT = 1;
        public static final int INIT_FAIL = 2;
        public static final int INIT_SUCCESS = 3;

    }

    /**
     * onLoginSuccess sends LOGIN_TYPE_OTHER, as a quoted string, in the loginType field.
     */
    public class LoginType {
        public static final int LOGIN_TYPE_OTHER = 0;
        public static final int LOGIN_TYPE_GUEST = 1;
        public static final int LOGIN_TYPE_IGG   = 2;
    }

    /**
     * Values held in sdkState and returned by getState: INIT until init finishes, then
     * INIT_SUCCESS, LOGIN while a login is pending, and LOGIN_SUCCESS or LOGIN_FAIL once the
     * listener reports.
     */
    public class SDKState {
        public static final int INIT = 1;
        public static final int INIT_FAIL = 2;
        public static final int INIT_SUCCESS = 3;
        public static final int LOGIN = 100;
        public static final int LOGIN_SUCCESS = 101;
        public static final int LOGIN_FAIL = 102;
        public static final int LOGOUT = 200;
    }

    //当前初始化状态
    private int                 sdkState = SDKState.INIT;
    /**
     * Sent as the gameId field of the login payload.
     */
    private String              gameId = "zh-tw";

    public static SDKMgrYZ getInstance() {
        if (mInstace == null) {
            mInstace = new SDKMgrYZ();
        }
        return mInstace;
    }

    public void init(AppActivity p_activity) {
        Log.i(TAG, "******************* SDKMgrYZ init");
        mainActivity = p_activity;

        EGSDK.getInstance().init(mainActivity, APP_ID, CH_ID,
                null);

        EGSDK.getInstance().setLoginListener(new EGSDK.LoginListener() {
            @Override
            public void onLoginResult(int code, EGSDK.ResultInfo resultInfo) {
                // map SDK login result codes to login errors; code 3 is ignored
                switch (code){
                    case 0:
                        SDKMgrYZ.getInstance().onLoginSuccess(resultInfo);
                        break;

                    case 1:
                        SDKMgrYZ.getInstance().onLoginFail(loginError.CANCEL);
                        break;

                    case 2:
                        SDKMgrYZ.getInstance().onLoginFail(loginError.REQ);
                        break;

                    // A code 3 result sends nothing to the script side and leaves sdkState at
                    // LOGIN.
                    case 3:
                        break;

                    default:
                        SDKMgrYZ.getInstance().onLoginFail(loginError.EX);
                        break;
                }
            }
        });

        // Set as soon as the calls above return, without waiting for any SDK result.
        sdkState = SDKState.INIT_SUCCESS;
    }

    public String setLan(String language) {
        Log.i(TAG, " *******************  setLan " + language);

        return "";
    }

    public void bindAccount(JSONObject p_data) {

        try {
            // A missing "tp" throws JSONException into the catch, so no bind starts.
            String bindType = p_data.getString("tp");

            EGSDK.getInstance().bindAccount(bindType, new EGSDK.AuthListener() {
                @Override
                public void onAuthResult(int result, EGSDK.ResultInfo resultInfo) {
                    // Results 0 and 4 both count as success: the new ResultInfo replaces userInfo
                    // and its bind flags go to the script side; any other result is dropped
                    // without a callback.
                    if(result == 0
                    || result == 4){
                        userInfo = resultInfo;
                        SDKMgrYZ.getInstance().updateInfoBind();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void share_fb() {
        TreeMap<String, String> shareDatas = new TreeMap<String, String>();
        // The share carries only the page address under the "Url" key.
        shareDatas.put("Url", SHARE_URL_FB);
        FacebookManager.getInstance().share(shareDatas, new FacebookManager.ShareCallback() {
            @Override
            public void onShareResult(int result) {
                // Result 0 reports 0 to the script side and any other value reports 1, e.g.
                // NaUtils.SDK_onShareRes("fb", 1).
                if( result == 0 ){
                    SDKMgrYZ.getInstance().onShareRes("fb", 0);
                }
                else{
                    SDKMgrYZ.getInstance().onShareRes("fb", 1);
                }
            }
        });
    }

    public void loginSDK() {
        Log.i(TAG, " *******************  loginSDK");
        // Set before startLogin, so a listener result arriving during that call still overwrites
        // it.
        sdkState = SDKState.LOGIN;
        EGSDK.getInstance().startLogin();
    }

    public void switchAccount() {
        Log.i(TAG, " *******************  switchAccount");
        EGSDK.getInstance().switchAccount();
    }

    public void logoutSDK() {
        EGSDK.getInstance().logout();
    }

    public void openUserCenter() {
        Log.i(TAG, " *******************  openUserCenter");
        EGSDK.getInstance().openUserCenter();
    }

    public void onLoginFail(int error){
        Log.i(TAG, " *******************  Login Failed " + error);
        sdkState = SDKState.LOGIN_FAIL;
        // The empty string fills the payload slot, e.g. a cancel yields NaUtils.SDK_onLoginRes(10,
        // "").
        String runJs = String.format("NaUtils.SDK_onLoginRes(%d, \"\")", error);

        JsBridge.runJsCode(runJs);
    }

    public void onLoginSuccess(EGSDK.ResultInfo resultInfo) {
        Log.i(TAG, " *******************  onLoginSuccess");
        sdkState = SDKState.LOGIN_SUCCESS;

        this.userInfo = resultInfo;
        String uid = userInfo.id;
        String token = userInfo.token;

        // Builds a script object literal, not strict JSON: keys are unquoted and a trailing comma
        // follows the last field; expire is always "0". With id u1 and token t1 it becomes
        // {gameId: "zh-tw", channelId: "yz", accountId: "u1", token: "t1", loginType: "0", expire:
        // "0", pkgID: "104", }.
        String strParam = String.format( "{gameId: \"%s\", channelId: \"%s\", accountId: \"%s\", token: \"%s\", loginType: \"%s\", expire: \"%s\", pkgID: \"%s\", }", gameId, getChannelId(), uid, token, String.valueOf(LoginType.LOGIN_TYPE_OTHER), 0, getSubChannelId() );
        String runJs = String.format("NaUtils.SDK_onLoginRes(0, %s)", strParam);

        JsBridge.runJsCode(runJs);
    }

    void onShareRes(String platform, int res) {
        Log.i(TAG, " *******************  shareRes platform: " + platform + " res:" + res);
        String runJs = String.format("NaUtils.SDK_onShareRes(\"%s\", %d)", platform, res);
        JsBridge.runJsCode(runJs);
    }

    void payRes(int state, int error) {
        String runJs = String.format("NaUtils.SDK_onPayRes(%d, %d)", state, error);
        JsBridge.runJsCode(runJs);
    }

    /**
     * Returned as channelId in the login payload.
     */
    public String getChannelId() {
        return "yz";
    }

    /**
     * Returned as pkgID in the login payload.
     */
    public String getSubChannelId() {
        return CH_ID;
    }

    public int getState(){
        return sdkState;
    }

    /**
     * Reads every field before calling pay, so a missing field, or a null userInfo before login,
     * throws into the catch; then no payment starts and no payRes is sent. The return value is
     * false on every path, and the outcome reaches the script side only through payRes.
     */
    public boolean payForProduct(JSONObject p_data) {
        if (null == p_data) {
            Log.i(TAG, " *******************  product is null ");
            return false;
        }

        try {
            String goodsId = p_data.getString("code");
            String goodsName = p_data.getString("name");
            String uid = p_data.getString("uid");
            String roleLevel = p_data.getString("lv");
            String serverId = p_data.getString("sid");

            String ext = p_data.getString("ext");
            String productPrice = p_data.getString("pri");
            String accountId = userInfo.id;

            Log.i(TAG, "payForProduct userInfo item id " + goodsId);
            Log.i(TAG, "payForProduct userInfo name " + goodsName);
            Log.i(TAG, "payForProduct userInfo uid " + uid);
            Log.i(TAG, "payForProduct userInfo lv " + roleLevel);
            Log.i(TAG, "payForProduct userInfo sid " + serverId);

            Log.i(TAG, "payForProduct userInfo ext " + ext);

            // Only these seven entries go to the SDK; the price and account id are kept for the
            // success event.
            TreeMap<String, String> payInfo = new TreeMap<>();
            payInfo.put("goods_id", goodsId);
            payInfo.put("goods_name", goodsName);
            payInfo.put("role_id", uid);
            payInfo.put("role_level", roleLevel);
            payInfo.put("server_id", serverId);
            payInfo.put("pay_description", ext);
            payInfo.put("goods_type", "inapp");

            EGSDK.getInstance().pay(payInfo, new EGSDK.PayListener() {
                @Override
                public void onPay(int result) {
                    if (result == 0) {
                        SDKMgrYZ.getInstance().payRes(PayState.SUCCESS, PayError.NONE);
                        // The captured accountId, goodsId and productPrice feed the purchase event
                        // only after a result of 0.
                        EventMgr.getInstance().trackEventPayOk(accountId, goodsId, productPrice);
                    } else if (result == 1) {
                        SDKMgrYZ.getInstance().payRes(PayState.FAIL, PayError.BUY_CANCEL);
                    } else if (result == 2) {
                        SDKMgrYZ.getInstance().payRes(PayState.FAIL, PayError.START_NEXT_FAIL);
                    } else {
                        SDKMgrYZ.getInstance().payRes(PayState.FAIL, PayError.START_NEXT_EX);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Forwards the player's role as string fields; if "lv" or "sid" cannot be read as an int,
     * getInt throws and nothing is forwarded.
     */
    public void onPlayerLogin(JSONObject p_info) {
        if (null == p_info) {
            Log.i(TAG, " *******************  player is null ");
            return;
        }


        try {
            String playerId = p_info.getString("cid");
            String playerName = p_info.getString("name");
            int playerLevel = p_info.getInt("lv");
            int serverId = p_info.getInt("sid");

            TreeMap<String, String> roleInfo = new TreeMap<>();
            roleInfo.put("role_id", playerId);
            roleInfo.put("server_id", String.valueOf(serverId));
            roleInfo.put("role_name", playerName);
            roleInfo.put("role_level", String.valueOf(playerLevel));
            EGSDK.getInstance().inAppPurchase(roleInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateInfoBind() {
        if (null == userInfo) {
            Log.i(TAG, " *******************  updateInfoBind userInfo is null");
            return;
        }

        // Booleans become 1 or 0, e.g. a bound account without email gives
        // NaUtils.SDK_onBindInfo({"accBind": 1,"emailBind": 0}).
        int accBind = userInfo.isBound?1:0;
        int emailBind = userInfo.emailBound?1:0;
        String bindInfo = String.format("{\"accBind\": %d,\"emailBind\": %d}", accBind, emailBind);
        String runJs = String.format("NaUtils.SDK_onBindInfo(%s)", bindInfo);
        JsBridge.runJsCode(runJs);
        Log.i(TAG, " *******************  infoBind" + bindInfo);
    }


}
