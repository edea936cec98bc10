/*
 * Pairs the old and new sticker beans for the sub sticker at index, tagged operateType 2 so undo
 * and redo route it to setSubStickerOperate.
 */
package com.quasator.storyhighlightmaker.operate;

import com.quasator.storyhighlightmaker.operate.bean.OperateStickerBean;

public class SubStickerOperate extends BaseOperate {

    public int index;
    public OperateStickerBean oldStickerBean;
    public OperateStickerBean operateStickerBean;

    public SubStickerOperate(int index, OperateStickerBean oldStickerBean, OperateStickerBean stickerBean) {
        this.index = index;
        this.oldStickerBean = oldStickerBean;
        this.operateStickerBean = stickerBean;
        operateType =  2;
    }
}
