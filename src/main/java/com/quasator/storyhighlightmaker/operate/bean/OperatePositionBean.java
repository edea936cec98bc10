/*
 * Records one element's placement on the canvas (index, position, rotation and size) for undo
 * records. One constructor reads the placement from a live OKStickerView; the other takes the
 * values directly.
 */
package com.quasator.storyhighlightmaker.operate.bean;

import com.quasator.storyhighlightmaker.view.MediaImageView;
import com.quasator.storyhighlightmaker.view.OKStickerView;
import com.quasator.storyhighlightmaker.view.StickerImageView;
import com.quasator.storyhighlightmaker.view.StrokeTextView;

public class OperatePositionBean {
    public int index;
    public float x;
    public float y;
    public float rotation;
    public int width;
    public int height;

    public OperatePositionBean(OKStickerView view) {
        // index comes from whichever element the content view wraps; if the content is none of
        // these three view types, index keeps its default of 0.
        if (view.getContentView() instanceof StickerImageView) {
            index = ((StickerImageView) view.getContentView() ).stickerElement.index;
        } else if (view.getContentView() instanceof StrokeTextView) {
            index = ((StrokeTextView) view.getContentView()).getTextElement().index;
        } else if (view.getContentView() instanceof MediaImageView) {
            index = ((MediaImageView) view.getContentView()).mediaElement.index;
        }
        // Position, rotation and size are read from the wrapping OKStickerView, not from its
        // content view.
        x = view.getX();
        y = view.getY();
        rotation = view.getRotation();
        width = view.getWidth();
        height = view.getHeight();
    }

    public OperatePositionBean(int index, float x, float y, float rotation, int width, int height) {
        this.index = index;
        this.x = x;
        this.y = y;
        this.rotation  = rotation;
        this.width  = width;
        this.height = height;
    }
}
