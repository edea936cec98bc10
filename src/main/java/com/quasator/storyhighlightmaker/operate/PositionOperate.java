/*
 * Records one element's geometry change: the new x, y, rotation, width and height are copied into
 * fields, while the previous state is kept as the original OperatePositionBean. Its type code is
 * 1.
 */
package com.quasator.storyhighlightmaker.operate;

import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;

public class PositionOperate extends BaseOperate {
    public int index;
    public int mode;
    public float x;
    public float y;
    public float rotation;
    public int width;
    public int height;

    public OperatePositionBean oldPositionBean;

    public PositionOperate(int index, int mode, OperatePositionBean oldPositionBean, OperatePositionBean positionBean) {
        // When positionBean is null, the new geometry fields stay at Java's default of 0, while
        // oldPositionBean is stored as given, even if it is null.
        if (positionBean != null) {
            this.x = positionBean.x;
            this.y = positionBean.y;
            this.rotation = positionBean.rotation;
            this.width = positionBean.width;
            this.height = positionBean.height;
        }
        this.index = index;
        this.mode = mode;
        this.oldPositionBean = oldPositionBean;
        this.operateType = 1;
    }
}
