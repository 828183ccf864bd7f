// Stand-in for Google Play Billing's SkuDetails: not the real library; a product id and type as its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    private final String json;

    SkuDetails(String json) {
        this.json = json;
    }

    public String getType() {
        try {
            return new JSONObject(json).optString("type");
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
