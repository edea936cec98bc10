/*
 * Undo record for deleting a media element (operate type 31), keeping a copy of the element, its
 * placement and the element list passed in.
 */
package com.quasator.storyhighlightmaker.operate.brandkit;

import com.quasator.storyhighlightmaker.bean.entity.BaseElement;
import com.quasator.storyhighlightmaker.bean.entity.MediaElement;
import com.quasator.storyhighlightmaker.operate.BaseOperate;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;

import java.util.ArrayList;
import java.util.List;

public class DeleteMediaOperate extends BaseOperate {
    public MediaElement element;
    public OperatePositionBean operatePositionBean;
    public List<BaseElement> elements;
    public DeleteMediaOperate(MediaElement element, OperatePositionBean operatePositionBean, List<BaseElement> elements) {
        this.operatePositionBean = operatePositionBean;
        // The list is copied into a new ArrayList, so adds or removals on the caller's list
        // afterwards don't change it; the elements inside it are shared, not copied.
        this.elements = new ArrayList<>(elements);
        this.element = new MediaElement();
        // Same copying as in AddMediaOperate: copy() first, then index and level are set
        // explicitly from the source.
        element.copy(this.element);
        this.element.index = element.index;
        this.element.level = element.level;
        this.operateType = 31;
    }
}
