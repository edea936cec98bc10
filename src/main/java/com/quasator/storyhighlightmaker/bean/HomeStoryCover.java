package com.quasator.storyhighlightmaker.bean;

import java.util.List;

/**
 * One home template. name is the cover file ("cover_1.webp", listed as "listcover_" + name); a
 * logo template has templateId != 0 and shows "homelogo_" + templateId + ".webp". category and
 * type are the name and the index of its HomeTemplateList. styles and scenarios are its search
 * tags.
 */
public class HomeStoryCover {
    public String name;
    public int templateId;
    public String category;
    public int type;
    public boolean backgroundLock;
    public Content content;
    public List<String> styles;
    public List<String> scenarios;
}
