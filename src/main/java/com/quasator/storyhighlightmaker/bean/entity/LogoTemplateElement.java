/*
 * Describes one logo template element: its resource type and its image, material and font names.
 */
package com.quasator.storyhighlightmaker.bean.entity;

public class LogoTemplateElement {
    public String resourceType;
    public String imageName;
    public String imageGroup;
    public String materialName;
    public String fontName;
}
