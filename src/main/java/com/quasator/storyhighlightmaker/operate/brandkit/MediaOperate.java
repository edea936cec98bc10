/*
 * Undo record for changing a media element (operate type 30), holding before and after copies of
 * the element and the before and after placements.
 */
package com.quasator.storyhighlightmaker.operate.brandkit;

import com.quasator.storyhighlightmaker.bean.entity.MediaElement;
import com.quasator.storyhighlightmaker.operate.BaseOperate;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;

public class MediaOperate extends BaseOperate {
    public MediaElement oldElement;
    public MediaElement element;
    public OperatePositionBean oldPositionBean;
    public OperatePositionBean operatePositionBean;
    public MediaOperate(MediaElement oldElement, MediaElement element,
                        OperatePositionBean oldPositionBean, OperatePositionBean operatePositionBean) {
        // The placement beans are stored by reference, unlike the elements, which are copied
        // below.
        this.oldPositionBean = oldPositionBean;
        this.operatePositionBean = operatePositionBean;
        // Either element may be null, in which case its field stays null; OperateHelper.doMedia
        // passes its arguments here without checking them.
        if (oldElement != null) {
            this.oldElement = new MediaElement();
            oldElement.copy(this.oldElement);
            this.oldElement.index = oldElement.index;
            this.oldElement.level = oldElement.level;
        }
        if (element != null) {
            this.element = new MediaElement();
            element.copy(this.element);
            this.element.index = element.index;
            this.element.level = element.level;
        }
        this.operateType = 30;
    }
}
