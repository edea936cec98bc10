/*
 * Records the curve of the text at index before and after a change; redoState picks which value is
 * applied.
 */
package com.quasator.storyhighlightmaker.operate;

/**
 * Text curve change (-100..100) at index; operateType 13.
 */
public class CurveOperate extends BaseOperate {
    public int index;
    public int oldCurve;
    public int curve;

    public CurveOperate(int index, int oldCurve, int curve) {
        this.index = index;
        this.oldCurve = oldCurve;
        this.curve = curve;
        this.operateType = 13;
    }
}
