// Stand-in for Google Play Billing Library (com.android.billingclient:billing 5-7, not served by Maven Central):
// the pre-5.0 product details, read from the store's JSON; utils/billing/QuerySkuDetails can wrap one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the store's JSON and reads each field with opt getters; unlike Google Play Billing, it
 * accepts JSON lacking productId or type instead of throwing IllegalArgumentException.
 */
public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() { return json.optString("productId"); }

    public String getType() { return json.optString("type"); }

    public String getTitle() { return json.optString("title"); }

    public String getDescription() { return json.optString("description"); }

    public String getPrice() { return json.optString("price"); }

    public long getPriceAmountMicros() { return json.optLong("price_amount_micros"); }

    public String getPriceCurrencyCode() { return json.optString("price_currency_code"); }

    public String getFreeTrialPeriod() { return json.optString("freeTrialPeriod"); }

    public String getSubscriptionPeriod() { return json.optString("subscriptionPeriod"); }

    public String getIntroductoryPrice() { return json.optString("introductoryPrice"); }

    public String getIntroductoryPricePeriod() { return json.optString("introductoryPricePeriod"); }

    public int getIntroductoryPriceCycles() { return json.optInt("introductoryPriceCycles"); }

    public long getIntroductoryPriceAmountMicros() { return json.optLong("introductoryPriceAmountMicros"); }
}
