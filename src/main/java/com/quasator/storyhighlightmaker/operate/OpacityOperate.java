/*
 * Records the opacity of the element at index before and after a change, together with a mode
 * value stored as given; redoState picks which opacity is applied.
 */
package com.quasator.storyhighlightmaker.operate;

/**
 * Opacity change (0..100) for the element at index; operateType 6.
 */
public class OpacityOperate extends BaseOperate {
    public int index;
    public int mode;
    public int oldOpacity;
    public int opacity;

    public OpacityOperate(int index, int mode, int oldOpacity, int opacity) {
        this.index = index;
        this.mode = mode;
        this.oldOpacity = oldOpacity;
        this.opacity = opacity;
        this.operateType = 6;
    }
}
