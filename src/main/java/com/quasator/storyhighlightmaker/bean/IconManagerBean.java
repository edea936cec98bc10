package com.quasator.storyhighlightmaker.bean;

/**
 * A sticker group in the user's own order; isInvisiable hides it from the sticker panel.
 */
public class IconManagerBean {
    public String name;
    public boolean isInvisiable;
}
