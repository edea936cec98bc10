package com.quasator.storyhighlightmaker.operate.bean;

import com.quasator.storyhighlightmaker.view.OKStickerHelperView;

/**
 * Captures an OKStickerHelperView's x, y, rotation, width and height as plain values, so later
 * moves of that view leave this snapshot unchanged.
 */
public class OperateHelperPositionBean {
    public float x;
    public float y;
    public float rotation;
    public int width;
    public int height;
    public OperateHelperPositionBean(OKStickerHelperView view){
        x = view.getX();
        y = view.getY();
        rotation = view.getRotation();
        width = view.getWidth();
        height = view.getHeight();
    }
}
