/*
 * Holds the before and after size of the element at index, with its mode, under type code 4.
 */
package com.quasator.storyhighlightmaker.operate;

public class SizeOperate extends BaseOperate {
    public int index;
    public int mode;
    public float oldSize;
    public float size;

    public SizeOperate(int index, int mode, float oldSize, float size) {
        this.index = index;
        this.mode = mode;
        this.oldSize = oldSize;
        this.size = size;
        this.operateType = 4;
    }
}
