/*
 * Holds the before and after rotation of the element at index, with the given mode, under type
 * code 5.
 */
package com.quasator.storyhighlightmaker.operate;

public class RotateOperate extends BaseOperate {
    public int index;
    public int mode;
    public float oldRotate;
    public float rotate;

    public RotateOperate(int index, int mode, float oldRotate, float rotate) {
        this.index = index;
        this.mode = mode;
        this.oldRotate = oldRotate;
        this.rotate = rotate;
        this.operateType = 5;
    }
}
