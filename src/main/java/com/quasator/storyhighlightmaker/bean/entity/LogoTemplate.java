/*
 * Holds a logo template's background image name and its element list.
 */
package com.quasator.storyhighlightmaker.bean.entity;

import java.util.List;

public class LogoTemplate {
    public String bgImage;
    public List<LogoTemplateElement> elements;
}
