/*
 * Holds sticker views and routes touches to them. Child views get each event first; anything they
 * leave unconsumed is mapped into the local frame of the multi-select helper or the selected
 * sticker and passed to it. onTouchEvent treats a short press that barely moves as a tap, and
 * through the stickers' listeners that tap selects a sticker, cancels the multi-selection or hides
 * the layer list. Stickers are read from levelEditView when it is set and from this layout's own
 * children otherwise, always walking from the last child back to the first.
 */
package com.quasator.storyhighlightmaker.view.brandkit;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quasator.storyhighlightmaker.view.OKStickerHelperView;
import com.quasator.storyhighlightmaker.view.OKStickerView;
import com.quasator.storyhighlightmaker.view.OkStickersLayoutGrand;

/**
 * 管理OKStickerView的容器，控制事件分发
 */
public class BrandkitOkStickersLayout extends FrameLayout {
    private static final String TAG = "OkStickersLayout";
    /**
     * Working matrices shared by every event: each use resets matrix first, and then applies
     * inverse to put the event back.
     */
    private Matrix matrix = new Matrix();
    private Matrix inverse = new Matrix();

    /**
     * The longest press, in milliseconds, that still counts as a tap.
     */
    private static final int DEFAULT_MIN_CLICK_DELAY_TIME = 200;
    /**
     * The largest movement in raw pixels, on each axis, that still counts as a tap.
     */
    public static final int DEFAULT_MIN_CLICK_TOUCH_MOVE = 5;
    /**
     * Raw screen position of the last ACTION_DOWN, compared against the ACTION_UP position.
     */
    private PointF downTouch = new PointF();
    private long eventTime;
    private BrandkitOkStickersLayout.TouchActionCallback touchActionCallback;
    /**
     * When set, selection and hit tests look at this view's children instead of this layout's.
     */
    private FrameLayout levelEditView;

    public void setTouchActionCallback(BrandkitOkStickersLayout.TouchActionCallback touchActionCallback) {
        this.touchActionCallback = touchActionCallback;
    }

    private OKStickerHelperView stickerHelperView;

    public void setStickerHelperView(OKStickerHelperView stickerHelperView) {
        this.stickerHelperView = stickerHelperView;
    }

    public void setLevelEditView(FrameLayout levelEditView) {
        this.levelEditView = levelEditView;
    }

    public BrandkitOkStickersLayout(Context context) {
        this(context, null);
    }

    public BrandkitOkStickersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        //祖父布局未消费的事件，换算到本布局坐标后交给本布局分发
        post(new Runnable() {
            @Override
            public void run() {
                if (getParent() != null && getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent.getParent() != null && parent.getParent() instanceof OkStickersLayoutGrand) {
                        ((OkStickersLayoutGrand) getParent().getParent()).setUnConsumeDispatchTouchEvent(new OkStickersLayoutGrand.UnConsumeDispatchTouchEvent() {
                            @Override
                            public boolean onUnConsume(MotionEvent event) {
                                // Grandparent coordinates become this layout's by subtracting both
                                // lefts: with a parent left of 20 and this left of 30, an x of 100
                                // becomes 50.
                                float offsetX = -parent.getLeft() - getLeft();
                                float offsetY = -parent.getTop() - getTop();
                                event.offsetLocation(offsetX, offsetY);
                                boolean consume = dispatchTouchEvent(event);
                                // The event is shifted back so the caller gets it in its own
                                // coordinates again.
                                event.offsetLocation(-offsetX, -offsetY);
                                return consume;

                            }
                        });
                    }
                }
            }
        });
    }

    public OKStickerView getSelectStickerView() {
        if (levelEditView != null) {
            // The walk runs from the last child back, so the topmost selected sticker wins; a
            // sticker counts as selected when its border and icons are shown and it is enabled.
            for (int i = levelEditView.getChildCount() - 1; i >= 0; i--) {
                View view = levelEditView.getChildAt(i);
                if (view instanceof OKStickerView) {
                    OKStickerView stickerView = (OKStickerView) view;
                    if (stickerView.isShowBorderAndIcon() && stickerView.isEnabled()) {
                        return stickerView;
                    }
                }
            }
        } else {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View view = getChildAt(i);
                if (view instanceof OKStickerView) {
                    OKStickerView stickerView = (OKStickerView) view;
                    if (stickerView.isShowBorderAndIcon() && stickerView.isEnabled()) {
                        return stickerView;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Child views get normal dispatch first, and the event is redirected only when none of
        // them consumes it.
        if (super.dispatchTouchEvent(ev)) {
            return true;
        } else {
            //子View未消费时，把事件换算到选中控件的坐标系后交给它
            float relativeLeftOfSticker = 0;
            float relativeTopOfSticker = 0;
            // Position of levelEditView's parent, subtracted so that points land in the sticker's
            // frame when the stickers sit inside levelEditView.
            if (levelEditView != null && levelEditView.getParent() != null && levelEditView.getParent() instanceof ViewGroup) {
                relativeLeftOfSticker = ((ViewGroup) levelEditView.getParent()).getX();
                relativeTopOfSticker = ((ViewGroup) levelEditView.getParent()).getY();
            }
            Log.e(TAG, "dispatchTouchEvent: " + relativeLeftOfSticker + " " + relativeTopOfSticker );
            OKStickerView okStickerView = getSelectStickerView();
            // While its border is shown, the multi-select helper takes priority over a single
            // selected sticker.
            if (stickerHelperView != null && stickerHelperView.isShowBorderAndIcon()) {
                // Translation from this layout into the helper's box, using this layout's scroll,
                // the helper's left and x, and the offset of levelEditView's parent.
                float offsetX = getScrollX() - stickerHelperView.getLeft() - stickerHelperView.getX() - relativeLeftOfSticker;
                float offsetY = getScrollY() - stickerHelperView.getTop() - stickerHelperView.getY() - relativeTopOfSticker;
                float[] center = new float[]{stickerHelperView.getLayoutParams().width / 2f, stickerHelperView.getLayoutParams().height / 2f};
                matrix.reset();
                matrix.postTranslate(offsetX, offsetY);
                // Undoes the view's rotation about its layout-params centre, then applies its
                // scale about the same centre; for a mirrored view with a scale of -1 this flips
                // the point to match.
                matrix.postRotate(-stickerHelperView.getRotation(), center[0], center[1]);
                matrix.postScale(stickerHelperView.getScaleX(), stickerHelperView.getScaleY(), center[0], center[1]);
                ev.transform(matrix);
                stickerHelperView.dispatchTouchEvent(ev);
                // Transforming by the inverse returns the event to this layout's coordinates for
                // the caller.
                matrix.invert(inverse);
                ev.transform(inverse);
            } else if (okStickerView != null) {
                float offsetX = getScrollX() - okStickerView.getLeft() - okStickerView.getX() - relativeLeftOfSticker;
                float offsetY = getScrollY() - okStickerView.getTop() - okStickerView.getY() - relativeTopOfSticker;
                float[] center = new float[]{okStickerView.getLayoutParams().width / 2f, okStickerView.getLayoutParams().height / 2f};
                matrix.reset();
                matrix.postTranslate(offsetX, offsetY);
                matrix.postRotate(-okStickerView.getRotation(), center[0], center[1]);
                matrix.postScale(okStickerView.getScaleX(), okStickerView.getScaleY(), center[0], center[1]);
                ev.transform(matrix);
                okStickerView.dispatchTouchEvent(ev);
                matrix.invert(inverse);
                ev.transform(inverse);
            }
            // Returns true even when there is no target, so this layout keeps receiving the rest
            // of the gesture.
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Start time and raw position of the press, used on ACTION_UP to decide whether it
                // was a tap.
                eventTime = System.currentTimeMillis();
                downTouch.set(event.getRawX(), event.getRawY());
                break;
            }
            case MotionEvent.ACTION_UP:
                float relativeLeftOfSticker = 0;
                float relativeTopOfSticker = 0;
                if (levelEditView != null && levelEditView.getParent() != null && levelEditView.getParent() instanceof ViewGroup) {
                    relativeLeftOfSticker = ((ViewGroup) levelEditView.getParent()).getX();
                    relativeTopOfSticker = ((ViewGroup) levelEditView.getParent()).getY();
                }
                OKStickerView okStickerView = getSelectStickerView();//若被选中就消费
                // A release over the selected sticker is mapped into that sticker's frame, passed
                // straight to its onTouchEvent, and consumed.
                if (okStickerView != null && isTouchView(okStickerView, event.getRawX(), event.getRawY())) {
                    float offsetX = getScrollX() - okStickerView.getLeft() - okStickerView.getX() - relativeLeftOfSticker;
                    float offsetY = getScrollY() - okStickerView.getTop() - okStickerView.getY() - relativeTopOfSticker;
                    float[] center = new float[]{okStickerView.getLayoutParams().width / 2f, okStickerView.getLayoutParams().height / 2f};
                    matrix.reset();
                    matrix.postTranslate(offsetX, offsetY);
                    matrix.postRotate(-okStickerView.getRotation(), center[0], center[1]);
                    matrix.postScale(okStickerView.getScaleX(), okStickerView.getScaleY(), center[0], center[1]);
                    event.transform(matrix);
                    okStickerView.onTouchEvent(event);
                    matrix.invert(inverse);
                    event.transform(inverse);
                    return true;
                }
                // A tap is under 200 ms and under 5 px on each axis: a press at (100,100) released
                // at (103,98) after 150 ms counts, while a release at (106,98) does not and falls
                // through to super.onTouchEvent.
                if (System.currentTimeMillis() - eventTime < DEFAULT_MIN_CLICK_DELAY_TIME && Math.abs(event.getRawX() - downTouch.x) < DEFAULT_MIN_CLICK_TOUCH_MOVE && Math.abs(event.getRawY() - downTouch.y) < DEFAULT_MIN_CLICK_TOUCH_MOVE) {
                    if (stickerHelperView != null) {
                        OKStickerHelperView.OnOperationListener onOperationListener = stickerHelperView.getOperationListener();
                        if (onOperationListener != null) {
                            // The helper's listener gets onTouchUp on every tap, before any change
                            // to the selection.
                            onOperationListener.onTouchUp();
                        }
                        // A tap with no sticker under it also hides the layer list.
                        if (!hasSelectStickerView(event.getRawX(), event.getRawY()) && onOperationListener != null) {
                            onOperationListener.onHideLayerList();
                        }
                        if (stickerHelperView.isShowBorderAndIcon()) {
                            //点击落在多选框外则取消选中
                            if (!isTouchView(stickerHelperView, event.getRawX(), event.getRawY())) {
                                if (onOperationListener != null) {
                                    onOperationListener.onCancelSelect();
                                }
                                OKStickerHelperView.TouchActionCallback touchCallback = stickerHelperView.getTouchCallback();
                                if (touchCallback != null) {
                                    touchCallback.onMultiTouchUp();
                                }
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            //之前没被选中,判断是否点击到子控件
                            if (!selectStickerView(event.getRawX(), event.getRawY())) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    } else {
                        //没被选中过的就判断是否点击到子控件
                        return selectStickerView(event.getRawX(), event.getRawY());
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean onAddClick(MotionEvent event) {
        if (levelEditView != null) {
            for (int i = levelEditView.getChildCount() - 1; i >= 0; i--) {
                View view = levelEditView.getChildAt(i);
                if (view instanceof OKStickerView) {
                    OKStickerView stickerView = (OKStickerView) view;
                    float relativeLeftOfSticker = 0;
                    float relativeTopOfSticker = 0;
                    if (levelEditView != null && levelEditView.getParent() != null && levelEditView.getParent() instanceof ViewGroup) {
                        relativeLeftOfSticker = ((ViewGroup) levelEditView.getParent()).getX();
                        relativeTopOfSticker = ((ViewGroup) levelEditView.getParent()).getY();
                    }
                    if (stickerView.mode == OKStickerView.MEDIA && stickerView.isEmpty() && isTouchView(stickerView, event.getRawX(), event.getRawY())) {
                        float offsetX = getScrollX() - stickerView.getLeft() - stickerView.getX() - relativeLeftOfSticker;
                        float offsetY = getScrollY() - stickerView.getTop() - stickerView.getY() - relativeTopOfSticker;
                        float[] center = new float[]{stickerView.getLayoutParams().width / 2f, stickerView.getLayoutParams().height / 2f};
                        matrix.reset();
                        matrix.postTranslate(offsetX, offsetY);
                        matrix.postRotate(-stickerView.getRotation(), center[0], center[1]);
                        matrix.postScale(stickerView.getScaleX(), stickerView.getScaleY(), center[0], center[1]);
                        event.transform(matrix);
                        boolean isAdd = stickerView.isInAddIcon(event);
                        matrix.invert(inverse);
                        event.transform(inverse);
                        if (isAdd) {
                            OKStickerView.OnOperationListener listener = stickerView.getOperationListener();
                            if (listener != null) {
                                listener.onAddStickerClick(stickerView);
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;

    }

    /**
     * True when the point lies on any sticker, whether or not it is selected or enabled.
     */
    private boolean hasSelectStickerView(float x, float y) {
        if (levelEditView != null) {
            for (int i = levelEditView.getChildCount() - 1; i >= 0; i--) {
                View view = levelEditView.getChildAt(i);
                if (view instanceof OKStickerView) {
                    OKStickerView stickerView = (OKStickerView) view;
                    if (isTouchView(stickerView, x, y)) {
                        return true;
                    }
                }
            }
        } else {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View view = getChildAt(i);
                if (view instanceof OKStickerView) {
                    OKStickerView stickerView = (OKStickerView) view;
                    if (isTouchView(stickerView, x, y)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only the topmost sticker under the point is checked. An unselected, enabled sticker gets
     * onStickerClick and onTouchUp, and the method returns true. A sticker that is selected or
     * disabled ends the search with false, so the stickers below it are never tried.
     */
    private boolean selectStickerView(float x, float y) {
        if (levelEditView != null) {
            for (int i = levelEditView.getChildCount() - 1; i >= 0; i--) {
                View view = levelEditView.getChildAt(i);
                if (view instanceof OKStickerView) {
                    OKStickerView stickerView = (OKStickerView) view;
                    if (isTouchView(stickerView, x, y)) {
                        if (!stickerView.isShowBorderAndIcon() && stickerView.isEnabled()) {
                            OKStickerView.OnOperationListener onOperationListener = stickerView.getOperationListener();
                            if (onOperationListener != null) {
                                onOperationListener.onStickerClick(stickerView);
                            }
                            OKStickerView.TouchActionCallback touchCallback = stickerView.getTouchCallback();
                            if (touchCallback != null) {
                                touchCallback.onTouchUp();
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        } else {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View view = getChildAt(i);
                if (view instanceof OKStickerView) {
                    OKStickerView stickerView = (OKStickerView) view;
                    if (isTouchView(stickerView, x, y)) {
                        if (!stickerView.isShowBorderAndIcon() && stickerView.isEnabled()) {
                            OKStickerView.OnOperationListener onOperationListener = stickerView.getOperationListener();
                            if (onOperationListener != null) {
                                onOperationListener.onStickerClick(stickerView);
                            }
                            OKStickerView.TouchActionCallback touchCallback = stickerView.getTouchCallback();
                            if (touchCallback != null) {
                                touchCallback.onTouchUp();
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        // Reached only when no sticker lies under the point; performClick runs this layout's own
        // click handling.
        performClick();
        return false;
    }

    /**
     * An inclusive hit test in screen coordinates that allows for the view's rotation and a mirror
     * flip.
     */
    public static boolean isTouchView(View targetView, float touchX, float touchY) {
        // 获取到targetView在屏幕的坐标，左上角为{X0,Y0}
        int[] location = new int[2];
        // getLocationOnScreen gives where the view's own top-left corner lands after its
        // transform, which for a rotated view is the rotated corner.
        targetView.getLocationOnScreen(location);
        Matrix matrix = new Matrix();
        // Rotating the touch back by the view's rotation about that corner places it in the
        // unrotated box anchored there.
        matrix.setRotate(-targetView.getRotation(), location[0], location[1]);
        float[] floats = new float[]{touchX, touchY};
        matrix.mapPoints(floats);
        //镜像翻转时修正左上角坐标
        if (targetView.getScaleX() == -1f) {
            location[0] -= targetView.getWidth();
        }
        if (targetView.getScaleY() == -1f) {
            location[1] -= targetView.getHeight();
        }

        // With no rotation, a location of (100,200) and a size of 50 by 40, a touch at (120,230)
        // hits and one at (151,230) misses.
        if (floats[0] >= location[0] && floats[0] <= location[0] + targetView.getWidth() && floats[1] >= location[1] && floats[1] <= location[1] + targetView.getHeight()) {
            return true;
        }
        return false;
    }

    public interface TouchActionCallback {
        void onTouchDown();

        void onTouchUp();
    }
}
