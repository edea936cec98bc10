/*
 * Pairs a Play Billing BillingResult with the purchases returned alongside it, so both travel as
 * one value. getResponseCode reads the code straight from the stored result.
 */
package com.quasator.storyhighlightmaker.utils.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public class PurchasesResult {

  private final List<com.android.billingclient.api.Purchase> purchases;

  private final BillingResult billingResult;

  public int getResponseCode() {
    // Throws NullPointerException when the object was built with a null BillingResult.
    return getBillingResult().getResponseCode();
  }

  public BillingResult getBillingResult() {
    return billingResult;
  }

  public List<com.android.billingclient.api.Purchase> getPurchasesList() {
    return purchases;
  }

  public PurchasesResult(BillingResult mBillingResult, List<com.android.billingclient.api.Purchase> purchasesList) {
    this.purchases = purchasesList;
    this.billingResult = mBillingResult;
  }
}
