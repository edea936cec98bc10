/*
 * Holds one category of backgrounds and the BackgroundBean entries it lists.
 */
package com.quasator.storyhighlightmaker.bean;

import java.util.List;

public class BackgroundGroup {
    public String category;
    public List<BackgroundBean> backgrounds;
}
