// Stand-in for Google Play Billing's Purchase: not the real library; a purchase read from its JSON (orderId, productId,
// packageName, purchaseToken, developerPayload, purchaseState: 4 = pending, acknowledged) and its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    /**
     * acknowledgePurchase in the BillingClient here sets this flag on the stored object, so later
     * queryPurchases results show it; Play Billing's Purchase only reads it from its JSON.
     */
    boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
        this.acknowledged = json.optBoolean("acknowledged");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    /** 1 = purchased, 2 = pending. */
    public int getPurchaseState() {
        return json.optInt("purchaseState") == 4 ? 2 : 1;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
