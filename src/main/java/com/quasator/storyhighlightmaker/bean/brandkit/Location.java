package com.quasator.storyhighlightmaker.bean.brandkit;

/**
 * A box on a brand kit template, in the template's pixels.
 */
public class Location {
    public float left;
    public float top;
    public float width;
    public float height;
}
