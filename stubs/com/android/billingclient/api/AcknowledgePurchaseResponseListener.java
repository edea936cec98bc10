// Stand-in for Google Play Billing Library (com.android.billingclient:billing 5-7, not served by Maven Central):
// the answer to BillingClient.acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
