/*
 * Holds the before and after shadow color of the element at index, under type code 17.
 */
package com.quasator.storyhighlightmaker.operate;

public class ShadowColorOperate extends BaseOperate {
    public int index;
    public int oldColor;
    public int shadowColor;

    public ShadowColorOperate(int index, int oldColor, int shadowColor) {
        this.index = index;
        this.oldColor = oldColor;
        this.shadowColor = shadowColor;
        this.operateType = 17;
    }
}
