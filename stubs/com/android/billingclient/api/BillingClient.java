// Stand-in for Google Play Billing's BillingClient: not the real library. It answers unpaid: the service is
// there, product details echo the ids asked for, a launched billing flow answers USER_CANCELED, and the only
// owned purchases are those a test put there with addOwnedPurchase. Answers arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests: the account owns this purchase of the given type ("inapp" or "subs"). */
    public static void addOwnedPurchase(String skuType, String originalJson, String signature) throws JSONException {
        Purchase purchase = new Purchase(originalJson, signature);
        synchronized (owned) {
            if (!owned.containsKey(skuType)) {
                owned.put(skuType, new ArrayList<Purchase>());
            }
            owned.get(skuType).add(purchase);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null listener is accepted here, while Play Billing's build throws
         * IllegalArgumentException when no listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static Purchase find(String token) {
        for (List<Purchase> list : owned.values()) {
            for (Purchase p : list) {
                if (p.getPurchaseToken().equals(token)) {
                    return p;
                }
            }
        }
        return null;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        answer(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(0, ""));
            }
        });
    }

    /**
     * Every feature reports OK (0) here, whatever is asked, while Play Billing answers
     * FEATURE_NOT_SUPPORTED (-2) for a feature the device or store lacks.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(0, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skus) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(0, ""), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(1, "User canceled"), null);
            }
        });
        return new BillingResult(0, "");
    }

    /**
     * Readiness is not checked here, so owned purchases come back even before startConnection,
     * while Play Billing answers SERVICE_DISCONNECTED when the client is not ready.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (owned) {
            List<Purchase> list = owned.get(skuType);
            return new Purchase.PurchasesResult(list == null ? new ArrayList<Purchase>() : new ArrayList<>(list));
        }
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final int code;
        synchronized (owned) {
            Purchase p = find(params.purchaseToken);
            code = p == null ? 8 /*ITEM_NOT_OWNED*/ : 0;
            for (List<Purchase> list : owned.values()) {
                list.remove(p);
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(new BillingResult(code, ""), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final int code;
        synchronized (owned) {
            Purchase p = find(params.purchaseToken);
            code = p == null ? 8 /*ITEM_NOT_OWNED*/ : 0;
            if (p != null) {
                p.acknowledged = true;
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(code, ""));
            }
        });
    }
}
