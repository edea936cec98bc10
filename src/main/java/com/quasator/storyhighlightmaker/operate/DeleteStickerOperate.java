/*
 * Records a deleted sticker or frame so it can be restored: a copy of the element, its position
 * and the element list as it stood when it was deleted.
 */
package com.quasator.storyhighlightmaker.operate;

import com.quasator.storyhighlightmaker.bean.entity.BaseElement;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker (or frame) deleted from the canvas, with the element order it was deleted from;
 * operateType 22.
 */
public class DeleteStickerOperate extends BaseOperate {
    public boolean isFrame;
    public StickerElement element;
    public OperatePositionBean operatePositionBean;
    public List<BaseElement> elements;

    public DeleteStickerOperate(boolean isFrame, StickerElement element, OperatePositionBean operatePositionBean, List<BaseElement> elements) {
        this.isFrame = isFrame;
        this.operatePositionBean = operatePositionBean;
        // Only the list is copied, so later reordering of the caller's list leaves this order
        // intact. The elements are shared, and a null list throws NullPointerException.
        this.elements = new ArrayList<>(elements);
        // A new StickerElement is filled by element.copy, so the record does not hold the caller's
        // instance.
        this.element = new StickerElement();
        element.copy(this.element);
        this.operateType = 22;
    }
}
