package com.quasator.storyhighlightmaker.bean;

import java.util.List;

/**
 * A sticker group. vip groups are paid; frame groups hold frames; noMaterial groups take no
 * colour or material (ConfigManager.stickerNMGroup).
 */
public class StickerGroup {
    public String category;
    public boolean vip;
    public boolean frame;
    public boolean noMaterial;
    public List<Sticker> stickers;
}
