package com.quasator.storyhighlightmaker.view.ruler;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.quasator.storyhighlightmaker.utils.MeasureUtil;

/**
 * A horizontal ruler under a fixed centre line: the value whose tick sits under the line is the
 * current one. Dragging reports each value crossed to ScrollSelected and snaps to the nearest tick
 * when the scroll stops; setCurrentItem moves the ruler without reporting.
 */
public class ScrollRulerLayout extends FrameLayout implements ScrollChange {

    private final RulerHelper helper = new RulerHelper(this);
    private final HorizontalScrollView scrollView;
    private final RulerView rulerView;
    private ScrollSelected scrollSelected;
    private RulerView.TouchActionCallback touchCallback;
    /**
     * The last value reported or set, so that a value is reported only when it changes.
     */
    private String reported;
    private boolean touching;

    public ScrollRulerLayout(Context context) {
        this(context, null);
    }

    public ScrollRulerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new HorizontalScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                onRulerScrolled();
            }
        };
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        rulerView = new RulerView(context, helper);
        scrollView.addView(rulerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View centerLine = new View(context);
        centerLine.setBackgroundColor(Color.parseColor("#EA8496"));
        addView(centerLine, new LayoutParams(MeasureUtil.dp2px(2), LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));

        scrollView.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                touching = true;
                if (touchCallback != null) {
                    touchCallback.onTouchDown();
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touching = false;
                waitScrollEnd(scrollView.getScrollX());
            }
            return false;
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int half = MeasureSpec.getSize(widthMeasureSpec) / 2;
        if (half > 0 && rulerView.getPaddingLeft() != half) {
            helper.setCenterPoint(half);
            rulerView.setPadding(half, 0, half, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setScrollSelected(ScrollSelected scrollSelected) {
        this.scrollSelected = scrollSelected;
    }

    public void setTouchCallback(RulerView.TouchActionCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    /**
     * Values from min to max in steps of step, each a label such as "150".
     */
    public void setScope(int min, int max, int step) {
        helper.setScope(min, max, step);
        rulerView.requestLayout();
    }

    public void setCurrentItem(String text) {
        reported = text;
        helper.setCurrentItem(text);
    }

    /**
     * RulerHelper's distance is the tick's offset the other way round: the ruler moves by its
     * negative.
     */
    @Override
    public void startScroll(int scrollDistance) {
        scrollView.scrollBy(-scrollDistance, 0);
    }

    private void onRulerScrolled() {
        if (!helper.isFull()) {
            return;
        }
        helper.getScrollDistance(scrollView.getScrollX() + helper.getCenterPointX());
        report();
    }

    private void report() {
        String text = helper.getCurrentText();
        if (text != null && !text.equals(reported)) {
            reported = text;
            if (scrollSelected != null) {
                scrollSelected.selected(text);
            }
        }
    }

    /**
     * A fling goes on after the finger lifts: the ruler snaps once its position stays put.
     */
    private void waitScrollEnd(int lastX) {
        postDelayed(() -> {
            if (touching) {
                return;
            }
            int x = scrollView.getScrollX();
            if (x != lastX) {
                waitScrollEnd(x);
                return;
            }
            int distance = helper.getScrollDistance(x + helper.getCenterPointX());
            if (distance != 0) {
                scrollView.scrollBy(-distance, 0);
            }
            report();
            if (touchCallback != null) {
                touchCallback.onTouchUp();
            }
        }, 50);
    }
}
