/*
 * Shows the stored commercial license number, a gradient title and a button that hands control
 * back through CommercialCallback.toLicense(true) before closing. onCreateView binds the views,
 * and setUiBeforShow fills them each time the dialog is about to show.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.utils.SharePreferenceUtil;

public class CommercialLicenseDialog extends BaseDialog<CommercialLicenseDialog> {
    private ImageView btCancel;
    private TextView btLicense;
    private TextView tvLicense,btTitle;

    private Context context;
    private CommercialCallback callback;

    public interface  CommercialCallback{ // 回调
        void toLicense(boolean isEdit);  // 去编辑license number
    }

    public CommercialLicenseDialog(Context context, CommercialCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        @SuppressLint("InflateParams") View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_commercial_license, null);
        btCancel = inflate.findViewById(R.id.bt_cancel);
        btLicense = inflate.findViewById(R.id.bt_license);
        tvLicense = inflate.findViewById(R.id.tv_license);
        btTitle = inflate.findViewById(R.id.pro_title);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        this.setCanceledOnTouchOutside(false);
        // 展示licenseNumber号
        String licenseNum = SharePreferenceUtil.getInstance().readString("commercialLicense");
        // With no stored value under "commercialLicense", the license text view keeps its layout
        // text.
        if (licenseNum != null) {
            String title = context.getString(R.string.License_Number) + licenseNum;
            int width = (int) tvLicense.getPaint().measureText(title);
            // If the label plus number is wider than the screen less 60dp, the number is split in
            // half with a line break. For a 21-character number, index/2 is 10, so 10 characters
            // go on the first line and 11 on the second.
            if (width > MeasureUtil.screenWidth() - MeasureUtil.dp2px(60)) {
                int index = licenseNum.length();
                tvLicense.setText(context.getString(R.string.License_Number) + licenseNum.substring(0, index/2) + "\n" +  licenseNum.substring(index/2));
            } else {
                tvLicense.setText(context.getString(R.string.License_Number) + licenseNum);
            }
        }


        // The gradient runs horizontally across the title's measured width, from the first color
        // at x=0 to the second at the text's end; CLAMP repeats the end colors beyond that range.
        LinearGradient linearGradient = new LinearGradient(0,0, btTitle.getPaint().measureText(btTitle.getText().toString()), 0,
                Color.parseColor("#EA8496"), Color.parseColor("#C33F56"), Shader.TileMode.CLAMP);
        btTitle.getPaint().setShader(linearGradient);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转 license编辑页面
                if (callback != null) callback.toLicense(true);
                dismiss();
            }
        });
    }
}
