/*
 * Loads the goods list from the goods.json asset once, when the class is initialised, into a map
 * keyed by abbreviation that keeps the file's order. get looks a key up as an abbreviation first,
 * then as a SKU. Every price getter resolves its goods through get and passes the SKU and shipped
 * price to SharePreferenceUtil.getSkuPrice.
 */
package com.quasator.storyhighlightmaker.utils.billing;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.JsonUtil;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.utils.SharePreferenceUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop's goods, read once from assets/goods.json and keyed by abbreviation. Prices are the
 * store price cached by BillingUtil, else the shipped default.
 */
public class GoodsConfig {
    /**
     * Filled during class initialisation, so MyApplication.appContext must be set before
     * GoodsConfig is first used.
     */
    public static final Map<String, Goods> configs = load();

    private static Map<String, Goods> load() {
        Map<String, Goods> map = new LinkedHashMap<>();
        try (InputStream in = MyApplication.appContext.getAssets().open("goods.json")) {
            List<Goods> list = JsonUtil.readValue(new String(in.readAllBytes(), StandardCharsets.UTF_8), new TypeReference<List<Goods>>() {
            });
            for (Goods goods : list) {
                // A repeated abbreviation replaces the earlier goods but keeps that entry's place
                // in the order.
                map.put(goods.abbreviation, goods);
            }
        } catch (Exception e) {
            // A read or parse failure is only printed, so configs can stay empty and every get
            // then returns null.
            e.printStackTrace();
        }
        return map;
    }

    /** The goods with that abbreviation, or else with that SKU; null if none. */
    public static Goods get(String key) {
        // When a key is both an abbreviation and another goods' SKU, the abbreviation wins.
        Goods goods = configs.get(key);
        if (goods == null) {
            for (Goods g : configs.values()) {
                if (g.name.equals(key)) {
                    return g;
                }
            }
        }
        return goods;
    }

    public static String getSkuUnLockAllPrice(String sku) {
        return price(get(sku));
    }

    public static String getSkuUnLockCommercialPrice(String sku) {
        return price(get(sku));
    }

    public static String getSkuUpgradePrice(String sku) {
        return price(get(sku));
    }

    public static String getPriceByGoodName(String abbreviation) {
        return price(get(abbreviation));
    }

    private static String price(Goods goods) {
        // The key must match some goods: for an unknown key get returns null and goods.name throws
        // here.
        return SharePreferenceUtil.getInstance().getSkuPrice(goods.name, goods.price);
    }
}
