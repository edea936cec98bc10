/*
 * Draws a light fill over the whole view with a circular hole in the middle, then rings the hole
 * with a thin 1dp outline. The hole is made on an offscreen layer: an opaque circle is drawn
 * first, then a filled rectangle in SRC_OUT mode keeps the fill only where the circle is absent.
 * When the view has no width yet, it falls back to the plain image drawing.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.quasator.storyhighlightmaker.utils.DensityUtil;

public class BrandLogoMaskView extends AppCompatImageView {

    private RectF rectF;
    /**
     * Fill paint for the area outside the circle; its xfermode is switched on only for the
     * rectangle draw.
     */
    private Paint paint = new Paint();
    private PorterDuffXfermode xfermode;
    private Paint circlePaint;

    public BrandLogoMaskView(Context context) {
        this(context,null);
    }

    public BrandLogoMaskView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BrandLogoMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#F3F3F3"));
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        // SRC_OUT keeps source pixels only where the destination is transparent, so the rectangle
        // paints everywhere except over the circle.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.parseColor("#EAEAEA"));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setDither(true);
        // Outline paint for the ring around the hole, drawn after the mask so it sits on top.
        circlePaint.setStrokeWidth(DensityUtil.dp2px(1));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The image is not drawn in this branch; the layer holds only the mask and the ring.
        if(getWidth() !=0){
            //像素重叠
            int saveLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG
            );
            //绘制形状区域
            canvas.drawCircle(getWidth()/2,getHeight()/2f, getWidth()/2f - DensityUtil.dp2px(1), new Paint());
            // The radius comes from the width alone, 1dp short of half. For a 100px-wide view at
            // density 2 that is 50 - 2 = 48px, so the circle fits across the width; the x centre
            // uses integer division, so a 101px width gives 50, not 50.5.
            rectF = new RectF(0,0, getWidth(), getHeight());
            paint.setXfermode(xfermode);
            canvas.drawRect(rectF, paint);
            //绘制圆形
            canvas.drawCircle(getWidth()/2,getHeight()/2f, getWidth()/2f - DensityUtil.dp2px(1), circlePaint);
            // Cleared so the fill paint, which is also the layer paint, has no blend mode on the
            // next draw.
            paint.setXfermode(null);
            //完成混合绘制
            canvas.restore();
            canvas.restoreToCount(saveLayer);
        }else{
            super.onDraw(canvas);
        }
    }
}
