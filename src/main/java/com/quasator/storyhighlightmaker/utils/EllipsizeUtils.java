package com.quasator.storyhighlightmaker.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

public class EllipsizeUtils {

    /**
     * Shows the text with the first occurrence of keyword in color (and bold when bold is set);
     * with ellipsize, text that does not fit ends in "…".
     */
    public static void ellipsizeAndHighlight(TextView textView, String text, String keyword, int color, boolean bold, boolean ellipsize) {
        SpannableString span = new SpannableString(text);
        int start = text.indexOf(keyword);
        if (start >= 0) {
            int end = start + keyword.length();
            span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold) {
                span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (ellipsize) {
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        textView.setText(span);
    }
}
