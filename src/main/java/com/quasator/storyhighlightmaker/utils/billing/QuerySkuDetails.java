/*
 * Builds one product-info object from either a legacy SkuDetails or a newer ProductDetails,
 * copying values into flat getters named after the old SkuDetails API. The isProduct flag records
 * which constructor ran, and the other source field stays null. For inapp products the price comes
 * from the one-time offer. Any other type reads the pricing phases of the first subscription offer
 * and sorts them into regular, free-trial and introductory prices. String fields default to empty
 * and numbers to zero when the source gives nothing.
 */
package com.quasator.storyhighlightmaker.utils.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class QuerySkuDetails {
    /**
     * 仿制原先SkuDetails属性名称的供货信息。
     *
     * 需要注意的是如果是一次性支付的供货新版就改为使用getOneTimePurchaseOfferDetails()方法，供货信息
     * 在ProductDetails.OneTimePurchaseOfferDetails下，其下的所有方法就都等同于原来的SkuDetails方法。
     */
    private String sku = "";
    private String type = "";
    private String title = "";
    private String description = "";
    private String price = "";
    private long priceAmountMicros;
    private String priceCurrencyCode = "";
    private String freeTrialPeriod = "";
    private String subscriptionPeriod = "";
    private String introductoryPrice = "";
    private String introductoryPricePeriod = "";
    private int introductoryPriceCycles;
    private long introductoryPriceAmountMicros;

    /**
     * True when built from ProductDetails and false when built from SkuDetails. It tells which of
     * getSkuDetails or getProductDetails holds the source.
     */
    private final boolean isProduct;
    private SkuDetails skuDetails;
    private ProductDetails productDetails;

    /**
     * Copies every field one to one. skuDetails must be non-null, or the first getter call throws.
     */
    public QuerySkuDetails(SkuDetails skuDetails) {
        isProduct = false;
        this.skuDetails = skuDetails;
        this.sku = skuDetails.getSku();
        this.type = skuDetails.getType();
        this.title = skuDetails.getTitle();
        this.description = skuDetails.getDescription();
        this.price = skuDetails.getPrice();
        this.priceAmountMicros = skuDetails.getPriceAmountMicros();
        this.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
        this.freeTrialPeriod = skuDetails.getFreeTrialPeriod();
        this.subscriptionPeriod = skuDetails.getSubscriptionPeriod();
        this.introductoryPrice = skuDetails.getIntroductoryPrice();
        this.introductoryPricePeriod = skuDetails.getIntroductoryPricePeriod();
        this.introductoryPriceCycles = skuDetails.getIntroductoryPriceCycles();
        this.introductoryPriceAmountMicros = skuDetails.getIntroductoryPriceAmountMicros();
    }

    /**
     * 新版的供货信息产品详细信息。
     */
    public QuerySkuDetails(ProductDetails productDetails) {
        isProduct = true;
        this.productDetails = productDetails;
        this.sku = productDetails.getProductId();
        this.type = productDetails.getProductType(); // inapp  subs
        this.title = productDetails.getTitle();
        this.description = productDetails.getDescription();

        // Any type other than INAPP, subs included, takes the subscription branch below.
        if (BillingClient.ProductType.INAPP.equals(type)) {
            /*
            inapp（不重复支付）商品就使用getOneTimePurchaseOfferDetails()获取供货信息详情
             */
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            // Without a one-time offer, price and currency stay empty and the amount stays 0.
            if (oneTimePurchaseOfferDetails != null) {
                this.price = oneTimePurchaseOfferDetails.getFormattedPrice();
                this.priceAmountMicros = oneTimePurchaseOfferDetails.getPriceAmountMicros();
                this.priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
            }
        } else {
            /*
            subs（重复支付）商品就使用getSubscriptionOfferDetails()获取供货信息详情
             */
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
            // A null or empty offer list leaves every price, period and trial field at its
            // default.
            if (subscriptionOfferDetailsList != null && !subscriptionOfferDetailsList.isEmpty()) {
                // 获取第一个优惠的计费阶段，因为可能存在试用阶段和促销阶段，而我们需要的是其订阅价格。
                ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetailsList.get(0).getPricingPhases();
                List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();
                // Phases are applied in list order, so a later phase of the same kind overwrites
                // an earlier one. For example, a finite phase priced 0 with period P1W followed by
                // an infinite phase with period P1M sets freeTrialPeriod to P1W and
                // subscriptionPeriod to P1M.
                for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                    int recurrenceMode = pricingPhase.getRecurrenceMode(); // 1: 订阅 2: 促销
                    // A phase with any mode other than these two is skipped.
                    if (recurrenceMode == ProductDetails.RecurrenceMode.INFINITE_RECURRING) { //订阅的阶段
                        this.price = pricingPhase.getFormattedPrice();
                        this.priceAmountMicros = pricingPhase.getPriceAmountMicros();
                        this.priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                        this.subscriptionPeriod = pricingPhase.getBillingPeriod();
                    } else if (recurrenceMode == ProductDetails.RecurrenceMode.FINITE_RECURRING) { //促销阶段，或试用阶段
                        // A free trial stores only its period. A paid finite phase stores price,
                        // period, cycle count and amount as the introductory offer.
                        if (pricingPhase.getPriceAmountMicros() == 0) { //试用阶段
                            this.freeTrialPeriod = pricingPhase.getBillingPeriod();
                        } else { //促销阶段中的价格
                            this.introductoryPrice = pricingPhase.getFormattedPrice();
                            this.introductoryPricePeriod = pricingPhase.getBillingPeriod();
                            this.introductoryPriceCycles = pricingPhase.getBillingCycleCount();
                            this.introductoryPriceAmountMicros = pricingPhase.getPriceAmountMicros();
                        }
                    }
                }
            }
        }
    }

    public boolean isProduct() {
        return isProduct;
    }

    public SkuDetails getSkuDetails(){
        return skuDetails;
    }

    public ProductDetails getProductDetails(){
        return productDetails;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Localized, formatted price string. For subscriptions it comes from the infinite-recurring
     * phase, and it stays empty if none was found.
     */
    public String getPrice() {
        return price;
    }

    /**
     * Amount in micros, millionths of the currency unit, so 4990000 stands for 4.99.
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    /**
     * For ProductDetails it is set only from an infinite-recurring phase, so it is empty for inapp
     * products.
     */
    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getIntroductoryPrice() {
        return introductoryPrice;
    }

    public String getIntroductoryPricePeriod() {
        return introductoryPricePeriod;
    }

    public int getIntroductoryPriceCycles() {
        return introductoryPriceCycles;
    }

    public long getIntroductoryPriceAmountMicros() {
        return introductoryPriceAmountMicros;
    }
}
