/*
 * Holds one category of materials and the Materail entries it lists.
 */
package com.quasator.storyhighlightmaker.bean;

import java.util.List;

public class MaterialGroup {
    public String category;
    public List<Materail> materails;
}
