/*
 * A RecyclerView that turns vertical finger motion into panel callbacks. During a move, a downward
 * step while the list is at its top goes to closeCallBack, and any upward step goes to
 * showCallBack. On up, a gesture under 300 ms calls pickUp or expand depending on the last step's
 * direction, and a slower one calls actionUp. The last two raw y values, the down time and the
 * at-top flag are shared between these steps; all but the flag reset on up and cancel. setCallBack
 * must come before the first move, since the callback is used without a null check.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class PanelRecyclerView extends RecyclerView {
    private float mDonwPosY;
    private float mCurPosY;
    private float mUpPosY;
    /**
     * Previous and current raw y of the last two moves; 0 means no move since the last reset.
     */
    private float lastY,curY;
    /**
     * Whether the list is scrolled to its top, kept up to date by onScrolled.
     */
    private boolean isTop =true;
    /**
     * False until the first onScrolled call, so that first call leaves isTop unchanged.
     */
    private boolean isStop = false;
    private long downTime = 0;

    public PanelRecyclerView(Context context) {
        super(context);
    }

    public PanelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For closeCallBack and showCallBack, returning true consumes the move so the list does not
     * scroll; the results of actionUp and expand are ignored.
     */
    public interface TouchCallBack{
        public boolean actionUp();
        public boolean showCallBack(float deltaY);
        public boolean closeCallBack(float deltaY);
        public boolean expand();
        void pickUp();
    }

    private TouchCallBack callBack;
    public void setCallBack(TouchCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()){
            case MotionEvent.ACTION_DOWN:

                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:

                // If the down was not seen here, the first move starts the timer.
                if(downTime == 0)
                    downTime = System.currentTimeMillis();

                // The first move sets both values equal, giving a zero step and no callback; moves
                // at y = 500 then 520 give a +20 downward step.
                if(lastY==0){
                    lastY = curY = e.getRawY();
                }else {
                    lastY = curY;
                    curY = e.getRawY();
                }

                Log.e("+++++++", "onTouchEvent: "+ lastY + "  "+ curY);
                if(curY -lastY>0){
                    // A downward finger step only closes the panel when the list cannot scroll
                    // further up, so ordinary scrolling back works otherwise.
                    if(isTop||!canScrollVertically(-1)) {
                        if(callBack.closeCallBack(curY - lastY))
                                return true;
                    }

                }else if(curY -lastY<0){
                    // Upward finger steps are always offered to the panel first.
                    if(callBack.showCallBack(curY -lastY))
                        return true;
                }

                break;
            case MotionEvent.ACTION_UP:
                long now = SystemClock.uptimeMillis();
                // When the panel handles the up, RecyclerView receives this cancel instead, so its
                // drag ends as cancelled rather than as a release.
                MotionEvent cancelEvent = MotionEvent.obtain(now, now,
                        MotionEvent.ACTION_CANCEL, 0, 0, 0);
                Log.e("++++++", "onTouchEvent: ACTION_UP");

                //click
                if(System.currentTimeMillis() - downTime < 300){
                    Log.e("++++++", "onTouchEvent: 1");

                    if(curY - lastY >0
                            && (isTop||!canScrollVertically(-1)) ) {
                        callBack.pickUp();
                        curY = 0;
                        lastY = 0;
                        downTime = 0;
                        return super.onTouchEvent(cancelEvent);
                    }else if(curY -lastY<0){
                        Log.e("++++++", "onTouchEvent: 2");

                        callBack.expand();
                        curY = 0;
                        lastY = 0;
                        downTime = 0;

                        return super.onTouchEvent(cancelEvent);
                    }
                }else if(curY -lastY!=0) {
                    Log.e("++++++", "onTouchEvent: 3");

                    callBack.actionUp();
                    curY = 0;
                    lastY = 0;
                    downTime = 0;
                    return super.onTouchEvent(cancelEvent);
                }
                Log.e("++++++", "onTouchEvent: 4");

                // Reset so the next gesture starts with no stored positions or time.
                curY = 0;
                lastY = 0;
                downTime = 0;

                break;
            case MotionEvent.ACTION_CANCEL:
                curY = 0;
                lastY = 0;
                downTime = 0;
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * From the second scroll callback on, isTop follows whether the list can still scroll up.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        Log.e("+++++++", "onScrolled: "+dy);

        if(isStop){
            if(!canScrollVertically(-1)){
                isTop = true;
            }else{
                isTop = false;
            }
        }

        isStop = true;
    }


}
