/*
 * Captures a StickerElement's identity and look (name, group, type, color, aspect and material
 * name and group) as plain fields when constructed.
 */
package com.quasator.storyhighlightmaker.operate.bean;

import com.quasator.storyhighlightmaker.bean.entity.StickerElement;

public class OperateStickerBean {
    public String stickerName;
    public String stickerGroup;
    public int type;
    public int color;
    public float aspect;

    public String materialName;
    public String materialGroup;

    public OperateStickerBean(StickerElement stickerElement) {
        stickerName = stickerElement.stickerName;
        stickerGroup = stickerElement.stickerGroup;
        type = stickerElement.type;
        // The element's stickerColor is stored under the shorter field name color.
        color = stickerElement.stickerColor;
        aspect = stickerElement.aspect;

        materialName = stickerElement.materialName;
        materialGroup = stickerElement.materialGroup;
    }
}
