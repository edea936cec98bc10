package com.quasator.storyhighlightmaker.bean;

/**
 * One background image of the configuration. group is the category of the BackgroundGroup that
 * lists it.
 */
public class BackgroundBean {
    public String name;
    public String group;
    public boolean free;
}
