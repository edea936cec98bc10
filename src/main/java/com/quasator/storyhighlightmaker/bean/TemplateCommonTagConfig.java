package com.quasator.storyhighlightmaker.bean;

/**
 * A tag: a home tab, or a filter chip of type 0 "Clear All", 1 scenario, 2 style. isNew gives
 * a home tab a NEW badge.
 */
public class TemplateCommonTagConfig {
    public String tagName;
    public int type;
    public boolean isNew;
}
