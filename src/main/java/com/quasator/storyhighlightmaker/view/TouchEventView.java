/*
 * Draws a translucent rectangle that follows a one-finger drag and returns it as a sorted RectF.
 * The corner values live on the Edge enum constants rather than in this view, so any other code
 * using Edge sees and changes the same corners. onActionDown must come before onActionMove so that
 * the fixed corner is set.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.edmodo.cropper.cropwindow.edge.Edge;

public class TouchEventView extends View {
    private static final String TAG = "TouchEventView";
    /**
     * Nothing is drawn unless this is true, and setting it does not trigger a redraw.
     */
    public boolean isShow;
    Paint paint = new Paint();

    public TouchEventView(Context context) {
        super(context);
        init();
    }

    public TouchEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#EA8496"));
        // An alpha of 102 out of 255 gives about 40% opacity over the parsed colour.
        paint.setAlpha(102);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            if (isShow) {
                drawBorder(canvas);
            }
        } catch (Exception e) {

        }
    }

    private void drawBorder(Canvas canvas) {
        canvas.drawRect(Edge.LEFT.getCoordinate(),
                Edge.TOP.getCoordinate(),
                Edge.RIGHT.getCoordinate(),
                Edge.BOTTOM.getCoordinate(), paint);
    }

    public RectF getRect() {
        // The edges are sorted because a drag up or left puts RIGHT before LEFT: a press at
        // (100,200) moved to (40,50) gives RectF(40,50,100,200).
        return new RectF(
                Math.min(Edge.LEFT.getCoordinate(), Edge.RIGHT.getCoordinate()),
                Math.min(Edge.TOP.getCoordinate(), Edge.BOTTOM.getCoordinate()),
                Math.max(Edge.LEFT.getCoordinate(), Edge.RIGHT.getCoordinate()),
                Math.max(Edge.TOP.getCoordinate(), Edge.BOTTOM.getCoordinate()));
    }

    public void onActionDown(float downX, float downY) {
        Edge.LEFT.setCoordinate(downX);
        Edge.TOP.setCoordinate(downY);
        Edge.RIGHT.setCoordinate(downX);
        Edge.BOTTOM.setCoordinate(downY);
    }

    /**
     * LEFT and TOP keep the press point, so only the dragged corner moves.
     */
    public void onActionMove(float moveX, float moveY) {
        Edge.RIGHT.setCoordinate(moveX);
        Edge.BOTTOM.setCoordinate(moveY);
        invalidate();
    }

}
