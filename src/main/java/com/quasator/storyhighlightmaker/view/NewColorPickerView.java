/*
 * Edits an HSV colour held in one shared array. onSizeChanged splits the view into the field and,
 * below a gap, the hue bar. onDraw paints both and places the markers from the array. onTouchEvent
 * picks on the down which part the gesture drives and rewrites the matching components on each
 * down, move and up. It then redraws and reports a copy of the array.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quasator.storyhighlightmaker.utils.MeasureUtil;

/**
 * HSV colour picker: a saturation (left to right) by value (top to bottom) field in the current
 * hue, and under it a hue bar from 0 to 360 degrees. Touching either reports the new HSV colour;
 * setColor only moves the markers.
 */
public class NewColorPickerView extends View {

    /**
     * Starts as hue 0, saturation 0, value 1, which is white, until setColor or a touch changes
     * it.
     */
    private final float[] hsv = new float[]{0f, 0f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private final int hueHeight = MeasureUtil.dp2px(20);
    private final int gap = MeasureUtil.dp2px(12);
    /**
     * Which part the current gesture started on: 1 the saturation/value field, 2 the hue bar.
     */
    private int touchPart;
    private OnColorChangedListener listener;
    private TouchActionCallback touchCallback;

    public NewColorPickerView(Context context) {
        this(context, null);
    }

    public NewColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(MeasureUtil.dp2px(2));
        markPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setTouchCallback(TouchActionCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The field takes what the bar and gap leave. For example, h 300 px with a 60 px bar and
        // 36 px gap gives a field of 0..204 and a bar of 240..300.
        svRect.set(0, 0, w, Math.max(0, h - hueHeight - gap));
        hueRect.set(0, h - hueHeight, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        paint.setShader(new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);
        // The second pass lays transparent-to-black over the white-to-hue gradient, so value falls
        // from top to bottom.
        paint.setShader(new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);

        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Stops fall every 60 degrees; the seventh stop closes the bar on red so both ends
            // match.
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360, 1f, 1f});
        }
        hues[6] = Color.RED;
        paint.setShader(new LinearGradient(hueRect.left, 0, hueRect.right, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        paint.setShader(null);

        float x = svRect.left + hsv[1] * svRect.width();
        float y = svRect.top + (1 - hsv[2]) * svRect.height();
        canvas.drawCircle(x, y, MeasureUtil.dp2px(8), markPaint);
        // Hue 0..360 maps linearly onto the bar's width.
        float hx = hueRect.left + hsv[0] / 360f * hueRect.width();
        canvas.drawRect(hx - MeasureUtil.dp2px(3), hueRect.top, hx + MeasureUtil.dp2px(3), hueRect.bottom, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // x is clamped to the view, so saturation and hue below stay in range when a drag leaves
        // the view.
        float x = Math.max(0, Math.min(event.getX(), getWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches from the middle of the gap downwards count as the hue bar. The choice
                // holds until the next down, even if the finger crosses over.
                touchPart = event.getY() >= hueRect.top - gap / 2f ? 2 : 1;
                if (touchCallback != null) {
                    touchCallback.onTouchDown();
                }
                break;
            // Move and up fall through to the shared update below; only down also sets touchPart.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                if (touchCallback != null) {
                    touchCallback.onTouchUp();
                }
                // A cancel ends the drag without changing the colour.
                return true;
            default:
                // Other actions, such as a second pointer, leave the colour unchanged.
                return true;
        }
        if (touchPart == 2) {
            // Capped below 360 so a touch at the right edge (x equal to the width, 360 degrees)
            // stays at 359.9 rather than wrapping to red at 0.
            hsv[0] = Math.min(359.9f, x / hueRect.width() * 360f);
        } else {
            float y = Math.max(svRect.top, Math.min(event.getY(), svRect.bottom));
            hsv[1] = x / svRect.width();
            // y is clamped to the field: the top gives value 1 and the bottom gives 0.
            hsv[2] = 1 - (y - svRect.top) / svRect.height();
        }
        invalidate();
        if (listener != null) {
            // A copy, so the listener cannot change the picker's own array.
            listener.onColorChanged(hsv.clone());
        }
        // Comes after the colour report, so the last colour is delivered before the drag is marked
        // finished.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && touchCallback != null) {
            touchCallback.onTouchUp();
        }
        return true;
    }

    public interface OnColorChangedListener {
        void onColorChanged(float[] hsv);
    }

    /**
     * Start and end of a drag on the picker, for undo snapshots.
     */
    public interface TouchActionCallback {
        void onTouchDown();

        void onTouchUp();
    }
}
