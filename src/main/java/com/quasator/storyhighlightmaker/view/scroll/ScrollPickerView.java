package com.quasator.storyhighlightmaker.view.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quasator.storyhighlightmaker.utils.MeasureUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal strip of items under a fixed centre: the item in the centre is the selected one.
 * Dragging moves the strip and reports each item that reaches the centre; on release the strip
 * snaps to the nearest item and reports the end of the scroll. A tap brings the tapped item to the
 * centre. Subclasses draw the items.
 */
public abstract class ScrollPickerView<T> extends View {

    private List<T> data = new ArrayList<>();
    /**
     * Width of one item, in px.
     */
    protected final int itemWidth = MeasureUtil.dp2px(40);
    /**
     * How far the strip is moved: item i sits in the centre when offset is i * itemWidth.
     */
    private float offset;
    private int selectedPosition = -1;
    private OnSelectedListener onSelectedListener;
    private final int touchSlop;
    private float downX;
    private float lastX;
    private boolean moved;

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setData(List<T> data) {
        this.data = data;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * Moves the item to the centre without reporting it.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        offset = position * itemWidth;
        invalidate();
    }

    /**
     * Draws the item centred on (cx, cy); selected is true for the centre item.
     */
    protected abstract void drawItem(Canvas canvas, T item, float cx, float cy, boolean selected);

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            float cx = center + i * itemWidth - offset;
            if (cx > -itemWidth && cx < getWidth() + itemWidth) {
                drawItem(canvas, data.get(i), cx, cy, i == selectedPosition);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                moved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onSelectedListener != null) {
                    onSelectedListener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.abs(event.getX() - downX) < touchSlop) {
                    break;
                }
                moved = true;
                offset = Math.max(0, Math.min((data.size() - 1) * itemWidth, offset + lastX - event.getX()));
                lastX = event.getX();
                select(Math.round(offset / itemWidth));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int position = moved ? Math.round(offset / itemWidth)
                        : Math.round(offset / itemWidth + (event.getX() - getWidth() / 2f) / itemWidth);
                position = Math.max(0, Math.min(data.size() - 1, position));
                offset = position * itemWidth;
                select(position);
                invalidate();
                if (onSelectedListener != null) {
                    onSelectedListener.onScrolled();
                }
                break;
        }
        return true;
    }

    private void select(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            if (onSelectedListener != null) {
                onSelectedListener.onSelected(this, position);
            }
        }
    }

    public interface OnSelectedListener {
        /**
         * An item reached the centre.
         */
        void onSelected(ScrollPickerView view, int position);

        /**
         * The finger was lifted and the strip settled.
         */
        void onScrolled();

        void onTouchDown();
    }
}
