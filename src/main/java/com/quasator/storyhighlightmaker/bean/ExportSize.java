package com.quasator.storyhighlightmaker.bean;

/**
 * A social network picture size (pixels) offered on save; isSelect is the user's choice.
 */
public class ExportSize {
    public String name;
    public int width;
    public int height;
    public boolean free;
    public boolean isSelect;
}
