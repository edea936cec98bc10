package com.quasator.storyhighlightmaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Plain themed dialog for bottom panels such as ColorPickerHexInputDialog: the subclass sets its
 * own content; the window spans the screen width, since the panels lay out against it.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
