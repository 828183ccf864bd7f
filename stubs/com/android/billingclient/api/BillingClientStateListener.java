// Stand-in for Google Play Billing's BillingClientStateListener: not the real library; a callback.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
