package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;

import java.util.List;

/**
 * The brand-kit sticker panel's group strip: the sticker groups (type 1) of GroupAdapter.
 */
public class ElementGroupAdapter extends GroupAdapter {

    public ElementGroupAdapter(List<String> datas, Context context) {
        super(1, datas, context);
    }
}
