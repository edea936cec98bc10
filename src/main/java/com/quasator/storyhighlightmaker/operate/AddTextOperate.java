/*
 * Records a text placed on the canvas, for undo and redo, with its position.
 */
package com.quasator.storyhighlightmaker.operate;

import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;

/**
 * A text added to the canvas; operateType 23.
 */
public class AddTextOperate extends BaseOperate {
    public TextElement element;
    public OperatePositionBean operatePositionBean;

    public AddTextOperate(TextElement element, OperatePositionBean operatePositionBean) {
        this.operatePositionBean = operatePositionBean;
        // The record keeps a new TextElement filled by element.copy, not the caller's instance.
        this.element = new TextElement();
        element.copy(this.element);
        this.operateType = 23;
    }
}
