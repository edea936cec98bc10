/*
 * Tells the user the output format and pixel size of the brand kit being saved, from the width and
 * height passed to the constructor.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;

public class BrandKitSaveDialog extends BaseDialog<BrandKitSaveDialog> {

    private TextView tvSize;

    private int w, h;

    public BrandKitSaveDialog(Context context, int w, int h) {
        super(context);
        this.w = w;
        this.h = h;
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_brand_kit_save, null);
        tvSize = inflate.findViewById(R.id.tv_size);

        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);

        // For example, w = 1080 and h = 1920 display "JPG - 1080x1920".
        tvSize.setText("JPG - " + w + "x" + h);
    }
}
