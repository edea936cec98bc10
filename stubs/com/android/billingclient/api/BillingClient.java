// Stand-in for Google Play Billing Library's BillingClient (com.android.billingclient:billing 5-7, not
// served by Maven Central). There is no store on this host, so it answers unpaid:
//  - the connection succeeds, and product details come from the app's shipped catalog
//    (assets/goods.json: "name" is the product id, "price" its price in US dollars, a "period" marks
//    a subscription);
//  - no purchases are owned, and launchBillingFlow never starts a payment: it answers
//    BILLING_UNAVAILABLE and reports nothing;
//  - only a test's own call (addPurchaseForTest) adds an owned purchase, which is then reported to the
//    connected clients as a completed purchase.
// Callbacks run at once on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<BillingClient> connected = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        connected.add(this);
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
        connected.remove(this);
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            JSONObject entry = catalogEntry(product.productId);
            if (entry == null) continue;
            String price = entry.optString("price");
            long micros = new BigDecimal("0" + price.replaceAll("[^0-9.]", "")).movePointRight(6).longValue();
            if (ProductType.SUBS.equals(product.productType)) {
                ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(
                        ProductDetails.RecurrenceMode.INFINITE_RECURRING, price, micros, "USD", entry.optString("period"), 0);
                list.add(new ProductDetails(product.productId, product.productType, entry.optString("abbreviation"), "", null,
                        Collections.singletonList(new ProductDetails.SubscriptionOfferDetails(
                                new ProductDetails.PricingPhases(Collections.singletonList(phase))))));
            } else {
                list.add(new ProductDetails(product.productId, product.productType, entry.optString("abbreviation"), "",
                        new ProductDetails.OneTimePurchaseOfferDetails(price, micros, "USD"), null));
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : purchases) {
            JSONObject entry = catalogEntry(purchase.getProducts().get(0));
            boolean subs = entry != null && entry.has("period");
            if (subs == ProductType.SUBS.equals(params.productType)) list.add(purchase);
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No store on this host takes payment");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) purchase.acknowledged = true;
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }

    /** Test use only: the product becomes owned and is reported as purchased to the connected clients. */
    public static void addPurchaseForTest(String productId) {
        Purchase purchase = new Purchase(productId, "test-token-" + (purchases.size() + 1));
        purchases.add(purchase);
        for (BillingClient client : new ArrayList<>(connected)) {
            if (client.listener != null) {
                client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                        Collections.singletonList(purchase));
            }
        }
    }

    /** Test use only: forgets every purchase added by addPurchaseForTest. */
    public static void clearPurchasesForTest() {
        purchases.clear();
    }

    private JSONObject catalogEntry(String productId) {
        try (InputStream in = context.getAssets().open("goods.json")) {
            JSONArray catalog = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < catalog.length(); i++) {
                JSONObject entry = catalog.getJSONObject(i);
                if (entry.optString("name").equals(productId)) return entry;
            }
        } catch (IOException | JSONException e) {
            return null;
        }
        return null;
    }
}
