/*
 * Lazily created singleton that sends each tracking call to both the AppsFlyer and Facebook
 * managers, after init has passed the main activity to each.
 */
package org.cocos2dx.javascript;

import android.util.Log;

public final class EventMgr {
    private static final String TAG = "cocos2d-x.EventMgr";

    private static EventMgr mInstace;
    public static EventMgr getInstance() {
        if (mInstace == null)
            mInstace = new EventMgr();
        return mInstace;
    }

    public void init(AppActivity mainActivity) {
        SDKMgrAF.getInstance().init(mainActivity);
        SDKMgrFB.getInstance().init(mainActivity);
    }

    public void trackEventPayOk(String userid, String id, String price) {
        // {"userid":"xx", "id": "xxx", "price": "xxx"}
        String msg = String.format("{\"userid\":\"%s\",\"id\":\"%s\",\"price\":\"%s\"}", userid, id, price);
        trackEventString("pu", msg);
        Log.i(TAG, "track event PAY_OK");
    }

    /**
     * Both managers receive the same key and message; each one maps the key on its own side.
     */
    public void trackEventString(String event, String message) {
        SDKMgrAF.getInstance().trackEventString(event, message);
        SDKMgrFB.getInstance().trackEventString(event, message);
    }
}
