package com.quasator.storyhighlightmaker.view.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.quasator.storyhighlightmaker.utils.MeasureUtil;

/**
 * The scale inside ScrollRulerLayout: one tick per label of its RulerHelper, every fifth one long
 * and labelled. Its side paddings are half the visible width, so the first and the last tick can
 * reach the centre line. Once laid out it hands the tick positions to the helper, in label order.
 */
public class RulerView extends View {

    private final RulerHelper helper;
    private final int lineSpace = MeasureUtil.dp2px(8);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RulerView(Context context, RulerHelper helper) {
        super(context);
        this.helper = helper;
        paint.setColor(Color.parseColor("#8C8C8C"));
        paint.setStrokeWidth(MeasureUtil.dp2px(1));
        paint.setTextSize(MeasureUtil.dp2px(10));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + helper.getCounts() * lineSpace;
        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getPaddingLeft() > 0 && !helper.isFull()) {
            for (int i = 0; i <= helper.getCounts(); i++) {
                helper.addPoint(getPaddingLeft() + i * lineSpace);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        for (int i = 0; i <= helper.getCounts(); i++) {
            float x = getPaddingLeft() + i * lineSpace;
            if (helper.isLongLine(i)) {
                canvas.drawLine(x, 0, x, h * 0.45f, paint);
                canvas.drawText(helper.getTextByIndex(i), x, h * 0.85f, paint);
            } else {
                canvas.drawLine(x, 0, x, h * 0.25f, paint);
            }
        }
    }

    /**
     * Start and end of a drag on the ruler, for undo snapshots.
     */
    public interface TouchActionCallback {
        void onTouchDown();

        void onTouchUp();
    }
}
