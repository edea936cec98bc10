package com.quasator.storyhighlightmaker.bean.entity;

/**
 * Where an element sits on the edit view, in its pixels: the OKStickerView frame, icons and edge
 * included.
 */
public class Constraints {
    public int x;
    public int y;
    public int w;
    public int h;

    public Constraints copy() {
        Constraints c = new Constraints();
        c.x = x;
        c.y = y;
        c.w = w;
        c.h = h;
        return c;
    }
}
