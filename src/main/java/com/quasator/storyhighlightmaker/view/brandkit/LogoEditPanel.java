/*
 * Runs a bottom edit panel for a logo sticker. The constructor inflates the layout into the given
 * root, wires the buttons, the opacity seek bar, the size and rotation rulers and a drag strip,
 * and registers with EventBus. showLogoEditPanel slides the panel up, keeps a copy of the sticker
 * element and its position so they can be handed back later, and syncs the controls. Edits go out
 * live through StickerEditPanelCallback, and press and release go through TouchActionCallback.
 * Done checks VIP locks before it commits, and cancel hands the kept copy back. Panel height stays
 * between 252dp and 550dp, and each drag or animation height is passed to changeRedoUndoPosition.
 */
package com.quasator.storyhighlightmaker.view.brandkit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.Materail;
import com.quasator.storyhighlightmaker.bean.Sticker;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.event.NudgeChangeEvent;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.utils.billing.Goods;
import com.quasator.storyhighlightmaker.utils.billing.GoodsConfig;
import com.quasator.storyhighlightmaker.view.OKStickerView;
import com.quasator.storyhighlightmaker.view.PanelRecyclerView;
import com.quasator.storyhighlightmaker.view.StickerImageView;
import com.quasator.storyhighlightmaker.view.ruler.RulerView;
import com.quasator.storyhighlightmaker.view.ruler.ScrollRulerLayout;
import com.quasator.storyhighlightmaker.view.ruler.ScrollSelected;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick handles the cut, adjust, done and cancel buttons. The listener is also set on the
 * panel root, which makes the root clickable, so taps on empty panel areas are consumed there.
 */
public class LogoEditPanel implements  View.OnClickListener {

    private static final String TAG = "LogoEditPanel";

    // collapsed panel height in dp
    private static final float REVERT_HEIGHT = 252.0f;
    // expanded panel height in dp
    private static final float MAX_HEIGHT = 550.0f;
    /**
     * Length in milliseconds of the slide-in and slide-out animations used by show, done and
     * cancel.
     */
    private static final long SHOW_HIDE_DURATION = 500L;

    /**
     * Set true when the show animation starts and false by hideStickerEditPanel and onCancel. It
     * stops a second show from restarting the slide, and it gates updateNudgePanel.
     */
    public boolean isShow = false;

    private StickerEditPanelCallback callback;

    /**
     * Copy of the sticker element taken when the panel opens on an existing sticker. Null means a
     * brand-new logo (see getBrandNew). It is passed to onStickerDone or onCancelSticker, and
     * onDone clears it.
     */
    private StickerElement originalElement;

    /**
     * Position of the sticker view captured at open, paired with originalElement and cleared with
     * it in onDone.
     */
    private OperatePositionBean operatePositionBean;

    private Context context;

    private RelativeLayout panelView;
    private RelativeLayout rlTop;

    private RelativeLayout rlAdjust;
    private RelativeLayout flAdjust;
    private SeekBar seekBarOpacity;
    private ImageView btAdjust;

    private ImageView btCut;
    private ImageView btDone;
    private ImageView btCancel;
    private View btAdjustUnderLine;

    /**
     * Ruler pickers: size runs from 10 to 500 percent and rotation from -180 to 180 degrees, both
     * in steps of 1.
     */
    private final ScrollRulerLayout sizeScrollView;
    private final ScrollRulerLayout rotateScrollView;

    /**
     * The live element, not the copy. hideStickerEditPanel checks its group and name fields for
     * VIP locks.
     */
    private StickerElement currentStickerElement;

    /**
     * External listener told when a control press begins and ends, with the value at that moment.
     */
    private TouchActionCallback touchCallback;

    /**
     * Drag handler built once by getPanelRecyclerCallBack and reused on later calls.
     */
    private PanelRecyclerView.TouchCallBack touchCallBack;

    /**
     * height is the starting panel height in pixels. The panel is added to rlRoot full width,
     * aligned to the bottom. Because EventBus registration happens here, unRegisterEvent must be
     * called when the panel is discarded.
     */
    public LogoEditPanel(RelativeLayout rlRoot, int height, StickerEditPanelCallback callback, Context context) {

        EventBus.getDefault().register(this);
        this.callback = callback;
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(MyApplication.appContext);
        panelView = (RelativeLayout)inflater.inflate(R.layout.panel_brandkit_logo, null, false);
        rlRoot.addView(panelView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = height;
        panelView.setLayoutParams(lp);
        panelView.setY(0);
        panelView.setOnClickListener(this);

        rlTop = panelView.findViewById(R.id.rl_top);
        rlAdjust = panelView.findViewById(R.id.rl_adjust);
        flAdjust = panelView.findViewById(R.id.fl_adjust);
        seekBarOpacity = panelView.findViewById(R.id.opacity_seek_bar);
        btAdjust = panelView.findViewById(R.id.bt_adjust);
        btCut = panelView.findViewById(R.id.bt_cut);
        btDone = panelView.findViewById(R.id.bt_done);
        btCancel = panelView.findViewById(R.id.bt_cancel);

        btAdjustUnderLine = panelView.findViewById(R.id.bt_adjust_underline);

        tvOpacity = panelView.findViewById(R.id.tvOpacity);
        tvSize = panelView.findViewById(R.id.tvSize);
        tvRotate = panelView.findViewById(R.id.tvRotate);
        sizeScrollView = panelView.findViewById(R.id.size_scroll);
        rotateScrollView = panelView.findViewById(R.id.rotate_scroll);

        btCut.setOnClickListener(this);
        btAdjust.setOnClickListener(this);
        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        initScroller();

        // setSplitTrack exists from API 21; false draws the track unbroken under the thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBarOpacity.setSplitTrack(false);
        }
        // The seek bar starts fully opaque until setOpacity or onAdjust moves it.
        seekBarOpacity.setProgress(100);
        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // The fromUser check keeps calls to setProgress from setOpacity and onAdjust from
                // echoing back. A user drag to 45 shows "45%", stores 45 and sends 0.45 to
                // callback.setOpacity.
                if(fromUser) {
                    tvOpacity.setText(i+"%");
                    opacity = i;
                    if (LogoEditPanel.this.callback != null) {
                        LogoEditPanel.this.callback.setOpacity(i / 100f);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // opacity still holds the value from before this drag, so the listener gets the
                // starting point of the change.
                if (touchCallback != null) {
                    touchCallback.onTouchDown(opacity);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (LogoEditPanel.this.callback != null) {
                    LogoEditPanel.this.callback.onOpacitySeekChange();
                }
                if (touchCallback != null) {
                    touchCallback.onTouchUp(opacity);
                }
                // Marks that opacity was changed at least once this session.
                // showLogoEditPanel(view, size, rotation) resets it.
                if (!changeOpacity) {
                    changeOpacity = true;
                }
            }
        });

        // Resizes the panel by dragging on rlTop.
        rlTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While btAdjust is selected, returning false leaves the event unhandled, so
                // dragging does not resize.
                if (btAdjust != null && btAdjust.isSelected()) {
                    return false;
                }
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mPosY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        mPosY = 0;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // mPosY is 0 after ACTION_UP. A move that arrives with no anchor sets the
                        // anchor from its own Y, so the first step changes nothing.
                        if (mPosY == 0) {
                            mPosY = event.getY();
                        }
                        mCurPosY = event.getY();
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        // Height changes by the finger's offset from the anchor in rlTop's
                        // coordinates: 30px above the anchor adds 30px. The result is then clamped
                        // to 252..550dp.
                        lp.height = (int) (lp.height - (mCurPosY - mPosY));
                        if (lp.height < MeasureUtil.dp2px(REVERT_HEIGHT)) {
                            lp.height = MeasureUtil.dp2px(REVERT_HEIGHT);
                        }
                        else if (lp.height > MeasureUtil.dp2px(MAX_HEIGHT)) {
                            lp.height = MeasureUtil.dp2px(MAX_HEIGHT);
                        }
                        if (LogoEditPanel.this.callback != null) {
                            // The new height is reported before it is applied, so the listener and
                            // the layout see the same value.
                            LogoEditPanel.this.callback.changeRedoUndoPosition(lp.height);
                        }
                        panelView.setLayoutParams(lp);
                        break;
                }
                // Returning true keeps the MOVE and UP events of this gesture coming to this
                // listener.
                return true;
            }
        });
    }

    public void setTouchCallback(TouchActionCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    public void setVisibility(int visibility) {
        if (panelView != null) {
            panelView.setVisibility(visibility);
        }
    }

    /**
     * Updates the field and the controls without notifying callback. The seek bar change is
     * programmatic, so fromUser is false and the listener skips it.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        if (seekBarOpacity != null) {
            seekBarOpacity.setProgress(opacity);
        }
        if (tvOpacity != null) {
            tvOpacity.setText(opacity + "%");
        }
    }

    /**
     * True when no copy is held. That happens after opening with a null view, after opening a view
     * whose element was null, or after onDone cleared the copy.
     */
    public boolean getBrandNew() {
        return originalElement == null;
    }

    /**
     * Ruler values arrive as strings. Size is in percent and is turned into a scale factor.
     * Rotation is in whole degrees.
     */
    private void initScroller() {
        sizeScrollView.setScrollSelected(new ScrollSelected() {
            @Override
            public void selected(String scope) {
                if (scope == null) {
                    return;
                }
                if (callback != null) {
                    // Values are compared first so a ruler that reports the same value again sends
                    // no callback. "150" becomes 1.5, and only a change from curSize calls
                    // onViewSizeChange.
                    if (curSize != (Float.parseFloat(scope)/100)) {
                        callback.onViewSizeChange(Float.parseFloat(scope) / 100);
                        curSize = Float.parseFloat(scope)/100;
                        if (tvSize != null) {
                            tvSize.setText(scope + "%");
                        }
                        if (!changeSize) {
                            changeSize = true;
                            // The analytics event is sent once per session, on the first size
                            // change.
                            GaManager.sendEventWithVersion("功能使用_贴纸_调节_大小", "2.3.4");
                        }
                        Log.e("NudgeEditPanel", "curSize: " + curSize);
                    }
                }
            }
        });
        sizeScrollView.setScope(10, 500, 1);
        // 100 percent means scale 1.0, the starting value before any sticker data is applied.
        sizeScrollView.setCurrentItem(String.valueOf(100));
        sizeScrollView.setTouchCallback(new RulerView.TouchActionCallback() {
            @Override
            public void onTouchDown() {
                if (touchCallback != null) {
                    // The second argument tells the value apart: 0 means size (a scale factor), 1
                    // means rotation (degrees).
                    touchCallback.onTouchDown(curSize, 0);
                }
            }

            @Override
            public void onTouchUp() {
                if (touchCallback != null) {
                    touchCallback.onTouchUp(curSize, 0);
                }
            }
        });
        rotateScrollView.setScrollSelected(new ScrollSelected() {
            @Override
            public void selected(String scope) {
                if (scope == null) {
                    return;
                }
                if (callback != null) {
                    // The rotation callback fires only when the parsed degree value differs from
                    // curRotation.
                    if (curRotation != Integer.parseInt(scope)) {
                        callback.onViewRotate(Integer.parseInt(scope));
                        curRotation = Integer.parseInt(scope);
                        if (tvRotate != null) {
                            tvRotate.setText(scope + "°");
                        }
                        if (!changeRotation) {
                            changeRotation = true;
                            // Like the size branch, this analytics event is sent on the first
                            // rotation change of a session.
                            GaManager.sendEventWithVersion("功能使用_贴纸_调节_角度", "2.3.4");
                        }
                    }
                }
                Log.e("NudgeEditPanel", "curRotate: " + scope);
            }
        });
        // The -180..180 range matches the way updateNudgePanel folds incoming angles.
        rotateScrollView.setScope(-180, 180, 1);
        rotateScrollView.setCurrentItem(String.valueOf(0));
        rotateScrollView.setTouchCallback(new RulerView.TouchActionCallback() {
            @Override
            public void onTouchDown() {
                if (touchCallback != null) {
                    touchCallback.onTouchDown(curRotation, 1);
                }
            }

            @Override
            public void onTouchUp() {
                if (touchCallback != null) {
                    touchCallback.onTouchUp(curRotation, 1);
                }
            }
        });
    }

    /**
     * Both drag methods take a delta dxy where a negative value grows the panel. They return true
     * when they changed the height and false when they did not.
     */
    private PanelRecyclerView.TouchCallBack getPanelRecyclerCallBack() {
        if (touchCallBack == null) {
            touchCallBack = new PanelRecyclerView.TouchCallBack() {
                @Override
                public boolean closeCallBack(float dxy) {
                    // Shrinks only while above the 252dp collapsed height. For example, dxy = 40
                    // lowers the height by 40px, and the result never goes below 252dp.
                    if (panelView.getHeight() > MeasureUtil.dp2px(REVERT_HEIGHT)) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        lp.height = (int) (lp.height + -dxy);
                        if (lp.height < MeasureUtil.dp2px(REVERT_HEIGHT)) {
                            lp.height = MeasureUtil.dp2px(REVERT_HEIGHT);
                        }
                        if (LogoEditPanel.this.callback != null) {
                            LogoEditPanel.this.callback.changeRedoUndoPosition(lp.height);
                        }
                        panelView.setLayoutParams(lp);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean showCallBack(float dxy) {
                    // The reverse of closeCallBack: grows only while below 550dp, and the result
                    // is capped at 550dp.
                    if (panelView.getHeight() < MeasureUtil.dp2px(MAX_HEIGHT)) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        lp.height = (int) (lp.height + -dxy);
                        if (lp.height > MeasureUtil.dp2px(MAX_HEIGHT)) {
                            lp.height = MeasureUtil.dp2px(MAX_HEIGHT);
                        }
                        if (LogoEditPanel.this.callback != null) {
                            LogoEditPanel.this.callback.changeRedoUndoPosition(lp.height);
                        }
                        panelView.setLayoutParams(lp);
                        return true;
                    }
                    return false;
                }

                @Override
                public void pickUp() {
                    pickUpPanel();
                }

                @Override
                public boolean expand() {
                    return expandPanel();
                }

                @Override
                public boolean actionUp() {
                    // Runs when the finger lifts, to snap the panel to one of its two resting
                    // heights.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                    // When the finger lifts, heights between 440dp and 550dp snap open, and
                    // heights between 212dp and 320dp snap back to 252dp. Since the panel never goes
                    // below 252dp, the second range really covers 252..320dp. Other heights stay
                    // as they are.
                    if (lp.height > MeasureUtil.dp2px(440) && lp.height < MeasureUtil.dp2px(MAX_HEIGHT)) {
                        //展开面板
                        expandPanel();
                        return true;
                    } else if (lp.height > MeasureUtil.dp2px(212) && lp.height < MeasureUtil.dp2px(320)) {
                        pickUpPanel();
                        return true;
                    }
                    return false;
                }
            };
        }
        return touchCallBack;
    }

    /**
     * Drag anchor and latest Y for the rlTop resize. 0 means no anchor has been set.
     */
    private float mPosY;
    private float mCurPosY;

    /**
     * 收回面板
     */
    public void pickUpPanel() {
        // Animates the height down to 252dp and reports each frame.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        final float startHeight = lp.height;
        // distance is the gap to the collapsed 252dp height. At or below that height there is
        // nothing to animate.
        final float distance = lp.height - MeasureUtil.dp2px(REVERT_HEIGHT);
        if (distance <= 0) {
            return;
        }
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);

        // The duration is half the gap in pixels, in milliseconds. The cast applies before the
        // division, so a 601px gap gives 300ms.
        va.setDuration((long) distance / 2);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rate = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                // Interpolates from startHeight down by distance, reporting every frame.
                lp.height = (int) (startHeight - distance * rate);
                if (LogoEditPanel.this.callback != null) {
                    LogoEditPanel.this.callback.changeRedoUndoPosition(lp.height);
                }
                panelView.setLayoutParams(lp);
            }
        });
        va.start();
    }

    /**
     * Mirror of pickUpPanel toward 550dp. a is the starting height and b is the gap left. Returns
     * false with no animation when the panel is already at or above the maximum, and true once the
     * animation starts.
     */
    private boolean expandPanel() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        final float a = lp.height;
        final float b = MeasureUtil.dp2px(MAX_HEIGHT) - lp.height;
        if (b <= 0) {
            return false;
        }
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        // Duration is b / 2 ms, so a 400px gap takes 200ms.
        va.setDuration((long) b / 2);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rate = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                // With a = 700 and b = 400, rate 0.5 gives a height of 900px.
                lp.height = (int) (a + b * rate);
                if (LogoEditPanel.this.callback != null) {
                    LogoEditPanel.this.callback.changeRedoUndoPosition(lp.height);
                }
                panelView.setLayoutParams(lp);
            }
        });
        va.start();
        return true;
    }

    /**
     * Clamps curSize to 0..5 (up to the ruler's 500 percent) and shows it as a rounded percent.
     * 1.234 becomes 123 on the ruler and "123%" in the label.
     */
    public void updateSizeUi() {
        if (curSize < 0) {
            curSize = 0;
        }
        else if (curSize > 5) {
            curSize = 5;
        }
        sizeScrollView.setCurrentItem(String.valueOf(Math.round(curSize * 100)));
        tvSize.setText(String.valueOf(Math.round(curSize * 100)) + "%");
    }

    /**
     * Pushes curRotation to the label and the ruler. The ruler's selection listener ignores it
     * when the value equals curRotation.
     */
    public void updateRotationUi() {
        tvRotate.setText(curRotation + "°");
        rotateScrollView.setCurrentItem(String.valueOf(curRotation));
    }

    private TextView tvOpacity;
    private TextView tvSize;
    private TextView tvRotate;
    /**
     * Opacity in percent, 0..100, matching the seek bar progress.
     */
    private int opacity;
    private boolean changeOpacity;
    /**
     * curSize is a scale factor where 1.0 means 100 percent. originalSize is the scale at open,
     * which onCancel sends back.
     */
    private float curSize;
    private float originalSize;
    /**
     * changeSize and changeRotation gate the one-time analytics events. Each open with size and
     * rotation resets them.
     */
    private boolean changeSize;
    private int curRotation;
    private boolean changeRotation;

    /**
     * Rounds size to two decimals: 1.237 gives 123.7, which rounds to 124, giving 1.24. It resets
     * the per-session flags and then opens the panel through the overload.
     */
    public void showLogoEditPanel(OKStickerView okStickerView, float size, int rotation) {
        curSize = (float)Math.round(size * 100) / 100;
        originalSize = curSize;
        curRotation = rotation;
        changeOpacity = false;
        changeSize = false;
        changeRotation = false;
        showLogoEditPanel(okStickerView);
    }

    public void showLogoEditPanel(OKStickerView okStickerView) {
        // On first show the height is reset to collapsed and the panel slides up by that same
        // height to translation 0.
        if (!isShow) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
            lp.height = MeasureUtil.dp2px(REVERT_HEIGHT);
            panelView.setLayoutParams(lp);
            ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, MeasureUtil.dp2px(REVERT_HEIGHT), DensityUtil.dp2px(0));
            animator.setDuration(SHOW_HIDE_DURATION);
            if (callback != null) {
                callback.showRedoUndo(true);
            }
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    float collapsedHeight = MeasureUtil.dp2px(REVERT_HEIGHT);
                    // y is how far the panel top has risen: 0 at the start and the full collapsed
                    // height at the end. Halfway through the slide it is half of 252dp in pixels.
                    int y = (int) (collapsedHeight - value);
                    if (LogoEditPanel.this.callback != null) {
                        LogoEditPanel.this.callback.changeRedoUndoPosition(y);
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
            // Set right after start, so a call made during the animation does not start a second
            // slide.
            isShow = true;
        }

        // A null view means a new logo with nothing to restore. The copy and position are cleared,
        // opacity goes to 100 and the adjust area is hidden, without calling onAdjust.
        if (okStickerView == null) {
            operatePositionBean = null;
            opacity = 100;
            originalElement = null;
            flAdjust.setVisibility(View.INVISIBLE);
        } else {
            // The position is captured before anything changes, so a cancel can put the view back.
            operatePositionBean = new OperatePositionBean(okStickerView);

            // The content view is cast to StickerImageView, so a different content view type
            // throws here.
            StickerImageView stickerImageView = (StickerImageView) okStickerView.getContentView();
            StickerElement stickerElement = stickerImageView.stickerElement;
            if (stickerElement != null) {
                // A fresh StickerElement is passed to the live element's copy method and kept as
                // the snapshot. The live element becomes currentStickerElement.
                originalElement = new StickerElement();
                stickerElement.copy(originalElement);

                setCurrentStickerElement(stickerElement);

                // Alpha 0..1 becomes a percent with truncation: 0.555 gives 55.
                opacity = (int)(stickerElement.alpha * 100);
            }

            onAdjust();
        }
    }

    /**
     * With delete false, a VIP sticker or material whose group is locked triggers onePurchase for
     * that group. The method then returns false and the panel stays open. Otherwise onDone
     * commits. With delete true, both the checks and onDone are skipped. It returns true once the
     * panel starts sliding out.
     */
    public boolean hideStickerEditPanel(boolean delete) {
        if (!delete) {
            if (currentStickerElement != null) {
                if (!TextUtils.isEmpty(currentStickerElement.stickerGroup)) {
                    if (!TextUtils.isEmpty(currentStickerElement.stickerName)) {
                        if (ConfigManager.getInstance().isVipElement(currentStickerElement.stickerGroup, currentStickerElement.stickerName)) {
                            if (!VipManager.getInstance().isUnlock(currentStickerElement.stickerGroup)) {
                                if (callback != null) {
                                    callback.onePurchase(GoodsConfig.get(currentStickerElement.stickerGroup));
                                }
                                return false;
                            }
                        }
                    }
                }
                // Material is checked after sticker, so when both are locked the sticker group is
                // offered first.
                if (!TextUtils.isEmpty(currentStickerElement.materialGroup)) {
                    if (!TextUtils.isEmpty(currentStickerElement.materialName)) {
                        if (ConfigManager.getInstance().isVipMaterial(currentStickerElement.materialGroup, currentStickerElement.materialName)) {
                            if (!VipManager.getInstance().isUnlock(currentStickerElement.materialGroup)) {
                                if (callback != null) {
                                    callback.onePurchase(GoodsConfig.get(currentStickerElement.materialGroup));
                                }
                                return false;
                            }
                        }
                    }
                }
            }
            onDone();
        }
        // isShow is cleared before the slide, so NudgeChangeEvents stop updating the controls
        // right away.
        isShow = false;
        if (callback != null) {
            callback.showRedoUndo(false);
        }
        // Slides down by the current height to move the panel out of view.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(0), panelView.getHeight());
        animator.setDuration(SHOW_HIDE_DURATION);
        animator.start();
        return true;
    }

    /**
     * Passes the copy and position with delete false, then clears both. After that getBrandNew
     * returns true, and a later cancel would pass nulls.
     */
    public void onDone() {
        if (callback != null) {
            callback.onStickerDone(originalElement, operatePositionBean, false);
        }
        originalElement = null;
        operatePositionBean = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cut:
                if (callback != null) {
                    callback.gotoCutLogo();
                }
                break;
            case R.id.bt_adjust:
                // A tap on an already selected adjust tab does nothing.
                if (btAdjust.isSelected()) {
                    return;
                }
                onAdjust();
                break;
            case R.id.bt_done:
                // When a purchase is needed the panel stays open, so onStickerEditHide is not
                // sent.
                if (!hideStickerEditPanel(false)) {
                    return;
                }
                if (callback != null) {
                    callback.onStickerEditHide();
                }
                break;
            case R.id.bt_cancel:
                onCancel();
                break;
        }
    }

    /**
     * Syncs size, rotation and opacity first, then collapses the panel. setProgress is
     * programmatic here, so it does not call callback.setOpacity.
     */
    private void onAdjust() {
        updateSizeUi();
        updateRotationUi();
        tvOpacity.setText(opacity + "%");
        seekBarOpacity.setProgress(opacity);

        btAdjust.setSelected(true);
        btAdjustUnderLine.setVisibility(View.VISIBLE);
        rlAdjust.setVisibility(View.VISIBLE);
        pickUpPanel();
    }

    /**
     * Hides with no VIP checks. It hands back the copy and position, restores the size captured at
     * open, then reports the hide. originalElement and operatePositionBean are left as they are.
     */
    public void onCancel() {
        isShow = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(0), panelView.getHeight());
        animator.setDuration(SHOW_HIDE_DURATION);
        animator.start();
        if (callback != null) {
            callback.showRedoUndo(false);
            callback.onCancelSticker(originalElement, operatePositionBean);
            callback.onViewSizeChange(originalSize);
            callback.onStickerEditHide();
        }
    }

    /**
     * Has the same effect as setCurrentStickerElement.
     */
    public void setStickerElement(StickerElement stickerElement) {
        this.currentStickerElement = stickerElement;
    }

    public void setCurrentStickerElement(StickerElement stickerElement) {
        this.currentStickerElement = stickerElement;
    }

    /**
     * Runs on the main thread and only while the panel is shown. A size of 0 is skipped and leaves
     * curSize unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNudgePanel(NudgeChangeEvent evnet) {
        if (isShow) {
            Log.e("rotation", "updateRotation: " + evnet.rotation);
            if (evnet.size != 0) {
                curSize = (float) Math.round(evnet.size * 100) / 100;
                updateSizeUi();
            }
            // Folds the angle into the ruler's range: 270 becomes -90, while 180 stays 180.
            if (evnet.rotation > 180) {
                curRotation = evnet.rotation - 360;
            } else {
                curRotation = evnet.rotation;
            }
            updateRotationUi();
        }
    }

    /**
     * Pairs with the register call in the constructor. Until it runs, EventBus keeps a reference
     * to this panel.
     */
    public void unRegisterEvent() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Host interface. setOpacity receives 0..1, onViewSizeChange a scale factor, onViewRotate
     * degrees, and changeRedoUndoPosition a pixel height measured from the bottom.
     */
    public interface StickerEditPanelCallback {

        void onClickStickShop(int type);

        void onClickFilterManager();

        void onClickIconManager();

        void onSelectMaterail(Materail m);

        void onSelectStickerColor(int resId);

        void onStickerClick(Sticker sticker);

        void showStickerColorSelect();

        void onStickerDone(StickerElement stickerElement, OperatePositionBean operatePositionBean, boolean delete);

        void onCancelSticker(StickerElement stickerElement, OperatePositionBean operatePositionBean);

        void onStickerEditHide();

        void setOpacity(float alpha);

        void onOpacitySeekChange();

        void showRedoUndo(boolean show);

        void changeRedoUndoPosition(int y);

        void onePurchase(Goods stickerGroupGoods);

        void onViewRotate(float degree);

        void onViewSizeChange(float size);

        void gotoCutLogo();

    }

    /**
     * The int overloads carry opacity in percent. The float overloads carry a size scale when type
     * is 0 and rotation degrees when type is 1.
     */
    public interface TouchActionCallback {
        void onTouchDown(int opacity);

        void onTouchUp(int opacity);

        void onTouchDown(float value, int type);

        void onTouchUp(float value, int type);
    }

}
