/*
 * Holds the before and after stroke color of the element at index, under type code 16.
 */
package com.quasator.storyhighlightmaker.operate;

public class StrokeColorOperate extends BaseOperate {
    public int index;
    public int oldColor;
    public int strokeColor;

    public StrokeColorOperate(int index, int oldColor, int strokeColor) {
        this.index = index;
        this.oldColor = oldColor;
        this.strokeColor = strokeColor;
        this.operateType = 16;
    }
}
