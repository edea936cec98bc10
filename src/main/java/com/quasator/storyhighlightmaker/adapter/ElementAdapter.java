package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;

import com.quasator.storyhighlightmaker.bean.Sticker;

import java.util.List;

/**
 * The brand-kit sticker panel's grid: the same sticker grid as the editor's.
 */
public class ElementAdapter extends StickerAdapter {

    public ElementAdapter(List<Sticker> datas, int type, Context context) {
        super(datas, type, context);
    }
}
