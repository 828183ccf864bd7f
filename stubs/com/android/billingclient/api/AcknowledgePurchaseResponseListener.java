// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: not the real library; a callback.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
