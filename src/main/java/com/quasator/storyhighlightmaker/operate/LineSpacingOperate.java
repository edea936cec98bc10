/*
 * Records the line spacing of the text at index before and after a change, as floats; redoState
 * picks which value is applied.
 */
package com.quasator.storyhighlightmaker.operate;

/**
 * Line spacing change at index; operateType 12.
 */
public class LineSpacingOperate extends BaseOperate {
    public int index;
    public float oldLineSpacing;
    public float lineSpacing;

    public LineSpacingOperate(int index, float oldLineSpacing, float lineSpacing) {
        this.index = index;
        this.oldLineSpacing = oldLineSpacing;
        this.lineSpacing = lineSpacing;
        this.operateType = 12;
    }
}
