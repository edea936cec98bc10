package com.quasator.storyhighlightmaker.bean.entity;

/**
 * A logo template of the custom wizard (logo&lt;logoId&gt;.json) and its kind: "icon based",
 * "text based", "initial based" or "abstract". Sorted by logoId.
 */
public class CustomLogoType implements Comparable<CustomLogoType> {
    public int logoId;
    public String logoType;

    @Override
    public int compareTo(CustomLogoType o) {
        return Integer.compare(logoId, o.logoId);
    }
}
