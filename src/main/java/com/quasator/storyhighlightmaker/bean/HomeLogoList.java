package com.quasator.storyhighlightmaker.bean;

import java.util.List;

/**
 * A group of the logo catalogue: templates are logo ids (logo&lt;id&gt;.json,
 * homelogo_&lt;id&gt;.webp), showLine the rows shown while folded.
 */
public class HomeLogoList {
    public String name;
    public int showLine;
    public List<String> templates;
}
