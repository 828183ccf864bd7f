/*
 * Decides whether to show an advertisement page and reports the outcome through one close
 * listener. showAdvertise shows a loading indicator and fetches ad ids through
 * AccountApi.getAdvertiseData. On success it asks hasAdvertise whether any id is still
 * unsuppressed, and if so it builds JSON from the server holder plus the stored suppression map
 * and starts AdvertiseActivity with it. Suppression entries are per-id expiry timestamps kept
 * through PrefsHelper; filterExpired deletes the lapsed ones and records the live ones in
 * BindManager's shared hiddenAdIds list. Every path that shows no ad calls notifyLoadResult(1).
 */
package com.rensara.sdk.center;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.rensara.sdk.activity.AdvertiseActivity;
import com.rensara.sdk.core.EGSDK;
import com.rensara.sdk.model.DataHolder;
import com.rensara.util.EgUtil;
import com.rensara.util.ErrorCodeMapper;
import com.rensara.util.JsonParser;
import com.rensara.util.PrefsHelper;
import com.rensara.util.TimeUtil;
import com.rensara.util.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdvertiseManager {

    /**
     * Created lazily on the first getInstance call and then shared by every caller, including
     * CenterJsBridge.
     */
    private static AdvertiseManager instance;

    public static AdvertiseManager getInstance() {
        if (instance == null) {
            instance = new AdvertiseManager();
        }
        return instance;
    }

    /**
     * For each server id that has a stored timestamp, deletes the preference if that time has
     * passed, or otherwise appends the id to BindManager's hiddenAdIds; ids missing from the map
     * are left alone. Example: map {"7":"100"} at current time 200 removes "7", while at current
     * time 50 it adds "7" to the hidden list.
     */
    private List<String> filterExpired(Activity activity, List<String> ids, Map<String, String> advMap) {
        Set<String> advIdList = advMap.keySet();

        // The shared list may not exist yet, so it is created here to keep the add below from
        // hitting null.
        if (BindManager.getInstance().hiddenAdIds == null) {
            BindManager.getInstance().hiddenAdIds = new ArrayList<>();
        }

        for (int i = 0; i < ids.size(); i++) {
            if (advIdList.contains(ids.get(i))) {
                // Values are millisecond strings, such as the end-of-day value
                // CenterJsBridge.noMoreShow stores through setAdvPref; a non-numeric value makes
                // Long.valueOf throw NumberFormatException.
                long timeMillis = Long.valueOf(advMap.get(ids.get(i)));
                if (timeMillis < TimeUtil.currentTimeMillis()) {
                    PrefsHelper.removeAdvPref(activity, ids.get(i));
                } else {
                    BindManager.getInstance().hiddenAdIds.add(ids.get(i));
                }
            }
        }

        return BindManager.getInstance().hiddenAdIds;
    }

    /**
     * Receives every load outcome; 1 means no advertisement was shown because the list was empty
     * or all hidden, the request failed, or the page was closed with "adv".
     */
    public EGSDK.CloseListener resultListener;

    /**
     * With no listener set the result is only logged.
     */
    public void notifyLoadResult(int resultCode) {
        EgUtil.log("AdvMgr", "notifyLoadwebResult:" + resultCode);
        if (resultListener != null) {
            resultListener.onClose(resultCode);
        }
    }

    public void showAdvertise(final Activity activity) {
        UiUtil.showLoginLoading(activity);

        AccountApi.getInstance().getAdvertiseData(new ResultCallbacks.AdvCallback() {
            @Override
            public void onResult(int code, DataHolder holder) {
                UiUtil.dismissProgress(activity);
                // Only code 0 counts as success; any other code shows a mapped error toast and is
                // reported as 1.
                if (code == 0) {
                    boolean hasAdv = hasAdvertise(activity, holder);
                    if (hasAdv) {
                        String data = buildAdvData(activity, holder);

                        // No result is reported on this path; the "ad_data" extra carries the JSON
                        // to the new activity.
                        Intent intent = new Intent(activity, AdvertiseActivity.class);
                        intent.putExtra("ad_data", data);
                        activity.startActivity(intent);
                    } else {
                        Log.i("AdvMgr", "hasAdv==" + hasAdv);
                        notifyLoadResult(1);
                    }
                } else {
                    UiUtil.showToast(activity, ErrorCodeMapper.getErrorMessage(activity, code));
                    notifyLoadResult(1);
                }
            }
        });
    }

    /**
     * Returns false for a null holder or an empty id list, and true when no suppression map is
     * stored. Otherwise it prunes expired entries, rereads the map and returns false only when the
     * live entry count equals the number of server ids. Example: 3 ids with 3 live entries gives
     * false, and 3 ids with 2 live entries gives true.
     */
    public boolean hasAdvertise(Activity activity, DataHolder holder) {
        if (holder == null || holder.getStringList() == null || holder.getStringList().size() == 0) {
            return false;
        } else {
            List<String> ids = holder.getStringList();
            Map<String, String> advMap = PrefsHelper.getAdvMap(activity);

            boolean hasAdv = true;
            if (advMap != null && advMap.size() > 0 && ids.size() > 0) {
                filterExpired(activity, ids, advMap);

                // Reread because filterExpired deletes from storage, not from the local advMap.
                advMap = PrefsHelper.getAdvMap(activity);
                if (ids.size() == advMap.size()) {
                    hasAdv = false;
                }
            }

            return hasAdv;
        }
    }

    /**
     * Reads the map fresh, so the JSON reflects the entries left after hasAdvertise pruned them.
     */
    public String buildAdvData(Activity activity, DataHolder holder) {
        Map<String, String> advMap = PrefsHelper.getAdvMap(activity);

        return JsonParser.buildAdvJson(holder, advMap);
    }
}
