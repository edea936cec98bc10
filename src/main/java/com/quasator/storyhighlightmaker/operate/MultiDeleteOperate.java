/*
 * Records a delete of several layers at once. It holds the element order before and after, the
 * removed elements and their positions, so either side can be rebuilt from the stored lists.
 */
package com.quasator.storyhighlightmaker.operate;

import com.quasator.storyhighlightmaker.bean.entity.BaseElement;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;

import java.util.ArrayList;

/**
 * Several layers deleted at once: the element order before and after, the deleted elements and
 * their frames; operateType 28.
 */
public class MultiDeleteOperate extends BaseOperate {
    public ArrayList<BaseElement> oldElements;
    public ArrayList<BaseElement> elements;
    public ArrayList<BaseElement> deleteElements;
    public ArrayList<OperatePositionBean> operatePositionBeans;

    public MultiDeleteOperate(ArrayList<BaseElement> oldElements, ArrayList<BaseElement> elements,
                              ArrayList<BaseElement> deleteElements, ArrayList<OperatePositionBean> operatePositionBeans) {
        // All four lists are copied, so the caller can reuse its lists afterwards. The elements
        // and position beans are still shared, and a null argument throws NullPointerException.
        this.oldElements = new ArrayList<>(oldElements);
        this.elements = new ArrayList<>(elements);
        this.deleteElements = new ArrayList<>(deleteElements);
        this.operatePositionBeans = new ArrayList<>(operatePositionBeans);
        this.operateType = 28;
    }
}
