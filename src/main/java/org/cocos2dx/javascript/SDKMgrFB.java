/*
 * Maps short event keys from the game layer to calls on FacebookManager. init fills the shared key
 * table and must run before trackEventString, which drops any key missing from it. "pu" and "lv30"
 * get dedicated calls, and every other key gets a plain named event.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.rensara.sdk.facebook.FacebookManager;

import java.util.HashMap;

import org.json.JSONObject;

public final class SDKMgrFB {
    private static final String TAG = "cocos2d-x.SDKMgrFB";
    private static SDKMgrFB mInstace = null;

    private AppActivity     mainActivity;

    /**
     * Filled only in init; a second init call overwrites the same twelve pairs instead of adding
     * entries.
     */
    private static HashMap<String, String> keyMapEvent = new HashMap<String, String>();

    public static SDKMgrFB getInstance() {
        if (mInstace == null) {
            mInstace = new SDKMgrFB();
        }
        return mInstace;
    }

    public void init(AppActivity p_activity ){
        Log.i(TAG, "SDKMgrFB init");
        mainActivity = p_activity;

        keyMapEvent.put("fo", "Firstopen");
        keyMapEvent.put("rf", "ResFinish");
        keyMapEvent.put("fm", "FirstMission");
        keyMapEvent.put("pu", "Purchase");
        keyMapEvent.put("lv20", "Lv20");
        keyMapEvent.put("lv30", "TutorialCompetition");
        keyMapEvent.put("lv80", "Lv80");
        keyMapEvent.put("lv100", "Lv100");
        keyMapEvent.put("d2", "D2");
        keyMapEvent.put("d7", "D7");
        keyMapEvent.put("v3", "VIP3");
        keyMapEvent.put("v10", "VIP10");
    }

    public void trackEventString(String eventKey, String message) {
        // The message must parse as JSON even for keys that read none of its fields.
        JSONObject jsonInfo = Utils.getJsonObjFromString(message);
        if (null == jsonInfo) {
            Log.e(TAG, "trackEventString message json info is null");
            return;
        }

        String fbEventName = keyMapEvent.get(eventKey);
        if (null == fbEventName) {
            Log.e(TAG, "unknown event key " + eventKey);
            return;
        }

        try {
            // Price is read as a string, e.g. {"price":"4.99"} logs 4.99 USD; a missing or
            // non-numeric price throws into the catch and nothing is sent.
            if (eventKey.equals("pu")) {
                double price = Double.parseDouble(jsonInfo.getString("price"));
                FacebookManager.getInstance().logPurchase(price, "USD");
            } else if (eventKey.equals("lv30")) {
                FacebookManager.getInstance().logTutorialCompletion();
            } else {
                FacebookManager.getInstance().logEvent(fbEventName);
            }

            Log.i(TAG, "trackEventString " + fbEventName + " : " + message);
        } catch (Exception e) {
            Log.e(TAG, "trackEventString message " + e.getMessage());
        }
    }
}
