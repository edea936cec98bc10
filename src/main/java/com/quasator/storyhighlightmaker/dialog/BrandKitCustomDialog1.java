/*
 * Shows a single-image brand kit preview, built by drawing the caller's cover bitmap onto a banner
 * asset at fixed spots. The cover appears there as a square and twice as a circle. The base dialog
 * inflates the views in onCreateView. setUiBeforShow then wires Back and OK and composes the
 * preview. OK reports through Callback before closing.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.BitmapUtil;
import com.quasator.storyhighlightmaker.utils.ImageUtil;
import com.quasator.storyhighlightmaker.view.MyImageView;

public class BrandKitCustomDialog1 extends BaseDialog<BrandKitCustomDialog1> {

    private static final String TAG = "BrandKitCustomDialog";

    public Callback callback;

    /**
     * Source picture for the preview; it is recycled once drawn, so the caller must not draw it
     * afterwards.
     */
    public Bitmap cover;

    private View btBack;

    private TextView btOk;

    private MyImageView ivImage;

    public BrandKitCustomDialog1(Context context, Callback callback, Bitmap cover) {
        super(context);
        this.callback = callback;
        this.cover = cover;
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_brand_kit_custom, null);
        btOk = inflate.findViewById(R.id.bt_ok);
        btBack = inflate.findViewById(R.id.btn_back);
        ivImage = inflate.findViewById(R.id.iv_image);

        return inflate;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onBrandKit();
                dismiss();
            }
        });
        try {
            // Compose the cover into the banner preview at fixed positions
            Bitmap banner = ImageUtil.getAssetsImage("brandkit/banner_1.jpg");
            if (banner != null) {
                // A null cover returns early, so ivImage never gets a composed bitmap.
                if (cover == null) {
                    return;
                }
                // Same size and config as the banner, so the fixed rectangles below address banner
                // pixels directly.
                Bitmap preview = Bitmap.createBitmap(banner.getWidth(), banner.getHeight(), banner.getConfig());
                Canvas canvas = new Canvas(preview);
                canvas.drawBitmap(banner, 0, 0, null);
                {
                    Bitmap circleCover = BitmapUtil.drawCircleView01(cover);
                    // Each bottom edge reduces to its second number, for example 391 - 315 + 315 =
                    // 391, so the cover fills a 76x76 square at (484, 315). The circles are 63x63
                    // at (177, 137) and 25x25 at (46, 128).
                    canvas.drawBitmap(cover, null, new Rect(484, 315, 484 + 76, 391 - 315 + 315), null);
                    canvas.drawBitmap(circleCover, null, new Rect(177, 137, 177 + 63, 200 - 137 + 137), null);
                    canvas.drawBitmap(circleCover, null, new Rect(46, 128, 46 + 25, 153 - 128 + 128), null);
                    // All three sources are freed after drawing; only the preview bitmap stays
                    // alive, held by ivImage.
                    banner.recycle();
                    cover.recycle();
                    circleCover.recycle();
                }
                ivImage.setImageBitmap(preview);
            }
        } catch (Throwable throwable) {
            // Any failure, including running out of memory, is logged and leaves the image unset
            // instead of crashing the dialog.
            Log.e(TAG, "setUiBeforShow: " + throwable);
        }
    }

    public interface Callback {
        void onBrandKit();
    }
}
