package com.quasator.storyhighlightmaker.bean.brandkit;

import java.util.List;

/**
 * A brand kit template: a width x height canvas with a background image (bgImageName of bgGroup)
 * or colour, its elements and the box where the user's logo goes. thumbnailPath is the cover drawn
 * on the device, logoImagePath the logo it was drawn with.
 */
public class BrandKitTemplate {
    public String templateId;
    public float width;
    public float height;
    public boolean isFree;
    public String bgImageName;
    public String bgGroup;
    public String bgColor;
    public List<BrandKitTemplateElement> elements;
    public Location logoLocation;
    public String logoImagePath;
    public String thumbnailPath;
}
