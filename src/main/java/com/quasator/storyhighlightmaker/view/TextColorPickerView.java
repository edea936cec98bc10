/*
 * Draws a movable ring in the current text colour and turns touches into positions for a listener
 * to pick colours from. A drag moves the ring by the finger's travel since the press. A quick tap
 * within the touch slop jumps the ring to the tapped spot. Each report gives the ring's pixel
 * position and that position as a 0–1 fraction of the view size, clamped at the edges. Touch
 * handling relies on the point the first draw sets, and ignores touches when no listener is set.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quasator.storyhighlightmaker.utils.MeasureUtil;

public class TextColorPickerView extends View {

    private static final String TAG = "TextColorPickerView";

    public TextColorPickerListener listener;

    /**
     * Ring centre in view pixels; it stays null until the first draw and may lie outside the view,
     * since only the reported fractions are clamped.
     */
    public Point curPoint;
    private float curX, curY;
    /**
     * Ring position at the last press, to which the drag offsets are added.
     */
    private float px, py;
    private float startX, startY;
    private float downX, downY;
    int curColor = Color.BLACK;

    private int minClickDelayTime = 200;
    private long downClickTime = 0;

    private final int touchSlop;

    public interface TextColorPickerListener {
        //手指滑动时，颜色点跟随手指移动
        void onTouchMove(Point point, PointF pointF);

        //按下时
        void onTouchDown();

        //抬起手指时
        void onTouchUp(Point point, PointF pointF);
    }

    public TextColorPickerView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TextColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Does nothing before the first draw, because onDraw centres the ring then anyway.
     */
    public void resetPoint() {
        if (curPoint != null) {
            curPoint = new Point(getWidth() / 2, getHeight() / 2);
            curColor = Color.BLACK;
            invalidate();
        }
    }

    public void resetPoint(int color) {
        if (curPoint != null) {
            curPoint = new Point(getWidth() / 2, getHeight() / 2);
            curColor = color;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (curPoint == null) {
            curX = getWidth() / 2f;
            curY = getHeight() / 2f;

            curPoint = new Point(getWidth() / 2, getHeight() / 2);
        }

        float outLineWidth = MeasureUtil.dp2px(8);
        float inLineWidth = MeasureUtil.dp2px(8);
        float radius = MeasureUtil.dp2px(50);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#949494"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outLineWidth);
        canvas.drawCircle(curPoint.x, curPoint.y, radius, paint);

        paint.setColor(curColor);
        paint.setStrokeWidth(inLineWidth);
        // The inner ring sits just inside the grey one at 50 - 4 - 4 = 42dp, so the two 8dp
        // strokes touch without overlapping.
        canvas.drawCircle(curPoint.x, curPoint.y, radius - outLineWidth / 2 - inLineWidth / 2, paint);


        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(curPoint.x, curPoint.y, MeasureUtil.dp2px(2), paint);


        super.onDraw(canvas);
    }

    public void changeCurrentColor(int color) {
        curColor = color;
        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getPointerCount()>=2)return false;

        if (listener == null)
            return false;

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downClickTime = System.currentTimeMillis();
                // Raw screen coordinates are used so the drag delta is measured independently of
                // where the view lies on screen.
                startX = event.getRawX();
                startY = event.getRawY();
                px = curPoint.x;
                py = curPoint.y;
                curX = px;
                curY = py;

                downX = startX;
                downY = startY;

                listener.onTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // The new centre is the ring position at the press plus the finger's travel. For
                // example, a ring at (200,150) with the finger going from (500,900) to (530,880)
                // moves to (230,130), which on a 400x300 view reports about (0.575, 0.433).
                curX = px + event.getRawX() - downX;
                curY = py + event.getRawY() - downY;
                curPoint = new Point((int) curX, (int) curY);
                PointF pf = new PointF(curX / getWidth(), curY / getHeight());
                if (pf.x < 0)
                    pf.x = 0;
                if (pf.y < 0)
                    pf.y = 0;

                if (pf.x > 1)
                    pf.x = 1;
                if (pf.y > 1)
                    pf.y = 1;
                listener.onTouchMove(curPoint, pf);
                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a tap only if it comes less than 200 ms after the press and
                // the finger moved less than the touch slop on both axes.
                if (System.currentTimeMillis() - downClickTime < minClickDelayTime) {
                    //是点击而不是拖动
                    float dx = event.getRawX() - startX;
                    float dy = event.getRawY() - startY;
                    if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                        // For a tap, view-local coordinates put the ring right under the finger,
                        // and the break below leaves the switch so the drag report is skipped.
                        curPoint = new Point((int) event.getX(), (int) event.getY());
                        PointF pf2 = new PointF(event.getX() / getWidth(), event.getY() / getHeight());
                        if (pf2.x < 0)
                            pf2.x = 0;
                        if (pf2.y < 0)
                            pf2.y = 0;

                        if (pf2.x > 1)
                            pf2.x = 1;
                        if (pf2.y > 1)
                            pf2.y = 1;

                        listener.onTouchUp(curPoint, pf2);
                        break;
                    }
                }

                // Otherwise report the ring's current position.
                PointF pf3 = new PointF(curX / getWidth(), curY / getHeight());
                if (pf3.x < 0)
                    pf3.x = 0;
                if (pf3.y < 0)
                    pf3.y = 0;

                if (pf3.x > 1)
                    pf3.x = 1;
                if (pf3.y > 1)
                    pf3.y = 1;
                // After a drag this repeats the last move position; after a slow press with no
                // movement it reports the ring where it already was.
                listener.onTouchUp(curPoint, pf3);
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

}
