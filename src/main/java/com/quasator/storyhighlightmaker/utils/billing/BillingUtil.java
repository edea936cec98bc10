package com.quasator.storyhighlightmaker.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.utils.SharePreferenceUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play billing for the goods of GoodsConfig. init connects to the store, caches each
 * product's store price and marks the goods the user owns (Goods.hasBought), which VipManager
 * reads. A completed purchase marks its goods, is acknowledged, and is handed to the screens as a
 * VipStateChangeEvent with the SKU.
 */
public class BillingUtil {
    private static final String SUBSCRIPTION = "subscription";

    private static BillingClient billingClient;
    private static final Map<String, ProductDetails> productDetails = new HashMap<>();

    /** Called at app start; a new call replaces the connection and reads the store again. */
    public static void init(Context context) {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = BillingClient.newBuilder(context)
                .setListener((billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        handlePurchases(purchases, true);
                    }
                })
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                for (Goods goods : GoodsConfig.configs.values()) {
                    goods.hasBought = false;
                }
                queryPurchases(BillingClient.ProductType.INAPP);
                queryPurchases(BillingClient.ProductType.SUBS);
                QuerySkuDetailsResponseListener cachePrices = (result, skuDetails) -> {
                    for (QuerySkuDetails details : skuDetails) {
                        if (!TextUtils.isEmpty(details.getPrice())) {
                            SharePreferenceUtil.getInstance().saveSkuPrice(details.getSku(), details.getPrice());
                        }
                    }
                };
                querySkuDetails(BillingClient.ProductType.INAPP, cachePrices);
                querySkuDetails(BillingClient.ProductType.SUBS, cachePrices);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Starts the store's purchase flow for sku. requestCode, tag and source name the screen and
     * item that asked; the flow needs none of them, as its result comes back through the listener
     * set in init. Throws when the store cannot start the flow; the screens then show their own
     * message.
     */
    public static void pay(Activity activity, String sku, int requestCode, String tag, String source) {
        ProductDetails details = productDetails.get(sku);
        if (billingClient == null || !billingClient.isReady() || details == null) {
            throw new IllegalStateException("Billing is not ready for " + sku);
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                .build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            throw new IllegalStateException(result.getDebugMessage());
        }
    }

    /** Asks the store for the details of every goods of that product type. */
    private static void querySkuDetails(String productType, QuerySkuDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (Goods goods : GoodsConfig.configs.values()) {
            if (productType.equals(productType(goods))) {
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(goods.name).setProductType(productType).build());
            }
        }
        if (products.isEmpty()) {
            return;
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, list) -> {
                    List<QuerySkuDetails> skuDetails = new ArrayList<>();
                    for (ProductDetails details : list) {
                        productDetails.put(details.getProductId(), details);
                        skuDetails.add(new QuerySkuDetails(details));
                    }
                    listener.onQuerySkuDetailsResponse(billingResult, skuDetails);
                });
    }

    private static void queryPurchases(String productType) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                (billingResult, purchases) -> {
                    PurchasesResult result = new PurchasesResult(billingResult, purchases);
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        handlePurchases(result.getPurchasesList(), false);
                    }
                });
    }

    /** Marks the goods of each completed purchase; fresh ones are also announced to the screens. */
    private static void handlePurchases(List<Purchase> purchases, boolean fresh) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), billingResult -> {
                });
            }
            for (String sku : purchase.getProducts()) {
                Goods goods = GoodsConfig.get(sku);
                if (goods != null) {
                    goods.hasBought = true;
                }
                if (fresh) {
                    EventBus.getDefault().post(new VipStateChangeEvent(sku));
                }
            }
        }
    }

    private static String productType(Goods goods) {
        return SUBSCRIPTION.equals(goods.type) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }
}
