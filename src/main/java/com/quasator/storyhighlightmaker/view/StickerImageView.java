package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import com.quasator.storyhighlightmaker.bean.entity.StickerElement;

/**
 * Content view of a sticker or logo layer. It draws the sticker bitmap scaled to its size and,
 * by the element's type, fills the sticker's shape (SRC_IN) with the material bitmap (201) or
 * with stickerColor (200); 202 keeps the sticker's own colours.
 */
public class StickerImageView extends View {
    public StickerElement stickerElement;

    private Bitmap sticker;
    private Bitmap material;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final PorterDuffXfermode srcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private final Rect dst = new Rect();

    public StickerImageView(Context context, Bitmap sticker, Bitmap material) {
        super(context);
        this.sticker = sticker;
        this.material = material;
    }

    /**
     * Replaces the sticker's shape (another sticker picked in the panel).
     */
    public void setSticker(Bitmap sticker) {
        this.sticker = sticker;
        invalidate();
    }

    /**
     * Sets the texture that fills a type-201 sticker; null leaves the shape unfilled.
     */
    public void setMaterial(Bitmap material) {
        this.material = material;
        invalidate();
    }

    /**
     * Fills the sticker's shape with one colour: the element becomes type 200.
     */
    public void setColor(int color) {
        if (stickerElement != null) {
            stickerElement.type = 200;
            stickerElement.stickerColor = color;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sticker == null || sticker.isRecycled() || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        dst.set(0, 0, getWidth(), getHeight());
        int type = stickerElement == null ? 202 : stickerElement.type;
        boolean withMaterial = type == 201 && material != null && !material.isRecycled();
        if (!withMaterial && type != 200) {
            paint.setXfermode(null);
            canvas.drawBitmap(sticker, null, dst, paint);
            return;
        }
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        paint.setXfermode(null);
        canvas.drawBitmap(sticker, null, dst, paint);
        paint.setXfermode(srcIn);
        if (withMaterial) {
            canvas.drawBitmap(material, null, dst, paint);
        } else {
            paint.setColor(stickerElement.stickerColor);
            canvas.drawRect(dst, paint);
        }
        paint.setXfermode(null);
        canvas.restoreToCount(layer);
    }
}
