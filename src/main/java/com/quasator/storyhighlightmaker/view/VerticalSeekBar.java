/*
 * Turns an inherited horizontal seek bar upright. It swaps width and height when measuring and on
 * size changes, so the superclass lays its track along the view's height, and it rotates the
 * canvas before the superclass draws. Touches bypass the inherited handling: onTouchEvent turns
 * the finger's y into progress, moves the thumb through updateThumb and calls the
 * OnProgressChangeListener.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar standing upright: the top is the maximum. It is a plain SeekBar drawn turned by -90
 * degrees, measured with width and height swapped; touches map the finger's height to progress.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    private OnProgressChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs go in swapped and the result is swapped back; e.g. 40 px wide by 300 high is
        // measured by the superclass as 300 by 40, then set as 40 by 300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the turn a point x along the bar lands at height getHeight() - x, so progress 0
        // sits at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /**
     * Places the thumb for the current progress after setProgress.
     */
    public void updateThumb() {
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // E.g. max 100, height 300, finger at y 75: 100 - 25 = 75; a finger above or below
                // the bar gives a value outside 0..max, which the next line clamps.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(Math.max(0, Math.min(getMax(), progress)));
                updateThumb();
                if (listener != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        listener.onStopTrackingTouch(this);
                    } else {
                        listener.onProgressChange(this);
                    }
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so the bar keeps getting the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    public interface OnProgressChangeListener {
        void onProgressChange(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
