/*
 * Records a duplicate of several layers at once. It holds the element order before and after, the
 * added copies and their positions, so either side can be rebuilt from the stored lists.
 */
package com.quasator.storyhighlightmaker.operate;

import com.quasator.storyhighlightmaker.bean.entity.BaseElement;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;

import java.util.ArrayList;

/**
 * Several layers duplicated at once: the element order before and after, the added copies and
 * their frames; operateType 27.
 */
public class MultiDuplicateOperate extends BaseOperate {
    public ArrayList<BaseElement> oldElements;
    public ArrayList<BaseElement> elements;
    public ArrayList<BaseElement> duplicateElements;
    public ArrayList<OperatePositionBean> operatePositionBeans;

    public MultiDuplicateOperate(ArrayList<BaseElement> oldElements, ArrayList<BaseElement> elements,
                                 ArrayList<BaseElement> duplicateElements, ArrayList<OperatePositionBean> operatePositionBeans) {
        // All four lists are copied, so the caller can reuse its lists afterwards. The elements
        // and position beans are still shared, and a null argument throws NullPointerException.
        this.oldElements = new ArrayList<>(oldElements);
        this.elements = new ArrayList<>(elements);
        this.duplicateElements = new ArrayList<>(duplicateElements);
        this.operatePositionBeans = new ArrayList<>(operatePositionBeans);
        this.operateType = 27;
    }
}
