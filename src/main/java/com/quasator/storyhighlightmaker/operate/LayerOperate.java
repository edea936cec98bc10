package com.quasator.storyhighlightmaker.operate;

import com.quasator.storyhighlightmaker.bean.entity.BaseElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer order change: the elements from bottom to top before and after; operateType 19.
 */
public class LayerOperate extends BaseOperate {
    public List<BaseElement> oldElements;
    public List<BaseElement> elements;

    public LayerOperate(List<BaseElement> oldElements, List<BaseElement> elements) {
        // The lists are copied, so a later reorder of the caller's list leaves the recorded order
        // intact. The elements themselves are shared.
        this.oldElements = new ArrayList<>(oldElements);
        this.elements = new ArrayList<>(elements);
        this.operateType = 19;
    }
}
