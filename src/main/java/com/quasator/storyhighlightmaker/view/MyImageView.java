package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image placed by its matrix: the crop screens give it a bitmap scaled to the view's size and
 * then move and zoom it with setImageMatrix, which ImageView applies only in MATRIX scale type.
 * With the identity matrix the image is drawn at its own size from the top-left corner.
 */
public class MyImageView extends AppCompatImageView {
    public MyImageView(Context context) {
        this(context, null);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }
}
