/*
 * Records an edit to a sticker as separate old and new StickerElement objects plus their position
 * beans. The type code 21 routes it to setStickerOperate in OperateHelper's undo and redo. Either
 * element may be null, in which case that side stays null.
 */
package com.quasator.storyhighlightmaker.operate;

import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;

public class StickerOperate extends BaseOperate {
    public StickerElement oldElement;
    public StickerElement element;

    public OperatePositionBean oldPositionBean;
    public OperatePositionBean operatePositionBean;

    public StickerOperate(StickerElement oldElement, StickerElement element, OperatePositionBean oldPositionBean, OperatePositionBean operatePositionBean) {
        this.oldPositionBean = oldPositionBean;
        this.operatePositionBean = operatePositionBean;

        // Fills a fresh StickerElement through copy(), so the record holds its own object rather
        // than the caller's reference. index and level are assigned explicitly after the copy.
        if (oldElement != null) {
            this.oldElement = new StickerElement();
            oldElement.copy(this.oldElement);
            this.oldElement.index = oldElement.index;
            this.oldElement.level = oldElement.level;
        }

        // Same treatment as the old element, so the old and new sides are built the same way.
        if (element != null){
            this.element = new StickerElement();
            element.copy(this.element);
            this.element.index = element.index;
            this.element.level = element.level;
        }

        this.operateType = 21;
    }
}
