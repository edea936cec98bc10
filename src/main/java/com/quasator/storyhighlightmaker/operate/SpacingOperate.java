/*
 * Holds the before and after spacing of the element at index, under type code 11.
 */
package com.quasator.storyhighlightmaker.operate;

public class SpacingOperate extends BaseOperate {
    public int index;
    public float oldSpacing;
    public float spacing;

    public SpacingOperate(int index, float oldSpacing, float spacing) {
        this.index = index;
        this.oldSpacing = oldSpacing;
        this.spacing = spacing;
        this.operateType = 11;
    }
}
