/*
 * Sends the SDK's account, binding, feedback, config and payment requests to its backend and hands
 * the parsed replies back through callbacks. Most public methods build a string map of request
 * fields, often adding uid and access_token from EGSDKImpl's current user, and sign it with
 * EgUtil.signParams. The network call then runs inside a TaskRunner task: requestEG and
 * requestEGWithLog send it as is, and postRequest first runs attachDeviceInfo, which adds
 * device_id and signs the map. The login paths (login, fastDeviceLogin, fastRegister, fbRegister)
 * write their parsed LoginInfo into LoginManager.getInstance().userInfo, and getBindInfo writes
 * GuestBindManager's bindInfo, so this class shares state with those managers. Google and Facebook
 * sign-in run through their managers first and then continue into fastRegister, fbRegister or
 * bindThird.
 */
package com.rensara.sdk.center;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.sdk.facebook.FacebookManager;
import com.rensara.sdk.model.DataHolder;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.sdk.model.ParamHolder;
import com.rensara.sdk.signin.GoogleLoginManager;
import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.HttpUtil;
import com.rensara.util.JsonParser;
import com.rensara.util.PrefUtils;
import com.rensara.util.TaskRunner;
import com.rensara.util.UiUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Used as a lazily created singleton; getInstance builds it on first call without any locking.
 */
public class AccountApi {
	private static AccountApi instance = null;
	private static String TAG = "";
	public static String egPointBalance = "";
	/**
	 * Slot 0 is the message resetError restores and slot 1 is the message setError assigns.
	 */
	private static String[] fallbackMessages = new String[] {
			"",
			""
	};

	/**
	 * In every call made from this class resultCode equals result.code, except the third-party
	 * sign-in failure paths of bindGoogle and bindFb, which pass 2 with a null result.
	 */
	public interface ResultCallback {
		void onResult(int resultCode, ApiResult result);
	}

	/**
	 * Starts at code -200; resetError puts the object back to that starting state and setError
	 * marks it with -1.
	 */
	public static class ApiResult {
		public int code = -200;
		public String message;

		public void resetError() {
			code = -200;
			message = fallbackMessages[0];
		}

		public void setError() {
			code = -1;
			message = fallbackMessages[1];
		}
	}

	public static AccountApi getInstance() {
		if (instance == null) {
			instance = new AccountApi();
		}
		return instance;
	}

	/**
	 * Chooses the parser by method: GET replies go through parseResult and POST replies through
	 * parseOrderResult. Any other method leaves parsedResult null, so the callback is skipped. The
	 * callback also does not fire when the parser returns null. It runs on the TaskRunner task,
	 * not on the thread that called requestEG.
	 */
	public void requestEG(final HttpUtil.HttpMethod method, final String urlStr, final Map<String, String> params, final ResultCallback callback) {
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				String responseStr = null;
				ApiResult parsedResult = null;
				if (method == HttpUtil.HttpMethod.GET) {
					responseStr = HttpUtil.get(HttpUtil.buildGetUrl(urlStr, params));
					parsedResult = JsonParser.parseResult(responseStr);
				} else if (method == HttpUtil.HttpMethod.POST) {
					responseStr = HttpUtil.post(urlStr, params);
					parsedResult = JsonParser.parseOrderResult(responseStr);
				}
				EgUtil.log(TAG, "doReqForEGNetCall " + urlStr + " " + responseStr);
				if (callback != null && parsedResult != null) {
					callback.onResult(parsedResult.code, parsedResult);
				}
			}
		});
	}

	/**
	 * Works like requestEG, except that a GET logs the full built URL and parses with
	 * parsePayOrder instead of parseResult. The trailing boolean is not read anywhere in the
	 * method.
	 */
	public void requestEGWithLog(final HttpUtil.HttpMethod method, final String urlStr, final Map<String, String> params, final ResultCallback callback ,final boolean b) {
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				String responseStr = null;
				ApiResult parsedResult = null;
				if (method == HttpUtil.HttpMethod.GET) {
					String url = HttpUtil.buildGetUrl(urlStr, params);
					EgUtil.log(TAG,"url:-----------" + url);
					responseStr = HttpUtil.get(url);
					parsedResult = JsonParser.parsePayOrder(responseStr);
				} else if (method == HttpUtil.HttpMethod.POST) {
					responseStr = HttpUtil.post(urlStr, params);
					parsedResult = JsonParser.parseOrderResult(responseStr);
				}
				EgUtil.log(TAG, "doReqForEGNetCall " + urlStr + " " + responseStr);
				if (callback != null && parsedResult != null) {
					callback.onResult(parsedResult.code, parsedResult);
				}
			}
		});
	}

	/**
	 * Creates a username/password account. No sign is added here: postRequest calls
	 * attachDeviceInfo, which adds device_id and then signs the whole map.
	 */
	public void register(final String userName, final String userPass, final AccountApi.ResultCallback callback) {
		EgUtil.log(TAG, "doRegister .....");
		Map<String, String> params = new HashMap();
		params.put("username", userName);
		params.put("password", userPass);
		params.put("",  "android");
		params.put("phone_pattern",  "android");
		params.put("platform_id",  EGSDKImpl.getInstance().channelId);
		params.put("app_id",  EGSDKImpl.getInstance().getAppId());
		params.put("phone_model",  EgUtil.getDeviceModel());
		postRequest(HttpUtil.HttpMethod.POST,"https://api.sdkhost.example/gameusersdk/user/regist",params,callback);
	}

	/**
	 * Queries the current account's bindings. When no user is logged in, only sign is sent. The
	 * parsed ParamHolder is used without a null check, so JsonParser.parseBindInfo must return an
	 * object even for a failed or empty response.
	 */
	public void getBindInfo(final ResultCallbacks.BindCallback callback) {
		EgUtil.log(TAG, "doGetBindInfo....");
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				LoginInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
				Map<String, String> params = new HashMap<>();
				if (userInfo != null) {
					params.put("uid", userInfo.uid);
				}
				// The signature covers only the keys present at this point, so any field added to
				// a request must be put before the sign line, as every method here does.
				params.put("sign", EgUtil.signParams(params));

				String responseStr = HttpUtil.get(HttpUtil.buildGetUrl("https://api.sdkhost.example/gameusersdk/bind/info", params));
				EgUtil.log(TAG, "doGetBindInfo.." + "https://api.sdkhost.example/gameusersdk/bind/inforesult " + responseStr);
				ParamHolder parsedInfo = JsonParser.parseBindInfo(responseStr);
				// A type of 0 counts as success and the info is kept on GuestBindManager. Any
				// other type clears it, so a failed query never leaves the previous account's
				// bindings in place.
				if (parsedInfo.getType() == 0) {
					GuestBindManager.getInstance().bindInfo = parsedInfo;
				} else {
					GuestBindManager.getInstance().bindInfo = null;
				}
				if (callback != null) {
					callback.onResult(parsedInfo.getType(), parsedInfo);
				}
			}
		});
	}

	/**
	 * Prepares an EG point payment for the goods in PayManager's pending order. orderParams is
	 * read without a null check, so it must be filled before this is called. The map is built and
	 * signed on the caller's thread, and only the GET request runs in the background.
	 */
	public void requestEgPointAndPrice(AccountApi.ResultCallback callback) {
		EgUtil.log(TAG, "doRequestEGPointAndPrice.........");
		Map<String, String> orderParams = PayManager.getInstance().orderParams;

		LoginInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		Map<String, String> params = new HashMap<>();
		if (userInfo != null) {
			params.put("uid", userInfo.uid);
			params.put("access_token", userInfo.token);
		}
		params.put("good_id", orderParams.get("goods_id"));
		params.put("sign", EgUtil.signParams(params));

		requestEG(HttpUtil.HttpMethod.GET, "https://api.sdkhost.example/gamepaysdk/eg_pay/pre_data", params, callback);
	}

	/**
	 * Password login. attachDeviceInfo runs after every other field has been added, so its
	 * device_id and signature cover the full request.
	 */
	public void login(final String userName, final String userPass, final ResultCallbacks.LoginCallback callback) {
		EgUtil.log(TAG, "doLogin .....");
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<>();
				params.put("login_name", userName);
				params.put("password", userPass);
				params.put("app_id", EGSDKImpl.getInstance().getAppId());
				params.put("phone_model", EgUtil.getDeviceModel());
				params.put("client_plat", "android");
				params.put("", "2.4.1");
				params.put("app_channel", EGSDKImpl.getInstance().channelId);

				attachDeviceInfo(params);

				String responseStr = HttpUtil.post("https://api.sdkhost.example/gameusersdk/login/eg", params);
				EgUtil.log(TAG, "doLogin " + "https://api.sdkhost.example/gameusersdk/login/eg " + responseStr);

				LoginInfo parsedInfo = JsonParser.parseUserInfo(responseStr);
				// guest is forced to false before the code check, so the object passed to the
				// callback is never a guest login, whether or not it succeeded.
				parsedInfo.guest = false;
				// Only code 0 publishes the login; a failure clears userInfo, so a wrong password
				// also logs out any earlier session.
				if (parsedInfo.code == 0) {
					LoginManager.getInstance().userInfo = parsedInfo;
				} else {
					LoginManager.getInstance().userInfo = null;
				}
				if (callback != null) {
					callback.onLoginResult(parsedInfo.code, parsedInfo);
				}
			}
		});
	}

	/**
	 * Clears the current login before Google sign-in starts, so nothing stale remains if sign-in
	 * fails. A non-empty account id continues into fastRegister with third type "4" as a
	 * non-guest. Every failure reports code 2 with a null LoginInfo, and that path calls the
	 * callback directly, so callback must not be null.
	 */
	public void loginFastGoogle(final ResultCallbacks.LoginCallback callback) {
		EgUtil.log(TAG, "loginFastGoogle....");
		LoginManager.getInstance().userInfo = null;
		EGSDKImpl.getInstance().getActivity();
		GoogleLoginManager.getInstance().startLogin(false, new GoogleLoginManager.LoginCallback() {
			@Override
			public void onLoginResult(GoogleLoginManager.GoogleUser result, int code) {
				if (code == 0 && result != null && result.getId() != null && result.getId().length() > 0) {
					String uid = result.getId();
					String idToken = result.getToken();
					// The token itself is never logged, only "null" or a mask.
					EgUtil.log(TAG, "uid = " + uid + "idtoken = " + (idToken == null ? "null" : "***"));
					fastRegister(uid, "4", result.name, false, callback);
				} else {
					callback.onLoginResult(2,null);
				}
			}
		});
	}

	/**
	 * Links a Google account to the current user instead of logging in. It sends the Google
	 * account id as third_id with type "4" through bindThird and leaves LoginManager.userInfo
	 * untouched. Failure reports 2 with a null result to a callback that must be non-null.
	 */
	public void bindGoogle(final AccountApi.ResultCallback callback) {
		EgUtil.log(TAG, "loginFastGoogle....");
		GoogleLoginManager.getInstance().startLogin(false, new GoogleLoginManager.LoginCallback() {
			@Override
			public void onLoginResult(GoogleLoginManager.GoogleUser result, int code) {
				if (code == 0 && result != null && result.getId() != null && result.getId().length() > 0) {
					String uid = result.getId();
					String idToken = result.getToken();
					EgUtil.log(TAG, "uid = " + uid + "idtoken = " + (idToken == null ? "null" : "***"));
					bindThird(uid, "4", result.name, callback);
				} else {
					callback.onResult(2,null);
				}
			}
		});

	}

	/**
	 * Facebook login. It clears the current user first and continues only when the returned token
	 * is non-empty. The token, the Facebook user id and the name go to fbRegister. Other outcomes
	 * report code 2 with a null LoginInfo.
	 */
	public void loginFb(final ResultCallbacks.LoginCallback callback) {
		LoginManager.getInstance().userInfo = null;
		FacebookManager.getInstance().login(false, new FacebookManager.LoginCallback() {
			@Override
			public void onLoginResult(FacebookManager.UserInfo result, int code) {
				EgUtil.log(TAG, "loginFb result:" + code);
				if (code == 0 && result != null && result.getToken() != null && result.getToken().length() > 0) {
					String token = result.getToken();
					fbRegister(token, result.userId, result.name, callback);
				} else {
					callback.onLoginResult(2,null);
				}
			}
		});
	}

	/**
	 * Links Facebook to the current account. Unlike bindGoogle, it sends the access token rather
	 * than a user id as third_id, with type "2".
	 */
	public void bindFb(final AccountApi.ResultCallback callback) {
		EGSDKImpl.getInstance().getActivity();
		FacebookManager.getInstance().login(false, new FacebookManager.LoginCallback() {
			@Override
			public void onLoginResult(FacebookManager.UserInfo result, int code) {
				EgUtil.log(TAG, "loginFb result:" + code);
				if (code == 0 && result != null && result.getToken() != null && result.getToken().length() > 0) {
					String token = result.getToken();
					bindThird(token, "2", result.name, callback);
				} else {
                    callback.onResult(2,null);
				}
			}
		});
	}

	/**
	 * Asks the pay backend for pre-pay data for the logged-in user. userInfo is dereferenced
	 * without a check, so a login must exist first. The reply is a POST response but is parsed
	 * with parseResult, not parseOrderResult as requestEG would use.
	 */
	public void getThirdpayUser(final AccountApi.ResultCallback callback) {
		EgUtil.log(TAG, "getThirdpayUser ......");
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl sdk = EGSDKImpl.getInstance();
				LoginInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
				Map<String, String> params = new HashMap<>();
				params.put("cp_uid", userInfo.shortUid);
				params.put("app_id", sdk.getAppId());
				params.put("sign", EgUtil.signParams(params));
				String responseStr = HttpUtil.post("https://api.sdkhost.example/gamepaysdk/purchase_order/pre_pay", params);
				EgUtil.log(TAG, "getThirdpayUser https://api.sdkhost.example/gamepaysdk/purchase_order/pre_pay " + responseStr);
				ApiResult parsedResult = JsonParser.parseResult(responseStr);
				if (callback != null && parsedResult != null) {
					callback.onResult(parsedResult.code, parsedResult);
				}
			}
		});
	}

	/**
	 * Device-based login. It sends the stored device id as old_device_id when present. For
	 * new_device_id it uses the given id, or falls back to EgUtil.getAdIdOrDefault when that is
	 * null; an empty fallback is left out. The parsed LoginInfo is published to LoginManager
	 * whatever its code, unlike login, which clears it on failure.
	 */
	private void fastDeviceLogin(String oldDeviceId, String newDeviceId, final ResultCallbacks.LoginCallback callback) {
		EgUtil.log(TAG, "doFastDeviceLogin ....." + oldDeviceId + " new " + newDeviceId);
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl sdk = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap();
				params.put("app_id", sdk.getAppId());
				params.put("phone_model", EgUtil.getDeviceModel());
				params.put("client_plat", "android");
				params.put("app_channel", sdk.channelId);
				params.put("", "2.4.1");
				if (oldDeviceId != null) {
					params.put("old_device_id", oldDeviceId);
				}
				// adId keeps whichever new id was used, because it also becomes the saved password
				// below.
				String adId = newDeviceId;
				if (newDeviceId != null) {
					params.put("new_device_id", newDeviceId);
				} else {
					adId = EgUtil.getAdIdOrDefault(EGSDKImpl.getInstance().getActivity());
					if (!TextUtils.isEmpty(adId)) {
						params.put("new_device_id", adId);
					}
				}

				params.put("sign", EgUtil.signParams(params));

				String responseStr = HttpUtil.post("https://api.sdkhost.example/gameusersdk/login/android/device/v2",  params);
				EgUtil.log(TAG, "doFastDeviceLogin https://api.sdkhost.example/gameusersdk/login/android/device/v2 " + responseStr);

				LoginInfo parsedInfo = JsonParser.parseUserInfo(responseStr);
				// When both ids exist, the new one wins. With old "a" and new "b", password ends
				// as "b". With old "a", new null and a null fallback, it stays "a".
				if (oldDeviceId != null) {
					parsedInfo.password = oldDeviceId;
				}
				if (adId != null) {
					parsedInfo.password = adId;
				}

				parsedInfo.loginType = "";
				parsedInfo.guest = false;

				LoginManager.getInstance().userInfo = parsedInfo;
				if (callback != null) {
					callback.onLoginResult(parsedInfo.code, parsedInfo);
				}
			}
		});
	}

	/**
	 * Asks the server to generate a login id for a device that has none stored. The signed map
	 * holds no other fields. Because this goes through requestEG as a POST, the reply is parsed by
	 * parseOrderResult, and fastLogin reads the generated id from result.message.
	 */
	public void fetchLoginGeneId(AccountApi.ResultCallback callback) {
		EgUtil.log(TAG, "getFaseLoginGenneId .....");
		Map<String, String> params = new HashMap();
		params.put("sign", EgUtil.signParams(params));
		requestEG(HttpUtil.HttpMethod.POST, "https://api.sdkhost.example/gameusersdk/login/id/gene", params, callback);
	}

	/**
	 * Entry point for device login. Both stored ids are read on the calling thread.
	 */
	public void fastLogin( final ResultCallbacks.LoginCallback callback) {
		LoginManager.getInstance().userInfo = null;
		final Activity activity = EGSDKImpl.getInstance().getActivity();
		String oldDeviceId = LoginManager.getInstance().getDeviceId(activity);
		String newDeviceId = EgUtil.getStoredAdId(activity);
		boolean adIdFetched = EgUtil.isAdIdFetched();
		// No stored id at all: ask the server for a generated one first
		if (TextUtils.isEmpty(oldDeviceId) && TextUtils.isEmpty(newDeviceId) && adIdFetched ) {
			AccountApi.getInstance().fetchLoginGeneId(new AccountApi.ResultCallback() {
				@Override
				public void onResult(int resultCode, ApiResult result) {
					if (resultCode == 0 && result != null) {
						// The generated id is persisted before the login request starts, so it
						// stays saved even if that login fails.
						PrefUtils.putString(activity, PrefUtils.KEY_AD_ID, result.message);
						AccountApi.getInstance().fastDeviceLogin(null, result.message, callback);
					} else {
						// On this failure path the login callback is never invoked; the user only
						// sees a toast and the progress dialog is dismissed.
						UiUtil.dismissProgress(activity);
						UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, resultCode));
					}
				}
			});
		} else {
			AccountApi.getInstance().fastDeviceLogin(oldDeviceId, newDeviceId, callback);
		}
	}

	/**
	 * Third-party login, also reached from loginFastGoogle. thirdId is saved as the LoginInfo
	 * password and loginType as its login type. Guest results are handed to the callback but never
	 * published to LoginManager. Non-guest results are published even when code is not 0.
	 */
	public void fastRegister(String thirdId, String loginType, String displayName, boolean isGuest, final ResultCallbacks.LoginCallback callback) {
		EgUtil.log(TAG, "doFastRegister third_uid=" + thirdId + " third_type=" + loginType + " third_name=" + displayName);
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {

				Map<String, String> params = new HashMap();
				params.put("third_id", thirdId);
				params.put("third_name", displayName);
				params.put("third_type", loginType);
				params.put("app_id",  EGSDKImpl.getInstance().getAppId());
				params.put("phone_model",  EgUtil.getDeviceModel());
				params.put("client_plat", "android");
				params.put("", "2.4.1");
				params.put("app_channel", EGSDKImpl.getInstance().channelId);
				attachDeviceInfo(params);

				String responseStr = HttpUtil.post("https://api.sdkhost.example/gameusersdk/login/third", params);
				EgUtil.log(TAG, "doFastRegister " + "https://api.sdkhost.example/gameusersdk/login/third " + responseStr);
				LoginInfo parsedInfo = JsonParser.parseUserInfo(responseStr);
				parsedInfo.password = thirdId;
				parsedInfo.loginType = loginType;
				parsedInfo.guest = isGuest;
				if(!isGuest) {
					LoginManager.getInstance().userInfo = parsedInfo;
				}

				if (callback != null) {
					callback.onLoginResult(parsedInfo.code, parsedInfo);
				}
			}
		});
	}

	/**
	 * Sends a support form. It writes into LoginManager's shared params map rather than a new one,
	 * so fields from earlier use of that map, including an older sign, are still present when it
	 * is signed and posted. The parsed result is used without a null check.
	 */
	public void postFeedback(final String subject, final String content,final AccountApi.ResultCallback callback) {
		EgUtil.log(TAG, "doPostCSFormContent .....");
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				LoginInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
				Map<String, String> params = LoginManager.getInstance().params;
				params.put("app_id", EGSDKImpl.getInstance().getAppId());
				params.put("uid", userInfo == null ? "" : userInfo.shortUid);
				params.put("subject", subject);
				params.put("content", content);
				params.put("phone_model", EgUtil.getDeviceModel());
				params.put("client_plat",  "android");

				params.put("sign", EgUtil.signParams(params));

				String responseStr = HttpUtil.post("https://api.sdkhost.example/gameusersdk/feedback", params);
				ApiResult parsedResult = JsonParser.parseOrderResult(responseStr);
				if (callback != null) {
					callback.onResult(parsedResult.code, parsedResult);
				}

			}
		});
	}

	/**
	 * Fetches ad data for this app and channel by GET. The DataHolder's state is passed to the
	 * callback as the result code.
	 */
	public void getAdvertiseData(final ResultCallbacks.AdvCallback callback) {
		EgUtil.log(TAG, "getAdvertiseData......");
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl sdk = EGSDKImpl.getInstance();

				Map<String, String> data = new HashMap();
				data.put("app_id", sdk.getAppId());
				data.put("app_channel", sdk.channelId);
				data.put("client_plat", "android");
				data.put("sign", EgUtil.signParams(data));

				String responseStr = HttpUtil.get(HttpUtil.buildGetUrl("https://api.sdkhost.example/gameusersdk/ad/get",  data));
				EgUtil.log(TAG, "https://api.sdkhost.example/gameusersdk/ad/get " + responseStr);
				DataHolder parsedList = JsonParser.parseAdList(responseStr);
				if (callback != null) {
					callback.onResult(parsedList.getState(), parsedList);
				}
			}
		});
	}

	/**
	 * Reads the email bound to the current account. With no user, only sign is sent.
	 */
	public void getBindEmail(AccountApi.ResultCallback callback) {
		EgUtil.log(TAG, "doGetBindEmail .....");

		LoginInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		Map<String, String> params = new HashMap<>();
		if (userInfo != null) {
			params.put("uid", userInfo.uid);
		}
		params.put("sign", EgUtil.signParams(params));

		requestEG(HttpUtil.HttpMethod.GET, "https://api.sdkhost.example/gameusersdk/email/get", params, callback);
	}

	/**
	 * Facebook login step after the Facebook SDK returns. The token is sent as third_id and kept
	 * as the LoginInfo password. The result is published to LoginManager unconditionally, even
	 * when code is not 0.
	 */
	private void fbRegister(String token, String id, String name, final ResultCallbacks.LoginCallback callback) {
		EgUtil.log(TAG, "doFbRegister third_uid=" + token + " third_name=" + name);

		final String thirdUid = token;
		final String thirdName = name;

		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap();
				params.put("third_id", thirdUid);
				params.put("third_name", thirdName);
				params.put("", id);
				params.put("client_plat", "android");
				params.put("", "2.4.1");
				params.put("app_channel", EGSDKImpl.getInstance().channelId);
				params.put("app_id", EGSDKImpl.getInstance().getAppId());
				params.put("phone_model", EgUtil.getDeviceModel());

				attachDeviceInfo(params);

				String responseStr = HttpUtil.post("https://api.sdkhost.example/gameusersdk/login/fb", params);
				EgUtil.log(TAG, "doFbRegister " + "https://api.sdkhost.example/gameusersdk/login/fb " + responseStr);
				LoginInfo parsedInfo = JsonParser.parseUserInfo(responseStr);
				parsedInfo.password = thirdUid;
				parsedInfo.loginType = "";
				parsedInfo.guest = false;
				LoginManager.getInstance().userInfo = parsedInfo;

				if (callback != null) {
					callback.onLoginResult(parsedInfo.code, parsedInfo);
				}

			}
		});

	}

	/**
	 * Sends the app and platform ids and lets JsonParser.parseConfigParams apply the reply using
	 * the given activity. There is no callback, so callers cannot tell when or whether the config
	 * arrived.
	 */
	public void syncConfig(final String platformId, final String appId, final Activity activity) {
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, String> data = new HashMap();
				data.put("app_id", appId);
				data.put("platform_id", platformId);
				data.put("version",  "1");
				data.put("", "android");
				data.put("device_id", "");
				data.put("sign", EgUtil.signParams(data));
				String responseStr = HttpUtil.post("https://api.sdkhost.example/gameusersdk/param/confirm", data);
				EgUtil.log(TAG, "syncCfg https://api.sdkhost.example/gameusersdk/param/confirm " + responseStr);
				JsonParser.parseConfigParams(responseStr, activity);
			}
		});
	}

	/* Fetches the Google key for this app from the server and hands it to the parser */
	public void syncGoogleKey(final String platformId,final String appId , final Activity activity){
		// Same pattern as syncConfig, but uses a GET and has no callback;
		// JsonParser.parseGoogleKey handles the reply.
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, String> data = new HashMap();
				data.put("platform_id", platformId);
				data.put("device_id", "");
				data.put("app_id",appId);
				data.put("sign", EgUtil.signParams(data));
				String url = HttpUtil.buildGetUrl("https://api.sdkhost.example/gamepaysdk/google_key/get", data);
				String responseStr = HttpUtil.get(url);
				EgUtil.log(TAG, "syncGetKey " + url + " GoogleKey json " + responseStr);
				JsonParser.parseGoogleKey(responseStr,activity);
			}
		});
	}

	/**
	 * Creates a purchase order from PayManager's pending order fields. When orderParams is null it
	 * returns before any request and the callback is never called. goods_count is always "1".
	 * access_token is read with no null check, so a logged-in user is required even though the uid
	 * lines above allow for none.
	 */
	public void getPurchaseOrderId(final String orderType, final AccountApi.ResultCallback callback) {
		EgUtil.log(TAG, "doGetPurchaseOrderId ......");

		LoginInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		Map<String, String> params = PayManager.getInstance().orderParams;
		Map<String, String> requestParams = new HashMap<>();
		if (userInfo != null) {
			requestParams.put("uid", userInfo.uid);
			requestParams.put("cp_uid", userInfo.shortUid);
		}
		if (params == null) {
			return;
		}
		requestParams.put("order_type", orderType);
		requestParams.put("goods_count", "1");
		requestParams.put("app_id", EGSDKImpl.getInstance().getAppId());
		requestParams.put("app_platform_id", EGSDKImpl.getInstance().channelId);
		requestParams.put("",  "android ");
		requestParams.put("phone_model", EgUtil.getDeviceModel());
		requestParams.put("pay_description", params.get("pay_description"));
		requestParams.put("server_id", params.get("server_id"));
		requestParams.put("role_id", params.get("role_id"));
		requestParams.put("goods_id", params.get("goods_id"));
		requestParams.put("notify_cp_url", params.get("notify_cp_url"));
		requestParams.put("access_token", EGSDKImpl.getInstance().getUserInfo().token);

		if (orderType == "1") {

			postRequest(HttpUtil.HttpMethod.POST,"",requestParams,callback);
		} else {
			postRequest(HttpUtil.HttpMethod.POST,"",requestParams,callback);
		}
	}

	/**
	 * Same dispatch as requestEGWithLog, except that GET replies are parsed by parseResult. It
	 * first calls attachDeviceInfo on the caller's map, so that map gains device_id and sign. The
	 * map is mutated on the background task, so callers should not keep using it afterwards.
	 */
	public void postRequest(final HttpUtil.HttpMethod method, final String urlStr, final Map<String, String> params, final ResultCallback callback) {
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				attachDeviceInfo(params);
				String responseStr = null;
				ApiResult parsedResult = null;
				if (method == HttpUtil.HttpMethod.GET) {
					String url = HttpUtil.buildGetUrl(urlStr, params);
					EgUtil.log(TAG,"url:-----------" + url);
					responseStr = HttpUtil.get(url);
					parsedResult = JsonParser.parseResult(responseStr);
				} else if (method == HttpUtil.HttpMethod.POST) {
					responseStr = HttpUtil.post(urlStr, params);
					parsedResult = JsonParser.parseOrderResult(responseStr);
				}
				EgUtil.log(TAG, "doReqForEGNetCall " + urlStr + " " + responseStr);
				if (callback != null && parsedResult != null) {
					callback.onResult(parsedResult.code, parsedResult);
				}
			}
		});
	}

	/**
	 * Signed bind request shared by bindGoogle and bindFb. It goes through requestEG, so no
	 * device_id is added.
	 */
	private void bindThird(final String id, final String type, final String name, final AccountApi.ResultCallback callback) {
		Map<String, String> params = new HashMap<>();
		LoginInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		if (userInfo != null) {
			params.put("uid", userInfo.uid);
		}
		params.put("third_id", id);
		params.put("third_type", type);
		params.put("third_name", name);
		params.put("sign", EgUtil.signParams(params));
		requestEG(HttpUtil.HttpMethod.POST, "https://api.sdkhost.example/gameusersdk/bind/third", params, callback);
	}

	/**
	 * Removes the binding of the given third_type from the current account. Signing and sending
	 * work the same way as bindThird, without a third_id or name.
	 */
	public void unbindThird(final String thirdType, AccountApi.ResultCallback callback) {
		Map<String, String> params = new HashMap<>();
		LoginInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		if (userInfo != null) {
			params.put("uid", userInfo.uid);
		}
		params.put("third_type", thirdType);
		params.put("sign", EgUtil.signParams(params));
		requestEG(HttpUtil.HttpMethod.POST,  "https://api.sdkhost.example/gameusersdk/bind/rm", params, callback);
	}

	/**
	 * Binds an email to the current account; the uid is omitted when no one is logged in.
	 */
	public void bindEmail(String email, AccountApi.ResultCallback callback) {
		EgUtil.log(TAG, "doBindingEmail .....");

		LoginInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		Map<String, String> params = new HashMap<>();
		if (userInfo != null) {
			params.put("uid", userInfo.uid);
		}
		params.put("email", email);
		params.put("sign", EgUtil.signParams(params));

		requestEG(HttpUtil.HttpMethod.POST, "https://api.sdkhost.example/gameusersdk/email/bind", params, callback);
	}

	/**
	 * Attaches a username and password to the current account, identified by uid and access_token.
	 * Like register, it relies on postRequest for device_id and signing.
	 */
	public void bindingRegister(String userName, String userPass, AccountApi.ResultCallback callback) {
		EgUtil.log(TAG, "doBindingRegister .....");

		LoginInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		Map<String, String> params = new HashMap<>();
		params.put("username", userName);
		params.put("password", userPass);
		if (userInfo != null) {
			params.put("uid", userInfo.uid);
			params.put("access_token", userInfo.token);
		}
		params.put("platform_id", EGSDKImpl.getInstance().channelId);
		params.put("",  "android");
		params.put("phone_pattern",  "android");
		params.put("app_id",EGSDKImpl.getInstance().getAppId());
		params.put("phone_model",  EgUtil.getDeviceModel());

		postRequest(HttpUtil.HttpMethod.POST,"https://api.sdkhost.example/gameusersdk/user/regist_bind",params,callback);
	}

	/**
	 * Adds device_id and then signs the whole map, so the signature covers device_id too. None of
	 * the callers in this class sign the map beforehand, so this is where their sign comes from.
	 * Only a NullPointerException is caught, and it can fire after device_id is added but before
	 * sign is. In that case the request goes out unsigned.
	 */
	private void attachDeviceInfo(Map<String, String> params) {
		Activity activity = EGSDKImpl.getInstance().getActivity();
		try {
			String deviceId = EgUtil.getAdvertisingId(activity);
			params.put("device_id", deviceId);
			params.put("sign", EgUtil.signParams(params));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pays an order with EG points. The points value is sent under the password key, and
	 * postRequest adds device_id and sign.
	 */
	public void resumeEGPoint(String orderId, String egPoint, AccountApi.ResultCallback callback) {
		EgUtil.log(TAG, "doResumeEGPoint ...... orderId = " + orderId);

		LoginInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		Map<String, String> params = new HashMap<>();
		if (userInfo != null) {
			params.put("uid", userInfo.uid);
			params.put("access_token", userInfo.token);
		}
		params.put("order_id", orderId);
		params.put("password", egPoint);
		params.put("app_id", EGSDKImpl.getInstance().getAppId());
		params.put("platform_id", EGSDKImpl.getInstance().channelId);

		postRequest(HttpUtil.HttpMethod.POST,"https://api.sdkhost.example/gamepaysdk/pay/sdk/purchase_order/eg_pay", params, callback);

	}

	/**
	 * Requests a password reset email for the username and email given; it is signed by
	 * postRequest's attachDeviceInfo.
	 */
	public void resetPassword(String userName, String email, AccountApi.ResultCallback callback) {
		EgUtil.log(TAG, "" + userName + " email=" +  email);
		Map<String, String> params = new HashMap();
		params.put("username", userName);
		params.put("email", email);
		params.put("app_id", EGSDKImpl.getInstance().getAppId());
		params.put("platform_id", EGSDKImpl.getInstance().channelId);

		postRequest(HttpUtil.HttpMethod.POST,"https://api.sdkhost.example/gameusersdk/user/email_reset_password",  params,callback);

	}

	/**
	 * Reports a Billing library purchase to the pay server and returns JsonParser.checkResponse's
	 * verdict on the reply. Unlike the other methods, the HTTP post runs on the calling thread and
	 * blocks until it returns, so it must be called off the UI thread. eg_order_id must be
	 * non-null because equals is called on it.
	 */
	public boolean handleGooglePay(Purchase purchase, Map<String, String> map, String eg_order_id , Activity activity) {

		String json;
		LoginInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		Map<String, String> params = new HashMap<>();
		// The raw purchase JSON and its signature are forwarded exactly as the Purchase object
		// returns them.
		params.put("signed_data", purchase.getOriginalJson());
		params.put("eg_order_id", eg_order_id);
		params.put("google_signature", purchase.getSignature());
		params.put("app_id", EGSDKImpl.getInstance().getAppId());
		params.put("", "android ");
		params.put("phone_model", EgUtil.getDeviceModel());
		if (userInfo != null) {
			params.put("uid", userInfo.uid);
			params.put("cp_uid", userInfo.shortUid);
			params.put("access_token", userInfo.token);
		}
		// Role and server details are added only when map is non-null and eg_order_id is exactly
		// "0". Any other order id sends only the purchase and account fields. server_id is sent
		// twice, as player_server_id and server_id.
		if (map != null&&eg_order_id.equals("0")) {
			params.put("player_role_id", map.get("role_id"));
			params.put("player_role_level", map.get("role_level"));
			params.put("player_server_id", map.get("server_id"));
			params.put("server_id", map.get("server_id"));
			params.put("player_role_name", map.get("role_name"));
		}
		params.put("platform_id", EGSDKImpl.getInstance().channelId);

		// Called last so that the signature covers every field added above.
		attachDeviceInfo(params);

		String url = "https://api.sdkhost.example/gamepaysdk/google/v3/google_pay";
		json = HttpUtil.post(url,params);

		EgUtil.log(TAG,"handleGGPayByServer获取得数据是 .... "+url+"---->"+json);
		return JsonParser.checkResponse(json, activity);
	}
}
