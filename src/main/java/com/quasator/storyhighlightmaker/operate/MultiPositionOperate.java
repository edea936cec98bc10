package com.quasator.storyhighlightmaker.operate;

import com.quasator.storyhighlightmaker.operate.bean.OperateHelperPositionBean;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;

import java.util.ArrayList;

/**
 * A move or scale of the multi-select box: the box frame and each selected layer's frame, before
 * and after; operateType 26. The layer lists may be null.
 */
public class MultiPositionOperate extends BaseOperate {
    public int mode;
    public OperateHelperPositionBean oldHelperPositionBean;
    public OperateHelperPositionBean helperPositionBean;
    public ArrayList<OperatePositionBean> oldPositionBeans;
    public ArrayList<OperatePositionBean> positionBeans;

    public MultiPositionOperate(int mode, OperateHelperPositionBean oldHelperPositionBean, OperateHelperPositionBean helperPositionBean,
                                ArrayList<OperatePositionBean> oldPositionBeans, ArrayList<OperatePositionBean> positionBeans) {
        this.mode = mode;
        this.oldHelperPositionBean = oldHelperPositionBean;
        this.helperPositionBean = helperPositionBean;
        this.oldPositionBeans = oldPositionBeans;
        this.positionBeans = positionBeans;
        this.operateType = 26;
    }
}
