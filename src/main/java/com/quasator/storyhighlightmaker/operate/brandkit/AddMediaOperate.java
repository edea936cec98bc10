/*
 * Undo record for adding a media element (operate type 29), holding its own copy of the element
 * plus the placement it was added at.
 */
package com.quasator.storyhighlightmaker.operate.brandkit;

import com.quasator.storyhighlightmaker.bean.entity.MediaElement;
import com.quasator.storyhighlightmaker.operate.BaseOperate;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;

public class AddMediaOperate extends BaseOperate {
    public MediaElement element;
    public OperatePositionBean operatePositionBean;
    public AddMediaOperate(MediaElement element, OperatePositionBean operatePositionBean) {
        this.operatePositionBean = operatePositionBean;
        this.element = new MediaElement();
        // copy() fills a fresh element, and index and level are then set explicitly, so the record
        // carries the source's values for them whatever copy() transfers; reassigning fields on
        // the caller's element later doesn't alter this one.
        element.copy(this.element);
        this.element.index = element.index;
        this.element.level = element.level;
        this.operateType = 29;
    }
}
