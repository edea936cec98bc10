package com.quasator.storyhighlightmaker.bean.brandkit;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the user's brand kit works; templates are the work ids.
 */
public class BrandKitGroup {
    public String categoryName;
    public List<String> templates = new ArrayList<>();
}
