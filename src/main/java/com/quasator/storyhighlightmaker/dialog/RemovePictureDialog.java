/*
 * A confirmation dialog for deleting one picture, holding the picture's path from construction
 * until the user answers. Confirming closes the dialog and hands that same path to the caller's
 * Callback. Cancelling only closes it. The click handlers are wired in setUiBeforShow, so the
 * buttons found in onCreateView must exist by then.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;

public class RemovePictureDialog extends BaseDialog<RemovePictureDialog> {
    private Context context;
    private Callback callback;
    private TextView btOk;
    private TextView btCancel;
    private String path;

    public RemovePictureDialog(Context context, String path, Callback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.path = path;
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_remove_picture, null);
        btOk = view.findViewById(R.id.bt_ok);
        btCancel = view.findViewById(R.id.bt_cancel);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so whatever onDelete does
                // happens with the dialog already gone.
                dismiss();
                if (callback != null) {
                    // The path is passed back exactly as given to the constructor.
                    callback.onDelete(path);
                }
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Receives the path of the picture the user agreed to delete.
     */
    public interface Callback {
        void onDelete(String path);

    }
}
