/*
 * Snapshots a text element before and after an edit, together with old and new position beans, and
 * tags the record with operateType 24.
 */
package com.quasator.storyhighlightmaker.operate;

import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;

/**
 * 文本操作
 */
public class TextOperate extends BaseOperate {

    public OperatePositionBean oldPositionBean;
    public OperatePositionBean operatePositionBean;
    public TextElement oldElement;
    public TextElement element;

    public TextOperate(TextElement oldElement, TextElement element, OperatePositionBean oldPositionBean, OperatePositionBean operatePositionBean) {
        this.oldPositionBean = oldPositionBean;
        this.operatePositionBean = operatePositionBean;
        // Each non-null element is copied into a fresh TextElement, and then its index and level
        // are assigned explicitly, so the snapshot carries them whatever copy writes. A null
        // argument leaves the matching field null.
        if (oldElement!=null) {
            this.oldElement = new TextElement();
            oldElement.copy(this.oldElement);
            this.oldElement.index = oldElement.index;
            this.oldElement.level = oldElement.level;
        }
        if (element!=null) {
            this.element = new TextElement();
            element.copy(this.element);
            this.element.index = element.index;
            this.element.level = element.level;
        }
        operateType = 24;
    }
}
