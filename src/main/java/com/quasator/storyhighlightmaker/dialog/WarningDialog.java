/*
 * Shows a single message with an OK button that closes the dialog; touching outside does not
 * dismiss it. The tip passed in replaces the layout's text only when it is non-null and non-empty.
 * setUiBeforShow uses the views found in onCreateView, so onCreateView must run first.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;

public class WarningDialog extends BaseDialog<WarningDialog> {


    private final String tip;
    private TextView btOk;
    private TextView tvTip;

    public WarningDialog(Context context, String tip) {
        super(context);
        this.tip = tip;
    }


    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_warning, null);
        btOk = inflate.findViewById(R.id.bt_ok);
        tvTip = inflate.findViewById(R.id.tv_tip);
        return inflate;
    }


    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        if (!TextUtils.isEmpty(tip)) {
            tvTip.setText(tip);
        }
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
