/*
 * Holds the before and after sticker color beans for the sub sticker at index, tagged operateType
 * 3 so undo and redo dispatch it to setSubStickerColorOperate.
 */
package com.quasator.storyhighlightmaker.operate;

import com.quasator.storyhighlightmaker.operate.bean.OperateStickerColorBean;

public class SubStickerColorOperate extends BaseOperate {

    public int index;
    public OperateStickerColorBean oldStickerColorBean;
    public OperateStickerColorBean stickerColorBean;

    public SubStickerColorOperate(int index, OperateStickerColorBean oldStickerColorBean, OperateStickerColorBean stickerColorBean) {
        this.index = index;
        this.oldStickerColorBean = oldStickerColorBean;
        this.stickerColorBean = stickerColorBean;
        operateType =  3;
    }
}
