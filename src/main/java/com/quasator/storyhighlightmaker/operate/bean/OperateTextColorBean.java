/*
 * Takes the same shape as the sticker color snapshot for a TextElement, mapping textType to type,
 * textColor to color and fontFx to materialName.
 */
package com.quasator.storyhighlightmaker.operate.bean;

import com.quasator.storyhighlightmaker.bean.entity.TextElement;

public class OperateTextColorBean {
    public int type;
    public int color;
    public String materialName;
    public String materialGroup;

    public OperateTextColorBean(TextElement textElement) {
        type = textElement.textType;
        color = textElement.textColor;
        materialName   = textElement.fontFx;
        materialGroup  = textElement.materialGroup;
    }
}
