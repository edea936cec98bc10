/*
 * Captures only a sticker's type, color and material name and group, a smaller snapshot than
 * OperateStickerBean with no sticker name, group or aspect.
 */
package com.quasator.storyhighlightmaker.operate.bean;

import com.quasator.storyhighlightmaker.bean.entity.StickerElement;

public class OperateStickerColorBean {
    public int type;
    public int color;
    public String materialName;
    public String materialGroup;

    public OperateStickerColorBean(StickerElement stickerElement) {
        type = stickerElement.type;
        color = stickerElement.stickerColor;
        materialName   = stickerElement.materialName;
        materialGroup  = stickerElement.materialGroup;
    }
}
