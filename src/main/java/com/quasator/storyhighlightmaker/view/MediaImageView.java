package com.quasator.storyhighlightmaker.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import com.quasator.storyhighlightmaker.bean.entity.MediaElement;

/**
 * Content view of a brand-kit media layer: the user's picture (cropped to the layer's ratio)
 * filling the layer. An element without mediaPath is an empty slot (see OKStickerView.isEmpty()).
 */
public class MediaImageView extends AppCompatImageView {
    public MediaElement mediaElement;

    public MediaImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
