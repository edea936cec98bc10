/*
 * Draws a horizontal slider whose coloured fill grows from the middle of the track toward a bitmap
 * thumb, and reports the thumb position as a 0–1 fraction. onDraw derives the track ends from the
 * view width and places the thumb. onTouchEvent and setPercent turn positions into fractions and
 * back, using the ends left by the last draw. Both snap fractions between 0.48 and 0.52 to exactly
 * 0.5. Touch results reach callers only through OnStateChangeListener, which also hears of touches
 * made while the bar is disabled.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.DensityUtil;

public class SymmetrySeekBar extends View {
    private static final String TAG = "SymmetrySeekBar";

    /**
     * Stroke width of both the grey track and the coloured fill; with round caps the track ends
     * bulge half this width past lineStart and lineEnd.
     */
    private int lineWidth = (int) DensityUtil.dp2px(3);
    private int lineLength;
    private int lineHeight;

    private int inRangeColor = 0xffea8496;
    private int outRangeColor = 0xffaaaaaa;


    private Bitmap bmp;
    private int bmpWidth;
    private int bmpHeight;

    /**
     * -1 means no position yet. onDraw then places it from percent, which is 0 until set, so
     * without setPercent the thumb first shows at the left end.
     */
    private float centerX = -1;
    private boolean isMoving = false;

    Paint linePaint = new Paint();
    Paint bmpPaint = new Paint();

    /**
     * These are fixed pixel insets, not the View's own padding: the track runs from paddingLeft to
     * width minus paddingRight.
     */
    private int paddingLeft = 50;
    private int paddingRight = 50;
    private int paddingTop = 10;
    private int paddingBottom = 10;
    private int lineStart = 50;
    /**
     * lineLength is still 0 here, so this starts at 50. The real ends are set only in onDraw, and
     * touch and setPercent use whatever the last draw left; before any draw setPercent waits for it.
     */
    private int lineEnd = lineLength + 50;

    private boolean enabled = true;

    //0-1的一个比例数字，表示直线划过的长度与整个拖动条长度的比值
    private float percent;

    public SymmetrySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public SymmetrySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        initView();
    }

    private void initView() {
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.seek_bar_slide);
        bmpWidth = bmp.getWidth();
        bmpHeight = bmp.getHeight();
    }

    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            result = widthSize;
        } else {
            // Without an exact width, asks for the side insets plus room for two thumb widths,
            // capped by the AT_MOST size when there is one.
            result = paddingLeft + paddingRight + 2 * bmpWidth;
            if (widthMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, widthSize);
            }
        }
        return result;
    }

    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            result = heightSize;
        } else {
            result = bmpHeight + paddingTop;
            if (heightMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, heightSize);
            }
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Recomputed on every draw so the ends follow the current width; for example, width
            // 400 gives lineStart 50, lineEnd 350 and a 300 px track.
            lineLength = getWidth() - paddingLeft - paddingRight;
            lineStart = paddingLeft;
            lineEnd = lineLength + paddingLeft;
            if (centerX < 0) {
                centerX = percent * (lineEnd - lineStart) + lineStart;
            }
            // Keeps a stored position inside the track, for example after the view became narrower
            // than when centerX was set.
            if (centerX > lineEnd) {
                centerX = lineEnd;
            } else if (centerX < lineStart) {
                centerX = lineStart;
            }


            bmpWidth = bmp.getWidth();
            bmpHeight = bmp.getHeight();
            // Vertical centre of the track and thumb, chosen so the thumb's bottom edge sits
            // paddingBottom above the view's bottom.
            lineHeight = getHeight()-paddingBottom-bmp.getHeight()/2;

            linePaint.setAntiAlias(true);
            //画一条灰色的线
            linePaint.setStrokeWidth(lineWidth);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setColor(outRangeColor);
            //画开头部分
            canvas.drawLine(lineStart, lineHeight, centerX, lineHeight, linePaint);
            //画结尾部分
            canvas.drawLine(centerX, lineHeight, lineEnd, lineHeight, linePaint);

            //画进度，带有颜色的线
            linePaint.setColor(inRangeColor);
            // The fill runs from the view's horizontal centre to the thumb, so it extends left or
            // right of the middle; with width 400 and the thumb at 125, it colours 125 to 200.
            canvas.drawLine(getWidth() / 2f, lineHeight, centerX, lineHeight, linePaint);

            canvas.drawBitmap(bmp, centerX - bmpWidth / 2f, lineHeight - bmpHeight / 2f, bmpPaint);
        } catch (Exception e) {
            Log.e(TAG, "onDraw: " + e);
        }

    }

    @Override
    public void setEnabled(boolean enabled){
        this.enabled=enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Returning false on the press means the framework sends no more of this gesture, so
        // onToast fires once per touch-down.
        if (!enabled){
            if (onStateChangeListener!=null){
                onStateChangeListener.onToast();
            }
            return false;
        }

        centerX = event.getX();
        // Maps touch x onto the track and clamps it to 0–1; on a 50–350 track, x 197 gives 0.49,
        // which then snaps to 0.5.
        percent = (centerX - lineStart) / (float) (lineEnd - lineStart);
        percent = Math.min(1, Math.max(0, percent));
        if (percent>=0.48f&&percent<=0.52f){
            percent=0.5f;
        }
        // Rebuilds centerX from the snapped fraction so the thumb lands exactly on the snapped
        // spot; for example, 0.5 puts it at 200.
        centerX = percent * (lineEnd - lineStart) + lineStart;
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (onStateChangeListener != null) {
                    onStateChangeListener.onTouchDown();
                    onStateChangeListener.OnStateChange(percent);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (onStateChangeListener != null) {
                    onStateChangeListener.OnStateChange(percent);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (onStateChangeListener != null) {
                    onStateChangeListener.onStopTrackingTouch(percent);
                }
                break;
            default:
                break;
        }
        postInvalidate();

        return true;
    }

    /**
     * Snaps near-middle values to 0.5 and otherwise clamps, so 1.3 becomes 1 and -0.2 becomes 0;
     * no listener callback fires here.
     */
    public void setPercent(float percent) {
        if (percent>=0.48f&&percent<=0.52f){
            percent=0.5f;
        }else {
            percent=Math.min(1, Math.max(0, percent));
        }
        this.percent = percent;
        // After a draw, 0.25 on a 50–350 track places the thumb at 125; before any draw, -1 leaves
        // placement to onDraw.
        centerX = lineEnd > lineStart ? percent * (lineEnd - lineStart) + lineStart : -1;
        postInvalidate();
    }

    /**
     * OnStateChange fires on down and move, onStopTrackingTouch on up, onTouchDown at the start of
     * a press, and onToast for a touch while disabled.
     */
    public interface OnStateChangeListener {
        void OnStateChange(float percent);

        void onStopTrackingTouch(float percent);

        void onTouchDown();

        void onToast();
    }

    private OnStateChangeListener onStateChangeListener;

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }
}
