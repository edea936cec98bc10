/*
 * Each call reads the display metrics afresh from the shared context.
 */
package com.quasator.storyhighlightmaker.utils;

import android.util.DisplayMetrics;

import com.prilaren.utils.SharedContext;

/**
 * Whole-pixel sizes from the display metrics of the app.
 */
public class MeasureUtil {

    private static DisplayMetrics metrics() {
        return SharedContext.context.getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.625 is 26.25,
        // plus 0.5 is 26.75, which truncates to 26.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static float px2sp(float px) {
        return px / metrics().scaledDensity;
    }

    public static int screenWidth() {
        return metrics().widthPixels;
    }
}
