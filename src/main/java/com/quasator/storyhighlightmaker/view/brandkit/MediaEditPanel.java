/*
 * Shows a bottom panel for editing a media sticker, inflated into the given RelativeLayout. It has
 * an image tab, a four-column grid of files from the media folder, and an adjust tab with an
 * opacity seek bar, a size ruler (10–500%) and a rotation ruler (−180..180°). Edits go to
 * StickerEditPanelCallback and drag start/end values go to TouchActionCallback. Height changes
 * stay within 252dp..550dp and each is reported through changeRedoUndoPosition. Showing with a
 * sticker copies its element so onDone or onCancel can return it, and NudgeChangeEvent keeps size
 * and rotation in step while shown. The constructor registers with EventBus, so unRegisterEvent
 * must be called when the panel is discarded.
 */
package com.quasator.storyhighlightmaker.view.brandkit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.MediaAdapter;
import com.quasator.storyhighlightmaker.bean.Materail;
import com.quasator.storyhighlightmaker.bean.Sticker;
import com.quasator.storyhighlightmaker.bean.entity.MediaElement;
import com.quasator.storyhighlightmaker.bean.event.NudgeChangeEvent;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;
import com.quasator.storyhighlightmaker.utils.billing.Goods;
import com.quasator.storyhighlightmaker.view.MediaImageView;
import com.quasator.storyhighlightmaker.view.OKStickerView;
import com.quasator.storyhighlightmaker.view.PanelRecyclerView;
import com.quasator.storyhighlightmaker.view.ruler.RulerView;
import com.quasator.storyhighlightmaker.view.ruler.ScrollRulerLayout;
import com.quasator.storyhighlightmaker.view.ruler.ScrollSelected;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds one editing session at a time: the show methods reset the session fields, and onDone or
 * onCancel end it.
 */
public class MediaEditPanel implements View.OnClickListener, MediaAdapter.MediaAdapterCallBack {

    private static final String TAG = "MediaEditPanel";
    private RelativeLayout panelView;
    private RelativeLayout flAdjust, rlTop;

    /**
     * Reset to false whenever a size and rotation are loaded; changeSize and changeRotation each
     * let their analytics event fire only once per session.
     */
    private boolean changeOpacity, changeSize, changeRotation;

    /**
     * Stops showMediaEditPanel(OKStickerView) from replaying the slide-in while already visible,
     * and makes NudgeChangeEvent updates apply only while shown.
     */
    public boolean isShow = false;


    private ImageView btAdjust, btCut, btImage, btDone, btCancel;
    private RelativeLayout rlAdjust, rlImage;
    private View btAdjustUnderLine, btImageUnderLine;
    private RelativeLayout flImage;
    private RelativeLayout flCut;

    //opacity
    private TextView tvOpacity;
    private SeekBar seekBarOpacity;
    //size
    private TextView tvSize;
    /**
     * Scale factor where 1.0 means 100%; ruler values are percentages divided by sizeBase.
     */
    private float curSize;
    /**
     * Size at session start, rounded to two decimals; onCancel sends it back through
     * onViewSizeChange so the sticker returns to it.
     */
    private float originalSize;
    /**
     * Converts ruler percentages to scale, e.g. ruler value "150" / 100 = 1.5.
     */
    private final int sizeBase = 100;//10%~500%
    private final ScrollRulerLayout sizeScrollView;

    //rotate
    private TextView tvRotate;
    /**
     * Degrees in the rotation ruler's range, −180..180.
     */
    private int curRotation;
    private final ScrollRulerLayout rotateScrollView;


    private RecyclerView rvImage;

    private MediaAdapter mediaAdapter;
    /**
     * File paths in display order; the adapter's item positions index into this list.
     */
    private List<String> medias = new ArrayList<>();
    /**
     * Position snapshot of the sticker being edited; null when the panel opens without a sticker.
     */
    private OperatePositionBean operatePositionBean;

    /**
     * Opacity as a percent (0..100), the same scale as the seek bar's progress.
     */
    private int opacity;

    /**
     * Y of the last ACTION_DOWN in rlTop's coordinates; 0 means no down has been seen since the
     * last ACTION_UP.
     */
    private float mPosY;
    private float mCurPosY;

    private Context context;


    public MediaEditPanel(RelativeLayout parent, int height,
                          StickerEditPanelCallback callback, Context context) {
        // Registration here must be matched by unRegisterEvent, or EventBus keeps delivering
        // events to this panel.
        EventBus.getDefault().register(this);
        this.callback = callback;
        this.context = context;
        // Inflated with no parent, so the layout params come from addView below; the cast to
        // RelativeLayout.LayoutParams holds because parent is a RelativeLayout.
        panelView = (RelativeLayout) LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.panel_brandkit_media, null, false);

        parent.addView(panelView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        // Bottom alignment makes any later height change move the panel's top edge and leave the
        // bottom fixed.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = height;
        panelView.setLayoutParams(lp);
        panelView.setY(0f);
        // Makes the panel clickable, so taps on its empty area are consumed here instead of
        // reaching views beneath it.
        panelView.setOnClickListener(this);
        rlTop = panelView.findViewById(R.id.rl_top);
        rlAdjust = panelView.findViewById(R.id.rl_adjust);
        flAdjust = panelView.findViewById(R.id.fl_adjust);
        flImage = panelView.findViewById(R.id.fl_image);
        flCut = panelView.findViewById(R.id.fl_cut);
        rlImage = panelView.findViewById(R.id.rl_image);
        seekBarOpacity = panelView.findViewById(R.id.opacity_seek_bar);
        btAdjust = panelView.findViewById(R.id.bt_adjust);
        btCut = panelView.findViewById(R.id.bt_cut);
        btImage = panelView.findViewById(R.id.bt_image);
        btDone = panelView.findViewById(R.id.bt_done);
        btCancel = panelView.findViewById(R.id.bt_cancel);
        btAdjustUnderLine = panelView.findViewById(R.id.bt_adjust_underline);
        btImageUnderLine = panelView.findViewById(R.id.bt_image_underline);
        tvOpacity = panelView.findViewById(R.id.tvOpacity);
        tvSize = panelView.findViewById(R.id.tvSize);
        tvRotate = panelView.findViewById(R.id.tvRotate);
        sizeScrollView = panelView.findViewById(R.id.size_scroll);
        rotateScrollView = panelView.findViewById(R.id.rotate_scroll);
        rvImage = panelView.findViewById(R.id.rv_image);

        btImage.setOnClickListener(this);
        btCut.setOnClickListener(this);
        btAdjust.setOnClickListener(this);
        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        // Both init calls use the views found above, so they must come after the findViewById
        // lookups.
        initMedia();
        initScroller();


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBarOpacity.setSplitTrack(false);//去掉滑动条中间断开的线
        }
        seekBarOpacity.setProgress(100);
        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {

                // Only user drags are forwarded, so setProgress calls from setOpacity or onAdjust
                // don't send the opacity back to the callback.
                if (fromUser == true) {
                    progress = p;
                    tvOpacity.setText(progress + "%");
                    opacity = progress;
                    if (callback != null) {
                        // Converts percent to a 0..1 alpha, e.g. progress 40 becomes 0.4f.
                        callback.setOpacity(progress / 100f);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (touchCallback != null) {
                    // Reports the opacity before the drag; onStopTrackingTouch reports it after,
                    // so the listener receives both ends of one change.
                    touchCallback.onTouchDown(opacity);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.onOpacitySeekChange();
                }
                if (touchCallback != null) {
                    touchCallback.onTouchUp(opacity);
                }
                if (!changeOpacity) {
                    changeOpacity = true;
                }
            }
        });

        // Dragging the top bar resizes the panel directly. Returning true claims the whole gesture
        // so MOVE and UP events keep arriving.
        rlTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Covers a MOVE that arrives without a DOWN after the last UP reset: the
                        // current point becomes the reference, so the first step changes nothing.
                        if (mPosY == 0) {
                            mPosY = event.getY();
                        }
                        mCurPosY = event.getY();

                        RelativeLayout.LayoutParams mLp = (RelativeLayout.LayoutParams)
                                panelView.getLayoutParams();
                        // Moving the finger up grows the panel, e.g. mPosY 100 and mCurPosY 80 add
                        // 20 px to the height.
                        mLp.height = (int) (mLp.height - (mCurPosY - mPosY));

                        // Keeps the height between 252dp and 550dp, the same bounds used by the
                        // snap animations.
                        if (mLp.height < MeasureUtil.dp2px(252)) {
                            mLp.height = MeasureUtil.dp2px(252);
                        } else if (mLp.height > MeasureUtil.dp2px(550)) {
                            mLp.height = MeasureUtil.dp2px(550);
                        }
                        if (callback != null) {
                            callback.changeRedoUndoPosition(mLp.height);
                        }
                        panelView.setLayoutParams(mLp);
                        break;
                    case MotionEvent.ACTION_UP:
                        mPosY = 0;
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onClickItem(int pos) {
        // Positions outside the current list, e.g. −1, are ignored instead of throwing from
        // medias.get.
        if (pos >= 0 && pos < medias.size()) {
            if (callback != null) {
                callback.onChangeMedia(medias.get(pos));
            }
        }
    }

    @Override
    public void onDeleteItem(int pos) {
        if (pos >= 0 && pos < medias.size()) {
            if (callback != null) {
                callback.onDeleteMedia(medias.get(pos));
            }
        }
    }

    @Override
    public void onAddItem() {
        if (callback != null) {
            callback.onAddMedia();
        }
    }

    public void setTouchCallback(TouchActionCallback callback) {
        this.touchCallback = callback;
    }

    /**
     * make sure the {@param visibility} be {@link View#VISIBLE},
     * {@link View#INVISIBLE} or {@link View#GONE}
     */
    public void setVisibility(int visibility) {
        if (panelView != null) {
            panelView.setVisibility(visibility);
        }
    }

    public void setOpacity(int progress) {
        this.opacity = progress;
        if (seekBarOpacity != null) {
            seekBarOpacity.setProgress(progress);
        }

        if (tvOpacity != null) {
            tvOpacity.setText(progress + "%");
        }
    }

    public boolean getBrandNew() {
        // True when no copy of the original element is held, either because the panel opened
        // without a sticker or because onDone cleared it.
        return originalElement == null;
    }

    /**
     * Sets up a four-column grid backed by the adapter, then starts the first file scan.
     */
    private void initMedia() {
        mediaAdapter = new MediaAdapter(context, this);
        rvImage.setHasFixedSize(true);
        rvImage.setLayoutManager(new GridLayoutManager(MyApplication.appContext, 4));
        rvImage.setAdapter(mediaAdapter);
        initData();
    }

    public void initData() {
        // Lists the media folder on a background thread. The result is built in a local list and
        // copied into medias on the UI thread, so medias is only changed there.
        ThreadHelper.runBackground(() -> {
            try {
                List<String> tempMedias = new ArrayList<>();
                String dir = FileUtil.mMediaPath;
                File dirFile = new File(dir);
                File[] files = dirFile.listFiles();
                if (files != null) {
                    ArrayList<File> fileList = new ArrayList<>(Arrays.asList(files));
                    try {
                        // The comparator parses file names as numbers and throws on any other
                        // name. The throw is caught so the files still show, in whatever order the
                        // list holds when the sort stops.
                        Collections.sort(fileList,
                                new MediaFileComparator(MediaEditPanel.this));
                    } catch (Throwable throwable) {
                        Log.e(TAG, "initData: " + throwable);
                    }

                    for (File file : fileList) {
                        tempMedias.add(file.getPath());
                    }
                }

                ThreadHelper.runOnUIThread(() -> {
                    // Nothing is applied if initMedia has not yet created the adapter.
                    if (mediaAdapter != null) {
                        medias.clear();
                        medias.addAll(tempMedias);

                        mediaAdapter.resetData(medias);
                    }
                });
            } catch (Exception e) {

            }
        });
    }

    /**
     * Wires both rulers: a selection becomes a callback call and a label update, and a touch start
     * or end goes to touchCallback with type 0 for size and 1 for rotation.
     */
    private void initScroller() {
        sizeScrollView.setScrollSelected(new ScrollSelected() {
            @Override
            public void selected(String s) {
                if (s != null) {
                    // A value equal to curSize is skipped, so the same size is not sent twice.
                    // With no callback set, curSize and the label are not updated either.
                    if (callback != null && curSize != Float.parseFloat(s) / sizeBase) {
                        callback.onViewSizeChange(Float.parseFloat(s) / sizeBase);

                        curSize = Float.parseFloat(s) / sizeBase;
                        if (tvSize != null) {
                            tvSize.setText(s + "%");
                        }
                        // The analytics event is sent only on the first size change of a session;
                        // showMediaEditPanel or setCurrentMedia rearm it.
                        if (!changeSize) {
                            changeSize = true;
                            GaManager.sendEventWithVersion("功能使用_贴纸_调节_大小", "2.3.4");
                        }

                        Log.e("NudgeEditPanel", "curSize: " + curSize);
                    }
                }
            }
        });
        // Range 10..500 in steps of 1 maps to scales 0.1..5.0 through sizeBase.
        sizeScrollView.setScope(10, 500, 1);
        sizeScrollView.setCurrentItem(String.valueOf(100));
        sizeScrollView.setTouchCallback(new RulerView.TouchActionCallback() {
            @Override
            public void onTouchDown() {
                if (touchCallback != null) {
                    // Sends curSize as a scale, not a percent, with type 0 marking size.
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
            public void selected(String s) {
                if (s != null) {
                    // Same skip rule as size: an unchanged angle or a missing callback leaves
                    // curRotation and the label as they were.
                    if (callback != null && curRotation != Integer.parseInt(s)) {
                        callback.onViewRotate(Integer.parseInt(s));

                        curRotation = Integer.parseInt(s);
                        if (tvRotate != null) {
                            tvRotate.setText(s + "°");
                        }
                        // Sends the rotation analytics event once per session, like changeSize
                        // does for size.
                        if (!changeRotation) {
                            changeRotation = true;
                            GaManager.sendEventWithVersion("功能使用_贴纸_调节_角度", "2.3.4");
                        }
                    }
                    Log.e("NudgeEditPanel", "curRotate: " + s);
                }
            }
        });
        // Range −180..180 in steps of 1. NudgeChangeEvent maps angles above 180 into this range
        // before they are set here.
        rotateScrollView.setScope(-180, 180, 1);
        rotateScrollView.setCurrentItem(String.valueOf(0));
        rotateScrollView.setTouchCallback(new RulerView.TouchActionCallback() {
            @Override
            public void onTouchDown() {
                if (touchCallback != null) {
                    // Type 1 marks rotation, and the value is the angle in degrees.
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
     * Built on first request and reused afterwards. It resizes the panel from drags passed in by a
     * PanelRecyclerView; each boolean result tells that view whether this callback handled the
     * gesture.
     */
    private PanelRecyclerView.TouchCallBack getPanelRecyclerCallBack() {
        if (touchCallBack == null) {
            touchCallBack = new PanelRecyclerView.TouchCallBack() {
                @Override
                public boolean closeCallBack(float deltaY) {
                    // 扯下来收起
                    if (panelView.getHeight() > MeasureUtil.dp2px(252)) {
                        // Shrinks only while the panel is above 252dp; at the minimum it returns
                        // false so the drag is left to the caller.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        // A positive deltaY reduces the height, e.g. deltaY 20 removes 20 px.
                        lp.height += (-deltaY);
                        if (lp.height < MeasureUtil.dp2px(252)) {
                            lp.height = MeasureUtil.dp2px(252);
                        }
                        if (callback != null) {
                            callback.changeRedoUndoPosition(lp.height);
                        }
                        panelView.setLayoutParams(lp);

                        return true;
                    }
                    return false;
                }

                @Override
                public boolean showCallBack(float deltaY) {
                    // 扯上去展开
                    if (panelView.getHeight() < MeasureUtil.dp2px(550)) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        // A negative deltaY grows the panel, e.g. −30 adds 30 px, capped at 550dp.
                        lp.height += (-deltaY);
                        if (lp.height > MeasureUtil.dp2px(550)) {
                            lp.height = MeasureUtil.dp2px(550);
                        }
                        if (callback != null) {
                            callback.changeRedoUndoPosition(lp.height);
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
                    // Snaps the panel after release so it does not rest just short of a bound;
                    // returns false when no snap starts.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();

                    // After release, heights strictly between 440dp and 550dp animate to the full
                    // 550dp, and heights between 212dp and 320dp back to 252dp. Any other height is
                    // left where it is.
                    if (lp.height > MeasureUtil.dp2px(440) && lp.height < MeasureUtil.dp2px(550)) {
                        expandPanel();
                        return true;
                    }

                    if (lp.height > MeasureUtil.dp2px(212) && lp.height < MeasureUtil.dp2px(320)) {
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
     * 回弹
     */
    public void pickUpPanel() {
        // Animates the height down to 252dp. The duration in milliseconds is half the pixel
        // distance, e.g. a panel 600 px taller than the minimum takes 300 ms.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        final float startHeight = lp.height;
        float distance = lp.height - MeasureUtil.dp2px(252);

        // A panel already at or below 252dp is left alone. This also avoids a zero or negative
        // duration.
        if (distance <= 0) {
            return;
        }

        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        float time = distance / 2;
        va.setDuration((long) time);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float overFactor = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                // Interpolates from the start height, e.g. start 900 px and distance 300 px at
                // fraction 0.5 gives 750 px.
                lp.height = (int) (startHeight - distance * overFactor);
                if (callback != null) {
                    callback.changeRedoUndoPosition(lp.height);
                }
                panelView.setLayoutParams(lp);
            }
        });
        va.start();
    }

    /**
     * expand
     */
    private boolean expandPanel() {
        // Mirror of pickUpPanel that animates up to 550dp. It returns false when already there, so
        // actionUp and expand can tell whether anything moved.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        final float startHeight = lp.height;
        final float distance = MeasureUtil.dp2px(550) - lp.height;

        if (distance <= 0) {
            return false;
        }

        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        float time = distance / 2;
        va.setDuration((long) time);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float overFactor = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                // E.g. start 1000 px and distance 650 px at fraction 0.2 gives 1130 px.
                lp.height = (int) (startHeight + distance * overFactor);
                if (callback != null) {
                    callback.changeRedoUndoPosition(lp.height);
                }
                panelView.setLayoutParams(lp);
            }
        });
        va.start();
        return true;
    }

    public void updateSizeUi() {
        // Clamps the scale to 0..5 before turning it into a ruler percent, e.g. 1.234 shows as
        // 123.
        if (curSize < 0) {
            curSize = 0;
        } else if (curSize > 5) {
            curSize = 5;
        }

        sizeScrollView.setCurrentItem(String.valueOf(Math.round(curSize * 100)));
        tvSize.setText(String.valueOf(Math.round(curSize * 100)) + "%");
    }

    public void updateRotationUi() {
        // Shows curRotation on the label and the ruler; the value is expected to already be within
        // −180..180.
        tvRotate.setText(curRotation + "°");
        rotateScrollView.setCurrentItem(String.valueOf(curRotation));
    }

    public void showMediaEditPanel(OKStickerView okStickerView, float size, int rotation) {
        // Rounds to two decimals, e.g. 1.236 becomes 124 / 100 = 1.24, matching the ruler's 1%
        // steps.
        originalSize = Math.round(size * 100) / 100f;
        curSize = originalSize;
        curRotation = rotation;

        // Clears the per-session analytics flags.
        changeOpacity = false;
        changeSize = false;
        changeRotation = false;

        showMediaEditPanel(okStickerView);
    }

    public void showMediaEditPanel(OKStickerView okStickerView) {
        // The slide-in runs only when hidden. A call while already shown just rebinds the panel to
        // the new sticker below.
        if (!isShow) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
            // Each show starts at the 252dp minimum height.
            layoutParams.height = MeasureUtil.dp2px(252);
            panelView.setLayoutParams(layoutParams);
            // Slides the panel up from 252dp below its resting place to its resting place.
            ObjectAnimator panelTranslateAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                    new float[]{MeasureUtil.dp2px(252), DensityUtil.dp2px(0)});
            panelTranslateAnimator.setDuration(500);
            if (callback != null) {
                callback.showRedoUndo(true);
            }
            panelTranslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Converts the translation into a visible height, so redo/undo follows the
                    // panel's top edge: translation 252dp gives 0, translation 0 gives 252dp.
                    int heightResult = (int) (MeasureUtil.dp2px(252) - value);
                    if (callback != null) {
                        callback.changeRedoUndoPosition(heightResult);
                    }
                }
            });
            panelTranslateAnimator.addListener(new Animator.AnimatorListener() {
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
            panelTranslateAnimator.start();
            isShow = true;
        }
        // No sticker means new media: there is nothing to restore and the adjust controls stay
        // hidden.
        if (okStickerView == null) {
            operatePositionBean = null;
            opacity = 100;
            originalElement = null;
            flAdjust.setVisibility(View.INVISIBLE);
        } else {
            operatePositionBean = new OperatePositionBean(okStickerView);
            // The sticker's content view must be a MediaImageView, or this cast throws.
            MediaImageView mediaImageView = (MediaImageView) okStickerView.getContentView();
            MediaElement element = mediaImageView.mediaElement;
            if (element != null) {
                // Keeps a copy of the element as it was before editing, for onDone and onCancel to
                // return. The live element is kept separately.
                originalElement = new MediaElement();
                element.copy(originalElement);

                setCurrentMediaElement(element);
                // Alpha 0.75 becomes opacity 75.
                opacity = (int) (element.alpha * 100);
            }
            onImage();
        }

        // Every show starts the file grid at its first item.
        rvImage.scrollToPosition(0);
    }

    /**
     * Opens the panel for adding media. Unlike the sticker variant, it rescans the folder and
     * replays the slide-in even if already shown, then clears the session snapshot and hides the
     * adjust and cut areas.
     */
    public void showMediaEditPanel() {
        initData();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.height = MeasureUtil.dp2px(252);
        panelView.setLayoutParams(layoutParams);
        ObjectAnimator panelTranslateAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                new float[]{MeasureUtil.dp2px(252), DensityUtil.dp2px(0)});
        panelTranslateAnimator.setDuration(500);
        if (callback != null) {
            callback.showRedoUndo(true);
        }
        panelTranslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                int heightResult = (int) (MeasureUtil.dp2px(252) - value);
                if (callback != null) {
                    callback.changeRedoUndoPosition(heightResult);
                }
            }
        });
        panelTranslateAnimator.addListener(new Animator.AnimatorListener() {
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
        panelTranslateAnimator.start();
        isShow = true;

        operatePositionBean = null;
        opacity = 100;
        originalElement = null;
        flAdjust.setVisibility(View.INVISIBLE);
        flCut.setVisibility(View.INVISIBLE);
        onImage();
    }

    /**
     * Shows the adjust and cut areas that the add-media opening hides.
     */
    public void showAdjust() {
        flAdjust.setVisibility(View.VISIBLE);
        flCut.setVisibility(View.VISIBLE);
    }

    /**
     * isLeft false commits the session through onDone before hiding. The method always returns
     * true.
     */
    public boolean hideStickerEditPanel(boolean isLeft) {
        if (!isLeft) {
            onDone();
        }

        isShow = false;
        if (callback != null) {
            callback.showRedoUndo(false);
        }
        ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                new float[]{DensityUtil.dp2px(0), panelView.getHeight()});
        panelAnimator.setDuration(500);
        panelAnimator.start();
        return true;
    }

    /**
     * Returns the pre-edit snapshot and position with isDelete false, then clears both so the next
     * session starts empty.
     */
    public void onDone() {
        if (callback != null) {
            callback.onMediaDone(originalElement, operatePositionBean, false);
        }
        originalElement = null;
        operatePositionBean = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_adjust:
                // Tapping the tab that is already selected does nothing.
                if (btAdjust.isSelected()) {
                    return;
                }
                onAdjust();
                break;
            case R.id.bt_cut:
                if (callback != null) {
                    callback.gotoCutMedia();
                }
                break;
            case R.id.bt_image:
                if (btImage.isSelected()) {
                    return;
                }
                onImage();
                break;
            case R.id.bt_done:
                // On done, the panel hides and commits first; onStickerEditHide is then sent only
                // if hiding reports success.
                boolean isDone = hideStickerEditPanel(false);
                if (!isDone) {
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
     * Loads the stored size, rotation and opacity into the controls before showing the tab. The
     * seek bar update does not reach the callback because of the fromUser filter.
     */
    private void onAdjust() {
        updateSizeUi();
        updateRotationUi();
        tvOpacity.setText(opacity + "%");
        seekBarOpacity.setProgress(opacity);
        btAdjust.setSelected(true);
        btAdjustUnderLine.setVisibility(View.VISIBLE);
        rlAdjust.setVisibility(View.VISIBLE);
        btImage.setSelected(false);
        btImageUnderLine.setVisibility(View.INVISIBLE);
        rlImage.setVisibility(View.INVISIBLE);

        // Switching tabs also collapses the panel to 252dp.
        pickUpPanel();
    }


    private void onImage() {
        btAdjust.setSelected(false);
        btAdjustUnderLine.setVisibility(View.INVISIBLE);
        rlAdjust.setVisibility(View.INVISIBLE);
        btImage.setSelected(true);
        btImageUnderLine.setVisibility(View.VISIBLE);
        rlImage.setVisibility(View.VISIBLE);

        pickUpPanel();
    }

    /**
     * Hides the panel and returns the snapshot, the position and originalSize so the caller can
     * undo the session. Unlike onDone, it leaves originalElement in place.
     */
    public void onCancel() {
        isShow = false;
        ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                new float[]{DensityUtil.dp2px(0), panelView.getHeight()});
        panelAnimator.setDuration(500);
        panelAnimator.start();
        if (callback != null) {
            callback.showRedoUndo(false);
            callback.onCancelMedia(originalElement, operatePositionBean);
            callback.onViewSizeChange(originalSize);
            callback.onStickerEditHide();
        }
    }

    /**
     * Stores a copy of the given element, so later changes to the element don't alter the
     * snapshot; null clears it.
     */
    public void setOriginalElement(MediaElement element) {
        if (element != null) {
            originalElement = new MediaElement();
            element.copy(originalElement);
        } else {
            originalElement = null;
        }
    }

    public void setCurrentMediaElement(MediaElement element) {
        this.currentMediaElement = element;
    }

    /**
     * Loads a session's size and rotation without showing the panel, with the same rounding and
     * flag reset as the showing overload.
     */
    public void setCurrentMedia(float size, int rotation) {
        originalSize = Math.round(size * 100) / 100f;
        curSize = originalSize;
        curRotation = rotation;

        changeOpacity = false;
        changeSize = false;
        changeRotation = false;
    }

    /**
     * Receives every edit and lifecycle action from the panel. Sizes are scale factors and opacity
     * is an alpha in 0..1.
     */
    public interface StickerEditPanelCallback {
        void setOpacity(float opacity);

        void changeRedoUndoPosition(int height);

        void onClickFilterManager();

        void onClickIconManager();

        void onClickStickShop(int id);

        void onStickerClick(Sticker sticker);

        void onStickerEditHide();

        void onOpacitySeekChange();

        void onMediaDone(MediaElement element, OperatePositionBean positionBean, boolean isDelete);

        void gotoCutMedia();

        void onViewSizeChange(float size);

        void onViewRotate(float rotate);

        void onChangeMedia(String srcPath);

        void onDeleteMedia(String srcPath);

        void onAddMedia();

        void onSelectStickerColor(int color);

        void showStickerColorSelect();

        void onCancelMedia(MediaElement element, OperatePositionBean positionBean);

        void showRedoUndo(boolean isRedoUndo);

        void onSelectMaterail(Materail materail);

        void onePurchase(Goods goods);
    }

    private TouchActionCallback touchCallback;

    /**
     * The int overloads carry the opacity percent. The float overloads carry a size scale with
     * type 0 or a rotation angle with type 1.
     */
    public interface TouchActionCallback {
        void onTouchDown(int value);

        void onTouchUp(int value);

        void onTouchDown(float value, int type);

        void onTouchUp(float value, int type);
    }

    private StickerEditPanelCallback callback;
    private PanelRecyclerView.TouchCallBack touchCallBack;
    /**
     * Pre-edit copy of the element, set on show or by setOriginalElement and cleared by onDone.
     */
    private MediaElement originalElement;
    private MediaElement currentMediaElement;

    /**
     * Runs on the main thread because it updates views; events that arrive while hidden are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNudgePanel(NudgeChangeEvent evnet) {
        if (isShow) {
            Log.e("rotation", "updateRotation: " + evnet.rotation);
            // A size of 0 leaves the current size unchanged; other sizes are rounded to two
            // decimals and clamped by updateSizeUi.
            if (evnet.size != 0) {
                curSize = Math.round(evnet.size * 100) / 100f;
                updateSizeUi();
            }
            // Maps 181..359 into the ruler range, e.g. 270 becomes −90.
            if (evnet.rotation > 180) {
                curRotation = evnet.rotation - 360;
            } else {
                curRotation = evnet.rotation;
            }

            updateRotationUi();
        }
    }

    /**
     * Call when the panel is discarded, to match the constructor's registration.
     */
    public void unRegisterEvent() {
        EventBus.getDefault().unregister(this);
    }
}
