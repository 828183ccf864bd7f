/*
 * Static helpers for the SDK's login and request flow: input checks that return a localized error
 * string or null, request parameter building and signing, hex MD5, URL and query parsing, manifest
 * metadata, and the advertising id. The advertising id path shares state. getStoredAdId reads the
 * id through PrefUtils. fetchAdvertisingId queries Google Play services, then saveAdId and
 * setAdIdFetched record the id and a done flag. getAdvertisingId uses that flag to choose between
 * a local lookup and a server request. Validators resolve messages by resource name through
 * ResUtils, so each needs an Activity whose package holds those strings.
 */
package com.rensara.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.LoginManager;
import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.sdk.model.LoginInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class EgUtil {

	public EgUtil() {
	}

	private static String TAG = "EGUtil";

    /**
     * Set to true and never changed in this class, so log always writes to Logcat at info level.
     */
    private static boolean debugEnabled = true;

    public static String getVersion(){
        return "V 2.4.0";
    }

    public static String getLocaleTag(Activity activity) {
        // Joins the lowercase language and uppercase country with a dash, e.g. "en-US"; a locale
        // without a country yields "en-".
        Locale locale = activity.getResources().getConfiguration().locale;
        return locale.getLanguage().toLowerCase() + "-" + locale.getCountry().toUpperCase();
    }

	/**
	 * 校验密码的合法性
	 * @param ctx 基于activity的上下文
	 * @param password 密码
	 * @return 合法返回null，不合法返回对应的错误信息
	 */
	public static String validatePassword(Activity ctx, String password){
		// Accepts lengths of 3 to 30 characters inclusive; a 2-character password gets the length
		// tip, and an empty one gets the separate empty message.
		String errMsg = null;
		if (TextUtils.isEmpty(password)) {
			errMsg = ResUtils.getString(ctx, "eg_string_user_hint_pwd_empty");
		} else if(password.length()<3||password.length()>30){
			errMsg=ResUtils.getString(ctx,"eg_new_pay_input_pwd_check_tip");
		}

		return errMsg;
	}

	/**
	 * 注册校验用户名和密码
	 * @param ctx 基于activity的上下文
	 * @param username 用户名
	 * @param password 密码
	 * @return 合法返回null，不合法返回对应的错误信息
	 */
	public static String validateUsername(Activity ctx, String username, String password){
		// Username rules run first (2 to 30 characters inclusive), and the password is only
		// checked once the name passes, so the caller sees only the first failure.
		String errMsg = null;
		if (TextUtils.isEmpty(username)) {
			errMsg = ResUtils.getString(ctx, "eg_string_user_hint_name_empty");
		} else if (username.length() < 2) {
			errMsg = ResUtils.getString(ctx, "eg_string_user_hint_name_short");
		} else if (username.length() > 30) {
			errMsg = ResUtils.getString(ctx, "eg_string_user_hint_name_long");
		} else {
			errMsg = validatePassword(ctx, password);
		}
		return errMsg;
	}

    public static String getAdvertisingId(final Context ctx) {
        String strRet = getStoredAdId(ctx);

        if ( TextUtils.isEmpty(strRet)){
            // The advertising id lookup already ran without result, so ask the server for an id
            if(isAdIdFetched()){
                // The server reply is only written to preferences, so this call still returns the
                // empty stored value, and a later call picks up the saved id.
                AccountApi.getInstance().fetchLoginGeneId(new AccountApi.ResultCallback() {
                    @Override
                    public void onResult(int ret, AccountApi.ApiResult data) {
                        if (ret == 0 && data != null) {
                            PrefUtils.putString(ctx, PrefUtils.KEY_AD_ID, data.message);
                        }
                    }
                });
            }else{
                // No lookup has completed yet, so it runs here on the calling thread; on failure
                // it returns null and leaves the done flag unset, so the next call tries again.
                strRet = fetchAdvertisingId(ctx);
            }

        }

        return strRet;
    }

    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        // Each byte becomes two lowercase hex digits, and values below 0x10 get a leading zero so
        // the result is always 32 characters, e.g. byte 0x0a gives "0a" rather than "a".
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * 签名
     */
    public static String signParams(Map<String, String> params) {
        // Sorting the keys gives a fixed order, and null or empty values are skipped. The rest are
        // joined as key=value with "&", e.g. {b=2, a=1, c=""} gives "a=1&b=2", which
        // RsaSigner.sign then signs with Constants.SIGN_KEY.
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        String signData = "";
        for(String key : keys) {
            if(TextUtils.isEmpty(params.get(key))) {
                continue;
            }
            if(signData.length() > 0) {
                signData += "&";
            }
            signData += key + "=" + params.get(key);
        }
        return RsaSigner.sign(signData, Constants.SIGN_KEY);
    }

    /**
     * 用MD5对参数进行签名。
     * @param param 参数
     * @param sign_key 密钥
     *
     * @return 生成的签名字符串
     */
    public static String signSortedParams(TreeMap<String, String> param, String sign_key){
        if(param == null) {
            return null;
        }
        StringBuffer sbSignData = new StringBuffer();

        // TreeMap iterates in key order, so no sort is needed; every entry is written, and a null
        // value appears as the text "null".
        for (String key : param.keySet()) {
            sbSignData.append("&").append(key).append("=").append(param.get(key));
        }
        // paramData drops the leading "&" and is used only for the log line.
        String paramData = sbSignData.length() > 0 ? sbSignData.substring(1) : "";

        // The key is appended straight after the last value with no separator, and substring(1)
        // drops the leading "&": {a=1, b=2} with key K hashes "a=1&b=2K".
        sbSignData.append(sign_key);
        String message = sbSignData.toString().substring(1);
        log(TAG,"签名数据：----------"+paramData);

        return md5(message);
    }

    public static HashMap<String, String> buildRequestParams(final String isCenter, Activity act){
        String uid= null;
        String token = null;
        String idfa = null;

        // With no logged-in user, uid, token and device_id stay null; HashMap keeps null values,
        // and signParams skips them when signing.
        LoginInfo currentUser = LoginManager.getInstance().getCurrentUser();
        HashMap<String, String> params = new HashMap<String, String>();
        EGSDKImpl sdkImpl = EGSDKImpl.getInstance();

        if(currentUser != null) {
            uid = currentUser.uid;
            // Only the token is URL-encoded here; every other value is stored raw.
            token = HttpUtil.urlEncode(currentUser.token);
            idfa = getStoredAdId(act);
        }

        params.put("uid", uid);
        params.put("token", token);
        params.put("device_id", idfa);
        params.put("app_id", sdkImpl.getAppId());
        params.put("phone_pattern", getDeviceModel());
        params.put("app_platform_id", sdkImpl.channelId);
        params.put("os", "android");
        params.put("lang", EgUtil.getLocaleTag(act));
        params.put("isCenter", isCenter);
        params.put("show_header", "1");
        return params;
    }

    public static void saveAdId(Context ctx, String adid){
        PrefUtils.putString(ctx, PrefUtils.KEY_AD_ID, adid);
    }

    public static void log(String tag, String message) {
        if (debugEnabled) {
            Log.i(tag, "EGSDK==>" + message);
        }
    }

    public static void setAdIdFetched(boolean isDone) {
        log(TAG, "setGetAdidDone " + isDone);
        // Stored as 1 or 0 under KEY_AD_ID_DONE using the SDK's current activity rather than a
        // caller context, so EGSDKImpl must already hold an activity.
        PrefUtils.putInt(EGSDKImpl.getInstance().getActivity(), PrefUtils.KEY_AD_ID_DONE,(isDone ? 1 : 0));
    }

    /**
     * Any parse failure, including null or "12a", returns defaultVal; parseIntOrFallback behaves
     * the same way.
     */
    static int parseIntOrDefault(String s, int defaultVal) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static int parseIntOrFallback(String s, int fallback) {
        int value = fallback;
        try {
            value = Integer.parseInt(s);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 判断邮箱格式是否正确
     */
    public static String validateEmail(Activity ctx, String email) {
        Pattern emailPattern = Pattern.compile("(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)");
        Matcher matcherEmail = emailPattern.matcher(email);
        String errMsg = null;
        if(TextUtils.isEmpty(email) || !matcherEmail.matches()) {
            errMsg = ResUtils.getString(ctx,"eg_new_string_email_chgpwd_tip2");
        }

        return errMsg;
    }

	public static String validateAccountCredentials(Activity ctx, String accountName, String accountPwd){

		// Checks run in a fixed order and the first failure wins: empty name, empty password, name
		// length 6 to 18, password length 6 to 18, then letters and digits only. So "user_1"
		// passes the length checks and fails only at the last step, on the underscore.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
		Matcher matcher = pattern.matcher(accountName);

		String errMsg = null;
		if (TextUtils.isEmpty(accountName)) {
			errMsg = ResUtils.getString(ctx, "eg_string_user_hint_name_empty");
		} else if (TextUtils.isEmpty(accountPwd)) {
			errMsg = ResUtils.getString(ctx, "eg_string_user_hint_pwd_empty");
		} else if (accountName.length() < 6) {
			errMsg = ResUtils.getString(ctx, "eg_string_user_hint_name_short");
		} else if (accountName.length() > 18) {
			errMsg = ResUtils.getString(ctx, "eg_string_user_hint_name_long");
		} else if(accountPwd.length()<6){
            errMsg = ResUtils.getString(ctx, "eg_string_user_hint_pwd_short");
		} else if(accountPwd.length()>18){
            errMsg = ResUtils.getString(ctx, "eg_string_user_hint_pwd_long");
        } else if (!matcher.matches()){
			errMsg = ResUtils.getString(ctx, "eg_string_user_hint_name_confirm");
		}
		return errMsg;
	}

    /**
     * Unlike getAdvertisingId there is no server fallback: a missing stored id always triggers the
     * local lookup on the calling thread, and null comes back if it fails.
     */
    public static String getAdIdOrDefault(Context ctx) {
        String strRet = getStoredAdId(ctx);

        if (TextUtils.isEmpty(strRet)){
            strRet = fetchAdvertisingId(ctx);
        }

        return strRet;
    }

	/**
	 * 获取主机域名和端口号
	 */
	public static String extractHost(String url) {
		String link = url.substring(url.indexOf("//") + 2, url.indexOf("/", url.indexOf("//") + 2));
		log(TAG, link);
		return link;
	}

	public static boolean isAdIdFetched() {
		// True only after fetchAdvertisingId finished a Play services call without an exception,
		// even if that call returned no id.
		return PrefUtils.getInt(EGSDKImpl.getInstance().getActivity(), PrefUtils.KEY_AD_ID_DONE, 0) == 1;
	}

	/**
	 * Returns false when the key is absent, when the package is not found, or when the app has no
	 * metadata bundle, which surfaces as the caught NullPointerException.
	 */
	public static boolean getMetaDataBoolean(Context ctx, String key) {
        boolean value=false;
		try {
			PackageManager packageManager = ctx.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;

            value=metaData.getBoolean(key, false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}catch (NullPointerException e){
			e.printStackTrace();
		}
		return value;
	}

    public static String getDeviceModel(){
        // Produces "MODEL,RELEASE", e.g. the model name, a comma, then "13"; buildRequestParams
        // sends it as phone_pattern.
        return Build.MODEL+ "," + Build.VERSION.RELEASE;
    }

    /**
     * 校验账号和邮箱
     */
    public static String validateAccountAndEmail(Activity ctx,String account,String email) {
        // The account length must be 3 to 30 inclusive, and the email is only checked after the
        // account passes.
        String errMsg = null;
        if(TextUtils.isEmpty(account)){
            errMsg = ResUtils.getString(ctx,"eg_new_string_phone_chgpwd_account");
        }else if (account.length() < 3 || account.length() > 30) {
            errMsg = ResUtils.getString(ctx,"eg_new_string_phone_chgpwd_account_tip");
        } else {
            errMsg = validateEmail(ctx,email);
        }
        return errMsg;
    }

    public static Map<String,String> parseQueryParams(String url){
        Map<String,String> params = new HashMap<String,String>();
        // Exactly one "?" is required, else an empty map is returned: "p?a=1&b" gives {a=1, b=""}.
        // Values are not URL-decoded, a repeated key keeps its last value, and "k=x=y" keeps only
        // "x" because split("=") breaks at every "=".
        String [] urlAry = url.split("[?]");
        if(urlAry.length != 2 || "".equals(urlAry[1].trim())){
            return params;
        }
        String []queryParams = urlAry[1].split("&");
        int length = 0;
        if(queryParams == null || (length = queryParams.length) == 0){
            return params;
        }
        for(int index = 0 ; index < length; index++){
            String [] keyValue = queryParams[index].split("=");
            params.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return params;
    }

    public static void prefetchAdvertisingId(final Context ctx) {
        // Returns at once when an id is already stored; otherwise the lookup runs on a new thread
        // and the caller gets nothing back, since the result reaches preferences through saveAdId.
        if (!TextUtils.isEmpty(getStoredAdId(ctx))) {
            return;
        }
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchAdvertisingId(ctx);
                }
            }).start();
        } catch ( NullPointerException npe){
            npe.printStackTrace();
        } catch ( Exception e){
            e.printStackTrace();
        }


    }

    public static String getStoredAdId(Context ctx) {
        String strRet = "";
        try {
            strRet = PrefUtils.getString(ctx, PrefUtils.KEY_AD_ID);
        } catch ( NullPointerException npe){
            npe.printStackTrace();
        }

        return strRet;
    }

    private static String fetchAdvertisingId(Context ctx){

        String adId = null;

        try {
            // Uses the application context for the Play services call. On success it saves the id,
            // even a null one, and sets the done flag; every caught exception leaves the flag
            // unset and returns null.
            com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(ctx.getApplicationContext());

            if (adInfo != null){
                adId = adInfo.getId();
                saveAdId(ctx, adId);
            }
            setAdIdFetched(true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }catch (NullPointerException npe){
            npe.printStackTrace();
        } catch ( IllegalStateException e){
            e.printStackTrace();
		}

        return adId;
    }



}
