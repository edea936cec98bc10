package com.quasator.storyhighlightmaker.bean;

import java.util.List;

/**
 * A search tag family, "Scenario" or "Style", and its tags.
 */
public class SearchTagConfig {
    public String name;
    public List<TemplateCommonTagConfig> tags;
}
