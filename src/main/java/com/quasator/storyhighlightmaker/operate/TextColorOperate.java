/*
 * Records a text color change at index as old and new beans, tagged operateType 9 so undo and redo
 * route it to setTextColorOperate.
 */
package com.quasator.storyhighlightmaker.operate;

import com.quasator.storyhighlightmaker.operate.bean.OperateTextColorBean;

public class TextColorOperate extends BaseOperate {

    public int index;
    public OperateTextColorBean oldTextColorBean;
    public OperateTextColorBean textColorBean;

    public TextColorOperate(int index, OperateTextColorBean oldTextColorBean, OperateTextColorBean textColorBean) {
        this.index = index;
        this.oldTextColorBean = oldTextColorBean;
        this.textColorBean = textColorBean;
        operateType =  9;
    }
}
