package com.quasator.storyhighlightmaker.bean;

import java.util.List;

/**
 * A sticker (icon or frame) of a group; styles and scenarios are its search tags.
 */
public class Sticker {
    public String name;
    public String group;
    public List<String> styles;
    public List<String> scenarios;
}
