package com.quasator.storyhighlightmaker.bean;

import java.util.List;

/**
 * A group of home templates; showLine is the rows shown while folded, isNew gives it a NEW badge.
 */
public class HomeTemplateList {
    public String name;
    public int showLine;
    public List<HomeStoryCover> templates;
    public boolean isNew;
}
