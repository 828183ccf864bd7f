/*
 * Public entry point of the SDK: a lazily created singleton whose methods forward to the EGSDKImpl
 * singleton or to LoginManager, plus the listener interfaces and the ResultInfo type that carry
 * results back to the game. init must run first with a non-null activity, because it sets the impl
 * field that startLogin uses and passes the saved Bundle on for state restore. Payment and binding
 * work only once a user is logged in.
 */
package com.rensara.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rensara.sdk.center.LoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EGSDK {
	private EGSDKImpl impl;
	private static EGSDK instance;

	/**
	 * Login outcome passed to LoginListener and AuthListener. bindChannels holds the labels EG, FB
	 * or GP built by EGSDKImpl.toResultInfo, and stays empty when there is no bind info.
	 */
	public static class ResultInfo {
		public String id;
		public String token;
		public boolean emailBound = false;
		public boolean isBound = false;
		public List<String> bindChannels = new ArrayList<String>();
	}

	public interface LoginListener {
		void onLoginResult(int result, ResultInfo info);
	}

	public interface InitListener {
		void onInit(int result);
	}

	public interface AuthListener {
		void onAuthResult(int result, ResultInfo info);
	}

	public interface PayListener {
		void onPay(int result);
	}

	public interface CloseListener {
		void onClose(int result);
	}

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static EGSDK getInstance() {
		if (instance == null) {
			synchronized (EGSDK.class) {
				instance = new EGSDK();
			}
		}
		Log.d("initError", "mEGSDK-------------mInstance的hashcode:" + instance.hashCode());
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		EGSDKImpl.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A null activity returns before impl is set, so a later startLogin would have no impl to
	 * call.
	 */
	public void init(Activity activity, String appId, String channelId, Bundle savedInstanceState) {
		if (activity == null) {
			Log.d("initError", "初始化失败-------------activity是空值");
			return;
		}
		Log.d("initError", "activity不是空值");
		impl = EGSDKImpl.getInstance();
		impl.init(activity, appId, channelId);
		EGSDK.getInstance().handleBundle(savedInstanceState);
	}

	public void handleBundle(Bundle bundle) {
		EGSDKImpl.getInstance().handleBundle(bundle);
	}

	public void setLoginListener(LoginListener listener) {
		EGSDKImpl.getInstance().setSdkListener(listener);
	}
	
	public void bindAccount(String channelType, AuthListener authListener) {
		EGSDKImpl.getInstance().startBind(channelType, authListener);
	}

	public void inAppPurchase(Map<String, String> params) {
		EGSDKImpl.getInstance().inAppPurchase(params);
	}

	/**
	 * When no user is logged in this returns silently and the listener is never called.
	 */
	public void pay(Map<String, String> params, PayListener listener) {
		if (!LoginManager.getInstance().isLoggedIn()) {
			return;
		}
		EGSDKImpl.getInstance().pay(params, listener);
	}

	/**
	 * Uses the impl field set by init rather than EGSDKImpl.getInstance(), so init must have run
	 * first.
	 */
	public void startLogin() {
		impl.startLogin();
	}

	public void onSaveState(Bundle bundle) {
		EGSDKImpl.getInstance().onSaveState(bundle);
	}

	public void connectGoogle() {
		EGSDKImpl.getInstance().connectGoogle();
	}

	public void logout() {
		EGSDKImpl.getInstance().logout();
	}

	public void openUserCenter() {
		LoginManager.getInstance().showCenter();
	}

	public void switchAccount() {
		EGSDKImpl.getInstance().relogin();
	}

	/**
	 * release drops the EGSDKImpl singleton, so the next getInstance builds a fresh one with no
	 * activity or listener until init and setLoginListener run again.
	 */
	public void onStop() {
		EGSDKImpl.getInstance().release();
	}

	public void onReset() {
	}

	public void onDestroy() {
	}

	public void disconnectGoogle() {
		EGSDKImpl.getInstance().disconnectGoogle();
	}
}
