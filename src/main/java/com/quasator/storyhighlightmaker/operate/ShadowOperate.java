/*
 * Holds the before and after shadow size of the element at index, under type code 15.
 */
package com.quasator.storyhighlightmaker.operate;

public class ShadowOperate extends BaseOperate {
    public int index;
    public float oldShadow;
    public float shadowSize;

    public ShadowOperate(int index, float oldShadow, float shadowSize) {
        this.index = index;
        this.oldShadow = oldShadow;
        this.shadowSize = shadowSize;
        this.operateType = 15;
    }
}
