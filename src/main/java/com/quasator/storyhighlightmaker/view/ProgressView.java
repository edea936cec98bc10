/*
 * Draws a circular progress ring: a grey full-circle track with a pink arc over it whose length is
 * a fraction of the circumference. init builds the circle path once and measures its length.
 * updateProgress copies a segment of that circle from its start into dstPath and redraws, and
 * reset gives dstPath a fresh empty path.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.quasator.storyhighlightmaker.utils.MeasureUtil;

public class ProgressView extends View {
    private Paint progressPaint;
    private Paint trackPaint;

    private PathMeasure measure;
    private Path srcPath, dstPath;
    private float pathLength;

    public ProgressView(Context context) {
        super(context);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#EA8496"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(MeasureUtil.dp2px(5));

        trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor("#C6C6C6"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(MeasureUtil.dp2px(5));

        //大圆半径
        final int RADIUS = MeasureUtil.dp2px(50);
        //小圆半径
        final int RADIUS_SMALL = RADIUS / 2;
        // The circle sits in a fixed 60 dp box, centred at 30 dp with a 25 dp radius, whatever the
        // view's size; with a 5 dp stroke the ring reaches 27.5 dp from the centre.
        int pathWidth = MeasureUtil.dp2px(60);
        int pathHeight = pathWidth;
        Path path = new Path();
        path.addCircle(pathWidth / 2f, pathHeight / 2f, RADIUS_SMALL, Path
                .Direction.CW);
        measure = new PathMeasure(path, false);
        // The circumference, 2π × 25 dp.
        pathLength = measure.getLength();
        dstPath = new Path();

        //设置要绘制的路径
        srcPath = new Path();
        srcPath.addCircle(pathWidth / 2f, pathHeight / 2f, RADIUS_SMALL, Path
                .Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Skips drawing until the view has a size.
        if (width > 0 && height > 0) {
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawPath(srcPath, trackPaint);

            canvas.drawPath(dstPath, progressPaint);
        }
    }

    public void reset() {
        // Does not redraw; the empty arc shows on the next draw. Needed before showing a smaller
        // value.
        dstPath = new Path();
    }

    public void updateProgress(float progress) {
        // progress is a fraction: 0.25 gives a quarter of the circumference. getSegment adds to
        // dstPath without clearing it, and each segment starts at 0, so a lower value after a
        // higher one leaves the longer arc visible until reset.
        float distance = pathLength * progress;

        measure.getSegment(0, distance, dstPath, true);
        invalidate();
    }

}
