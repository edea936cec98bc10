package com.quasator.storyhighlightmaker.utils.billing;

/**
 * One product of the shop, as shipped in assets/goods.json. name is the store product id (SKU);
 * abbreviation is the resource group a single pack unlocks ("Comic", "WC1", "Background") and the
 * key of GoodsConfig.configs; type is "icon", "frame" or "background" for a pack, else the kind of
 * unlock-all product; count is how many items a pack holds; price is the shipped default price;
 * image is a file in assets/banner. hasBought is set from the purchases the store reports.
 */
public class Goods {
    public String name;
    public String abbreviation;
    public String type;
    public int count;
    public String price;
    public String image;
    public boolean hasBought;
}
