/*
 * A dialog that previews a brand-kit template and offers to unlock it. It keeps the template and
 * its list, sizes the preview image to the template's aspect ratio, and loads the thumbnail with
 * Glide. When the user confirms, the dialog closes and returns both objects to the callback.
 * Cancel only closes it.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplate;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplateList;
import com.quasator.storyhighlightmaker.utils.DensityUtil;

public class UnlockBrandKitDialog extends BaseDialog<UnlockBrandKitDialog> {
    private Context context;
    private UnlockBrandKitCallback callback;
    private BrandKitTemplate brandKitTemplate;
    private BrandKitTemplateList brandKitTemplateList;
    private TextView btOk;
    private ImageView btCancel;
    private ImageView ivImage;

    public UnlockBrandKitDialog(Context context, UnlockBrandKitCallback callback, BrandKitTemplate brandKitTemplate, BrandKitTemplateList brandKitTemplateList) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.brandKitTemplate = brandKitTemplate;
        this.brandKitTemplateList = brandKitTemplateList;
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_unlock_brand, null);
        btOk = view.findViewById(R.id.bt_ok);
        btCancel = view.findViewById(R.id.bt_cancel);
        ivImage = view.findViewById(R.id.iv_image);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        if (brandKitTemplate != null) {
            // Width over height: a value of 1 or more is landscape or square, and below 1 is
            // portrait.
            float scale = brandKitTemplate.width / brandKitTemplate.height;
            // The image's existing RelativeLayout params are changed in place, so the new size
            // takes effect when the view is next laid out.
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) ivImage.getLayoutParams();
            if (scale >= 1) {
                // Landscape fills the screen width and derives the height from it. For example, a
                // 1080 px screen and a scale of 2 give a height of 540.
                lParams.width = (int) DensityUtil.getScreenWidth();
                lParams.height = (int) (lParams.width * 1.0f / scale);
            } else {
                // The cast applies before the multiply, so this is whole-number arithmetic. For
                // example, a 1920 px screen gives 1280, and with a scale of 0.5 the width is 640.
                lParams.height = (int) DensityUtil.getScreenHeight() * 2/3;
                lParams.width = (int) (lParams.height * scale);
            }
            // With no thumbnail path the image view keeps its new size but nothing is loaded into
            // it.
            if (!TextUtils.isEmpty(brandKitTemplate.thumbnailPath)) {
                Glide.with(context).load(brandKitTemplate.thumbnailPath).into(ivImage);
            }
        }

        // The listener is set even when brandKitTemplate is null, in which case the callback
        // receives null.
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the unlock handling runs after the dialog is closed.
                dismiss();
                if (callback != null) {
                    callback.onUnlockBrandKit(brandKitTemplate, brandKitTemplateList);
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
     * Receives the same template and list objects given to the constructor.
     */
    public interface UnlockBrandKitCallback {
        void onUnlockBrandKit(BrandKitTemplate brandKitTemplate, BrandKitTemplateList brandKitTemplateList);
    }
}
