/*
 * Turns touches into listener calls: one finger reaches TouchPointListener as down, move and up
 * points, and two fingers reach TouchPointDoubleListener as scale, rotation and centre movement.
 * fingerState records whether two fingers were used since the last ACTION_DOWN, and that decides
 * where leftover single-finger moves and the final up are sent. The two-finger reference values
 * are set on ACTION_POINTER_DOWN and read on each later move. The scale reached when a finger
 * lifts is stored in lastScale, so the next pinch starts from it.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class TouchPointView extends View {
    private static final String TAG = "TouchPointView";
    PointF oldPoint = new PointF(0, 0);
    /**
     * Set to 1 by a single-finger down and to 2 by any two-pointer event; only a new ACTION_DOWN
     * sets it back to 1.
     */
    public int fingerState = 0;
    private float lastScale = 1f;
    private float tmpScale = 1f;
    /**
     * This lower bound is applied only when lastScale is stored; the value passed to onDoubleScale
     * during a move is not clamped.
     */
    public float minScale = 0.5f;
    private double oldDist = 0;
    private double oldRotate = 0;
    private Point oldCenterPoint;
    public TouchPointListener listener;
    public TouchPointDoubleListener doubleListener;
    public interface TouchPointListener {
        void onTouchDown(PointF downPoint);
        void onTouchMove(PointF movePoint);
        void  onTouchUp(PointF upPoint);
    }

    public interface TouchPointDoubleListener {
        void onDoubleDown();
        /**
         * @param deltaX
         * @param deltaY
         * @return 返回1保留X方向的基准点，返回2保留Y方向的基准点，其他值同时更新两个方向
         */
        int onDoubleTranslation(float deltaX, float deltaY);
        //返回true时不更新旋转基准角度
        boolean onDoubleRotate(float deltaAngle);
        void onDoubleScale(float zoom);
        void onDoubleUp();
    }

    public TouchPointView(Context context) {
        super(context);
    }

    public TouchPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Three or more pointers are not handled, so the event is left to other views.
        if (event.getPointerCount() > 2) {
            return false;
        }
        if (event.getPointerCount() == 2) {
            if(doubleListener == null) {
                return false;
            }
            fingerState = 2;
            return handleTwoTouch(event);
        }else {
            // With no listener the event is refused, and returning false on ACTION_DOWN means the
            // rest of that gesture is not delivered here.
            if (listener == null) return false;
            PointF movePoint = new PointF(event.getX(), event.getY());
            int action = event.getAction();
            int actionCode = action & MotionEvent.ACTION_MASK;
            switch (actionCode) {
                case MotionEvent.ACTION_DOWN:
                    fingerState = 1;
                    oldPoint = new PointF(event.getX(), event.getY());
                    listener.onTouchDown(movePoint);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // After a pinch, the finger still on screen is ignored until the next
                    // ACTION_DOWN.
                    if(fingerState == 2) {
                        break;
                    }
                    // A move of at most 1 px on both axes is dropped and oldPoint is kept, so slow
                    // drift adds up: from (10,10), a move to (10.8,11) is dropped, while a later
                    // one to (11.2,11) is reported.
                    if(!(Math.abs(event.getX() - oldPoint.x) <= 1 && Math.abs(event.getY() - oldPoint.y) <= 1)) {
                         listener.onTouchMove(movePoint);
                         oldPoint = new PointF(event.getX(), event.getY());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if(fingerState == 2) {
                        doubleListener.onDoubleUp();
                    }else {
                        listener.onTouchUp(movePoint);
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }
    private boolean handleTwoTouch(MotionEvent event) {
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        switch (actionCode) {
            case MotionEvent.ACTION_MOVE: {
                // This needs an earlier ACTION_POINTER_DOWN, which sets oldDist, oldRotate and
                // oldCenterPoint.
                double dist = spacing(event);
                double rotate = rotation(event);
                double deltaAngle =  rotate - oldRotate;
                // The change is wrapped into -180..180 so that crossing the atan2 boundary counts
                // as a small turn: old 170 and new -175 give -345, which is corrected to 15.
                if (deltaAngle > 180) {
                    deltaAngle -= 360;
                } else if (deltaAngle < -180) {
                    deltaAngle += 360;
                }
                Point p1 = new Point((int)event.getX(0), (int)event.getY(0));
                Point p2 = new Point((int)event.getX(1), (int)event.getY(1));
                Log.e(TAG, "handleTwoTouch: " + p1.toString() + " " + p2.toString());
                Point center = new Point((p1.x + p2.x) / 2, (p1.y + p2.y)/ 2);
                // oldDist stays fixed for the whole pinch, so the scale is measured from the pinch
                // start and then multiplied by the stored scale: oldDist 200, dist 300 and
                // lastScale 1 give 1.5.
                tmpScale = (float) ( dist / oldDist) * lastScale;
                float deltaX = center.x - oldCenterPoint.x;
                float deltaY = center.y - oldCenterPoint.y;
                doubleListener.onDoubleScale(tmpScale);
                boolean result = doubleListener.onDoubleRotate((float)deltaAngle);
                int translationResult = doubleListener.onDoubleTranslation(deltaX, deltaY);
                Log.e(TAG, "handleTwoTouch: " + oldCenterPoint.toString() + center.toString() + " " + deltaX + ", " + deltaY);
                // A result of 1 keeps the old X reference so deltaX keeps growing from it, 2 does
                // the same for Y, and any other value moves both references to the new centre.
                if(translationResult == 1) {
                    oldCenterPoint = new Point(oldCenterPoint.x, center.y);
                }else if(translationResult == 2) {
                    oldCenterPoint = new Point(center.x, oldCenterPoint.y);
                }else {
                    oldCenterPoint = center;
                }
                // When onDoubleRotate returns true the reference angle stays the same, so the next
                // delta also includes this one.
                if(!result) {
                    oldRotate = rotate;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:{
                oldDist = spacing(event);
                oldRotate = rotation(event);
                Point p1 = new Point((int)event.getX(0), (int)event.getY(0));
                Point p2 = new Point((int)event.getX(1), (int)event.getY(1));
                oldCenterPoint = new Point((p1.x + p2.x) / 2, (p1.y + p2.y)/ 2);
                doubleListener.onDoubleDown();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:{
                //记录缩放历史值到lastScale
                if (tmpScale < minScale) {
                    lastScale = minScale;
                }else {
                    lastScale = tmpScale;
                }
            }
                break;

        }
        invalidate();
        return true;
    }

    /** 缩放 */
    double spacing(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float changeX = event.getX(0) - event.getX(1);
            float changeY = event.getY(0) - event.getY(1);
            return Math.sqrt(changeX * changeX + changeY * changeY);
        }else {
            return 0;
        }
    }
    /** 旋转 */
    private double rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return Math.toDegrees(radians);
    }

}
