/*
 * Maps short event keys from the game to named AppsFlyer in-app events and sends them with values
 * taken from a JSON message. init stores the activity whose application context is used for
 * sending and fills the static key table. Until init has run, the table is empty, so every key is
 * rejected as unknown. Purchases get a fixed revenue layout, while other events forward every JSON
 * field as a string value.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class SDKMgrAF {
    private static final String TAG = "cocos2d-x.SDKMgrAF";

    private AppActivity mainActivity;

    private static SDKMgrAF mInstace;
    public static SDKMgrAF getInstance() {
        if (mInstace == null)
            mInstace = new SDKMgrAF();
        return mInstace;
    }

    public void init(AppActivity act) {
        Log.i(TAG, "SDKMgrAF init");

        mainActivity = act;

        // Keys are case-sensitive, and "lv30" is sent as TutorialCompetition rather than a level
        // name. Repeated init calls simply rewrite the same entries.
        keyMapEvent.put("fo", "Firstopen");
        keyMapEvent.put("rf", "ResFinish");
        keyMapEvent.put("fm", "FirstMission");
        keyMapEvent.put("pu", "af_purchase");
        keyMapEvent.put("lv20", "Lv20");
        keyMapEvent.put("lv30", "TutorialCompetition");
        keyMapEvent.put("lv80", "Lv80");
        keyMapEvent.put("lv100", "Lv100");

        keyMapEvent.put("lv50", "Lv50");
        keyMapEvent.put("rc", "RegistrationComplete");
        keyMapEvent.put("fc", "FirstCreate");
        keyMapEvent.put("rf2", "ResFinish2");
        keyMapEvent.put("ts", "TutorialStart");
    }

    public void trackEventString(String event, String message) {
        JSONObject json = Utils.getJsonObjFromString(message);
        // The message is parsed first, so a bad JSON payload is rejected even when the key is
        // known.
        if (json == null) {
            Log.e(TAG, "trackEventString message json info is null");
            return;
        }

        String eventName = keyMapEvent.get(event);
        if (eventName == null) {
            Log.e(TAG, "unknown event key " + event);
            return;
        }

        try {
            Map<String, Object> eventValues = new HashMap<String, Object>();

            // Example: {"userid":"u1","id":"p9","price":"4.99"} becomes content id p9 with price
            // and revenue 4.99 in USD, quantity 1 and content type diamond. A missing field
            // throws, and nothing is sent.
            if (eventName.equals("af_purchase")) {
                eventValues.put("af_content_id", json.getString("id"));
                eventValues.put("af_price", json.getString("price"));
                eventValues.put("af_revenue", json.getString("price"));
                eventValues.put("af_currency", "USD");
                eventValues.put("af_quantity", "1");
                eventValues.put("af_content_type", "diamond");
                eventValues.put("af_payment_info_available", "1");
                eventValues.put("userid", json.getString("userid"));
            } else {
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // getString turns numbers and booleans into their text, so every value reaches
                    // AppsFlyer as a string.
                    eventValues.put(key, json.getString(key));
                }
            }

            AppsFlyerLib.getInstance().trackEvent(mainActivity.getApplicationContext(), eventName, eventValues);
            Log.i(TAG, "trackEventString " + eventName + " : " + message);
        } catch (Exception ex) {
            Log.e(TAG, "trackEventString message " + ex.getMessage());
        }
    }

    private static HashMap<String, String> keyMapEvent = new HashMap<String, String>();
}
