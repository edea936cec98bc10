package com.quasator.storyhighlightmaker.operate;

/**
 * Text alignment change ("left", "center", "right") at index; operateType 10.
 */
public class AlignmentOperate extends BaseOperate {
    public int index;
    public String oldAlignment;
    public String alignment;

    public AlignmentOperate(int index, String oldAlignment, String alignment) {
        this.index = index;
        this.oldAlignment = oldAlignment;
        this.alignment = alignment;
        this.operateType = 10;
    }
}
