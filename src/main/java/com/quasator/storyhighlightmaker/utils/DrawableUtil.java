package com.quasator.storyhighlightmaker.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class DrawableUtil {

    /**
     * A picture of the view as it is laid out now, at its own size.
     */
    public static Bitmap createBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
