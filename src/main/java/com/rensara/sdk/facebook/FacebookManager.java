/*
 * A lazily created singleton that runs Facebook login, link sharing and game requests through one
 * pendingAction state. init must run first: it starts the SDK, creates the CallbackManager and
 * registers the login and share callbacks, and the host activity must forward onActivityResult.
 * login and share set pendingAction and then call requestToken, which either reuses a cached token
 * or starts a read-permission login. After login, fetchUserInfo queries /me and
 * handlePendingAction moves on to the business-token fetch, the share dialog or the request
 * builder. Results go back through the callbacks as 0 for success, -1 for failure and -2 for a
 * cancelled share.
 */
package com.rensara.sdk.facebook;

import static com.rensara.util.EgUtil.log;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.rensara.sdk.center.LoginManager;
import com.rensara.sdk.core.EGSDK;
import com.rensara.util.UiUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	Handles Facebook login, link sharing and app event logging.
 */
public class FacebookManager {
	
	/**
	 * The fields are static, so every UserInfo shares one name, token and userId. Writing them
	 * through a new instance replaces the values that any older reference sees.
	 */
	public static class UserInfo {
		public static String name;
		public static String token;
		public static String userId;

		/*返回Token*/
		public static String getToken() {
			return token;
		}
	}
	
    public static interface LoginCallback {
    	void onLoginResult(UserInfo user, int code);
    }

    public static interface ShareCallback {
    	void onShareResult(int code);
    }

    public static interface ActionCallback {
    	void onActionResult(int code);
    }

    /**
     * Key under which saveState stores pendingAction's enum name and restoreState reads it back.
     */
    private final String pendingActionKey = "com.rensara.sdk.third.fb.any:PendingAction";
    
    private static FacebookManager instance;
    
    private LoginCallback loginCallback;
    private ShareCallback shareCallback;  
    private ActionCallback actionCallback;  
    
    public UserInfo user; 
    
    /**
     * When false, fetchUserInfo shows a "Loading" tip, which the Graph callback dismisses.
     */
    private boolean hideLoading = true;
    
    // game-side auto login flag, refreshed from LoginManager before use
    private boolean autoLogin;
    
    private Map<String, String> requestParams;
    /**
     * Static, so the last share parameters outlive the instance; shareFeedContent reads the "Url"
     * entry.
     */
    private static Map<String, String> shareParams;
    
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    /**
     * Package-visible. It is set by the login callback and by isTokenCached, and a null value
     * makes fetchUserInfo report failure.
     */
    AccessToken accessToken;
    
    private Activity activity;
    
    /**
     * Created on the first call, with no locking.
     */
    public static FacebookManager getInstance() {
        if (instance == null) {
            instance = new FacebookManager();
        }
        return instance;
    }

	/**
	 * The callbacks are only built here; they do nothing until init registers them with the
	 * CallbackManager.
	 */
	public FacebookManager() {
		//login game centera auto login
		autoLogin = LoginManager.getInstance().isAutoLoginEnabled();

		loginManagerCallback = new FacebookCallback<LoginResult>() {

			@Override
			public void onCancel() {
				log("Fb", "onCancel == "+pendingAction+"autoLogin=="+autoLogin);
				autoLogin = LoginManager.getInstance().isAutoLoginEnabled();
				// A cancelled login with auto-login on turns auto-login off and restarts the SDK's
				// own login. Any other cancel falls through to fetchUserInfo, which fails if no
				// token was obtained.
				if (autoLogin && pendingAction == PendingAction.LOGIN) {
					LoginManager.getInstance().setAutoLogin(false);
					EGSDK.getInstance().startLogin();
				} else {
					fetchUserInfo();
				}
			}

			@Override
			public void onError(FacebookException error) {
				log("Fb", "onError:" + error.getLocalizedMessage());
				// Clearing the token sends fetchUserInfo straight to onUserInfoFailed.
				accessToken = null;
				fetchUserInfo();
			}

			@Override
			public void onSuccess(LoginResult result) {
				accessToken = result.getAccessToken();
				log("Fb", "onSuccess token:" + accessToken);
				fetchUserInfo();
			}
		};

		shareManagerCallback = new FacebookCallback<Sharer.Result>() {

			@Override
			public void onCancel() {
				log("Fb", "Canceled");
	            if (shareCallback != null) { 
	            	shareCallback.onShareResult(-2);
            	}
			}

			@Override
			public void onError(FacebookException error) {
	            if (shareCallback != null) { 
	            	shareCallback.onShareResult(-1);
            	}
				log("Fb", String.format("Error: %s", error.toString()));
			}

			@Override
			public void onSuccess(Sharer.Result result) {
				log("Fb", "Success!" + result.getPostId());
	            if (shareCallback != null) { 
	            	shareCallback.onShareResult(0);
            	}
			}
			
		};
	}
	
    /**
     * Share results arrive through callbackManager, so onActivityResult must be forwarded for
     * shareManagerCallback to fire.
     */
    private void initShareDialog(Activity ctx, CallbackManager callbackManager) {
		shareDialog = new ShareDialog(ctx);
        // Callback registration
		shareDialog.registerCallback(callbackManager,
				shareManagerCallback);

	}
    
    /**
     * handlePendingAction acts only on FEED, LOGIN and REQUEST; the other values are ignored.
     */
    public enum PendingAction {
        NONE,
        LOGIN,
        REQUEST,
        FEED,
        POST_STATUS_UPDATE,
        POST_PHOTO
    }
    
    public PendingAction pendingAction = PendingAction.NONE;
    private FacebookCallback<LoginResult> loginManagerCallback;
	private FacebookCallback<Sharer.Result> shareManagerCallback;
    
	/**
	 * Fails with -1 if there is no user, no share parameters, or the dialog cannot show link
	 * content. Otherwise it shows the dialog on the UI thread with the URL taken from the "Url"
	 * key.
	 */
	private void shareFeedContent(UserInfo user) {
		boolean can_show_feed = ShareDialog
				.canShow(ShareLinkContent.class);
		
		if (user == null || shareParams == null || !can_show_feed) {
			if (shareCallback != null) {
				shareCallback.onShareResult(-1);
			}
			
			log("Fb","feed failed. "+user+"/"+shareParams+"/"+can_show_feed);
			return;
		}
		
    	if (ShareDialog
				.canShow(ShareLinkContent.class)) {
    		log("Fb","feed can show now");

    		final ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(shareParams.get("Url")));

    		log("Fb","" + " Url=" + shareParams.get("Url"));
    		
    		activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					shareDialog.show(builder.build());
				}
			});
		}
	}

    /**
     * A null user is always reported as -1, whatever code was passed. The user is stored before
     * any callback runs.
     */
    private void notifyResult(UserInfo user, int code) {
    	log("Fb", "notifyResult:" + code + " user:" + user);
    	this.user = user; 
    	
    	if (user == null) {
        	if (loginCallback != null) {
        		log("Fb", "Notify OnLoginCallback.onLoginResult");
        		
            	loginCallback.onLoginResult(user, -1);
          	}
			return;
		}
		
		log("Fb", "Goet user." + "code:" + code + " user.name:"	+ user.name + " user.token:" + user.token);
		
    	if (loginCallback != null) {
    		log("Fb", "Notify OnLoginCallback.onLoginResult");
    		
        	loginCallback.onLoginResult(user, code);
      	}
	}
    
    /**
     * Reads the ToIds, ActionType, ObjectId and Message entries. A missing ActionType selects
     * TURN, and any missing or null request parameters report -1 through actionCallback.
     */
    private void sendRequestDialog(UserInfo user) {
    	if (user == null || requestParams == null) {
    		log("Fb", "request failed");
    		
    		if (actionCallback != null)	{
    			actionCallback.onActionResult(-1);
    		}
			return;
		}
    	
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	log("Fb", "request dialog now");
		    	
				String toIds = requestParams.get("ToIds");
				String actionType = requestParams.get("ActionType");
		    	String objectId = requestParams.get("ObjectId");
		    	GameRequestContent.Builder requestBuilder = new GameRequestContent.Builder();
		    	
		    	if (toIds != null) {
					requestBuilder.setTo(toIds);
				}
		    	if (actionType != null) {
					// contentEquals is case-sensitive, so "AskFor" matches neither branch and no
					// action type is set.
					if (actionType.contentEquals("askfor")) {
						requestBuilder.setActionType(GameRequestContent.ActionType.ASKFOR);
					} else if (actionType.contentEquals("send")) {
						requestBuilder.setActionType(GameRequestContent.ActionType.SEND);
					} 					
				} else {
					requestBuilder.setActionType(GameRequestContent.ActionType.TURN);
				}
				
		    	if (objectId != null) {
		    		requestBuilder.setObjectId(objectId);
				}
		    	
		    	requestBuilder.setMessage(requestParams.get("Message"));
			}
		});
	}
    
    /**
     * A usable cached token skips the login UI and goes directly to the /me query.
     */
    private void requestToken() {
    	log("Fb", "1. getToken");
		if (isTokenCached()) {
			log("Fb", "1. getToken cached");
			fetchUserInfo();
		} else {
	    	activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					log("Fb", "1. getToken by logInWithPublishPermissions");
					com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
				}
			});
		}
    }
    
    /**
     * Also stores the current token in accessToken as a side effect. For LOGIN any unexpired token
     * passes; other actions also need public_profile to be granted.
     */
    private boolean isTokenCached() {
		accessToken = AccessToken
				.getCurrentAccessToken();
		return accessToken != null && !accessToken.isExpired()
				&& (pendingAction == PendingAction.LOGIN || hasPublicProfilePermission());
	}
    
    /**
     * A failed FEED notifies the share and action callbacks. Every other action notifies the login
     * callback with a null user and -1.
     */
    private void onUserInfoFailed() {
    	user = null;
		
		switch (pendingAction) {
		case FEED:
			if (shareCallback != null) {
				shareCallback.onShareResult(-1);  
			}			
			if (actionCallback != null)	{
				actionCallback.onActionResult(-1);
			}
			break;
		case LOGIN:
		case REQUEST:
		case NONE:
		case POST_PHOTO:
		case POST_STATUS_UPDATE:
		default:
			notifyResult(null, -1);
			break;
		}
		
		log("Fb", "2. getUserInfoByToken null");
    }
    
	/**
	 * Runs an async /me Graph request. Its callback either builds a UserInfo and continues the
	 * pending action, retries login, or reports failure.
	 */
	private void fetchUserInfo() {
		log("Fb", "2. getUserInfoByToken");
		if (accessToken == null) {
			onUserInfoFailed();
			return;
		}

		if (!hideLoading && activity != null) {
			UiUtil.showTips(activity, "Loading");
		}
		
		log("Fb", "2. getUserInfoByToken token_for_business");
		GraphRequest.GraphJSONObjectCallback requestCallback = new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject userObject, GraphResponse response) {
				log("Fb", "2. getUserInfoByToken requestme ok");

				// Re-read because the user may have changed auto-login since the constructor ran.
				autoLogin = LoginManager.getInstance().isAutoLoginEnabled();
				if (activity != null) {
					UiUtil.dismissProgress(activity);
				}
				
				// Reset so a failed response never leaves the previous user in place.
				user = null;
				if (userObject != null) {
					log("Fb", "got user info:" + userObject.toString());
					
					user = new UserInfo();
					user.name = userObject.optString("name");
					user.userId = userObject.optString("id");
					handlePendingAction();

				} else if (autoLogin && pendingAction == PendingAction.LOGIN) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							log("Fb", "1. getToken by logInWithPublishPermissions");
							com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
						}
					});
				} else {
					onUserInfoFailed();
				}
			}
		};
		
		GraphRequest request = GraphRequest.newMeRequest(accessToken, requestCallback);
		request.executeAsync();
	}

	private void handlePendingAction() {
		log("Fb", "3. handleUserInfoByPendingAction");
		
		switch (pendingAction) {
		case FEED:
			shareFeedContent(user);
			break;
		case LOGIN:
			this.fetchBusinessToken();
			break;
		case REQUEST:
			sendRequestDialog(user);
			break;
		default:
			break;
		}
	}
    
	/**
	 * A second Graph call that asks only for token_for_business, using the SDK's current token
	 * rather than the accessToken field. A response without that key throws JSONException and
	 * reports -1. It depends on user having been set by fetchUserInfo.
	 */
	private void fetchBusinessToken() {
		Bundle params = new Bundle();
		params.putString("fields", "token_for_business");

		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
				"/me/", params, HttpMethod.GET, 
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						log("Fb", "response = " + response.toString());
						if (response.getError() == null) {
							try {
								user.token = response.getJSONObject().getString("token_for_business");
								notifyResult(user, 0);
							} catch (JSONException e) {
								e.printStackTrace();
								notifyResult(user, -1);
							}
						} else {
							notifyResult(user, -1);
						}
					}	
				});
		request.executeAsync();
	}
	
    /**
     * Checks the SDK's current token directly; a null token counts as no permission.
     */
    private boolean hasPublicProfilePermission() {
    	AccessToken token = AccessToken.getCurrentAccessToken();
		return token != null && token.getPermissions().contains("public_profile");
	}
    
	/**
	 * Logs a purchase event.
	 * @param payValue purchase amount
	 * @param currencyUnit ISO 4217 currency code
	 */
	public void logPurchase(double payValue, String currencyUnit) {
		FacebookEvents.logPurchaseEvent(activity, payValue, currencyUnit);
	}
	
	/**
	 * Forwards activity results to the Facebook callback manager.
	 * @param requestCode
	 * @param responseCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		log("Fb", "onActivityResult");
		// Before init, callbackManager is null and activity results are dropped.
		if (callbackManager == null) {
			return;
		}
		callbackManager.onActivityResult(requestCode, responseCode, data);
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * An empty or missing value leaves pendingAction as it was.
	 */
	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String pendingValue = savedInstanceState.getString(pendingActionKey);
			if (!TextUtils.isEmpty(pendingValue)) {
				try {
					pendingAction = PendingAction.valueOf(pendingValue);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void logEvent(String event) {
		FacebookEvents.logSimpleEvent(activity, event);
	}
	
	/**
	 * The callback is stored at once, but the parameters and FEED state are set on the UI thread
	 * just before requestToken runs.
	 */
	public void share(final Map<String, String> params, final ShareCallback resultCallback) {
		shareCallback = resultCallback;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shareParams = params;
				pendingAction = PendingAction.FEED;
				requestToken();
			}
		});
	}
	
    /**
     * pendingAction must be LOGIN before requestToken, because isTokenCached and the callbacks
     * branch on it.
     */
    public void login(boolean hideLoading, LoginCallback loginCallback) {
    	log("Fb", "login");
    	
    	this.hideLoading = hideLoading;
    	this.loginCallback = loginCallback;
    	
    	pendingAction = PendingAction.LOGIN;
    	requestToken();
    }
	
	public void release() {}

	/**
	 * sdk init
	 * @param activity
	 */
	public void init(Activity activity)	{
		// The SDK must be initialised before app activation and before the login and share
		// callbacks are registered.
		this.activity = activity;
		FacebookSdk.sdkInitialize(this.activity.getApplicationContext());
		AppEventsLogger.activateApp(this.activity.getApplication());
		
		callbackManager = CallbackManager.Factory.create();
		
		com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, loginManagerCallback);
		
        initShareDialog(activity, callbackManager);
	}
	
	/**
	 * Saves only pendingAction; restoreState reads it back under the same key.
	 */
	public void saveState(Bundle outState) {
		log("Fb", "onSaveInstanceState");
		outState.putString(pendingActionKey, pendingAction.name());
	}	

	public void logTutorialCompletion() {
		FacebookEvents.logTutorialCompletion(activity);
	}
}
