/*
 * Records the background before and after a change. Both beans are stored as given, so later
 * changes to those objects show in the record.
 */
package com.quasator.storyhighlightmaker.operate;

import com.quasator.storyhighlightmaker.operate.bean.OperateBackgroundBean;

/**
 * Background change, before and after; operateType 18.
 */
public class BackgroundOperate extends BaseOperate {
    public OperateBackgroundBean oldBackgroundBean;
    public OperateBackgroundBean backgroundBean;

    public BackgroundOperate(OperateBackgroundBean oldBackgroundBean, OperateBackgroundBean backgroundBean) {
        this.oldBackgroundBean = oldBackgroundBean;
        this.backgroundBean = backgroundBean;
        this.operateType = 18;
    }
}
