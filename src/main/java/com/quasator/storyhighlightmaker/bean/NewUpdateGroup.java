package com.quasator.storyhighlightmaker.bean;

import java.util.List;

/**
 * One page of the update dialog: resources of one resourceType ("logo", "template", "icon",
 * "frame", "background", "material", "font") from group.
 */
public class NewUpdateGroup {
    public int pageId;
    public String title;
    public String contentText;
    public String resourceType;
    public String group;
    public List<String> resources;
}
