/*
 * A fixed dialog that shows the save layout and has no buttons or callbacks of its own. A touch
 * outside it does not close it.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.view.View;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;

public class SaveDialog extends BaseDialog<SaveDialog> {
    public SaveDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.pop_save, null);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // Turning this off means touching outside cannot close the dialog, so it stays until code
        // calls dismiss.
        setCanceledOnTouchOutside(false);
    }

}
