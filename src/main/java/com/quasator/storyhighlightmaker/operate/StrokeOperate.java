/*
 * Holds the before and after stroke width of the element at index, under type code 14.
 */
package com.quasator.storyhighlightmaker.operate;

public class StrokeOperate extends BaseOperate {
    public int index;
    public float oldStroke;
    public float strokeSize;

    public StrokeOperate(int index, float oldStroke, float strokeSize) {
        this.index = index;
        this.oldStroke = oldStroke;
        this.strokeSize = strokeSize;
        this.operateType = 14;
    }
}
