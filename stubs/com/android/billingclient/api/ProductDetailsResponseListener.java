// Stand-in for Google Play Billing Library (com.android.billingclient:billing 5-7, not served by Maven Central):
// the answer to BillingClient.queryProductDetailsAsync.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
