package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.quasator.storyhighlightmaker.bean.ExportSize;
import com.quasator.storyhighlightmaker.utils.MathUtil;

/**
 * Preview of the design at one export size: a frame of the size's aspect, centred in the view, with
 * the background (image cut to fill, or a colour) and the layers' picture fitted in its middle.
 * compose(...) draws the same picture at the real size for the exported file.
 */
public class ExportPreviewView extends View {
    /**
     * The canvas the layers' picture and its rect (fractions) were taken from.
     */
    private static final float CANVAS_W = 1242f;
    private static final float CANVAS_H = 2208f;
    /**
     * The layers fill at most this part of the frame's width and height.
     */
    private static final float ITEMS_FILL = 0.8f;

    private ExportSize exportSize;
    private MathUtil.Rect rect;
    private Bitmap bitmap;
    private Bitmap background;
    private int backgroundColor = Color.WHITE;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ExportPreviewView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#8C8C8C"));
        borderPaint.setStrokeWidth(2);
    }

    public void setExportSize(ExportSize exportSize) {
        this.exportSize = exportSize;
        invalidate();
    }

    public void setRect(MathUtil.Rect rect) {
        this.rect = rect;
        invalidate();
    }

    /**
     * The picture of the layers (the canvas cut to rect).
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setBackground(Bitmap background) {
        this.background = background;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        this.background = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (exportSize == null || exportSize.width <= 0 || exportSize.height <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float margin = getWidth() * 0.08f;
        float scale = Math.min((getWidth() - margin * 2) / exportSize.width, (getHeight() - margin * 2) / exportSize.height);
        float w = exportSize.width * scale;
        float h = exportSize.height * scale;
        int save = canvas.save();
        canvas.translate((getWidth() - w) / 2, (getHeight() - h) / 2);
        canvas.scale(scale, scale);
        compose(canvas, exportSize.width, exportSize.height, background, backgroundColor, bitmap, rect);
        canvas.restoreToCount(save);
        canvas.drawRect((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2, borderPaint);
    }

    /**
     * Draws the design into a width x height frame at the canvas' origin. A recycled or null
     * bitmap is left out.
     */
    public static void compose(Canvas canvas, int width, int height, Bitmap background, int backgroundColor, Bitmap items, MathUtil.Rect rect) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.save();
        canvas.clipRect(0, 0, width, height);
        if (background != null && !background.isRecycled()) {
            float s = Math.max(width / (float) background.getWidth(), height / (float) background.getHeight());
            float bw = background.getWidth() * s;
            float bh = background.getHeight() * s;
            canvas.drawBitmap(background, null, new RectF((width - bw) / 2, (height - bh) / 2, (width + bw) / 2, (height + bh) / 2), paint);
        } else {
            canvas.drawColor(backgroundColor);
        }
        if (items != null && !items.isRecycled() && rect != null && rect.width > 0 && rect.height > 0) {
            float itemsW = rect.width * CANVAS_W;
            float itemsH = rect.height * CANVAS_H;
            float s = Math.min(width * ITEMS_FILL / itemsW, height * ITEMS_FILL / itemsH);
            float iw = itemsW * s;
            float ih = itemsH * s;
            canvas.drawBitmap(items, null, new RectF((width - iw) / 2, (height - ih) / 2, (width + iw) / 2, (height + ih) / 2), paint);
        }
        canvas.restore();
    }
}
