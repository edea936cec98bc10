// Stand-in for com.edmodo.cropper.CropImageView: com.edmodo:cropper is served (1.0.1) but lacks the crop
// view that the crop screens call (the listener, getCroppedRect, getBitmapRect, updateCroppedRect,
// setDefaultRect and the public ratio fields). Written from CropActivity, CropMediaActivity and CropBackgroundActivity: it shows
// a bitmap and a crop window over it (kept in Edge, as in the library) with dark surroundings, a border
// and corner marks. Dragging an edge or corner resizes the window (keeping the ratio when fixed) and
// reports onScale() on release; dragging anywhere else reports onMove(dx, dy) and then onUp(); a pinch
// reports onScale(factor, focus) and then onUp(); every gesture starts with onDown().
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.edmodo.cropper.cropwindow.edge.Edge;

public class CropImageView extends ImageView {

    public interface CropImageViewListener {
        void onDown();

        void onMove(float dx, float dy);

        void onUp();

        /** The window was resized by an edge or corner drag. */
        void onScale();

        /** Pinch: the factor since the last report, about focus. */
        void onScale(float scaleFactor, PointF focus);
    }

    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8;
    private static final float MIN_CROP_LENGTH_PX = 40;

    public CropImageViewListener listener;
    public boolean mFixAspectRatio;
    public int mAspectRatioX = 1;
    public int mAspectRatioY = 1;

    private RectF mDefaultRect;
    private boolean mInitPending;
    private final Paint mBorderPaint = new Paint();
    private final Paint mCornerPaint = new Paint();
    private final Paint mSurroundingPaint = new Paint();
    private final float mHandleRadius;
    private final float mCornerLength;
    private final ScaleGestureDetector mScaleDetector;

    private int mHandle;
    private boolean mResized;
    private boolean mScaling;
    private float mLastX, mLastY;
    private boolean mOwnDispatch;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHandleRadius = 24 * density;
        mCornerLength = 20 * density;
        mBorderPaint.setColor(Color.parseColor("#AAFFFFFF"));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(3 * density);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeWidth(5 * density);
        mSurroundingPaint.setColor(Color.parseColor("#B0000000"));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (listener != null) {
                    listener.onScale(detector.getScaleFactor(), new PointF(detector.getFocusX(), detector.getFocusY()));
                }
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mInitPending = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || mInitPending) {
            mInitPending = false;
            initCropWindow();
        }
    }

    /** The window used when the ratio is free and a new bitmap or size comes, in view coordinates. */
    public void setDefaultRect(RectF rect) {
        mDefaultRect = new RectF(rect);
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        initCropWindow();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        if (mFixAspectRatio) {
            initCropWindow();
        }
    }

    /** The crop window in view coordinates. */
    public RectF getCroppedRect() {
        return new RectF(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(),
                Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());
    }

    public void updateCroppedRect(RectF rect) {
        setWindow(rect.left, rect.top, rect.right, rect.bottom);
    }

    /** Where the bitmap is drawn, in view coordinates; empty without one. */
    public RectF getBitmapRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return new RectF();
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    /** A fixed ratio gets the largest centred window; a free one the default rect, else a 10% inset. */
    private void initCropWindow() {
        RectF b = getBitmapRect();
        if (b.isEmpty()) {
            return;
        }
        if (mFixAspectRatio && mAspectRatioX > 0 && mAspectRatioY > 0) {
            float ratio = (float) mAspectRatioX / mAspectRatioY;
            float w = b.width(), h = b.height();
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
            setWindow(b.centerX() - w / 2, b.centerY() - h / 2, b.centerX() + w / 2, b.centerY() + h / 2);
        } else if (mDefaultRect != null) {
            updateCroppedRect(mDefaultRect);
        } else {
            float dx = b.width() * 0.1f, dy = b.height() * 0.1f;
            setWindow(b.left + dx, b.top + dy, b.right - dx, b.bottom - dy);
        }
    }

    private void setWindow(float l, float t, float r, float b) {
        Edge.LEFT.setCoordinate(l);
        Edge.TOP.setCoordinate(t);
        Edge.RIGHT.setCoordinate(r);
        Edge.BOTTOM.setCoordinate(b);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        RectF b = getBitmapRect();
        float l = Edge.LEFT.getCoordinate(), t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate(), bo = Edge.BOTTOM.getCoordinate();
        canvas.drawRect(b.left, b.top, b.right, t, mSurroundingPaint);
        canvas.drawRect(b.left, bo, b.right, b.bottom, mSurroundingPaint);
        canvas.drawRect(b.left, t, l, bo, mSurroundingPaint);
        canvas.drawRect(r, t, b.right, bo, mSurroundingPaint);
        canvas.drawRect(l, t, r, bo, mBorderPaint);
        float c = mCornerLength;
        canvas.drawLines(new float[]{
                l, t, l + c, t, l, t, l, t + c,
                r, t, r - c, t, r, t, r, t + c,
                l, bo, l + c, bo, l, bo, l, bo - c,
                r, bo, r - c, bo, r, bo, r, bo - c}, mCornerPaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        mOwnDispatch = true;
        try {
            return super.dispatchTouchEvent(event);
        } finally {
            mOwnDispatch = false;
        }
    }

    /**
     * Also called directly by an overlay that fills this view's parent (the crop screens'
     * TouchPointView); such events are in the parent's coordinates and are shifted into this view's.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        MotionEvent e = event;
        if (!mOwnDispatch) {
            e = MotionEvent.obtain(event);
            e.offsetLocation(-getLeft(), -getTop());
        }
        mScaleDetector.onTouchEvent(e);
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHandle = findHandle(x, y);
                mResized = false;
                mScaling = false;
                mLastX = x;
                mLastY = y;
                if (listener != null) listener.onDown();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mHandle = 0;
                mScaling = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScaling) break;
                if (mHandle != 0) {
                    mResized |= resize(x, y);
                } else if (listener != null) {
                    listener.onMove(x - mLastX, y - mLastY);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    if (mResized) listener.onScale();
                    else listener.onUp();
                }
                break;
        }
        if (e != event) e.recycle();
        return true;
    }

    /** Which edges lie within the handle radius of the point; 0 means none (a pan). */
    private int findHandle(float x, float y) {
        float l = Edge.LEFT.getCoordinate(), t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate(), b = Edge.BOTTOM.getCoordinate();
        int handle = 0;
        if (y >= t - mHandleRadius && y <= b + mHandleRadius) {
            if (Math.abs(x - l) <= mHandleRadius && Math.abs(x - l) <= Math.abs(x - r)) handle |= LEFT;
            else if (Math.abs(x - r) <= mHandleRadius) handle |= RIGHT;
        }
        if (x >= l - mHandleRadius && x <= r + mHandleRadius) {
            if (Math.abs(y - t) <= mHandleRadius && Math.abs(y - t) <= Math.abs(y - b)) handle |= TOP;
            else if (Math.abs(y - b) <= mHandleRadius) handle |= BOTTOM;
        }
        return handle;
    }

    /** Moves the pressed edges to the point inside the bitmap; a move that breaks the ratio's room is dropped. */
    private boolean resize(float x, float y) {
        RectF bounds = getBitmapRect();
        x = Math.max(bounds.left, Math.min(bounds.right, x));
        y = Math.max(bounds.top, Math.min(bounds.bottom, y));
        float l = Edge.LEFT.getCoordinate(), t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate(), b = Edge.BOTTOM.getCoordinate();
        if ((mHandle & LEFT) != 0) l = Math.min(x, r - MIN_CROP_LENGTH_PX);
        if ((mHandle & RIGHT) != 0) r = Math.max(x, l + MIN_CROP_LENGTH_PX);
        if ((mHandle & TOP) != 0) t = Math.min(y, b - MIN_CROP_LENGTH_PX);
        if ((mHandle & BOTTOM) != 0) b = Math.max(y, t + MIN_CROP_LENGTH_PX);
        if (mFixAspectRatio && mAspectRatioX > 0 && mAspectRatioY > 0) {
            float ratio = (float) mAspectRatioX / mAspectRatioY;
            if ((mHandle & (LEFT | RIGHT)) != 0) {
                float h = (r - l) / ratio;
                if ((mHandle & TOP) != 0) {
                    t = b - h;
                } else if ((mHandle & BOTTOM) != 0) {
                    b = t + h;
                } else {
                    float cy = (t + b) / 2;
                    t = cy - h / 2;
                    b = cy + h / 2;
                }
            } else {
                float w = (b - t) * ratio;
                float cx = (l + r) / 2;
                l = cx - w / 2;
                r = cx + w / 2;
            }
            if (l < bounds.left || t < bounds.top || r > bounds.right || b > bounds.bottom
                    || r - l < MIN_CROP_LENGTH_PX || b - t < MIN_CROP_LENGTH_PX) {
                return false;
            }
        }
        setWindow(l, t, r, b);
        return true;
    }
}
