/*
 * Application subclass that starts AppsFlyer attribution tracking and then watches every
 * activity's lifecycle to tell when the whole app goes to the background and returns. onCreate
 * runs initAF before registering the callbacks. A running count of started activities calls
 * leaveApp when it falls to zero. The next onActivityStarted then calls back2App, which arms a
 * one-shot flag that the following onActivityResumed consumes to resume the main activity's GL
 * surface view.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AFApplication extends Application {
    private static final String TAG = "cocos2d-x.AFApp";
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Set when the started count drops to zero and cleared when an activity starts again; it gates
     * back2App.
     */
    boolean isRunInBackground = false;
    /**
     * One-shot flag: set in back2App and cleared by the next onActivityResumed, whichever activity
     * that is.
     */
    boolean isResumeFromBackground = false;
    int startedActivities;
    /**
     * Last created AppActivity, kept so that a different activity returning from the background
     * can resume its GL view.
     */
    AppActivity mainActivity;
    /**
     * Runs from onActivityStarted, which fires before onActivityResumed, so the flag set here is
     * seen by the same activity's resume.
     */
    private void back2App(Activity activity) {
        Log.i(TAG, "back2App " + activity.getClass().getName());
        isRunInBackground = false;
        isResumeFromBackground = true;
    }

    private void leaveApp(Activity activity) {
        isRunInBackground = true;
        Log.i(TAG, "leaveApp " + activity.getClass().getName());
    }

    private void initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.i(TAG, "onActivityCreated " + activity.getClass().getName());
                // Only AppActivity instances are recorded; a later AppActivity creation replaces
                // the earlier reference.
                if (activity instanceof AppActivity) {
                    mainActivity = (AppActivity) activity;
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.i(TAG, "onActivityDestroyed " + activity.getClass().getName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.i(TAG, "onActivityPaused " + activity.getClass().getName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i(TAG, "onActivityResumed " + activity.getClass().getName());

                if (isResumeFromBackground) {
                    // Only a non-main activity coming back from background resumes the GL view here
                    isResumeFromBackground = false;
                    if (!(activity instanceof AppActivity)) {
                        mainActivity.getGLSurfaceView().onResume();
                    }
                }

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.i(TAG, "onActivitySaveInstanceState " + activity.getClass().getName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.i(TAG, "onActivityStarted " + activity.getClass().getName());
                // startedActivities counts activities that are started but not yet stopped. On a switch,
                // the incoming activity's onStart runs before the outgoing one's onStop, so the
                // count only reaches 0 when the whole app leaves the foreground.
                startedActivities ++;
                if (isRunInBackground) {
                    back2App(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.i(TAG, "onActivityStopped " + activity.getClass().getName());
                startedActivities --;
                // Example: A starts (1), B starts (2), A stops (1); pressing Home stops B (0) and
                // leaveApp runs, then reopening starts B (1) with isRunInBackground true, so
                // back2App runs.
                if (startedActivities == 0) {
                    leaveApp(activity);
                }

            }
        });

    }

    public void initAF() {
        final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener(){
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Each conversion attribute is logged by key; the listener only logs and keeps
                // nothing.
                for (String attrName : conversionData.keySet()) {
                    Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }
            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG, "error getting conversion data: " + errorMessage);

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d(TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        };

        // Debug logging is turned on first, and init registers the key and listener before
        // startTracking is called.
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initAF();
        initBackgroundCallBack();
    }
}
