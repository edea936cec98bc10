/*
 * Records the font name of the text at index before and after a change; redoState picks which name
 * is applied.
 */
package com.quasator.storyhighlightmaker.operate;

/**
 * Font name change at index; operateType 8.
 */
public class FontOperate extends BaseOperate {
    public int index;
    public String oldFont;
    public String font;

    public FontOperate(int index, String oldFont, String font) {
        this.index = index;
        this.oldFont = oldFont;
        this.font = font;
        this.operateType = 8;
    }
}
