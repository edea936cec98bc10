/*
 * A RelativeLayout that, when neither its children nor itself consume a touch event, hands the
 * event to a single registered callback and returns that callback's answer; OkStickersLayout
 * registers itself this way once posted.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 子控件未消费的触摸事件交给回调处理
 */
public class OkStickersLayoutGrand extends RelativeLayout {

    /**
     * Holds one callback only; setting another replaces the first.
     */
    private UnConsumeDispatchTouchEvent unConsumeDispatchTouchEvent;

    public OkStickersLayoutGrand(Context context) {
        this(context, null);
    }

    public OkStickersLayoutGrand(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OkStickersLayoutGrand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        // With no callback set, the unconsumed false is returned unchanged.
        if(!result){
            if(unConsumeDispatchTouchEvent!=null){
                return unConsumeDispatchTouchEvent.onUnConsume(ev);
            }
        }
        return result;
    }

    public UnConsumeDispatchTouchEvent getUnConsumeDispatchTouchEvent() {
        return unConsumeDispatchTouchEvent;
    }

    public void setUnConsumeDispatchTouchEvent(UnConsumeDispatchTouchEvent unConsumeDispatchTouchEvent) {
        this.unConsumeDispatchTouchEvent = unConsumeDispatchTouchEvent;
    }
    public interface UnConsumeDispatchTouchEvent{
        boolean onUnConsume(MotionEvent motionEvent);
    }
}
