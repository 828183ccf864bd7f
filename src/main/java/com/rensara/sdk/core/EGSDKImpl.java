/*
 * Drives the SDK's login flow. init stores the activity and ids, starts Facebook, Google and
 * analytics setup, and builds one shared LoginCallback that every login entry point hands to the
 * account layer. On success the callback saves the login and fetches bind info, and only then
 * reports to the game's LoginListener through notifyLoginResult. notifyLoginResult fills thirdName
 * and converts LoginInfo into EGSDK.ResultInfo. The activity, channel id, listener and callback
 * live on the singleton, but appId is static, so it outlives release while the rest must be set
 * again by init.
 */
package com.rensara.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rensara.sdk.analytics.FirebaseAnalyticsHelper;
import com.rensara.sdk.center.AccountApi;
import com.rensara.sdk.center.BindManager;
import com.rensara.sdk.center.GuestBindManager;
import com.rensara.sdk.center.LoginManager;
import com.rensara.sdk.center.PayManager;
import com.rensara.sdk.center.ResultCallbacks;
import com.rensara.sdk.facebook.FacebookEvents;
import com.rensara.sdk.facebook.FacebookManager;
import com.rensara.sdk.googlepay.GooglePay;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.sdk.model.ParamHolder;
import com.rensara.sdk.signin.GoogleLoginManager;
import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.PrefsHelper;
import com.rensara.util.ResUtils;
import com.rensara.util.UiUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class EGSDKImpl {
	private Activity activity;
	public String channelId;
	private static String appId;
	/**
	 * The game's login listener; while it is null, notifyLoginResult and notifyLogout report
	 * nothing.
	 */
	private EGSDK.LoginListener sdkListener;
	private static EGSDKImpl instance;
	/**
	 * Stays null until init runs, so every login entry point needs init first.
	 */
	private ResultCallbacks.LoginCallback loginCallback;
	
	public static EGSDKImpl getInstance() {
		if (instance == null) {
			synchronized (EGSDKImpl.class) {
				instance = new EGSDKImpl();
			}
		}
		Log.d("EGSDKImpl", "egsdkimpl-------------mInstance的hashcode:" + instance.hashCode());
		return instance;
	}

	/**
	 * BindManager.showWelcome runs before the listener. Bind channels come from whatever
	 * GuestBindManager.bindInfo holds at that moment, which is left over from an earlier fetch
	 * when the latest bind request failed.
	 */
	private void notifyLoginResult(int result, LoginInfo info) {
		if (sdkListener != null) {
			if (info != null && info.loginType != null) {
				// For type "2" thirdName is replaced by the Facebook user's name, for "4" by the
				// Google user's name, or null when no user is held.
				if (info.loginType.contentEquals("2")) {
					info.thirdName = FacebookManager.getInstance().user != null ? FacebookManager.getInstance().user.name : null;
				} else if (info.loginType.contentEquals("4")) {
					info.thirdName = GoogleLoginManager.getInstance().currentUser != null ? GoogleLoginManager.getInstance().currentUser.name : null;
				}
			}
			BindManager.getInstance().showWelcome(result, info);
			EGSDK.ResultInfo resultInfo = toResultInfo(info, GuestBindManager.getInstance().bindInfo);
			sdkListener.onLoginResult(result, resultInfo);
		}
	}

	/**
	 * Copies id, token and the bound flags from info, then maps the bind keys: for example, keys
	 * {"0","4"} give [EG, GP]. Unknown keys are skipped, the list order follows the map's key set,
	 * and an empty map leaves the default empty list.
	 */
	public EGSDK.ResultInfo toResultInfo(LoginInfo info, ParamHolder params) {
		EGSDK.ResultInfo resultInfo = new EGSDK.ResultInfo();
		if (info != null) {
			resultInfo.id = info.shortUid;
			resultInfo.token = info.token;
			resultInfo.emailBound = info.emailBound;
			resultInfo.isBound = info.egAccountBound;
		}
		if (params != null) {
			Map<String, String> bindInfos = params.getParams();
			Set<String> keySet = bindInfos.keySet();
			if (bindInfos.size() > 0) {
				resultInfo.bindChannels = new ArrayList<String>();
				for (String key : keySet) {
					if (key.equals("0")) {
						resultInfo.bindChannels.add("EG");
					} else if (key.equals("2")) {
						resultInfo.bindChannels.add("FB");
					} else if (key.equals("4")) {
						resultInfo.bindChannels.add("GP");
					}
				}
			}
		}
		return resultInfo;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
		GoogleLoginManager.getInstance().handleActivityResult(requestCode, resultCode, data);
	}
	
	public void init(Activity activity, String appId, String channelId) {
		EgUtil.log("EGSDKImpl", "init  sdk channelId = " +channelId );
		// Counts SDK inits in preferences: a stored 4 becomes 5 on this call.
		int appCount = PrefsHelper.getAdIntCount(activity);
		PrefsHelper.setAdCount(activity, appCount + 1);
		// appId is static, so this assignment holds for every instance and survives release.
		this.appId = appId;
		this.activity = activity;
		Log.d("EGSDKImpl", this.activity==null?"mActivity-------------为null":"mActivity-------------mInstance的hashcode:"+this.activity.hashCode());
		this.channelId = channelId;
		EgUtil.prefetchAdvertisingId(this.activity);
		FacebookManager.getInstance().init(this.activity);
		// register callback
		this.loginCallback = new ResultCallbacks.LoginCallback() {
			@Override
			public void onLoginResult(final int errorCode, final LoginInfo info) {
				UiUtil.dismissProgress(EGSDKImpl.this.activity);

				// On success, auto-login is turned on and the login is saved and recorded. A
				// loading dialog then shows while bind info is fetched. If that fetch fails, the
				// listener receives the bind request's result code instead of 0.
				if (errorCode == 0) {
					LoginManager.getInstance().setAutoLogin(true);
					if (info != null && info.newlyRegistered) {
						FacebookEvents.logRegistration(info);
					}
					GuestBindManager.getInstance().saveLoginInfo(info, EGSDKImpl.this.activity);
					GuestBindManager.getInstance().recordLogin(info, EGSDKImpl.this.activity);

					final ResultCallbacks.BindCallback bindCallback = new ResultCallbacks.BindCallback() {
						public void onResult(int result, ParamHolder params) {
							EgUtil.log("EGSDKImpl", "bind info ..." + result);
							UiUtil.dismissProgress(EGSDKImpl.this.activity);
							if (result == 0) {
								// Stored before notifyLoginResult runs so that toResultInfo reads
								// the fresh bind channels.
								GuestBindManager.getInstance().bindInfo = params;
							} else {
								UiUtil.showToast(EGSDKImpl.this.activity, ErrorCodeMapper.getErrorMessage(EGSDKImpl.this.activity, result));
							}
							notifyLoginResult(result, info);
						}
					};
					UiUtil.showLoginLoading(EGSDKImpl.this.activity);
					AccountApi.getInstance().getBindInfo(bindCallback);
				} else {
					// Code 3 only disables auto-login; any other failure also starts the login
					// flow again and still reports the error.
					if (errorCode == 3) {
						LoginManager.getInstance().setAutoLogin(false);
					} else {
						LoginManager.getInstance().setAutoLogin(false);
						EGSDKImpl.getInstance().startLogin();
					}
					notifyLoginResult(errorCode, info);
				}
			}
		};
		// These sync calls take channelId and appId, so they run after both are stored above.
		AccountApi.getInstance().syncGoogleKey(this.channelId, appId, this.activity);
		AccountApi.getInstance().syncConfig(this.channelId, appId, this.activity);
		GoogleLoginManager.getInstance().initialize(this.activity);
		FirebaseAnalyticsHelper.getInstance().initAnalytics(this.activity);
		// The meta-data flag isOldGame decides whether this is an old game.
		BindManager.getInstance().oldGame = EgUtil.getMetaDataBoolean(this.activity, "isOldGame");
	}

	 public void handleBundle(Bundle bundle) {
		 FacebookManager.getInstance().restoreState(bundle);
	 }

	void setSdkListener(EGSDK.LoginListener listener) {
		this.sdkListener = listener;
	}

	/**
	 * Binding needs a logged-in user; otherwise a toast shows when an activity exists, and the
	 * listener is not called.
	 */
	void startBind(String channelType, EGSDK.AuthListener listener) {
		if (!LoginManager.getInstance().isLoggedIn()) {
			if (activity != null) {
				UiUtil.showToast(activity, ResUtils.getString(activity, "eg_string_check_no_login"));
			}
			return;
	    }
		BindManager.getInstance().startBind(channelType, listener);
	};
    
	/**
	 * Params must be set on GooglePay before connectAndPay. The activity passed is the one stored
	 * by init, which is null before init.
	 */
	public void inAppPurchase(Map<String, String> params) {
		GooglePay.getInstance().setParams(params);
		GooglePay.getInstance().connectAndPay(activity, "inapp");
	}

	/**
	 * payOrder runs only when validateOrder returns 0; validateOrder also receives the listener
	 * for the other codes.
	 */
	public void pay(Map<String, String> params, EGSDK.PayListener listener){
		if(PayManager.getInstance().validateOrder(params, listener) == 0){
			PayManager.getInstance().payOrder(params,listener);
		}
	}

	public LoginInfo getUserInfo() {
		return LoginManager.getInstance().getCurrentUser();
	}

	void onSaveState(Bundle bundle) {
		FacebookManager.getInstance().saveState(bundle);
	}

	/**
	 * Reports result 1 with a null ResultInfo, so listeners must handle null info.
	 */
	public void notifyLogout(){
		if (sdkListener != null) {
			sdkListener.onLoginResult(1, null);
		}
	}


	public void startFastLogin() {
		AccountApi.getInstance().fastLogin(loginCallback);
	}
	public void startFbLogin() {
		AccountApi.getInstance().loginFb(loginCallback);
	}

	public void startGoogleLogin() {
		AccountApi.getInstance().loginFastGoogle(loginCallback);
	}

	public void onLoginFailed() {
		UiUtil.dismissProgress(activity);
	}

	public void startLogin() {
		if (activity == null) {
			Log.d("initError", "初始化失败-------------activity是空值");
			return;
		}
		LoginManager.getInstance().login(loginCallback);
	}
	
	/**
	 * Logs out through LoginManager first, so the login flow starts from a signed-out state.
	 */
	void relogin() {
		LoginManager.getInstance().logout();
		startLogin();
	}
	
	/**
	 * Clears the stored user and disables auto-login; the game's listener is not notified here.
	 */
	void logout() {
		if (!LoginManager.getInstance().isLoggedIn()) {
			// After release() a fresh instance has no activity to show the toast on.
			if (this.activity != null) {
				UiUtil.showToast(this.activity, this.activity.getResources().getString(this.activity.getResources().getIdentifier("eg_string_check_no_login", "string", this.activity.getPackageName())));
			}
			return;
		}
		
		LoginManager.getInstance().clearUser();
		LoginManager.getInstance().setAutoLogin(false);
	}

	public Activity getActivity() {
		return this.activity;
	}
	
	public String getAppId() {
		return appId;
	}
	
	/**
	 * Clears bind login info, drops the singleton and releases Facebook. The next getInstance
	 * returns a new object whose activity, listener and callback are null.
	 */
	void release() {
		BindManager.getInstance().clearLoginInfo();
		instance = null;
		FacebookManager.getInstance().release();
	}

	public void disconnectGoogle() {
		GoogleLoginManager.getInstance().disconnect();
	}

	public void connectGoogle() {
		GoogleLoginManager.getInstance().connect();
	}
}
