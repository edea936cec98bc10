// Stand-in for Google Play Billing Library (com.android.billingclient:billing 5-7, not served by Maven Central):
// the connection callback of BillingClient.startConnection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
