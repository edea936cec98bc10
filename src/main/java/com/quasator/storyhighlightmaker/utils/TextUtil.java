/*
 * Builds StaticLayouts for text drawn with a given paint and reads line widths back from them.
 */
package com.quasator.storyhighlightmaker.utils;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextUtil {

    /**
     * Lays the text out. A width of 0 or less means no wrapping: each line ("\n") stays whole.
     */
    public static StaticLayout measure(TextPaint paint, String text, int width, float spacingMult, float spacingAdd) {
        // The width becomes that of the widest line, measured unwrapped and rounded up: lines of
        // 20.3px and 41.1px give 42.
        if (width <= 0) {
            for (String line : text.split("\n")) {
                width = Math.max(width, (int) Math.ceil(paint.measureText(line)));
            }
            // Keeps the width above 0 when every line measures 0, as for empty text.
            width = Math.max(width, 1);
        }
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(false)
                .build();
    }

    public static float getMaxLineWidth(StaticLayout layout) {
        float max = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            max = Math.max(max, layout.getLineWidth(i));
        }
        return max;
    }

    public static float getLastLineWidth(StaticLayout layout) {
        // After wrapping, the last layout line may be only the tail of the text's last "\n" line.
        return layout.getLineWidth(layout.getLineCount() - 1);
    }
}
