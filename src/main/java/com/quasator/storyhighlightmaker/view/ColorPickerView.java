/*
 * Colour-wheel surface that maps a touch point to hue and saturation and draws a 20dp marker
 * there. Across the width, x runs over hue 0 to 360; down the height, y runs over saturation 0 to
 * 1. Values are computed on every press and drag and sent to the listener. setColor does the
 * reverse mapping to place the marker. The view size used by both directions is read in onDraw, so
 * mapping works only after the first draw.
 */
package com.quasator.storyhighlightmaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.ImageUtil;

/**
 * Custom view for color wheel.
 */

@SuppressLint("NewApi")
public class ColorPickerView extends AppCompatImageView {
    Paint mBitmapPaint;
    private OnColorChangedListener mChangedListener;
    float radius;
    /**
     * Size saved by onDraw; it stays 0 until the first draw, and until then setColor puts the
     * marker at the top-left corner.
     */
    float viewWidth, viewHeight;
    PointF iconPoint;
    private Bitmap iconBitMap;
    float iconRadius;
    Canvas canvas;
    float iconCenterX, iconCenterY;
    boolean isMove;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }


    /**
     * initialized parameter
     */
    private void init() {
        // The marker image is scaled to 20dp square; iconRadius is half its width, used to centre
        // the image on the point.
        iconBitMap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.color_selected);
        iconBitMap = ImageUtil.zoomImg(iconBitMap, (int)DensityUtil.dp2px(20), (int)DensityUtil.dp2px(20));
        iconRadius = iconBitMap.getWidth() / 2;
        mBitmapPaint = new Paint();
        iconPoint = new PointF();
        // radius is still 0 here, so the marker starts at the top-left corner.
        iconPoint.x = radius;
        iconPoint.y = radius;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        // The marker is drawn over the wheel image, centred on iconPoint.
        canvas.drawBitmap(iconBitMap, iconPoint.x - iconRadius,
                iconPoint.y - iconRadius, mBitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Press and drag report through onSelectColor for live preview; lift reports through
        // onColorChanged. With a 300px width and 200px height, a touch at (150, 50) gives hue 180
        // and saturation 0.25. Points outside the view are not clamped, so a touch at x = -10
        // gives a negative hue.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveIndicator(x, y);
                float xdeg1 = x * 360f / viewWidth;
                float ydeg1 = y / viewHeight;
                if (mChangedListener != null) {
                    mChangedListener.onSelectColor(xdeg1, ydeg1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                moveIndicator(x, y);
                float xdeg2 = x * 360f / viewWidth;
                float ydeg2 = y / viewHeight;
                if (mChangedListener != null) {
                    mChangedListener.onSelectColor(xdeg2, ydeg2);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                moveIndicator(x, y);
                float xdeg = x * 360f / viewWidth;
                float ydeg = y / viewHeight;
                if (mChangedListener != null) {
                    mChangedListener.onColorChanged(xdeg, ydeg);
                }
                invalidate();
                break;
        }
        // Returning true on every event keeps the drag and lift coming to this view after the
        // press.
        return true;
    }

    /**
     * Move the indicator to the touched point
     *
     * @param x
     * @param y
     */
    private void moveIndicator(float x, float y) {
        iconPoint.x = x;
        iconPoint.y = y;
        isMove = true;
    }

    /**
     * Set color change listener
     *
     * @param l
     */
    public void setOnColorChangedListenner(OnColorChangedListener l) {
        mChangedListener = l;
    }

    /**
     * Reverse of the touch mapping: hue 90 on a 300px width puts the marker at x = 75.
     */
    public void setColor(float hue, float saturation) {
        iconPoint.x = (hue) * viewWidth / 360f;
        iconPoint.y = (saturation) * viewHeight;
        this.invalidate();
    }

    /**
     * Color change monitoring
     *
     */
    public interface OnColorChangedListener {
        void onColorChanged(float hue, float saturation);

        void onSelectColor(float hue, float saturation);

        /**
         * Not called by this view.
         */
        void onMoveColor(int r, int g, int b);
    }

}
