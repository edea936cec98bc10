/*
 * A FrameLayout that passes touches its children leave unused to the selected sticker, and turns a
 * short tap into selecting or deselecting a sticker. dispatchTouchEvent first lets the children
 * handle the event normally. If none consumes it, the event is mapped into the frame of the helper
 * view (when its border shows) or else of the selected sticker, dispatched there, then mapped
 * back. onTouchEvent detects a tap and uses the hit tests below to fire listener callbacks.
 * Stickers are searched in levelEditView when it is set, otherwise among this layout's own
 * children.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class OkStickersLayout extends FrameLayout {

    /**
     * 最小的点击延迟时间
     */
    private static final int DEFAULT_MIN_CLICK_DELAY_TIME = 200;
    /**
     * 最小的点击移动距离
     */
    public static final int DEFAULT_MIN_CLICK_TOUCH_MOVE = 5;

    private static final String TAG = "OkStickersLayout";
    /**
     * Scratch matrices reused by every dispatchTouchEvent call; matrix maps the event into a
     * sticker's frame and inverse puts it back, so neither holds state between events.
     */
    private Matrix matrix = new Matrix();
    private Matrix inverse = new Matrix();

    /**
     * When set and showing its border, this view takes priority over any selected sticker, both in
     * dispatch and in tap handling.
     */
    private OKStickerHelperView stickerHelperView;
    /**
     * When non-null, the sticker searches run over this container's children instead of this
     * layout's.
     */
    private FrameLayout levelEditView;
    private TouchActionCallback touchActionCallback;

    public void setTouchActionCallback(TouchActionCallback touchActionCallback) {
        this.touchActionCallback = touchActionCallback;
    }

    public void setStickerHelperView(OKStickerHelperView stickerHelperView) {
        this.stickerHelperView = stickerHelperView;
    }

    public void setLevelEditView(FrameLayout levelEditView) {
        this.levelEditView = levelEditView;
    }

    public interface TouchActionCallback{
        void onTouchDown();
        /**
         * 触摸事件的up
         */
        void onTouchUp();

    }
    // 记录点击时的Event事件
    private long eventTime;
    /**
     * Raw screen position of the last ACTION_DOWN, compared with the up position to tell a tap
     * from a drag.
     */
    private PointF downTouch = new PointF();

    public OkStickersLayout(Context context) {
        this(context, null);
    }

    public OkStickersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Deferred with post because a view has no parent inside its constructor. Two levels up it
        // looks for an OkStickersLayoutGrand and registers a callback that replays into this
        // layout the events the grandparent left unconsumed.
        post(new Runnable() {
            @Override
            public void run() {
                if (getParent() != null && getParent() instanceof ViewGroup) {
                    final ViewGroup parent = (ViewGroup) getParent();
                    if(parent.getParent() != null && parent.getParent() instanceof OkStickersLayoutGrand){
                        ((OkStickersLayoutGrand) getParent().getParent()).setUnConsumeDispatchTouchEvent(new OkStickersLayoutGrand.UnConsumeDispatchTouchEvent() {
                            @Override
                            public boolean onUnConsume(MotionEvent motionEvent) {
                                // Converts grandparent coordinates to this view's: with the parent
                                // at left 20 and this view at left 10, offsetX is -30, so x = 100
                                // becomes 70.
                                float offsetX = -parent.getLeft() - getLeft();
                                float offsetY = -parent.getTop() - getTop();

                                // 模拟传递
                                motionEvent.offsetLocation(offsetX, offsetY);
                                boolean consume = dispatchTouchEvent(motionEvent);
                                // Undoes the shift because the same event object goes back to the
                                // grandparent's caller.
                                motionEvent.offsetLocation(-offsetX, -offsetY);
                                return consume;
                            }
                        });
                    }
                }
            }
        });
    }




    /**
     * Scans from the last child, the topmost in drawing order, and returns the first enabled
     * OKStickerView showing its border; null if there is none.
     */
    public OKStickerView getSelectStickerView(){
        OKStickerView selectStickerView = null;
        if (levelEditView != null) {
            for (int i = levelEditView.getChildCount() - 1; i >= 0; i--) {
                View childAt = levelEditView.getChildAt(i);
                if (childAt instanceof OKStickerView) {
                    OKStickerView okStickerView = (OKStickerView) childAt;
                    if (okStickerView.isShowBorderAndIcon() && okStickerView.isEnabled()) {
                        selectStickerView = okStickerView;
                        break;
                    }
                }
            }
        }else{
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View childAt = getChildAt(i);
                if (childAt instanceof OKStickerView) {
                    OKStickerView okStickerView = (OKStickerView) childAt;
                    if (okStickerView.isShowBorderAndIcon() && okStickerView.isEnabled()) {
                        selectStickerView = okStickerView;
                        break;
                    }
                }
            }
        }

        return selectStickerView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the first chance; if one consumes the event, no sticker forwarding happens.
        boolean result = super.dispatchTouchEvent(ev);
        if(result){
            return true;
        }

        Log.e(TAG, "dispatchTouchEvent: "+ev.getActionMasked() );
        OKStickerView selectStickerView = getSelectStickerView();
        // The helper view wins over the selected sticker whenever its border is shown.
        if(stickerHelperView != null && stickerHelperView.isShowBorderAndIcon()) {
            float center[] = new float[2];
            // The mapping translates by the scroll minus the view's left and x, then rotates by
            // minus its rotation and scales by its scale, both about a centre taken from its
            // layout-params size.
            float offsetX = getScrollX() - stickerHelperView.getLeft() - stickerHelperView.getX();
            float offsetY = getScrollY() - stickerHelperView.getTop() - stickerHelperView.getY();
            center[0] = stickerHelperView.getLayoutParams().width / 2.0f;
            center[1] = stickerHelperView.getLayoutParams().height / 2.0f;
            matrix.reset();
            matrix.postTranslate(offsetX,offsetY);
            matrix.postRotate(-stickerHelperView.getRotation(), center[0],center[1]);
            matrix.postScale(stickerHelperView.getScaleX(),stickerHelperView.getScaleY(),center[0],center[1]);
            ev.transform(matrix);

            stickerHelperView.dispatchTouchEvent(ev);
            // transform changes the event in place, so the inverse must be applied before
            // returning.
            matrix.invert(inverse);
            ev.transform(inverse);

        }else if (selectStickerView != null) {
            float center[] = new float[2];

            float offsetX = getScrollX() - selectStickerView.getLeft() - selectStickerView.getX();
            float offsetY = getScrollY() - selectStickerView.getTop() - selectStickerView.getY();
            center[0] = selectStickerView.getLayoutParams().width / 2.0f;
            center[1] = selectStickerView.getLayoutParams().height / 2.0f;
            matrix.reset();
            matrix.postTranslate(offsetX,offsetY);
            matrix.postRotate(-selectStickerView.getRotation(), center[0],center[1]);
            matrix.postScale(selectStickerView.getScaleX(),selectStickerView.getScaleY(),center[0],center[1]);
            ev.transform(matrix);
            selectStickerView.dispatchTouchEvent(ev);
            matrix.invert(inverse);
            ev.transform(inverse);
        }
        // Reports consumed even when no sticker received the event, so the rest of the gesture
        // keeps arriving here.
        return true;
    }


    // 添加触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录时间
                eventTime = System.currentTimeMillis();
                // Raw coordinates keep the comparison independent of this view's position and of
                // the coordinate shifts in dispatchTouchEvent.
                downTouch.set(event.getRawX(), event.getRawY());
                break;

            case MotionEvent.ACTION_UP:
                Log.e(TAG, "ACTION_UP:"+event.getRawX() + " "+event.getRawY());

                if (System.currentTimeMillis() - eventTime < DEFAULT_MIN_CLICK_DELAY_TIME) {

                    if(Math.abs(event.getRawX() - downTouch.x) < DEFAULT_MIN_CLICK_TOUCH_MOVE
                            && Math.abs(event.getRawY() - downTouch.y) < DEFAULT_MIN_CLICK_TOUCH_MOVE){

                        // With a helper view present, every tap notifies its listener of touch up,
                        // and a tap that hits no sticker also asks it to hide the layer list.
                        if(stickerHelperView!=null){
                            OKStickerHelperView.OnOperationListener listener = stickerHelperView.getOperationListener();
                            if(listener!=null){
                                listener.onTouchUp();
                            }
                            if(!hasSelectStickerView(event.getRawX(), event.getRawY())) {
                                if(listener!=null){
                                    listener.onHideLayerList();
                                }
                            }

                            // While the helper shows its border, a tap outside it cancels the
                            // selection and is consumed; a tap inside returns false; either way no
                            // other sticker gets selected.
                            if(stickerHelperView.isShowBorderAndIcon()) {
                                if(!isTouchView(stickerHelperView,event.getRawX(),event.getRawY())) {
                                    if(listener!=null){
                                        listener.onCancelSelect();
                                    }
                                    OKStickerHelperView.TouchActionCallback callback = stickerHelperView.getTouchCallback();
                                    if(callback!=null){
                                        callback.onMultiTouchUp();
                                    }
                                    return true;
                                }else{
                                    return false;
                                }
                            }
                        }
                        // Otherwise the result of trying to select the sticker under the tap is
                        // returned.
                        return selectStickerView(event.getRawX(), event.getRawY());
                    }

                }
                break;
            default:
                break;
        }

        // Downs, non-tap ups and other actions fall back to FrameLayout's default handling.
        return super.onTouchEvent(event);
    }


    /**
     * Only the topmost sticker under the point decides: if it is not yet selected and is enabled
     * it gets onStickerClick and onTouchUp and true is returned; if it is already selected or
     * disabled, false is returned without checking stickers below.
     */
    private boolean selectStickerView(float rawX, float rawY) {

        if (levelEditView != null) {
            for (int i = levelEditView.getChildCount() - 1; i >= 0; i--) {
                View childAt = levelEditView.getChildAt(i);
                if (childAt instanceof OKStickerView) {
                    OKStickerView okStickerView = (OKStickerView) childAt;
                    if (isTouchView(okStickerView, rawX, rawY)) {
                        if (!okStickerView.isShowBorderAndIcon() && okStickerView.isEnabled()) {
                            OKStickerView.OnOperationListener listener = okStickerView.getOperationListener();
                            if (listener != null) {
                                listener.onStickerClick(okStickerView);
                            }
                            OKStickerView.TouchActionCallback callback = okStickerView.getTouchCallback();
                            if(callback!=null){
                                callback.onTouchUp();
                            }
                            return true;
                        }
                        return false;
                    }
                }
            }
        }else{
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View childAt = getChildAt(i);
                if (childAt instanceof OKStickerView) {
                    OKStickerView okStickerView = (OKStickerView) childAt;
                    if (isTouchView(okStickerView, rawX, rawY)) {
                        if (!okStickerView.isShowBorderAndIcon() && okStickerView.isEnabled()) {
                            OKStickerView.OnOperationListener listener = okStickerView.getOperationListener();
                            if (listener != null) {
                                listener.onStickerClick(okStickerView);
                            }
                            OKStickerView.TouchActionCallback callback = okStickerView.getTouchCallback();
                            if(callback!=null){
                                callback.onTouchUp();
                            }
                            return true;
                        }
                        return false;
                    }
                }
            }
        }

        // Reached only when no sticker lies under the point, so a tap on an empty area triggers
        // this layout's own click handling.
        performClick();

        return false;
    }


    /**
     * True if any sticker lies under the point, whether or not it is selected or enabled.
     */
    private boolean hasSelectStickerView(float rawX, float rawY) {
        if (levelEditView != null) {
            for (int i = levelEditView.getChildCount() - 1; i >= 0; i--) {
                View childAt = levelEditView.getChildAt(i);
                if (childAt instanceof OKStickerView) {
                    OKStickerView okStickerView = (OKStickerView) childAt;
                    if (isTouchView(okStickerView, rawX, rawY)) {
                        return true;
                    }
                }
            }
        }else{
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View childAt = getChildAt(i);
                if (childAt instanceof OKStickerView) {
                    OKStickerView okStickerView = (OKStickerView) childAt;
                    if (isTouchView(okStickerView, rawX, rawY)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Hit test in screen coordinates: the touch point is rotated back by the view's rotation, then
     * checked against an unscaled width by height box at the view's screen location.
     */
    public static boolean isTouchView(View view, float rawX, float rawY) {
        int[] viewXY = new int[2];
        view.getLocationOnScreen(viewXY);// 获取views在屏幕中的x,y坐标

        Matrix matrix = new Matrix();
        // The rotation pivot is the view's reported screen location, not its centre.
        matrix.setRotate(-view.getRotation(), viewXY[0], viewXY[1]);
        float[] src = new float[2];
        src[0] = rawX;
        src[1] = rawY;

        matrix.mapPoints(src);

        // Only an exact scale of -1 shifts the box start back by the width or height; other scales
        // change neither the box position nor its size.
        if (view.getScaleX() == -1) {
            viewXY[0] = viewXY[0] - view.getWidth();
        }
        if (view.getScaleY() == -1) {
            viewXY[1] = viewXY[1] - view.getHeight();
        }

        // 判断触摸点，是否在view中
        if (src[0] >= viewXY[0] &&
                src[0] <= viewXY[0] + view.getWidth() &&
                src[1] >= viewXY[1] &&
                src[1] <= viewXY[1] + view.getHeight()) {
            return true;
        } else {
            return false;
        }
    }

}
