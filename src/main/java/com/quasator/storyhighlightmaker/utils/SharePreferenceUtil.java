package com.quasator.storyhighlightmaker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.utils.SharedContext;

/**
 * The app's settings, in one SharedPreferences file.
 */
public class SharePreferenceUtil {
    private static final String NAME = "story_highlight_maker";
    private static final SharePreferenceUtil instance = new SharePreferenceUtil();

    public static SharePreferenceUtil getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences() {
        return SharedContext.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void save(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public void save(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * False when the key was never saved.
     */
    public boolean read(String key) {
        return getPreferences().getBoolean(key, false);
    }

    /**
     * True when the key was never saved.
     */
    public boolean readTrue(String key) {
        return getPreferences().getBoolean(key, true);
    }

    /**
     * Null when the key was never saved.
     */
    public String readString(String key) {
        return getPreferences().getString(key, null);
    }

    /**
     * Keeps the store price of the sku that a product query gave.
     */
    public void saveSkuPrice(String sku, String price) {
        getPreferences().edit().putString(sku + "_price", price).apply();
    }

    /**
     * The store price of the sku as saveSkuPrice kept it, else defaultPrice.
     */
    public String getSkuPrice(String sku, String defaultPrice) {
        return getPreferences().getString(sku + "_price", defaultPrice);
    }
}
