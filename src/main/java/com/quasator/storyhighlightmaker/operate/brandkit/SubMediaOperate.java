/*
 * Holds one media change at an element index, keeping the media bean from before and after so the
 * change can be undone or redone.
 */
package com.quasator.storyhighlightmaker.operate.brandkit;

import com.quasator.storyhighlightmaker.operate.BaseOperate;
import com.quasator.storyhighlightmaker.operate.bean.OperateMediaBean;

public class SubMediaOperate extends BaseOperate {
    public int index;
    public OperateMediaBean oldStickerBean;
    public OperateMediaBean operateStickerBean;

    public SubMediaOperate(int index, OperateMediaBean oldStickerBean, OperateMediaBean operateStickerBean) {
        this.index = index;
        this.oldStickerBean = oldStickerBean;
        this.operateStickerBean = operateStickerBean;
        // This must stay 32, because that is the case in SubOperateHelper's undo and redo that
        // casts back to this class.
        operateType = 32;
    }
}
