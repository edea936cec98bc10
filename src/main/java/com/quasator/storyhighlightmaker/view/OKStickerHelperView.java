/*
 * Hosts one content view inside a FrameLayout, inset by half an icon width, with a border around
 * it and tap targets at its corners for delete, duplicate, scale and, once showExtraButton adds
 * it, flip. The outer layout params always hold the content size plus ICON_WIDTH, and aspect
 * stores content width over content height; the resize methods rewrite those params and then
 * re-place icons, border and content. onTouchEvent turns gestures into a mode (drag, two-finger
 * zoom, corner-icon scale, click). A drag moves the view itself, while zoom only reports
 * incremental scale factors to the OnOperationListener. Touches are refused until
 * setShowBorderAndIcon(true) marks the sticker as shown.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.activity.EditActivity;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OKStickerHelperView extends FrameLayout {
    private static final String TAG = "OKStickerHelperView";
    /**
     * 图标宽高
     */
    public static final int ICON_WIDTH = (int) DensityUtil.dp2px(40);
    /**
     * 内容距离图标的距离
     */
    public static final int CONTENT_EDGE_DISTANCE = ICON_WIDTH/2;

    /**
     * Context from the constructor, used to build the border, the icons and the placeholder
     * content view.
     */
    protected Context context;


    /**
     * Content width divided by content height, that is, the layout width and height each minus
     * ICON_WIDTH. The resize methods derive height from width with it: content width 400 and
     * aspect 2 give content height 200.
     */
    private float aspect;

    /**
     * Source-retention annotation used only as a holder of int constants for currentMode, so it
     * leaves nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    protected @interface ActionMode {
        int NONE = 0;
        int DRAG = 1;//拖动
        int ZOOM_WITH_TWO_FINGER = 2;//双指缩放
        int ICON = 3;//调整大小，拖动左右下的小图标
        int CLICK = 4;//点击
    }

    /**
     * Pixels the border extends beyond the content on each side; onTouchEvent also reuses it as
     * the distance a finger must travel before a drag starts moving the view.
     */
    public static final int BORDER_WIDTH = 5;
    protected View contentView;
    /**
     * flipIcon is created and sized with the others but only becomes a child when showExtraButton
     * is called, and no drawable is set on it here.
     */
    private ImageView duplicateIcon, deleteIcon, scaleIcon, flipIcon;
    private View borderView;


    /**
     * Chosen on ACTION_DOWN or ACTION_POINTER_DOWN and reset to NONE on pointer up, up and cancel;
     * handleMove switches on it.
     */
    private int currentMode = ActionMode.NONE;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared against touchSlop on ACTION_UP to
     * decide whether the gesture was a click.
     */
    private float startX, startY;
    /**
     * View position at ACTION_DOWN; handleMove adds the raw finger offset to it to report an
     * absolute drag position.
     */
    private float lastX, lastY;

    /**
     * Base width that resize() multiplies by its scale factor.
     */
    private int oldW;
    private int oldH;

    /**
     * 双指操作的初始距离
     */
    private float oldDistance = 0f;

    private OnOperationListener operationListener;
    private TouchActionCallback touchCallback;

    private float oldRotation = 0f;
    //双指点之间的中点..
    private PointF midPoint = new PointF();
    //缓存的点
    private final float[] point = new float[2];
    /**
     * Scratch buffer, together with point, that calculateMidPoint() hands to
     * getMappedCenterPoint() so mapping the center allocates nothing per call.
     */
    private final float[] tmp = new float[2];

    private float lastRotation = 0;
    /**
     * Kind of content; when it equals TEXT, scale() treats the content view as a StrokeTextView
     * and bounds its font size rather than its box width.
     */
    public int mode;

    public float getAspect(){
        return aspect;
    }

    /**
     * Stores the view, recomputes aspect from the current layout params, sizes and offsets it
     * inside the icon margin, and adds it as a child only when it has no parent, so passing the
     * same view again does not add it twice. Its visibility follows isShowBorderAndIcon, so
     * content added to a hidden sticker stays invisible. Layout params must already be set, since
     * aspect is read from them.
     */
    public void addContentView(View contentView) {
        this.contentView = contentView;

        this.aspect = (float) (getLayoutParams().width - ICON_WIDTH) / (getLayoutParams().height - ICON_WIDTH);
        setContentViewLocation();
        int visibility = isShowBorderAndIcon ? View.VISIBLE : View.INVISIBLE;
        if (contentView != null) {
            contentView.setVisibility(visibility);
        }
        if (contentView != null && contentView.getParent() == null) {
            addView(contentView);
        }
    }
    public View getContentView() {
        return contentView;
    }

    /**
     * Top-left corner of the content area in parent coordinates: the view position plus the
     * half-icon inset. X of 100 with CONTENT_EDGE_DISTANCE 60 gives 160.
     */
    public PointF getOriginalPoint() {
        return new PointF(getX() + CONTENT_EDGE_DISTANCE, getY() + CONTENT_EDGE_DISTANCE);
    }

    //内容view实际的宽高
    public float getContentW() {
        // Both sizes come from the measured width and height, not the layout params, so after a
        // resize they hold the old values until the next layout pass.
        return (float) getWidth() - ICON_WIDTH;
    }
    public float getContentH() {
        return (float) getHeight() - ICON_WIDTH;
    }

    //是否显示border icon,未选择前不显示
    private boolean isShowBorderAndIcon = false;

    public boolean isShowBorderAndIcon() {
        return isShowBorderAndIcon;
    }

    /**
     * Showing also restores full alpha; hiding leaves alpha as it is. Content, border and every
     * icon share one visibility, flipIcon included even while it is not attached, so an unselected
     * sticker hides its content too. INVISIBLE rather than GONE keeps their layout space.
     */
    public void setShowBorderAndIcon(boolean showBorderAndIcon) {
        Log.e(TAG, "setShowBorderAndIcon: "+showBorderAndIcon);
        if(showBorderAndIcon){
            OKStickerHelperView.this.setAlpha(1.0f);
        }

       this.isShowBorderAndIcon = showBorderAndIcon;

        int visibility = isShowBorderAndIcon ? View.VISIBLE : View.INVISIBLE;
        if (contentView != null) {
            contentView.setVisibility(visibility);
        }

        deleteIcon.setVisibility(visibility);
        duplicateIcon.setVisibility(visibility);
        scaleIcon.setVisibility(visibility);
        flipIcon.setVisibility(visibility);
        borderView.setVisibility(visibility);
    }

    public void setOperationListener(OnOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public OnOperationListener getOperationListener() {
        return operationListener;
    }

    public void setTouchCallback(TouchActionCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    public TouchActionCallback getTouchCallback() {
        return touchCallback;
    }

    public OKStickerHelperView(Context context) {
        this(context, null);
    }

    public OKStickerHelperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setLocation() {
        setIconLocation();
        setBorderviewLocation();
        setContentViewLocation();
    }

    /**
     * Adding the border before the icons puts it below them in drawing order. touchSlop comes from
     * the platform's scaled touch slop for this display.
     */
    public OKStickerHelperView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        this.context = context;
        initBorderView();
        initDefaultIcon();
        // The Runnable passed to ThreadHelper.runOnUIThread with 100 lays out the children and
        // installs a translucent placeholder content view. Both setLocation and addContentView
        // read getLayoutParams(), which must be non-null by the time it runs.
        ThreadHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                setLocation();
                View v = new View(context);
                v.setBackgroundColor(Color.parseColor("#EA8496"));
                v.setAlpha(0.4f);
                addContentView(v);
            }
        },100);

    }

    //默认点击图标样式
    private void initDefaultIcon() {
        deleteIcon = new ImageView(context);

        duplicateIcon = new ImageView(context);
        flipIcon = new ImageView(context);
        scaleIcon = new ImageView(context);

        deleteIcon.setScaleType(ImageView.ScaleType.CENTER);
        duplicateIcon.setScaleType(ImageView.ScaleType.CENTER);
        flipIcon.setScaleType(ImageView.ScaleType.CENTER);
        scaleIcon.setScaleType(ImageView.ScaleType.CENTER);

        // A single LayoutParams object is shared by all four icons, so changing its size for one
        // icon resizes the others too.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ICON_WIDTH, ICON_WIDTH);
        deleteIcon.setLayoutParams(layoutParams);
        duplicateIcon.setLayoutParams(layoutParams);
        flipIcon.setLayoutParams(layoutParams);
        scaleIcon.setLayoutParams(layoutParams);

        duplicateIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit_btn_copy));
        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit_btn_delete));
        scaleIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit_btn_adjust));
        // flipIcon is left out here; showExtraButton adds it on demand.
        addView(deleteIcon);
        addView(duplicateIcon);
        addView(scaleIcon);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void showExtraButton() {
        // The parent check stops repeated calls from adding flipIcon twice, which addView would
        // reject because a View can have only one parent.
        if (flipIcon.getParent() == null) {
            addView(flipIcon);
        }
    }

    private void initBorderView() {
        borderView = new View(context);
        borderView.setBackground(getResources().getDrawable(R.drawable.sticker_rect));
        addView(borderView);
    }

    /**
     * Places the icons at the four corners of the outer box using layout params: delete top-left,
     * duplicate top-right, scale bottom-right, flip bottom-left. A 400x300 box with ICON_WIDTH 120
     * puts scaleIcon at (280, 180). Bringing each icon to front keeps it above content added
     * later.
     */
    private void setIconLocation() {
        deleteIcon.setX(0);
        deleteIcon.setY(0);

        flipIcon.setX(0);

        duplicateIcon.setX(getLayoutParams().width - ICON_WIDTH);
        duplicateIcon.setY(0);

        scaleIcon.setX(getLayoutParams().width - ICON_WIDTH);
        scaleIcon.setY(getLayoutParams().height - ICON_WIDTH);

        flipIcon.setY(getLayoutParams().height - ICON_WIDTH);

        bringChildToFront(deleteIcon);
        bringChildToFront(scaleIcon);
        bringChildToFront(flipIcon);
        bringChildToFront(duplicateIcon);
    }

    /**
     * The border is the content size plus BORDER_WIDTH on each side, placed BORDER_WIDTH before
     * the content inset, so it frames the content exactly. Content of 280x180 gives a 290x190
     * border at CONTENT_EDGE_DISTANCE - 5.
     */
    private void setBorderviewLocation() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                getLayoutParams().width - ICON_WIDTH + BORDER_WIDTH * 2,
                getLayoutParams().height - ICON_WIDTH + BORDER_WIDTH * 2);
        borderView.setLayoutParams(layoutParams);

        borderView.setX(CONTENT_EDGE_DISTANCE-BORDER_WIDTH);
        borderView.setY(CONTENT_EDGE_DISTANCE-BORDER_WIDTH);
    }

    /**
     * Applies a new content aspect while keeping the longer side: for aspect >= 1 the width stays
     * and the height is derived, otherwise the height stays and the width is derived. An unchanged
     * aspect does nothing. Layout width 520, ICON_WIDTH 120 and new aspect 2 give content height
     * 400 / 2 = 200 and layout height 320, with Y re-derived from the center captured before the
     * change.
     */
    public void resetLocationWidthContentViewSize(float newAspect){
        if(this.aspect!=newAspect){
            aspect = newAspect;

            if(newAspect>=1){
                setViewCenter();
                getLayoutParams().height = (int)((getLayoutParams().width-ICON_WIDTH)/ aspect+ICON_WIDTH);
                setY(center[1]-getLayoutParams().height/2f);
                resetLocation();
            }else{
                setViewCenter();
                getLayoutParams().width = (int)((getLayoutParams().height-ICON_WIDTH)* aspect+ICON_WIDTH);
                setX(center[0]-getLayoutParams().width/2f);
                resetLocation();
            }
        }
    }



    /**
     * Sets the content to exactly w by h and keeps the sticker's middle in place by shifting the
     * position by half the size change. A measured width of 300 growing to 400 moves X left by 50.
     * An h of zero gives an infinite aspect.
     */
    public void resetLocationWidthContentViewSize(int w,int h){
        Log.e("TAG", "resetLocationWidthContentViewSize: "+w+" "+h);
        float ox = getX();
        int ow = getWidth();
        float oy = getY();
        int oh = getHeight();

        getLayoutParams().width = w + ICON_WIDTH;
        getLayoutParams().height = h + ICON_WIDTH;

        this.aspect = (float)w *1/h;
        resetLocation();

        setX(ox-(getLayoutParams().width-ow)/2f);
        setY(oy-(getLayoutParams().height-oh)/2f);
    }

    /**
     * Same size change, but the new box is centered on the mapped center from setViewCenter rather
     * than derived from the measured old size, and the children are re-placed before the position
     * changes.
     */
    public void resetLocationWidthCenterContentViewSize(int w,int h){
        Log.e("TAG", "resetLocationWidthCenterContentViewSize: "+w+" "+h);
        setViewCenter();

        getLayoutParams().width = w + ICON_WIDTH;
        getLayoutParams().height = h + ICON_WIDTH;

        this.aspect = (float)w *1/h;

        setIconLocation();
        setBorderviewLocation();
        setContentViewLocation();

        setX(center[0]-getLayoutParams().width/2f);
        setY(center[1]-getLayoutParams().height/2f);
    }

    /**
     * newW is the content width: ICON_WIDTH is added, the height follows from aspect, and the box
     * is centered on the previous center. newW 300, ICON_WIDTH 120 and aspect 1.5 give a 420x320
     * layout.
     */
    public void resetLocationWidthSize(float newW) {
        Log.e("OKStickerHelperView", "scale: " + newW / (getLayoutParams().width - ICON_WIDTH));
        Log.e("OKStickerHelperView", "width: " + newW+" ow: "+getWidth()+" gw: "+getLayoutParams().width);

        setViewCenter();

        getLayoutParams().width = (int) newW + ICON_WIDTH;
        getLayoutParams().height = (int)((getLayoutParams().width-ICON_WIDTH)/ aspect+ICON_WIDTH);

        setX(center[0]-getLayoutParams().width/2f);
        setY(center[1]-getLayoutParams().height/2f);
        resetLocation();
    }

    /**
     * Unlike resetLocationWidthSize, newW here is the full outer width including the icon margin,
     * so the content width becomes newW - ICON_WIDTH.
     */
    public void resetLocationWidthWidth(float newW) {
        Log.e("OKStickerHelperView", "scale: " + newW / (getLayoutParams().width - ICON_WIDTH));
        Log.e("OKStickerHelperView", "width: " + newW+" ow: "+getWidth()+" gw: "+getLayoutParams().width);

        setViewCenter();

        getLayoutParams().width = (int) (newW);
        getLayoutParams().height = (int)((getLayoutParams().width-ICON_WIDTH)/ aspect+ICON_WIDTH);

        setX(center[0]-getLayoutParams().width/2f);
        setY(center[1]-getLayoutParams().height/2f);
        resetLocation();
    }

    /**
     * Reuses the content's own FrameLayout.LayoutParams when it has them, otherwise copies its
     * base params or starts from 0x0. It then sizes the content to the outer size minus ICON_WIDTH
     * and offsets it by half an icon on each axis.
     */
    private void setContentViewLocation() {
        if (contentView != null) {
            ViewGroup.LayoutParams oldLayout = contentView.getLayoutParams();
            FrameLayout.LayoutParams layoutParams;
            if (oldLayout != null) {
                if (oldLayout instanceof FrameLayout.LayoutParams) {
                    layoutParams = (LayoutParams) contentView.getLayoutParams();
                } else {
                    layoutParams = new FrameLayout.LayoutParams(oldLayout);
                }
            } else {
                layoutParams = new FrameLayout.LayoutParams(0, 0);
            }
            layoutParams.width = getLayoutParams().width - ICON_WIDTH ;
            layoutParams.height = getLayoutParams().height - ICON_WIDTH ;
            Log.e("OKStickerHelperView", "setContentViewLocation: width: "+layoutParams.width+" height: "+layoutParams.height);
            contentView.setLayoutParams(layoutParams);
            contentView.setX(ICON_WIDTH/2f);
            contentView.setY(ICON_WIDTH/2f);
        }
    }




    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("===", "onTouchEvent: "+mode+"   "+selected);
        // Returning false for a hidden sticker lets the touch reach views below, so only a shown
        // sticker reacts.
        if(!isShowBorderAndIcon){
            Log.e("===", "noSelect: ");
            return false;
        }
        // The first pointer, and the second when present, are mapped through this view's own
        // transform into parent-space coordinates. Deltas taken in that space stay steady while
        // setX moves the view under the finger; local coordinates would shift with it.
        curTouch1[0] = event.getX();
        curTouch1[1] = event.getY();
        getMatrix().mapPoints(curTouch1);
        if (event.getPointerCount() >= 2) {
            curTouch2[0] = event.getX(1);
            curTouch2[1] = event.getY(1);
            getMatrix().mapPoints(curTouch2);
        }
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                donwClickTime = System.currentTimeMillis();
                startX = event.getRawX();
                startY = event.getRawY();
                lastX = getX();
                lastY = getY();
                downX = startX;
                downY = startY;
                // A press on the scale icon enters ICON mode, with prevDistance measured from the
                // mapped center to the finger so later moves yield a distance ratio. A press
                // anywhere else starts as a drag.
                if (isInIcon(event, this.scaleIcon)&&isShowBorderAndIcon) {
                    currentMode = ActionMode.ICON;
                    setViewCenter();
                    prevDistance = calculateDistance(center, curTouch1);
                } else {
                    currentMode = ActionMode.DRAG;
                }
                if (touchCallback != null) {
                    touchCallback.onMultiTouchDown();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if(!isShowBorderAndIcon) return false;
                Log.e(TAG, "onTouchEvent: " + currentMode);
                // A drag moves the view only once the raw finger has travelled at least
                // BORDER_WIDTH pixels on either axis from the down point; other modes always
                // proceed. prevTouch1 is still updated at the end, so movement below the threshold
                // is dropped, not applied later. A raw offset of (3, 4) is ignored; (3, 6) moves.
                if (currentMode != ActionMode.DRAG ||
                        !(Math.abs(event.getRawX() - downX) < BORDER_WIDTH) ||
                        !(Math.abs(event.getRawY() - downY) < BORDER_WIDTH)) {
                    handleMove(event);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to two-finger zoom and records the finger spacing as
                // the base for the next ratio.
                currentMode = ActionMode.ZOOM_WITH_TWO_FINGER;
                prevDistance = calculateDistance(curTouch1, curTouch2);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any extra finger ends the gesture mode, and the remaining finger moves
                // nothing until a new ACTION_DOWN.
                currentMode = ActionMode.NONE;
                break;
            case MotionEvent.ACTION_UP:
                long clickTime = System.currentTimeMillis();
                // A drag that stayed within touchSlop of the down point counts as a click. Icon
                // hits are checked first: delete and duplicate fire their callbacks, flip and
                // scale fire nothing. Elsewhere, an up within minClickDelayTime of the previous up
                // is a double click; otherwise a press shorter than minClickDelayTime is a single
                // click. A previous up at 1000 ms and this up at 1150 ms make a double click; a
                // 300 ms press after a long pause makes neither.
                if (currentMode == ActionMode.DRAG && Math.abs(event.getRawX() - startX) < touchSlop && Math.abs(event.getRawY() - startY) < touchSlop) {
                    currentMode = ActionMode.CLICK;
                    if(!isShowBorderAndIcon){
                        if ((clickTime - lastClickTime) < minClickDelayTime) {
                            if (operationListener != null) {
                                //需要执行双击操作
                                operationListener.onStickerDoubleClick(this);
                            }
                        } else {
                            if (operationListener != null) {
                                //需要执行点击操作
                                operationListener.onStickerClick(this);
                            }
                        }
                    }else if (isInIcon(event, this.deleteIcon)) {
                        if (operationListener != null&&isShowBorderAndIcon) {
                            operationListener.onDeleteClick(this);
                        }
                    } else if (isInIcon(event, this.duplicateIcon)) {
                        if (operationListener != null&&isShowBorderAndIcon) {
                            operationListener.onDuplicateClick(this);
                        }
                    } else if (isInIcon(event, this.flipIcon)) {
                        // no click action on the flip icon
                    } else if (isInIcon(event, this.scaleIcon)) {
                        // no click action on the scale icon
                    } else {
                        if ((clickTime - lastClickTime) < minClickDelayTime) {
                            if (operationListener != null) {
                                //需要执行双击操作
                                operationListener.onStickerDoubleClick(this);
                            }
                        } else if (clickTime - donwClickTime < minClickDelayTime) {
                            if (operationListener != null) {
                                //需要执行点击操作
                                operationListener.onStickerClick(this);
                            }
                        }
                    }
                } else {
                    // Gestures that were not clicks end with onMultiTouchUp.
                    if (touchCallback != null&&isShowBorderAndIcon) {
                        touchCallback.onMultiTouchUp();
                    }
                }
                currentMode = ActionMode.NONE;
                // lastClickTime is updated on every up, drags included, so a quick tap right after
                // lifting a drag counts as a double click.
                lastClickTime = clickTime;
                if (operationListener != null) {
                    operationListener.onTouchUp();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the gesture like a non-click up but does not call onTouchUp.
                if (touchCallback != null && isShowBorderAndIcon) {
                    touchCallback.onMultiTouchUp();
                }
                currentMode = ActionMode.NONE;
                break;
        }
        // Only the first pointer's mapped position is remembered, and drag deltas come from it.
        prevTouch1[0] = curTouch1[0];
        prevTouch1[1] = curTouch1[1];
        return true;
    }


    /**
     * Applies one move event for the current mode. A drag moves this view itself; zoom and icon
     * modes only pass an incremental ratio to the listener, which must do any resizing. Each ratio
     * is relative to the previous event, so the product of the reported values is the total scale:
     * a spacing going 200, 220, 242 reports 1.1 twice.
     */
    protected void handleMove(MotionEvent event) {
        switch (currentMode) {
            case ActionMode.NONE:
                break;
            case ActionMode.CLICK:
                break;
            case ActionMode.DRAG:
                float x = getX() + curTouch1[0] - prevTouch1[0];
                float y = getY() + curTouch1[1] - prevTouch1[1];
                Log.e("TAG", "handleMove: "+x+" "+y);
                setX(x);
                setY(y);
                resetLocation();
                if(operationListener!=null){
                    // The second onMove gets an absolute target position, the position at down
                    // plus the raw finger offset since down, while the first gets the mapped
                    // per-event delta.
                    float dx = lastX + event.getRawX() - downX;
                    float dy = lastY + event.getRawY() - downY;
                    operationListener.onMove(curTouch1[0] - prevTouch1[0],curTouch1[1] - prevTouch1[1]);
                    operationListener.onMove(this, dx, dy);
                }
                break;

            case ActionMode.ZOOM_WITH_TWO_FINGER:
                setViewCenter();
                float newDistance = calculateDistance(curTouch1, curTouch2);
                float scale = newDistance / prevDistance;

                if(operationListener!=null){
                    operationListener.onScale(this, scale);
                }

                // Storing the new spacing keeps the next ratio incremental.
                prevDistance = newDistance;

                break;
            case ActionMode.ICON:
                setViewCenter();
                // Distance from the sticker's mapped center to the finger; dragging the corner
                // from 150 to 180 pixels away reports 1.2.
                float newDistance2 = calculateDistance(center, curTouch1);
                float scale2 = newDistance2 / prevDistance;
                if(operationListener!=null){
                    operationListener.onScale(this, scale2);
                }
                prevDistance = newDistance2;
                break;
        }
    }

    private float[] center = new float[2];
    /**
     * Center of the outer box from layout params, mapped through this view's transform into the
     * same space as curTouch1, so distances between them compare like with like.
     */
    private void setViewCenter(){
        center[0] = getLayoutParams().width/2f;
        center[1] = getLayoutParams().height/2f;
        getMatrix().mapPoints(center);
    }

    /**
     * Resizes the box by a bounded factor and reports the factor actually applied. For text
     * content the font size in sp is held between 0.1 and 5 times EditActivity.defaultTextSize;
     * other content is bounded against 60% of EditActivity.editViewW. The center field must be set
     * first, since the new position is derived from it.
     */
    private void scale(float scale, boolean isResize) {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();

        float appliedScale;
        if(mode == TEXT){
            boolean isNormal = ((StrokeTextView)getContentView()).getTextElement().curve == 0;
            float currentSize;
            if(isNormal){
                currentSize = DensityUtil.px2sp(((StrokeTextView)getContentView()).getPaint().getTextSize())*scale;
            }else{
                currentSize = ((StrokeTextView)getContentView()).getTextElement().fontSize*scale;
            }
            // With defaultTextSize 20, a current size of 80 and scale 1.5 would give 120, six
            // times the default, so scale becomes 100 / 80 = 1.25.
            if(currentSize/EditActivity.defaultTextSize>5){
                if(isNormal){
                    scale = EditActivity.defaultTextSize*5/DensityUtil.px2sp(((StrokeTextView)getContentView()).getPaint().getTextSize());
                }else{
                    scale = EditActivity.defaultTextSize*5/((StrokeTextView)getContentView()).getTextElement().fontSize;
                }
            }else if(currentSize/EditActivity.defaultTextSize<0.1f){
                if(isNormal){
                    scale = EditActivity.defaultTextSize*0.1f/DensityUtil.px2sp(((StrokeTextView)getContentView()).getPaint().getTextSize());
                }else{
                    scale = EditActivity.defaultTextSize*0.1f/((StrokeTextView)getContentView()).getTextElement().fontSize;
                }
            }
            int targetW = (int) (scale * (layoutParams.width-ICON_WIDTH))+ICON_WIDTH;
            appliedScale = (targetW-ICON_WIDTH)*1f/(layoutParams.width-ICON_WIDTH);
            layoutParams.width = targetW;
            layoutParams.height = (int)((layoutParams.width-ICON_WIDTH)/ aspect+ICON_WIDTH);
        }else{
            if(aspect>=1){//宽大于等于高
                int targetW = (int)(scale * (layoutParams.width-ICON_WIDTH))+ICON_WIDTH;
                // editViewW 1000 gives a base of 600, so the content width stays between 60 and
                // 3000 pixels.
                if((targetW-ICON_WIDTH)/(EditActivity.editViewW *0.6f)>5f){
                    targetW = (int) (EditActivity.editViewW *0.6f*5f+ICON_WIDTH);
                }else if((targetW-ICON_WIDTH)/(EditActivity.editViewW *0.6f)<0.1f){
                    targetW = (int) (EditActivity.editViewW *0.6f*0.1f+ICON_WIDTH);
                }
                // appliedScale is recomputed from the truncated int width, so it is the factor
                // really applied rather than the requested one.
                appliedScale = (targetW-ICON_WIDTH)*1f/(layoutParams.width-ICON_WIDTH);
                layoutParams.width = targetW;
                layoutParams.height = (int)((layoutParams.width-ICON_WIDTH)/ aspect+ICON_WIDTH);
            }else{
                int targetW = (int) (scale * (layoutParams.width-ICON_WIDTH))+ICON_WIDTH;
                // Multiplying the base by aspect bounds width / aspect, which is the content
                // height, so portrait content is limited by its height. With base 600 and aspect
                // 0.5 the width is capped at 1500, which is height 3000.
                if((targetW-ICON_WIDTH)/(EditActivity.editViewW *0.6f*aspect)>5f){
                    targetW = (int) (EditActivity.editViewW *0.6f*aspect*5f+ICON_WIDTH);
                }else if((targetW-ICON_WIDTH)/(EditActivity.editViewW *0.6f*aspect)<0.1f){
                    targetW = (int) (EditActivity.editViewW *0.6f*aspect*0.1f+ICON_WIDTH);
                }
                appliedScale = (targetW-ICON_WIDTH)*1f/(layoutParams.width-ICON_WIDTH);
                layoutParams.width = targetW;
                layoutParams.height = (int)((layoutParams.width-ICON_WIDTH)/ aspect+ICON_WIDTH);
            }
        }

        // Without resize, the position is scaled about center by appliedScale. With resize, the
        // new size is centred on center.
        if(!isResize){
            setX(center[0]-(center[0]-getX())*appliedScale);
            setY(center[1]-(center[1]-getY())*appliedScale);
        }else{
            setX(center[0]-layoutParams.width/2f);
            setY(center[1]-layoutParams.height/2f);
        }
        Log.e("TAG", "scale: "+center[0]+" "+center[1]);
        if(mode == TEXT){
            // Curved text scales its stored fontSize directly. Straight text recomputes it from
            // the paint's current size in sp, matching how currentSize was read above.
            if(((StrokeTextView)getContentView()).getTextElement().curve != 0){
                ((StrokeTextView)getContentView()).getTextElement().fontSize *= appliedScale;
            }else{
                ((StrokeTextView)getContentView()).getTextElement().fontSize = DensityUtil.px2sp(((StrokeTextView)getContentView()).getPaint().getTextSize())*appliedScale;
            }
        }
        if(operationListener!=null){
            operationListener.onScale(this, appliedScale);
        }
    }

    /**
     * Re-places icons, border and content from the current layout params. Call it after changing
     * them, or the children keep their old positions and sizes.
     */
    public void resetLocation() {
        setIconLocation();
        setBorderviewLocation();
        setContentViewLocation();
    }

    @Override
    public void setX(float x) {
        super.setX(x);
    }

    @Override
    public void setY(float y) {
        super.setY(y);
    }

    /**
     * Every angle passed in becomes 0, so no rotation enters this view's matrix through this
     * method.
     */
    @Override
    public void setRotation(float rotationDegree) {
        // rotation is not supported, always reset to 0
        super.setRotation(0);
    }

    // resize the width around the last x position, keeping it centred
    private void resize(float scale) {
        // oldW 200 and scale 1.5 give width 300 and X = lastX - 50. The halving is integer
        // division, so an odd growth loses half a pixel. Only the width changes; the height is
        // untouched.
        int newW = (int) (oldW * scale);
        float dx = lastX - (newW - oldW) / 2;
        setX(dx);
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.width = newW;
        setLayoutParams(layoutParams);
    }

    /**
     * check whether or not the first pointer of the event lies inside the given icon view.
     */
    private boolean isInIcon(MotionEvent event, View view) {
        // The bounds are the icon's position and size in this view's coordinates, tested against
        // the event's unmapped local point, so both are in the same space. Edges count as inside,
        // and only the first pointer is checked.
        float left = view.getX();
        float right = view.getX() + view.getWidth();
        float top = view.getY();
        float bottom = view.getY() + view.getHeight();

        float x = event.getX(0);
        float y = event.getY(0);
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * Set equal to startX and startY on ACTION_DOWN: the raw screen coordinates of the press, used
     * for the drag threshold and the absolute move position.
     */
    private float downX;
    private float downY;
    /**
     * Time of ACTION_DOWN, used to measure the press length on up.
     */
    private long donwClickTime;
    /**
     * Mapped positions of the first and second pointers for the current event; curTouch2 keeps its
     * old value while only one finger is down.
     */
    private float[] curTouch1 = new float[2];
    private float[] curTouch2 = new float[2];
    /**
     * Mapped first-pointer position from the previous event.
     */
    private float[] prevTouch1 = new float[2];
    /**
     * Distance from the previous event that the next ratio in handleMove divides by.
     */
    private float prevDistance = 0;

    private float calculateDistance(float[] point1, float[] point2) {
        double x = (point1[0] - point2[0]);
        double y = (point1[1] - point2[1]);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Returns the shared midPoint object, which later calls overwrite, so a caller that keeps it
     * must copy it.
     */
    private PointF calculateMidPoint() {
        getMappedCenterPoint(midPoint, point, tmp);
        return midPoint;
    }

    /**
     * Takes the local center, maps it through this view's transform into tmp1 and writes the
     * result back to dest; tmp2 holds the unmapped source.
     */
    private void getMappedCenterPoint(PointF dest, float[] tmp1, float[] tmp2) {
        getCenterPoint(dest);//获得中心点
        tmp2[0] = dest.x;
        tmp2[1] = dest.y;
        getMappedPoints(tmp1, tmp2);
        dest.set(tmp1[0], tmp1[1]);
    }

    private void getCenterPoint(PointF dest) {
        // Uses the measured size rather than layout params, unlike setViewCenter.
        dest.set(getWidth() * 1.0f / 2, getHeight() * 1.0f / 2);
    }

    private void getMappedPoints(float[] dst, float[] src) {
        getMatrix().mapPoints(dst, src);
    }

    /**
     * Midpoint of the first two pointers in local, unmapped coordinates; with no event or fewer
     * than two pointers it returns (0, 0). It shares midPoint with calculateMidPoint().
     */
    protected PointF calculateMidPoint(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            midPoint.set(0, 0);
            return midPoint;
        }
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        midPoint.set(x, y);
        return midPoint;
    }


    /**
     * Values for mode, compared in scale().
     */
    public static final int STICKER = 1;
    public static final int ROTATION = 2;
    public static final int TEXT = 2;
    /**
     * Used as minClickDelayTime, in milliseconds, both for the gap between ups that makes a double
     * click and for the longest press that makes a single click.
     */
    public static final int DEFAULT_MIN_CLICK_DELAY_TIME = 200;
    public static final int DEFAULT_MIN_CLICK_TOUCH_MOVE = 5;


    private long lastClickTime = 0;
    private int minClickDelayTime = DEFAULT_MIN_CLICK_DELAY_TIME;
    /**
     * Only logged in onTouchEvent. Visibility and touch handling follow setShowBorderAndIcon
     * instead.
     */
    private boolean selected = false;
    /**
     * Platform scaled touch slop, in pixels. A press that moved less than this still counts as a
     * click on up.
     */
    public final int touchSlop;

    /**
     * Of these, this class calls onDeleteClick, onDuplicateClick, both onMove forms, onScale,
     * onStickerClick, onStickerDoubleClick and onTouchUp.
     */
    public interface OnOperationListener {
        void onDeleteClick(OKStickerHelperView sticker);

        void onDuplicateClick(OKStickerHelperView sticker);

        void onMove(OKStickerHelperView sticker, float dx, float dy);

        void onMove(float dx, float dy);

        /**
         * scale is relative to the previous report, not to the starting size.
         */
        void onScale(OKStickerHelperView sticker, float scale);

        void onStickerClick(OKStickerHelperView sticker);

        void onCancelSelect();

        void onStickerDoubleClick(OKStickerHelperView sticker);

        void onHideLayerList();

        void onTouchUp();

        void onStickerExtraClick(OKStickerHelperView sticker);
    }

    /**
     * onMultiTouchDown fires on every ACTION_DOWN of a shown sticker; onMultiTouchUp fires when a
     * shown sticker's gesture ends without a click, by up or by cancel.
     */
    public interface TouchActionCallback {
        void onMultiTouchDown();

        void onMultiTouchUp();
    }

    public void setSelect(boolean select) {
        this.selected = select;
    }


}
