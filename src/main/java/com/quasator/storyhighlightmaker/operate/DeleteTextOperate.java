/*
 * Records a deleted text so it can be restored: a copy of the element, its position and the
 * element list as it stood when it was deleted.
 */
package com.quasator.storyhighlightmaker.operate;

import com.quasator.storyhighlightmaker.bean.entity.BaseElement;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A text deleted from the canvas, with the element order it was deleted from; operateType 25.
 */
public class DeleteTextOperate extends BaseOperate {
    public TextElement element;
    public OperatePositionBean operatePositionBean;
    public List<BaseElement> elements;

    public DeleteTextOperate(TextElement element, OperatePositionBean operatePositionBean, List<BaseElement> elements) {
        this.operatePositionBean = operatePositionBean;
        // The list is copied, but the elements in it are shared. A null list throws
        // NullPointerException.
        this.elements = new ArrayList<>(elements);
        this.element = new TextElement();
        element.copy(this.element);
        this.operateType = 25;
    }
}
