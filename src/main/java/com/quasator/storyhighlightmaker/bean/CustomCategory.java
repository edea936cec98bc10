package com.quasator.storyhighlightmaker.bean;

/**
 * An industry of the custom logo wizard; imageName is its icon under assets/sticker/thumbnail/.
 */
public class CustomCategory {
    public String title;
    public String imageName;
}
