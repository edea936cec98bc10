package com.quasator.storyhighlightmaker.bean.brandkit;

/**
 * An element of a brand kit template. resourceType: "text" (placeHolder in fontName, filled with
 * colorStr or the material materialName), "picturebox" (the placeholder picture imageName),
 * "colorlump" (a sticker imageName coloured colorStr or filled with materialName) or "decoration"
 * (a sticker imageName as drawn). curveRadian is in radians.
 */
public class BrandKitTemplateElement {
    public String resourceType;
    public Location constraints;
    public float rotateAngle;
    public String imageName;
    public String materialName;
    public String colorStr;
    public String fontName;
    public String placeHolder;
    public String textAlignment;
    public float curveRadian;
    public float wordSpacing;
    public float lineSpacing;
}
