package com.quasator.storyhighlightmaker.bean;

/**
 * A material: a texture file name, or in the group "Color" a colour "#RRGGBB" (the entry
 * "icon_color.webp" opens the colour picker).
 */
public class Materail {
    public String name;
    public String group;
    public boolean free;
}
