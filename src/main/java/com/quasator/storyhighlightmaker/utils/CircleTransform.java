package com.quasator.storyhighlightmaker.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * A Picasso transformation that shows the image as a circle: the centred square, cut round.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        Bitmap result = BitmapUtil.drawCircleView01(square);
        if (square != source) {
            square.recycle();
        }
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "circle";
    }
}
