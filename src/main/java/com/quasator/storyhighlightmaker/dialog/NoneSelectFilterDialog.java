/*
 * A one-button notice: OK is the only control this code wires, and it just closes the dialog.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.view.View;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;

/**
 * Shown when the sticker filter is applied with no tag chosen.
 */
public class NoneSelectFilterDialog extends BaseDialog<NoneSelectFilterDialog> {
    private View btOk;

    public NoneSelectFilterDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_none_select_filter, null);
        btOk = view.findViewById(R.id.bt_ok);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // No callback is offered, so callers learn of the close only through the base dialog's own
        // listeners, such as a dismiss listener.
        btOk.setOnClickListener(v -> dismiss());
    }
}
