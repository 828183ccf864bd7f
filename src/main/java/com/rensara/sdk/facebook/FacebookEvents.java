/*
 * Static helpers that log app events through Facebook's AppEventsLogger, creating a new logger
 * from the given context on every call. Registration events also go to EventTracker under the name
 * "fb_sign_up" plus the method tag. logRegistration also reports the sign-up to
 * FirebaseAnalyticsHelper with the same parameter bundle.
 */
package com.rensara.sdk.facebook;

import android.content.Context;
import android.os.Bundle;

import com.rensara.sdk.core.EGSDKImpl;
import com.rensara.sdk.model.LoginInfo;
import com.rensara.sdk.analytics.FirebaseAnalyticsHelper;
import com.rensara.tracking.EventTracker;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookEvents {
	
	public static Bundle newBundle() {	
		return new Bundle();
	}
	
	public static AppEventsLogger getAppEventsLogger(Context ctx) {
		return AppEventsLogger.newLogger(ctx);
	}
	
    /**
     * The amount is converted with BigDecimal.valueOf, so 9.99 stays exactly 9.99.
     * Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217, such
     * as "usd" in lower case.
     */
    public static void logPurchaseEvent(Context ctx, double payValue,  String currencyUnit) {
    	getAppEventsLogger(ctx).logPurchase(
   			 BigDecimal.valueOf(payValue) ,
   			 	Currency.getInstance(currencyUnit));
    }
   	 
    public static void logRegistrationEvent(Context ctx,  String methodTag) {
   	 logRegistrationEvent(getAppEventsLogger(ctx), 
            newBundle(), methodTag);
    }   
    
    /**
     * A null loginType logs nothing. A non-numeric one makes Integer.valueOf throw
     * NumberFormatException. "2" becomes "Facebook", while an unmapped code such as "3" returns
     * before anything is logged.
     */
    public static void logRegistration(final LoginInfo info) {
        AppEventsLogger logger = getAppEventsLogger(EGSDKImpl.getInstance().getActivity());
        Bundle parameters = newBundle();
        String loginType = info.loginType;
        String methodTag;
		if (loginType != null) {
             switch (Integer.valueOf(loginType)) {
	            case 1:
	            	methodTag = "Device";
	            	break;
	            case 2:
	            	methodTag = "Facebook";
	                break;
	            case 4:
	            	methodTag = "Google";
	                break;
	            default:
	            	return;
            }
             logRegistrationAndTrack(logger, parameters, methodTag);
	   }
    }

    /**
     * The method tag is written into the caller's bundle, so later users of that bundle see
     * fb_registration_method too. The tracker name is joined with no separator, so "Google" gives
     * "fb_sign_upGoogle".
     */
    private static void logRegistrationEvent(final AppEventsLogger logger, final Bundle parametersOut, String methodTag) {
    	parametersOut.putString("fb_registration_method", methodTag);
    	logger.logEvent("fb_mobile_complete_registration", parametersOut);
        EventTracker.trackEvent(EGSDKImpl.getInstance().getActivity(), "fb_sign_up" + methodTag);

    }
	   
    public static void logTutorialCompletion(Context ctx) {    	
    	getAppEventsLogger(ctx).
    		logEvent("fb_mobile_tutorial_completion");
    }
    
    public static void logSimpleEvent(Context ctx, String event) {    	
    	getAppEventsLogger(ctx).
    		logEvent(event);
    }   
             
    /**
     * Logs the registration to Facebook and to the analytics helper.
     * @param logger      Facebook app events logger
     * @param parameters  event parameters
     * @param methodTag   registration method
     */
    private static void logRegistrationAndTrack(final AppEventsLogger logger, final Bundle parameters,	final String methodTag) {    
	  // This call must come first, because it adds fb_registration_method to the parameters that
	  // Firebase then receives.
	  logRegistrationEvent(logger, parameters, methodTag);
      FirebaseAnalyticsHelper.getInstance().logSignUp(methodTag, parameters);
    }
}
