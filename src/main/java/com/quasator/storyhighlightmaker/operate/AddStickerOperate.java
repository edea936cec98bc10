/*
 * Records a sticker or frame placed on the canvas, for undo and redo, with its position and
 * whether it is a frame.
 */
package com.quasator.storyhighlightmaker.operate;

import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;

/**
 * A sticker (or frame) added to the canvas; operateType 20.
 */
public class AddStickerOperate extends BaseOperate {
    public StickerElement element;
    public OperatePositionBean operatePositionBean;
    public boolean isFrame;

    public AddStickerOperate(StickerElement element, OperatePositionBean operatePositionBean, boolean isFrame) {
        this.operatePositionBean = operatePositionBean;
        this.isFrame = isFrame;
        // The record keeps a new StickerElement filled by element.copy, not the caller's instance.
        this.element = new StickerElement();
        element.copy(this.element);
        this.operateType = 20;
    }
}
