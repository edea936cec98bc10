/*
 * Holds one named category of brand kit templates and its templates.
 */
package com.quasator.storyhighlightmaker.bean.brandkit;

import java.util.List;

public class BrandKitTemplateList {
    public String categoryName;
    public List<BrandKitTemplate> brandKitTemplates;
}
