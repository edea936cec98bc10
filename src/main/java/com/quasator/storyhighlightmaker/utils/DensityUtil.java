package com.quasator.storyhighlightmaker.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.prilaren.utils.SharedContext;
import com.quasator.storyhighlightmaker.bean.entity.Constraints;

/**
 * Float sizes from the display metrics. The screen size is measured by calculateScreenSize, which
 * a screen calls before it reads getScreenWidth or getScreenHeight.
 */
public class DensityUtil {
    private static float screenWidth;
    private static float screenHeight;

    private static DisplayMetrics metrics() {
        return SharedContext.context.getResources().getDisplayMetrics();
    }

    public static void calculateScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static float getScreenWidth() {
        return screenWidth;
    }

    public static float getScreenHeight() {
        return screenHeight;
    }

    public static float dp2px(float dp) {
        return dp * metrics().density;
    }

    public static float sp2px(float sp) {
        return sp * metrics().scaledDensity;
    }

    public static float px2sp(float px) {
        return px / metrics().scaledDensity;
    }

    /**
     * The element's box fitted into a parent of the given size: a box larger than the parent
     * shrinks to it, and the box is moved inside the parent where it sticks out.
     */
    public static MathUtil.Rect calculatePosition(Constraints constraints, int parentWidth, int parentHeight) {
        float width = Math.min(constraints.w, parentWidth);
        float height = Math.min(constraints.h, parentHeight);
        float x = Math.max(0, Math.min(constraints.x, parentWidth - width));
        float y = Math.max(0, Math.min(constraints.y, parentHeight - height));
        return new MathUtil.Rect(x, y, width, height);
    }
}
