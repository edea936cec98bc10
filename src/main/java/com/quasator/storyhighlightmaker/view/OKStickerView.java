package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.DensityUtil;

/**
 * One layer of the editor canvas: a frame holding one content view (StickerImageView,
 * StrokeTextView or MediaImageView) inset by ICON_WIDTH/2 on every side, with a border and corner
 * icons shown while selected. Layout width and height always include ICON_WIDTH, so the content
 * size is the layout size minus ICON_WIDTH; the layout params must be exact pixel sizes.
 * A selected layer moves by drag, scales and rotates by the bottom-right icon or two fingers.
 */
public class OKStickerView extends FrameLayout {
    /**
     * 图标宽高
     */
    public static final int ICON_WIDTH = (int) DensityUtil.dp2px(40);
    /**
     * 内容距离图标的距离
     */
    public static final int CONTENT_EDGE_DISTANCE = ICON_WIDTH / 2;
    /**
     * In px. The border is drawn this far outside the content.
     */
    public static final int BORDER_WIDTH = 5;

    public static final int STICKER = 1;
    public static final int TEXT = 2;
    public static final int MEDIA = 4;

    /**
     * In milliseconds: the longest tap press and the double-click window.
     */
    private static final int DEFAULT_MIN_CLICK_DELAY_TIME = 200;

    private static final int NONE = 0;
    private static final int DRAG = 1;//拖动
    private static final int ZOOM_WITH_TWO_FINGER = 2;//双指缩放旋转
    private static final int ICON = 3;//拖动右下角图标缩放旋转

    /**
     * What the content is (STICKER, TEXT or MEDIA); set by the owner.
     */
    public int mode = STICKER;

    protected View contentView;
    private ImageView deleteIcon, duplicateIcon, scaleIcon, addIcon;
    private View borderView;

    //是否显示border icon,未选择前不显示
    private boolean isShowBorderAndIcon = false;

    private OnOperationListener operationListener;
    private TouchActionCallback touchCallback;

    private int currentMode = NONE;
    private boolean moved;
    private final int touchSlop;
    private long downClickTime;
    private long lastClickTime;
    private final float[] downTouch = new float[2];
    private final float[] curTouch1 = new float[2];
    private final float[] curTouch2 = new float[2];
    private final float[] prevTouch1 = new float[2];
    private float prevDistance;
    private float prevAngle;
    private float exactContentW;
    private float exactContentH;

    public OKStickerView(Context context) {
        this(context, null);
    }

    public OKStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderView = new View(context);
        borderView.setBackground(getResources().getDrawable(R.drawable.sticker_rect));
        addView(borderView);

        deleteIcon = createIcon(R.drawable.edit_btn_delete);
        duplicateIcon = createIcon(R.drawable.edit_btn_copy);
        scaleIcon = createIcon(R.drawable.edit_btn_adjust);
        addIcon = createIcon(R.drawable.edit_btn_add);
        setShowBorderAndIcon(false);
    }

    private ImageView createIcon(int resId) {
        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setLayoutParams(new FrameLayout.LayoutParams(ICON_WIDTH, ICON_WIDTH));
        icon.setImageDrawable(getResources().getDrawable(resId));
        addView(icon);
        return icon;
    }

    /**
     * Requires the layout params to be set first; the content is sized to them.
     */
    public void addContentView(View contentView) {
        if (this.contentView != null && this.contentView != contentView) {
            removeView(this.contentView);
        }
        this.contentView = contentView;
        if (contentView.getParent() == null) {
            addView(contentView);
        }
        resetLocation();
    }

    public View getContentView() {
        return contentView;
    }

    public boolean isShowBorderAndIcon() {
        return isShowBorderAndIcon;
    }

    /**
     * Selection state: shows or hides the border and the corner icons. The content stays visible.
     */
    public void setShowBorderAndIcon(boolean showBorderAndIcon) {
        this.isShowBorderAndIcon = showBorderAndIcon;
        int visibility = showBorderAndIcon ? View.VISIBLE : View.INVISIBLE;
        borderView.setVisibility(visibility);
        deleteIcon.setVisibility(visibility);
        duplicateIcon.setVisibility(visibility);
        scaleIcon.setVisibility(visibility);
        addIcon.setVisibility(mode == MEDIA && isEmpty() ? View.VISIBLE : View.INVISIBLE);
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

    /**
     * A media layer whose element has no picture yet; it shows the add icon in its centre.
     */
    public boolean isEmpty() {
        if (contentView instanceof MediaImageView) {
            MediaImageView mediaImageView = (MediaImageView) contentView;
            return mediaImageView.mediaElement == null || TextUtils.isEmpty(mediaImageView.mediaElement.mediaPath);
        }
        return false;
    }

    /**
     * The event is in this view's own (unrotated) coordinates.
     */
    public boolean isInAddIcon(MotionEvent event) {
        return addIcon.getVisibility() == View.VISIBLE && isInIcon(event, addIcon);
    }

    /**
     * Places the icons, the border and the content after the layout params changed.
     */
    public void resetLocation() {
        int w = getLayoutParams().width;
        int h = getLayoutParams().height;
        deleteIcon.setX(0);
        deleteIcon.setY(0);
        duplicateIcon.setX(w - ICON_WIDTH);
        duplicateIcon.setY(0);
        scaleIcon.setX(w - ICON_WIDTH);
        scaleIcon.setY(h - ICON_WIDTH);
        addIcon.setX((w - ICON_WIDTH) / 2f);
        addIcon.setY((h - ICON_WIDTH) / 2f);

        FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams(
                w - ICON_WIDTH + BORDER_WIDTH * 2, h - ICON_WIDTH + BORDER_WIDTH * 2);
        borderView.setLayoutParams(borderParams);
        borderView.setX(CONTENT_EDGE_DISTANCE - BORDER_WIDTH);
        borderView.setY(CONTENT_EDGE_DISTANCE - BORDER_WIDTH);

        if (contentView != null) {
            ViewGroup.LayoutParams old = contentView.getLayoutParams();
            FrameLayout.LayoutParams contentParams = old instanceof FrameLayout.LayoutParams
                    ? (FrameLayout.LayoutParams) old : new FrameLayout.LayoutParams(0, 0);
            contentParams.width = w - ICON_WIDTH;
            contentParams.height = h - ICON_WIDTH;
            contentView.setLayoutParams(contentParams);
            contentView.setX(CONTENT_EDGE_DISTANCE);
            contentView.setY(CONTENT_EDGE_DISTANCE);
        }
        // Icons draw above the content.
        bringChildToFront(deleteIcon);
        bringChildToFront(duplicateIcon);
        bringChildToFront(scaleIcon);
        bringChildToFront(addIcon);
        setShowBorderAndIcon(isShowBorderAndIcon);
        requestLayout();
    }

    /**
     * Scales the content by the factor about the layer's centre, keeping its aspect, and reports
     * the factor really applied (after rounding to whole pixels) to onScale.
     */
    public void scale(float scale) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int contentW = lp.width - ICON_WIDTH;
        int contentH = lp.height - ICON_WIDTH;
        if (contentW <= 0 || contentH <= 0) {
            return;
        }
        boolean keepExact = Math.round(exactContentW) == contentW && Math.round(exactContentH) == contentH;
        float targetW = (keepExact ? exactContentW : contentW) * scale;
        float targetH = (keepExact ? exactContentH : contentH) * scale;
        int newW = Math.round(targetW);
        int newH = Math.round(targetH);
        if (newW < 1 || newH < 1) {
            return;
        }
        exactContentW = targetW;
        exactContentH = targetH;
        float centerX = getX() + lp.width / 2f;
        float centerY = getY() + lp.height / 2f;
        lp.width = newW + ICON_WIDTH;
        lp.height = newH + ICON_WIDTH;
        setLayoutParams(lp);
        setX(centerX - lp.width / 2f);
        setY(centerY - lp.height / 2f);
        resetLocation();
        if (operationListener != null) {
            operationListener.onScale(this, (float) newW / contentW);
        }
    }

    private void rotate(float degrees) {
        float rotation = (getRotation() + degrees) % 360;
        if (rotation < 0) {
            rotation += 360;
        }
        setRotation(rotation);
        if (operationListener != null) {
            operationListener.onRotate(this, rotation);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While unselected, the touch goes on to the layout, which selects a layer on a tap.
        if (!isShowBorderAndIcon) {
            return false;
        }
        // Points are taken into the parent's coordinates, which do not change as this view moves.
        curTouch1[0] = event.getX(0);
        curTouch1[1] = event.getY(0);
        getMatrix().mapPoints(curTouch1);
        if (event.getPointerCount() >= 2) {
            curTouch2[0] = event.getX(1);
            curTouch2[1] = event.getY(1);
            getMatrix().mapPoints(curTouch2);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downClickTime = System.currentTimeMillis();
                downTouch[0] = curTouch1[0];
                downTouch[1] = curTouch1[1];
                moved = false;
                if (isInIcon(event, scaleIcon)) {
                    currentMode = ICON;
                    float[] center = getCenter();
                    prevDistance = distance(center, curTouch1);
                    prevAngle = angle(center, curTouch1);
                } else {
                    currentMode = DRAG;
                }
                if (touchCallback != null) {
                    touchCallback.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    currentMode = ZOOM_WITH_TWO_FINGER;
                    prevDistance = distance(curTouch1, curTouch2);
                    prevAngle = angle(curTouch1, curTouch2);
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture until the next down.
                currentMode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                long clickTime = System.currentTimeMillis();
                if (currentMode == DRAG && !moved) {
                    if (isInIcon(event, deleteIcon)) {
                        if (operationListener != null) {
                            operationListener.onDeleteClick(this);
                        }
                    } else if (isInIcon(event, duplicateIcon)) {
                        if (operationListener != null) {
                            operationListener.onDuplicateClick(this);
                        }
                    } else if (isInAddIcon(event)) {
                        if (operationListener != null) {
                            operationListener.onAddStickerClick(this);
                        }
                    } else if (isInIcon(event, scaleIcon)) {
                        // no click action on the scale icon
                    } else if (isInContent(event)) {
                        if (clickTime - lastClickTime < DEFAULT_MIN_CLICK_DELAY_TIME) {
                            if (operationListener != null) {
                                operationListener.onStickerDoubleClick(this);
                            }
                        } else if (clickTime - downClickTime < DEFAULT_MIN_CLICK_DELAY_TIME) {
                            if (operationListener != null) {
                                operationListener.onStickerClick(this);
                            }
                        }
                    }
                } else if (moved) {
                    if (touchCallback != null) {
                        touchCallback.onTouchUp();
                    }
                }
                currentMode = NONE;
                lastClickTime = clickTime;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (moved && touchCallback != null) {
                    touchCallback.onTouchUp();
                }
                currentMode = NONE;
                break;
        }
        prevTouch1[0] = curTouch1[0];
        prevTouch1[1] = curTouch1[1];
        return true;
    }

    private void handleMove(MotionEvent event) {
        switch (currentMode) {
            case DRAG:
                // Small jitter before a tap does not move the layer.
                if (!moved && Math.abs(curTouch1[0] - downTouch[0]) < touchSlop
                        && Math.abs(curTouch1[1] - downTouch[1]) < touchSlop) {
                    return;
                }
                moved = true;
                setX(getX() + curTouch1[0] - prevTouch1[0]);
                setY(getY() + curTouch1[1] - prevTouch1[1]);
                break;
            case ICON:
                moved = true;
                scaleAndRotate(getCenter(), curTouch1);
                break;
            case ZOOM_WITH_TWO_FINGER:
                if (event.getPointerCount() >= 2) {
                    scaleAndRotate(curTouch1, curTouch2);
                }
                break;
        }
    }

    /**
     * Scales by the change of the two points' distance and turns by the change of their angle
     * since the last event.
     */
    private void scaleAndRotate(float[] p1, float[] p2) {
        float newDistance = distance(p1, p2);
        float newAngle = angle(p1, p2);
        if (prevDistance > 0) {
            scale(newDistance / prevDistance);
        }
        rotate(newAngle - prevAngle);
        prevDistance = newDistance;
        prevAngle = newAngle;
    }

    /**
     * The layer's centre in the same coordinates as the mapped touch points (the parent's, less
     * this view's left and top). Rotation is about the centre, so it does not move it.
     */
    private float[] getCenter() {
        return new float[]{getTranslationX() + getLayoutParams().width / 2f, getTranslationY() + getLayoutParams().height / 2f};
    }

    private static float distance(float[] p1, float[] p2) {
        double x = p1[0] - p2[0];
        double y = p1[1] - p2[1];
        return (float) Math.sqrt(x * x + y * y);
    }

    private static float angle(float[] from, float[] to) {
        return (float) Math.toDegrees(Math.atan2(to[1] - from[1], to[0] - from[0]));
    }

    private boolean isInContent(MotionEvent event) {
        float x = event.getX(0);
        float y = event.getY(0);
        return x >= 0 && x <= getLayoutParams().width && y >= 0 && y <= getLayoutParams().height;
    }

    /**
     * Whether the first pointer (in this view's coordinates) lies inside the icon.
     */
    private boolean isInIcon(MotionEvent event, View icon) {
        float x = event.getX(0);
        float y = event.getY(0);
        return x >= icon.getX() && x <= icon.getX() + ICON_WIDTH
                && y >= icon.getY() && y <= icon.getY() + ICON_WIDTH;
    }

    public interface OnOperationListener {
        void onDeleteClick(OKStickerView sticker);

        void onDuplicateClick(OKStickerView sticker);

        void onStickerClick(OKStickerView sticker);

        void onStickerDoubleClick(OKStickerView sticker);

        /**
         * The add icon of an empty media layer was tapped.
         */
        void onAddStickerClick(OKStickerView sticker);

        /**
         * The layer was resized by the icon or two fingers; scale is this step's factor.
         */
        void onScale(OKStickerView sticker, float scale);

        /**
         * The layer was turned by the icon or two fingers; rotation is the new angle, 0..360.
         */
        void onRotate(OKStickerView sticker, float rotation);
    }

    /**
     * onTouchDown fires when a gesture starts on the selected layer; onTouchUp when a move, scale
     * or rotation ends (not after a tap), so the owner can record the change for undo.
     */
    public interface TouchActionCallback {
        void onTouchDown();

        void onTouchUp();
    }
}
