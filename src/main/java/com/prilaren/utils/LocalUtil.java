/*
 * Guesses whether the device is set up for China, either from the configured locale's country or
 * from the SIM operator code. Both are read through SharedContext.context, which must be set
 * first.
 */
package com.prilaren.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class LocalUtil {

    public static boolean isCN() {
        String country = SharedContext.context.getResources().getConfiguration().locale.getCountry();
        if (!TextUtils.isEmpty(country)) {
            // Any country code containing CN after uppercasing counts, so "cn" and "CN" both
            // match; an empty country returns false.
            return country.toUpperCase(Locale.US).contains("CN");
        }
        return false;
    }

    /**
     * 判断SIM卡是不是中国运营商（MCC 460）
     */
    public static boolean isChinaSimCard() {
        String operator = getSimOperator();
        if (!isOperatorEmpty(operator)) {
            return operator.startsWith("460");
        }
        return false;
    }

    /**
     * 获取SIM 卡运营商。
     */
    @SuppressLint("MissingPermission")
    private static String getSimOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) SharedContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        try {
            return telephonyManager.getSimOperator();
        } catch (Exception e) {
            // ignored
        }
        return null;
    }

    private static boolean isOperatorEmpty(String operator) {
        // Null, empty, or any text containing "null" in any letter case counts as no operator, so
        // a value like "NULL" makes isChinaSimCard return false.
        return operator == null || operator.equals("") || operator.toLowerCase(Locale.US).contains("null");
    }
}
