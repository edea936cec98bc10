/*
 * Callback that receives a billing result together with product details wrapped as
 * QuerySkuDetails.
 */
package com.quasator.storyhighlightmaker.utils.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface QuerySkuDetailsResponseListener {
  void onQuerySkuDetailsResponse(BillingResult billingResult, List<QuerySkuDetails> skuDetails);
}
