/*
 * Draws a draggable marker made of a grey ring, an inner ring in the current color and a small
 * center dot, and reports touches to a listener as pixel points and as fractions of the view size
 * clamped to 0..1. onDraw centers the marker the first time it draws. onTouchEvent then moves the
 * marker by the finger's raw offset since the press and calls the listener on down, move and up. A
 * short, quick tap makes the marker jump to the tapped spot instead. Color comes from outside
 * through changeCurrentColor or resetPoint.
 */
package com.quasator.storyhighlightmaker.view.brandkit;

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

    private static final String TAG = TextColorPickerView.class.getSimpleName();
    /**
     * 当前位置
     */
    public Point curPoint;
    /**
     * Receives the touch callbacks; while it is null, onTouchEvent returns false and touches are
     * ignored.
     */
    public TextColorPickerListener listener;
    int curColor = Color.BLACK;
    /**
     * Marker position as floats, used to build the clamped fractional position.
     */
    private float curX;
    private float curY;
    /**
     * Marker position captured at the press; each move adds the finger's offset to it.
     */
    private float px;
    private float py;
    private final int touchSlop;
    /**
     * Raw screen coordinates of the press, used for the tap test on release.
     */
    private float startX;
    private float startY;
    /**
     * A release within this many milliseconds of the press, and within touchSlop of it, counts as
     * a tap.
     */
    private int minClickDelayTime = 200;
    private long downClickTime = 0;

    private float downX;
    private float downY;

    public TextColorPickerView(Context context){
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TextColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Does nothing until onDraw has created curPoint; otherwise recenters the marker and resets
     * the color to black.
     */
    public void resetPoint(){
        if (curPoint != null){
            curPoint = new Point(getWidth()/2, getHeight()/2);
            curColor = Color.BLACK;
            invalidate();
        }
    }

    /**
     * colorId is passed straight to Paint.setColor, so it must be an ARGB color value, not a
     * resource id.
     */
    public void resetPoint(int colorId){
        if(curPoint != null){
            curPoint = new Point(getWidth()/2, getHeight()/2);
            curColor = colorId;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width and height are known here after layout, so the first draw places the marker at the
        // view center.
        if(curPoint == null){
            curX = getWidth()/2f;
            curY = getHeight()/2f;
            curPoint = new Point(getWidth()/2, getHeight()/2);
        }

        // 颜色环的宽度
        float colorCircleLineWidth = MeasureUtil.dp2px(8);
        // 灰色圈圈的宽度
        float greyCircleWidth = MeasureUtil.dp2px(8);
        // 灰色圈圈半径
        float greyCircleRadius =MeasureUtil.dp2px(50);

        Paint greyPaint = new Paint();
        greyPaint.setColor(Color.parseColor("#949494"));
        greyPaint.setStyle(Paint.Style.STROKE);
        greyPaint.setStrokeWidth(greyCircleWidth);
        canvas.drawCircle(curPoint.x, curPoint.y, greyCircleRadius, greyPaint);

        // 颜色圆
        Paint dotPaint = new Paint();
        dotPaint.setColor(curColor);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeWidth(colorCircleLineWidth);
        // With 50, 8 and 8 dp this is 42 dp, so the color ring's outer edge (46 dp) meets the grey
        // ring's inner edge (46 dp).
        float innerCircleR = greyCircleRadius - colorCircleLineWidth/2f - greyCircleWidth/2f;
        canvas.drawCircle(curPoint.x , curPoint.y , innerCircleR  , dotPaint);

        // 中心点
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // dotPaint is reused in fill style to draw a 2 dp dot in the current color.
        canvas.drawCircle(curPoint.x , curPoint.y , MeasureUtil.dp2px(2) , dotPaint);

        super.onDraw(canvas);
    }

    public void changeCurrentColor(int colorId){
        curColor = colorId;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures with two or more fingers are not handled.
        if(event.getPointerCount() >= 2){
            return false;
        }
        if(listener == null){
            return false;
        }

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action){
            case MotionEvent.ACTION_DOWN:
                downClickTime = System.currentTimeMillis();
                startX = event.getRawX();
                startY = event.getRawY();
                // Remembering the marker's position makes a drag move it by the finger's offset
                // rather than snapping it under the finger.
                px = curPoint.x;
                py = curPoint.y;
                curX = px;
                curY = py;
                downX = startX;
                downY = startY;
                listener.onTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: marker at (100,100), press at raw (300,400), finger now at raw
                // (320,390), so the marker goes to (120,90).
                curX = px + event.getRawX() - downX;
                curY = py + event.getRawY() - downY;
                curPoint = new Point((int)curX, (int)curY);
                // Only the fraction is clamped: with width 200 and curX 250, pf.x becomes 1 while
                // curPoint.x stays 250.
                PointF pf = new PointF(curX/getWidth(), curY/getHeight());
                if(pf.x < 0) pf.x = 0;
                if(pf.y < 0) pf.y = 0;
                if(pf.x > 1) pf.x = 1;
                if(pf.y > 1) pf.y = 1;
                listener.onTouchMove(curPoint, pf);
                break;
            case MotionEvent.ACTION_UP:
                if(System.currentTimeMillis() - downClickTime < minClickDelayTime){
                    // 判断按下抬起的两件事间是否符合点击标准
                    if(Math.abs(event.getRawX() - startX) < touchSlop && Math.abs(event.getRawY() - startY) < touchSlop){
                        // A tap uses view-local coordinates, so the marker jumps to where the
                        // finger lifted.
                        curPoint = new Point((int)event.getX(), (int)event.getY());
                        PointF pfPoint = new PointF(event.getX()/getWidth(), event.getY()/getHeight());
                        if(pfPoint.x < 0) pfPoint.x = 0;
                        if(pfPoint.y < 0) pfPoint.y = 0;
                        if(pfPoint.x > 1) pfPoint.x = 1;
                        if(pfPoint.y > 1) pfPoint.y = 1;
                        listener.onTouchUp(curPoint, pfPoint);
                        // Leaving here keeps the listener from getting a second onTouchUp from the
                        // code below.
                        break;
                    }
                }
                // Any other release reports the marker's current position.
                PointF pfPoint = new PointF(curX/getWidth(), curY/getHeight());
                if(pfPoint.x < 0) pfPoint.x = 0;
                if(pfPoint.y < 0) pfPoint.y = 0;
                if(pfPoint.x > 1) pfPoint.x = 1;
                if(pfPoint.y > 1) pfPoint.y = 1;
                listener.onTouchUp(curPoint, pfPoint);
                break;
                default: break;
        }
        // Redraws after every handled event; returning true keeps the later events of the gesture
        // coming to this view.
        invalidate();
        return true;
    }

    public interface TextColorPickerListener{
        public void onTouchDown();
        public void onTouchMove(Point point, PointF pfPoint);
        public void onTouchUp(Point point, PointF pfPoint);
    }
}
