/*
 * Bottom panel for editing one sticker on the canvas. It is inflated into the caller's parent,
 * slides in and out by animating translationY, and can be resized between 252dp and 550dp by
 * dragging its top bar or either grid. It has three tabs: a sticker grid browsed by group, a
 * "disk" grid of colors and materials browsed by category, and an adjust pane with an opacity seek
 * bar and size and rotation rulers. Every edit goes to the host through StickerEditPanelCallback,
 * and TouchActionCallback brackets each adjust gesture with a down and an up report. The
 * constructor registers on EventBus for download, update, VIP and size/rotation events, so
 * unRegister must be called when the panel is discarded.
 */
package com.quasator.storyhighlightmaker.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.CenterLayoutManager;
import com.quasator.storyhighlightmaker.adapter.GroupAdapter;
import com.quasator.storyhighlightmaker.adapter.StickerAdapter;
import com.quasator.storyhighlightmaker.adapter.TextColorAdapter;
import com.quasator.storyhighlightmaker.bean.IconManagerBean;
import com.quasator.storyhighlightmaker.bean.ItemType;
import com.quasator.storyhighlightmaker.bean.Materail;
import com.quasator.storyhighlightmaker.bean.MaterialGroup;
import com.quasator.storyhighlightmaker.bean.Sticker;
import com.quasator.storyhighlightmaker.bean.entity.MaterailConfig;
import com.quasator.storyhighlightmaker.bean.entity.SpotSlider;
import com.quasator.storyhighlightmaker.bean.entity.StickerConfig;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.event.MaterailDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.MaterailUpdateEvent;
import com.quasator.storyhighlightmaker.bean.event.NudgeChangeEvent;
import com.quasator.storyhighlightmaker.bean.event.StickerDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.StickerUpdateEvent;
import com.quasator.storyhighlightmaker.bean.event.ThumbnailDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.dialog.FilterTipDialog;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ThumbnailDownloadConfig;
import com.quasator.storyhighlightmaker.horizontalpage.PagingScrollHelper;
import com.quasator.storyhighlightmaker.listener.ItemClickListener;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.UserManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateStickerColorBean;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.utils.SystemUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;
import com.quasator.storyhighlightmaker.utils.ToastUtil;
import com.quasator.storyhighlightmaker.utils.billing.Goods;
import com.quasator.storyhighlightmaker.utils.billing.GoodsConfig;
import com.quasator.storyhighlightmaker.view.ruler.RulerView;
import com.quasator.storyhighlightmaker.view.ruler.ScrollRulerLayout;
import com.quasator.storyhighlightmaker.view.ruler.ScrollSelected;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for its own buttons and as the ItemClickListener for all four
 * adapters, which itemClick dispatches by ItemType; the page-change callback has an empty body.
 */
public class StickerEditPanel implements View.OnClickListener, ItemClickListener, PagingScrollHelper.onPageChangeListener {

    private static final String TAG = "StickerEditPanel";
    /**
     * Host that receives every edit; held for the panel's lifetime.
     */
    private StickerEditPanelCallback callback;
    /**
     * Element being edited. hideStickerEditPanel reads its group and name to decide whether a
     * purchase is still needed before the panel may close.
     */
    private StickerElement currentStickerElement;
    /**
     * Visible sticker group names with an "icon_manager" entry at index 0 and another at the end,
     * so real groups sit at indices 1 to size-2; positions match groupAdapter.
     */
    private List<String> stickerGroups = new ArrayList<>();
    /**
     * Material category names in ConfigManager order; positions match diskGroupAdapter and the
     * indices that forGoodsUse and forResourceUse compute from ConfigManager's list.
     */
    private List<String> materialGroups = new ArrayList<>();

    /**
     * True from the slide-in in showStickerEditPanel until hideStickerEditPanel or onCancel. It
     * gates the slide-in itself and every EventBus handler.
     */
    public boolean isShow = false;

    /**
     * Number of slide-ins since construction; the fourth one ends by showing a FilterTipDialog.
     */
    private int showTimes = 0;

    private Context context;

    private RelativeLayout panelView;


    private RelativeLayout rlTop;

    //调节界面
    private RelativeLayout rlAdjust;
    private RelativeLayout flAdjust;
    private SeekBar seekBarOpacity;

    //Fx界面
    private RelativeLayout rlDisk;

    private ImageView btAdjust;
    private ImageView btSticker;
    private ImageView btAlbum;
    private ImageView btDisk;
    private ImageView btDone;
    private ImageView btCancel;
    private RelativeLayout btStickerFilter;

    private View btStickerUnderLine;
    private View btDiskUnderLine;
    private View btAdjustUnderLine;
    private PanelRecyclerView recyclerViewSticker;
    private PanelRecyclerView recyclerViewDisk;
    private RecyclerView recycleStickerGroup;
    private RecyclerView recycleDiskGroup;
    private RelativeLayout flSticker;
    private RelativeLayout flDisk;

    private CenterLayoutManager centerLayoutManager;
    private CenterLayoutManager centerLayoutManagerDisk;
    private GroupAdapter groupAdapter;
    private GroupAdapter diskGroupAdapter;
    private TextColorAdapter colorAdapter;
    private StickerAdapter stickerAdapter;
    private ImageView shopBtn;

    private OperatePositionBean operatePositionBean;

    private TextView tvOpacity;
    private TextView tvSize;
    private TextView tvRotate;
    private final ScrollRulerLayout sizeScrollView;
    private final ScrollRulerLayout rotateScrollView;

    /**
     * Opacity in percent, 0 to 100, mirrored by the seek bar and tvOpacity.
     */
    private int opacity;
    /**
     * Copy of the element taken when editing an existing sticker; null for a new one. It is handed
     * to onStickerDone or onCancelSticker and is what getBrandNew tests.
     */
    private StickerElement originalElement;
    /**
     * Group of the sticker last shown or picked; tested against stickerNMGroup and "Album" to
     * decide whether the disk tab is offered.
     */
    private String stickerGroup;
    public String materialGroup;
    /**
     * Scale factor where 1.0 is 100 on the size ruler; updateSizeUi clamps it to 0..5.
     */
    private float curSize;
    /**
     * Rotation in whole degrees, kept within the rotation ruler's -180..180 scope.
     */
    private int curRotation;
    /**
     * Size at the moment the panel was opened, rounded to two decimals; onCancel sends it back
     * through onViewSizeChange.
     */
    private float originalSize;

    /**
     * Y of the touch-down on the top bar; 0 means no drag in progress and is restored on
     * ACTION_UP.
     */
    private float mPosY;
    private float mCurPosY;
    private TouchActionCallback touchCallback;
    private ViewPager viewPagerSticker;
    /**
     * Built lazily by getPanelRecyclerCallBack and shared by both grids.
     */
    private PanelRecyclerView.TouchCallBack touchCallBack;
    private int containHeight = 0;
    private int scroll = 0;
    private int scroll_2 = 0;
    private int scrollRecycler = 0;
    private FilterTipDialog dialog;
    /**
     * These three flags make each adjust analytics event fire at most once per opening; the
     * four-argument showStickerEditPanel resets them.
     */
    private boolean changeOpacity;
    private boolean changeSize;
    private boolean changeRotation;

    /**
     * Registers on EventBus first, so every instance must later be unregistered. Views are bound,
     * listeners set, and both grids and the rulers initialised before the method returns, and
     * later calls rely on those adapters being present.
     */
    public StickerEditPanel(RelativeLayout parent, int editViewHeight, StickerEditPanelCallback callback, Context context) {
        EventBus.getDefault().register(this);
        this.callback = callback;
        this.context = context;
        showTimes = 0;
        // Inflating without a root and then adding to parent gives the view
        // RelativeLayout.LayoutParams, which the cast below and every later height change depend
        // on.
        panelView = (RelativeLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.panel_sticker_edit_view, null, false);
        parent.addView(panelView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        // Anchored to the parent's bottom, so any change of height makes the panel grow or shrink
        // upward.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = editViewHeight;
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0f);
        panelView.setOnClickListener(this);


        rlTop = panelView.findViewById(R.id.rl_top);
        rlAdjust = panelView.findViewById(R.id.rl_adjust);
        flAdjust = panelView.findViewById(R.id.fl_adjust);
        seekBarOpacity = panelView.findViewById(R.id.opacity_seek_bar);
        rlDisk = panelView.findViewById(R.id.rl_disk);
        btAdjust = panelView.findViewById(R.id.bt_adjust);
        btSticker = panelView.findViewById(R.id.bt_sticker);
        btAlbum = panelView.findViewById(R.id.bt_album);
        btDisk = panelView.findViewById(R.id.bt_disk);
        btDone = panelView.findViewById(R.id.bt_done);
        btCancel = panelView.findViewById(R.id.bt_cancel);
        btStickerFilter = panelView.findViewById(R.id.rl_filter_btn);
        btStickerUnderLine = panelView.findViewById(R.id.bt_sticker_underline);
        btDiskUnderLine = panelView.findViewById(R.id.bt_disk_underline);
        btAdjustUnderLine = panelView.findViewById(R.id.bt_adjust_underline);
        recyclerViewSticker = panelView.findViewById(R.id.recycler_view_sticker);
        recyclerViewDisk = panelView.findViewById(R.id.recycler_view_disk);
        recycleStickerGroup = panelView.findViewById(R.id.recycle_group);
        recycleDiskGroup = panelView.findViewById(R.id.recycle_disk_group);
        flSticker = panelView.findViewById(R.id.fl_sticker);
        flDisk = panelView.findViewById(R.id.fl_disk);
        shopBtn = panelView.findViewById(R.id.bt_shop);
        tvOpacity = panelView.findViewById(R.id.tvOpacity);
        tvSize = panelView.findViewById(R.id.tvSize);
        tvRotate = panelView.findViewById(R.id.tvRotate);
        sizeScrollView = panelView.findViewById(R.id.size_scroll);
        rotateScrollView = panelView.findViewById(R.id.rotate_scroll);


        // The sticker tab starts selected, so the first performClick on btSticker in
        // showStickerEditPanel finds it selected and changes nothing.
        btSticker.setSelected(true);
        btStickerUnderLine.setVisibility(View.VISIBLE);
        btAdjust.setOnClickListener(this);
        btSticker.setOnClickListener(this);
        btAlbum.setOnClickListener(this);
        btDisk.setOnClickListener(this);
        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        shopBtn.setOnClickListener(this);
        btStickerFilter.setOnClickListener(this);
        // Order matters only in that the adapters these create must exist before any show call;
        // initScroller also fixes the ruler ranges and their start values.
        initSticker();
        initDisk();
        initScroller();

        // setSplitTrack exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBarOpacity.setSplitTrack(false);
        }
        // 100 is fully opaque, the same value showStickerEditPanel assigns for a new sticker.
        seekBarOpacity.setProgress(100);
        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user reach the host; programmatic setProgress calls from
                // setOpacity or onAdjust arrive with fromUser false. A drag to 45 shows "45%" and
                // calls setOpacity(0.45f).
                if (fromUser) {
                    tvOpacity.setText(progress + "%");
                    opacity = progress;
                    if (StickerEditPanel.this.callback != null)
                        StickerEditPanel.this.callback.setOpacity(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Reports the opacity before the drag here and after it in onStopTrackingTouch, so
                // the listener receives both ends of one gesture.
                if (touchCallback != null)
                    touchCallback.onTouchDown(opacity);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (StickerEditPanel.this.callback != null) {
                    StickerEditPanel.this.callback.onOpacitySeekChange();
                }
                if (touchCallback != null)
                    touchCallback.onTouchUp(opacity);
                // Sends the opacity analytics event only for the first completed drag since the
                // panel was opened.
                if (!changeOpacity){
                    changeOpacity = true;
                    GaManager.sendEventWithVersion("功能使用_贴纸_调节_透明度", "2.3.4");
                }
            }
        });


        // The top bar resizes the panel by dragging while the adjust tab is not selected. On the
        // adjust tab it returns false so the touch goes on to other handlers.
        rlTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (btAdjust == null || !btAdjust.isSelected()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mPosY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // A MOVE that arrives without a DOWN uses its own Y as the start, so
                            // its first step changes nothing.
                            if (mPosY == 0)
                                mPosY = event.getY();
                            mCurPosY = event.getY();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                            // The offset is measured from the touch-down point, not from the
                            // previous MOVE, and is added to the current height on every MOVE; a
                            // finger above its start point (smaller Y) grows the panel, and the
                            // result is clamped to 252..550dp.
                            layoutParams.height = (int) (layoutParams.height - (mCurPosY - mPosY));
                            if (layoutParams.height < MeasureUtil.dp2px(252)) {
                                layoutParams.height = MeasureUtil.dp2px(252);
                            } else if (layoutParams.height > MeasureUtil.dp2px(550)) {
                                layoutParams.height = MeasureUtil.dp2px(550);
                            }
                            if (callback != null) {
                                // The host moves its redo/undo controls to follow every height
                                // change.
                                callback.changeRedoUndoPosition(layoutParams.height);
                            }
                            panelView.setLayoutParams(layoutParams);
                            break;
                        case MotionEvent.ACTION_UP:
                            mPosY = 0;
                            break;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setTouchCallback(TouchActionCallback callback) {
        this.touchCallback = callback;
    }

    public void setVisibility(int vis) {
        if (panelView != null) {
            panelView.setVisibility(vis);
        }
    }

    /**
     * Programmatic update used by the host; the seek bar change it causes has fromUser false, so
     * no setOpacity call goes back out.
     */
    public void setOpacity(int value) {
        this.opacity = value;
        if (seekBarOpacity != null) {
            seekBarOpacity.setProgress(value);
        }
        if (tvOpacity != null) {
            tvOpacity.setText(value + "%");
        }

    }

    /**
     * True when no original copy is held, meaning the panel was opened without a sticker view or
     * onDone has already cleared the copy.
     */
    public boolean getBrandNew() {
        if (originalElement != null) {
            return false;
        }
        return true;
    }

    /**
     * Rulers report items as decimal strings: the size ruler in percent, the rotation ruler in
     * degrees.
     */
    private void initScroller() {

        sizeScrollView.setScrollSelected(new ScrollSelected() {
            @Override
            public void selected(String item) {
                if (item != null) {
                    // Converts percent to scale, so "150" gives 1.5. A value equal to curSize
                    // never reaches onViewSizeChange, so re-reporting the size already held causes
                    // no extra resize.
                    if (StickerEditPanel.this.callback != null && curSize != Float.parseFloat(item) / 100) {
                        StickerEditPanel.this.callback.onViewSizeChange(Float.parseFloat(item) / 100);
                        curSize = Float.parseFloat(item) / 100;
                        if (tvSize != null) {
                            tvSize.setText(item + "%");
                        }
                        if (!changeSize){
                            changeSize = true;
                            GaManager.sendEventWithVersion("功能使用_贴纸_调节_大小", "2.3.4");
                        }
                        Log.e("NudgeEditPanel", "curSize: " + curSize);
                    }
                }
            }
        });
        // 10..500 percent in steps of 1 means scales 0.1 to 5.0, and 5 is also the upper clamp in
        // updateSizeUi.
        sizeScrollView.setScope(10, 500, 1);
        sizeScrollView.setCurrentItem(String.valueOf(100));

        sizeScrollView.setTouchCallback(new RulerView.TouchActionCallback() {
            @Override
            public void onTouchDown() {
                // Second argument 0 tags a size gesture; the rotation ruler passes 1.
                if (touchCallback != null)
                    touchCallback.onTouchDown(curSize, 0);
            }

            @Override
            public void onTouchUp() {
                if (touchCallback != null)
                    touchCallback.onTouchUp(curSize, 0);
            }
        });


        rotateScrollView.setScrollSelected(new ScrollSelected() {
            @Override
            public void selected(String item) {
                if (item != null) {
                    // Same guard as the size ruler: the host hears about a rotation only when it
                    // differs from curRotation.
                    if (StickerEditPanel.this.callback != null && curRotation != Integer.parseInt(item)) {
                        StickerEditPanel.this.callback.onViewRotate(Integer.parseInt(item));
                        curRotation = Integer.parseInt(item);
                        if (tvRotate != null) {
                            tvRotate.setText(item + "°");
                        }
                        if (!changeRotation){
                            changeRotation = true;
                            GaManager.sendEventWithVersion("功能使用_贴纸_调节_角度", "2.3.4");

                        }
                    }
                    Log.e("NudgeEditPanel", "curRotate: " + item);
                }
            }
        });
        // Scope -180..180 is the reason updateNudgePanel folds angles above 180 into negative
        // values.
        rotateScrollView.setScope(-180, 180, 1);
        rotateScrollView.setCurrentItem(String.valueOf(0));

        rotateScrollView.setTouchCallback(new RulerView.TouchActionCallback() {
            @Override
            public void onTouchDown() {
                if (touchCallback != null)
                    touchCallback.onTouchDown(curRotation, 1);
            }

            @Override
            public void onTouchUp() {
                if (touchCallback != null)
                    touchCallback.onTouchUp(curRotation, 1);
            }
        });
    }

    /**
     * Builds stickerGroups from the user's icon manager list, skipping hidden groups, then fills
     * the six-column grid with index 1, the first real group. With no visible groups index 1 is
     * the trailing "icon_manager" entry, and that name is what gets passed to getStickerByGroup.
     */
    private void initSticker() {
        stickerGroups.clear();
        List<IconManagerBean> list = UserManager.getInstance().getUserIconManger();
        //只显示未隐藏的分组
        for (IconManagerBean bean : list) {
            if (!bean.isInvisiable) {
                stickerGroups.add(bean.name);
            }
        }
        // The two "icon_manager" entries bracket the real groups; selectStickerGroup routes the
        // trailing one to onClickIconManager.
        stickerGroups.add("icon_manager");
        //开头也放一个icon_manager
        stickerGroups.add(0, "icon_manager");

        groupAdapter = new GroupAdapter(1, stickerGroups, context);
        groupAdapter.setItemClickListener(this);
        recycleStickerGroup.setHasFixedSize(true);
        centerLayoutManager = new CenterLayoutManager(MyApplication.appContext, RecyclerView.HORIZONTAL, false);
        recycleStickerGroup.setLayoutManager(centerLayoutManager);
        recycleStickerGroup.setAdapter(groupAdapter);

        List<Sticker> datas = ConfigManager.getInstance().getStickerByGroup(stickerGroups.get(1));
        stickerAdapter = new StickerAdapter(datas, 0, context);
        stickerAdapter.setItemClickListener(this);

        recyclerViewSticker.setLayoutManager(new GridLayoutManager(context, 6));
        recyclerViewSticker.setAdapter(stickerAdapter);
        // Both grids use the same TouchCallBack, so drag-resizing works the same on either tab.
        recyclerViewSticker.setCallBack(getPanelRecyclerCallBack());
    }


    /**
     * closeCallBack shrinks the panel by detalY while it is above 252dp, and showCallBack grows it
     * while it is below 550dp. Each returns false once its limit is reached, presumably letting
     * the list handle the gesture itself. For example, at 300dp a detalY of +20dp gives 280dp, and
     * at 260dp the same value stops at 252dp.
     */
    private PanelRecyclerView.TouchCallBack getPanelRecyclerCallBack() {
        if (touchCallBack == null) {
            touchCallBack = new PanelRecyclerView.TouchCallBack() {
                @Override
                public boolean closeCallBack(float detalY) {
                    // Tests the laid-out height but changes the height in the layout params; both
                    // are clamped to the same 252dp floor.
                    if (panelView.getHeight() > MeasureUtil.dp2px(252)) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        layoutParams.height = (int) (layoutParams.height + (-detalY));
                        if (layoutParams.height < MeasureUtil.dp2px(252)) {
                            layoutParams.height = MeasureUtil.dp2px(252);
                        }
                        if (callback!=null){
                            callback.changeRedoUndoPosition(layoutParams.height);
                        }
                        panelView.setLayoutParams(layoutParams);
                        return true;
                    }

                    return false;
                }

                @Override
                public boolean showCallBack(float detalY) {
                    if (panelView.getHeight() < MeasureUtil.dp2px(550)) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        layoutParams.height = (int) (layoutParams.height + (-detalY));
                        if (layoutParams.height > MeasureUtil.dp2px(550)) {
                            layoutParams.height = MeasureUtil.dp2px(550);
                        }
                        if (callback!=null){
                            callback.changeRedoUndoPosition(layoutParams.height);
                        }
                        panelView.setLayoutParams(layoutParams);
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
                    // On release, a height between 440dp and 550dp animates out to the full 550dp,
                    // and one between the 252dp minimum and 320dp back to 252dp. Returning false
                    // leaves any other height as it is.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                    if (layoutParams.height > MeasureUtil.dp2px(440) && layoutParams.height < MeasureUtil.dp2px(550)) {
                        expandPanel();
                        return true;
                    } else if (layoutParams.height > MeasureUtil.dp2px(212) && layoutParams.height < MeasureUtil.dp2px(320)) {
                        pickUpPanel();
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            };
        }
        return touchCallBack;
    }

    /**
     * Animates the height down to 252dp. The start height and distance are fixed when the method
     * is called, so each frame sets height = start - distance * fraction and reports it for the
     * redo/undo controls. It returns at once when the panel is already at or below 252dp.
     */
    public void pickUpPanel() {
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) panelView.getLayoutParams());
        final float height = layoutParams.height;
        final float distance = layoutParams.height - MeasureUtil.dp2px(252);
        if (distance <= 0) {
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        // The long cast applies before the division, so the duration is half the distance in
        // pixels as milliseconds: a 297px distance runs for 148ms.
        valueAnimator.setDuration((long) distance / 2);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                params.height = (int) (height - (distance * value));
                if (callback != null) {
                    callback.changeRedoUndoPosition(params.height);
                }
                panelView.setLayoutParams(params);
            }
        });
        valueAnimator.start();
    }

    /**
     * Mirror of pickUpPanel toward 550dp. It returns false without animating when the panel is
     * already there, which is what the expand callback passes back.
     */
    private boolean expandPanel() {
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) panelView.getLayoutParams());
        final float height = layoutParams.height;
        final float distance = MeasureUtil.dp2px(550) - layoutParams.height;
        if (distance <= 0) {
            return false;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration((long) distance / 2);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                params.height = (int) (height + (distance * value));
                if (callback != null) {
                    callback.changeRedoUndoPosition(params.height);
                }
                panelView.setLayoutParams(params);
            }
        });
        valueAnimator.start();
        return true;
    }

    /**
     * Rebuilds stickerGroups exactly as initSticker does and pushes the same list instance to
     * groupAdapter. The sticker grid contents are left as they are.
     */
    public void updataStickerGroup() {
        stickerGroups.clear();
        List<IconManagerBean> list = UserManager.getInstance().getUserIconManger();
        //只显示未隐藏的分组
        for (IconManagerBean bean : list) {
            if (!bean.isInvisiable) {
                stickerGroups.add(bean.name);
            }
        }
        stickerGroups.add("icon_manager");
        //开头也放一个icon_manager
        stickerGroups.add(0, "icon_manager");
        groupAdapter.setData(stickerGroups);
        groupAdapter.notifyDataSetChanged();
    }

    public void showAdjust() {
        if (flAdjust != null) {
            flAdjust.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the disk tab available and switches to it through onClick's bt_disk branch. It does
     * nothing if either view is missing.
     */
    public void showFx() {
        if (btDisk != null) {
            if (rlDisk != null) {
                rlDisk.setVisibility(View.VISIBLE);
                btDisk.performClick();
            }
        }
    }

    /**
     * Hides the disk tab and switches back to the sticker tab through onClick.
     */
    public void unShowFx() {
        if (btDisk != null) {
            if (rlDisk != null) {
                rlDisk.setVisibility(View.GONE);
                btSticker.performClick();
            }
        }
    }

    /**
     * Fills materialGroups from ConfigManager. The grid starts with the "Color" materials whatever
     * position that category has in the group row.
     */
    private void initDisk() {
        materialGroups.clear();
        List<MaterialGroup> materailGroups = ConfigManager.getInstance().getMaterailGroup();
        for (MaterialGroup materailGroup : materailGroups) {
            materialGroups.add(materailGroup.category);
        }
        diskGroupAdapter = new GroupAdapter(2, materialGroups, context);
        diskGroupAdapter.setItemClickListener(this);
        recycleDiskGroup.setHasFixedSize(true);
        centerLayoutManagerDisk = new CenterLayoutManager(MyApplication.appContext, RecyclerView.HORIZONTAL, false);
        recycleDiskGroup.setLayoutManager(centerLayoutManagerDisk);
        recycleDiskGroup.setAdapter(diskGroupAdapter);

        List<Materail> datas = ConfigManager.getInstance().getMaterailByGroup("Color");
        colorAdapter = new TextColorAdapter(datas);
        colorAdapter.setItemClickListener(this, context);

        recyclerViewDisk.setLayoutManager(new GridLayoutManager(context, 6));
        recyclerViewDisk.setAdapter(colorAdapter);
        recyclerViewDisk.setCallBack(getPanelRecyclerCallBack());
    }


    /**
     * Clamps curSize to 0..5, then moves the ruler and label to the rounded percent, so 1.234
     * becomes item "123" and "123%".
     */
    public void updateSizeUi() {
        if (curSize < 0) {
            curSize = 0;
        } else if (curSize > 5) {
            curSize = 5;
        }
        sizeScrollView.setCurrentItem(String.valueOf(Math.round(curSize * 100)));
        tvSize.setText(String.valueOf(Math.round(curSize * 100)) + "%");
    }


    /**
     * Pushes curRotation to the label and the ruler; no clamping happens here.
     */
    public void updateRotationUi() {
        tvRotate.setText(curRotation + "°");
        rotateScrollView.setCurrentItem(String.valueOf(curRotation));
    }


    /**
     * Entry point when an existing sticker is tapped. It rounds the size to two decimals (1.2345 →
     * 123.45 → 123 → 1.23), stores it as both the original and current size, resets the analytics
     * flags, and then delegates.
     */
    public void showStickerEditPanel(OKStickerView stickerView, float size, int rotation, boolean isNewBrand) {
        originalSize = Math.round(size * 100) / 100f;
        this.curSize = originalSize;
        this.curRotation = rotation;
        changeOpacity = false;
        changeSize = false;
        changeRotation = false;
        showStickerEditPanel(stickerView, isNewBrand, false);
    }




    /**
     * 显示贴纸编辑界面
     *
     * @param stickerView
     * @param isNewBrand
     */
    public void showStickerEditPanel(OKStickerView stickerView, boolean isNewBrand, boolean isFromFilter) {
        // The slide-in and tab reset run only when the panel is hidden; a call while it is shown
        // only refreshes selections. Each opening starts again at the 252dp height.
        if (!isShow) {
            showTimes++;
            RelativeLayout.LayoutParams stickParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
            stickParams.height = MeasureUtil.dp2px(252);
            panelView.setLayoutParams(stickParams);
            // Starts 252dp below its resting place and reaches 0 in 500ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, "translationY", MeasureUtil.dp2px(252), DensityUtil.dp2px(0));
            animator.setDuration(500);
            if (callback != null) {
                callback.showRedoUndo(true);
            }
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // The part of the panel already on screen, which is 252dp minus the current
                    // translation, is fed to the redo/undo placement on each frame.
                    int shownHeight = (int) (MeasureUtil.dp2px(252) - value);
                    if (callback != null) {
                        callback.changeRedoUndoPosition(shownHeight);
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the fourth opening shows the tip; its button triggers the filter
                    // button's click and then dismisses the dialog.
                    if (showTimes == 4){
                        FilterTipDialog dialog = new FilterTipDialog(context);
                        dialog.setClickFilter(new FilterTipDialog.ButtonCallback() {
                            @Override
                            public void clickButton() {
                                if (btStickerFilter!=null)
                                    btStickerFilter.callOnClick();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
            isShow = true;
            // The filter button accepts clicks only while the panel is shown; hideStickerEditPanel
            // turns this off again.
            btStickerFilter.setClickable(true);
            btSticker.performClick();
        }

        // A null view means a new sticker. It clears the original copy and position, resets
        // opacity to 100, hides the disk tab and adjust area, clears the grid selection and
        // selects the first real group.
        if (stickerView == null) {
            operatePositionBean = null;
            opacity = 100;
            originalElement = null;
            stickerGroup = "";
            materialGroup = "";
            rlDisk.setVisibility(View.GONE);
            flAdjust.setVisibility(View.INVISIBLE);
            stickerAdapter.setSelectName("");
            selectStickerGroup(1);
            return;
        }

        // Captures the view's position now so onDone can report it along with the original copy.
        operatePositionBean = new OperatePositionBean(stickerView);
        // Casts the content to StickerImageView; any other content view type throws
        // ClassCastException here.
        StickerImageView imageView = (StickerImageView) stickerView.getContentView();
        StickerElement element = imageView.stickerElement;
        flAdjust.setVisibility(View.VISIBLE);
        if (element != null) {
            // When isFromFilter is true the copy taken earlier is kept, so onDone or onCancel
            // still receives the element as it was at the first opening.
            if (!isFromFilter) {
                originalElement = new StickerElement();
                element.copy(originalElement);
            }
            setCurrentStickerElement(element);
            opacity = (int) (100 * element.alpha);
            stickerGroup = element.stickerGroup;
            materialGroup = element.materialGroup;
            Log.e(TAG, "showStickerEditPanel: " + materialGroup);

            // Groups listed in stickerNMGroup and the "Album" group get no disk tab; every other
            // group shows it.
            if (ConfigManager.getInstance().stickerNMGroup.contains(stickerGroup) || "Album".equalsIgnoreCase(stickerGroup)) {
                btSticker.callOnClick();
                rlDisk.setVisibility(View.GONE);
            } else {
                rlDisk.setVisibility(View.VISIBLE);
            }
            if (isNewBrand) {
                btSticker.callOnClick();
            }
            if (!TextUtils.isEmpty(stickerGroup)) {
                int i = groupAdapter.selectGroup(stickerGroup);
                // Posting defers the selection until the group row has processed pending layout;
                // selectGroup supplies the index that selectStickerGroup will clamp.
                recycleStickerGroup.post(()->{
                    selectStickerGroup(i);
                });
            }


            if (element.stickerName != null) {
                // Album stickers come from the user's images and have no grid entry, so the grid
                // selection is cleared.
                if ("Album".equalsIgnoreCase(element.stickerGroup)) {
                    stickerAdapter.setSelectName("");
                } else {
                    int i = stickerAdapter.setSelectSticker(element.stickerName);
                    if (i != -1) {
                        recyclerViewSticker.scrollToPosition(i);
                    }
                }
            }

            // Element type selects how the color grid selection is restored: 201 by materialName,
            // 200 by stickerColor as a decimal string, and 202 clears it. Any other type leaves
            // the selection as it is.
            if (element.type == 201 && !TextUtils.isEmpty(element.materialName)) {
                int i = colorAdapter.selectTextColor(element.materialName);
                if (i != -1) {
                    recyclerViewDisk.scrollToPosition(i);
                }
            } else if (element.type == 200) {
                int i = colorAdapter.selectTextColor(String.valueOf(element.stickerColor));
                if (i != -1) {
                    recyclerViewDisk.scrollToPosition(i);
                }
            } else if (element.type == 202) {
                colorAdapter.selectTextColor(null);
            }

            if (!TextUtils.isEmpty(materialGroup)) {
                int i = diskGroupAdapter.selectGroup(materialGroup);
                recyclerViewDisk.post(()->{
                    selectMaterailGroup(i);
                });
            }

        }

    }


    /**
     * When not cancelling, closing is blocked while the element uses a VIP sticker or material
     * whose group is still locked: onePurchase receives that group's goods, false is returned and
     * the panel stays open. Otherwise onDone runs before the slide-out.
     */
    public boolean hideStickerEditPanel(boolean fromCancel) {
        if (!fromCancel) {
            if (this.currentStickerElement != null) {
                // The sticker test comes first, so an element with both a locked sticker and a
                // locked material prompts for the sticker group only.
                if (!TextUtils.isEmpty(this.currentStickerElement.stickerGroup) && !TextUtils.isEmpty(this.currentStickerElement.stickerName) && ConfigManager.getInstance().isVipElement(this.currentStickerElement.stickerGroup, this.currentStickerElement.stickerName) && !VipManager.getInstance().isUnlock(this.currentStickerElement.stickerGroup)) {
                    if (this.callback != null) {
                        this.callback.onePurchase(GoodsConfig.get(this.currentStickerElement.stickerGroup));
                    }
                    return false;
                } else if (!TextUtils.isEmpty(this.currentStickerElement.materialGroup) && !TextUtils.isEmpty(this.currentStickerElement.materialName) && ConfigManager.getInstance().isVipMaterial(this.currentStickerElement.materialGroup, this.currentStickerElement.materialName) && !VipManager.getInstance().isUnlock(this.currentStickerElement.materialGroup)) {
                    if (this.callback != null)
                        this.callback.onePurchase(GoodsConfig.get(this.currentStickerElement.materialGroup));
                    return false;
                }
            }
            onDone();
        }

        isShow = false;
        btStickerFilter.setClickable(false);
        if (callback != null) {
            callback.showRedoUndo(false);
        }

        // Slides down by its full current height in 500ms; the view stays in the hierarchy for the
        // next opening.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, "translationY", DensityUtil.dp2px(0), panelView.getHeight());
        animator.setDuration(500);
        animator.start();
        return true;
    }

    /**
     * Reports the original copy (null for a new sticker) and the captured position, then clears
     * both, so getBrandNew returns true until the next opening with a view.
     */
    public void onDone() {
        if (StickerEditPanel.this.callback != null)
            StickerEditPanel.this.callback.onStickerDone(originalElement, operatePositionBean, false);
        originalElement = null;
        operatePositionBean = null;
    }

    @Override
    public void onPageChange(int index) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_adjust:
                // Tapping adjust while it is already selected sends no event and redoes nothing.
                if (btAdjust.isSelected()) {
                    return;
                }
                GaManager.sendEventWithVersion("功能使用_贴纸_调节","2.3.4");
                onAdjust();
                break;
            case R.id.bt_sticker:
                if (!btSticker.isSelected()) {
                    btSticker.setSelected(true);
                    btAdjust.setSelected(false);
                    btStickerUnderLine.setVisibility(View.VISIBLE);
                    btDisk.setSelected(false);
                    btDiskUnderLine.setVisibility(View.INVISIBLE);
                    btAdjustUnderLine.setVisibility(View.INVISIBLE);
                    rlAdjust.setVisibility(View.INVISIBLE);
                    flSticker.setVisibility(View.VISIBLE);
                    flDisk.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.bt_disk:
                if (!btDisk.isSelected()) {
                    btDisk.setSelected(true);
                    btAdjust.setSelected(false);
                    btDiskUnderLine.setVisibility(View.VISIBLE);
                    btSticker.setSelected(false);
                    rlAdjust.setVisibility(View.INVISIBLE);
                    btStickerUnderLine.setVisibility(View.INVISIBLE);
                    btAdjustUnderLine.setVisibility(View.INVISIBLE);
                    flSticker.setVisibility(View.GONE);
                    flDisk.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.bt_shop:
                GaManager.sendEvent("单项弹窗_点击商店页icon");
                if (callback != null) {
                    // The shop type depends on the tab: 1003 while the disk tab is selected, 1000
                    // otherwise.
                    if (btDisk.isSelected()) {
                        callback.onClickStickShop(1003);
                    } else {
                        callback.onClickStickShop(1000);
                    }
                }
                break;
            case R.id.bt_album:
                if (callback != null) {
                    callback.gotoSelectIconAlbum();
                }
                break;
            case R.id.bt_cancel:
                onCancel();
                break;
            case R.id.bt_done:
                // Done takes two taps when a disk tab is offered but not selected: the first
                // switches to it, the second finishes. A false result from hideStickerEditPanel
                // means a purchase prompt was shown, so onStickerEditHide is skipped.
                if (rlDisk.getVisibility() == View.VISIBLE && !btDisk.isSelected()) {
                    btDisk.performClick();
                } else {
                    if (!hideStickerEditPanel(false)) {
                        return;
                    }
                    if (callback != null) {
                        callback.onStickerEditHide();
                    }
                }
                break;
            case R.id.rl_filter_btn:
                if (callback != null) {
                    GaManager.sendEvent("编辑页筛选器完成率_点击筛选器");
                    callback.onClickFilterManager();
                }
                // Opening the filter manager also collapses the panel to its minimum height.
                pickUpPanel();
                break;
        }
    }

    /**
     * Refreshes all three adjust controls from the stored size, rotation and opacity before
     * showing the pane, then collapses the panel to 252dp.
     */
    private void onAdjust() {
        updateSizeUi();
        updateRotationUi();
        tvOpacity.setText(opacity + "%");
        seekBarOpacity.setProgress(opacity);
        btDisk.setSelected(false);
        btAdjust.setSelected(true);
        btSticker.setSelected(false);
        btAdjustUnderLine.setVisibility(View.VISIBLE);
        btDiskUnderLine.setVisibility(View.INVISIBLE);
        btStickerUnderLine.setVisibility(View.INVISIBLE);
        flSticker.setVisibility(View.GONE);
        rlAdjust.setVisibility(View.VISIBLE);
        flDisk.setVisibility(View.INVISIBLE);
        pickUpPanel();
    }

    /**
     * Skips the VIP check and onDone. It asks the host to restore the original copy and the
     * opening size before reporting that the panel is hidden.
     */
    public void onCancel() {
        isShow = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, "translationY", DensityUtil.dp2px(0), panelView.getHeight());
        animator.setDuration(500);
        animator.start();
        if (callback != null) {
            callback.showRedoUndo(false);
            callback.onCancelSticker(originalElement);
            callback.onViewSizeChange(originalSize);
            callback.onStickerEditHide();
        }

    }

    /**
     * Dispatches by ItemType. NullPointerException and IndexOutOfBoundsException from stale
     * positions are caught and logged, which abandons the rest of that click.
     */
    @Override
    public void itemClick(int pos, ItemType type) {
        try {
            if (type == ItemType.STICKER) {
                // materialGroup is cleared for stickerNMGroup groups, where no disk tab is
                // offered.
                stickerGroup = stickerAdapter.getDatas().get(pos).group;
                if (ConfigManager.getInstance().stickerNMGroup.contains(stickerGroup)) {
                    materialGroup = null;
                }
                callback.onStickerClick(stickerAdapter.getDatas().get(pos));
                // After a sticker is picked the panel collapses and the adjust area becomes
                // visible; the disk tab is then offered or hidden by the same group rule used when
                // opening.
                pickUpPanel();
                flAdjust.setVisibility(View.VISIBLE);
                if (ConfigManager.getInstance().stickerNMGroup.contains(stickerGroup)) {
                    rlDisk.setVisibility(View.GONE);
                    btSticker.callOnClick();
                } else {
                    rlDisk.setVisibility(View.VISIBLE);
                }
            } else if (type == ItemType.TEXT_MATERAIL) {
                materialGroup = colorAdapter.getDatas().get(pos).group;
                if (callback != null) {
                    // In the "Color" group the "icon_color.webp" entry opens the host's color
                    // picker. Every other name goes to Color.parseColor, so it must be a form that
                    // method accepts, such as "#RRGGBB"; a name it rejects raises
                    // IllegalArgumentException, which this catch does not cover.
                    if (colorAdapter.getDatas().get(pos).group.equals("Color")) {
                        if ("icon_color.webp".equals(colorAdapter.getDatas().get(pos).name)) {
                            callback.showStickerColorSelect();
                        } else {
                            callback.onSelectStickerColor(Color.parseColor(colorAdapter.getDatas().get(pos).name));
                        }
                    } else {
                        callback.onSelectMaterail(colorAdapter.getDatas().get(pos));
                    }
                }
            } else if (type == ItemType.STICKER_GROUP) {
                selectStickerGroup(pos);
            } else if (type == ItemType.MATERAIL_GROUP) {
                selectMaterailGroup(pos);
            }
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }


    /**
     * Any position below 1 becomes 1, so not-found (-1) and the leading "icon_manager" at 0 both
     * show the first real group. With [icon_manager, A, B, icon_manager], 0 shows A and 3 opens
     * the icon manager without changing the current selection.
     */
    private void selectStickerGroup(int pos) {
        if (pos < 1) {
            pos = 1;
        }
        // With fewer than two entries there is no index 1 to fall back on.
        if (stickerGroups.size() < 2) {
            return;
        }
        centerLayoutManager.smoothScrollToPosition(recycleStickerGroup, new RecyclerView.State(), pos);
        if (stickerGroups.get(pos).equalsIgnoreCase("icon_manager")) {
            if (callback != null) {
                callback.onClickIconManager();
            }
            return;
        }
        groupAdapter.setSelectPos(pos);

        List<Sticker> datas = ConfigManager.getInstance().getStickerByGroup(stickerGroups.get(pos));
        stickerAdapter.setDatas(datas);
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the slider's spot 10dp per position, so position 3 gets a 30dp left margin, and
     * records that pixel offset in moveLeft.
     */
    private void updateSelectFlag(SpotSlider spotSlider, int selectedItemPosition) {
        if (spotSlider == null || spotSlider.moveSpot == null || spotSlider.rlSpot == null) {
            return;
        }
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) spotSlider.moveSpot.getLayoutParams();
        int chip = 10;
        llp.setMargins(MeasureUtil.dp2px(chip * selectedItemPosition), 0, 0, 0);
        spotSlider.moveLeft = MeasureUtil.dp2px(chip * selectedItemPosition);
        spotSlider.moveSpot.setLayoutParams(llp);
    }

    /**
     * -1 becomes 0, the first category; any other position is passed unchecked to
     * materialGroups.get. It scrolls the row, marks the group and refills the color grid with that
     * category's items.
     */
    private void selectMaterailGroup(int pos) {
        if (pos == -1) {
            pos = 0;
        }
        centerLayoutManagerDisk.smoothScrollToPosition(recycleDiskGroup, new RecyclerView.State(), pos);
        diskGroupAdapter.setSelectPos(pos);

        List<Materail> datas = ConfigManager.getInstance().getMaterailByGroup2(materialGroups.get(pos));
        colorAdapter.setDatas(datas);
        colorAdapter.notifyDataSetChanged();
    }


    /**
     * Type 0 targets a sticker group and type 1 a material category; name is not read in either
     * branch. A sticker group that is missing from the visible list has its first sticker applied
     * directly and the grid is left alone.
     */
    public void forGoodsUse(int type, String group, String name) {
        if (type == 0) {
            int index = -1;
            if (stickerGroups != null) {
                for (int i = 0; i < stickerGroups.size(); i++) {
                    if (stickerGroups.get(i).equals(group)) {
                        index = i;
                        break;
                    }
                }
            }
            final int finalIndex = index;
            if (index == -1) {
                List<Sticker> stickers = ConfigManager.getInstance().getStickerByGroup(group);
                if (stickers != null && stickers.size() > 0) {
                    if (callback != null) {
                        callback.onStickerClick(stickers.get(0));
                    }
                }
                return;
            }

            // A delayed UI-thread run (delay argument 300) selects the group and has the adapter
            // mark its first item.
            ThreadHelper.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    selectStickerGroup(finalIndex);
                    if (stickerAdapter != null) {
                        stickerAdapter.onfirstItem();
                        stickerAdapter.notifyDataSetChanged();
                    }
                }
            }, 300);
        } else if (type == 1) {
            int index = -1;
            // The index comes from ConfigManager's list, which matches materialGroups only while
            // that list is unchanged since initDisk.
            if (ConfigManager.getInstance().getMaterailGroup() != null) {
                for (int i = 0; i < ConfigManager.getInstance().getMaterailGroup().size(); i++) {
                    if (ConfigManager.getInstance().getMaterailGroup().get(i).category.equals(group)) {
                        index = i;
                        break;
                    }
                }
            }

            if (index == -1) {
                return;
            }
            final int finalIndex = index;
            ThreadHelper.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    selectMaterailGroup(finalIndex);
                    if (colorAdapter != null) {
                        colorAdapter.onfirstItem();
                        colorAdapter.notifyDataSetChanged();
                    }
                }
            }, 300);
        }
    }


    /**
     * Looks up the group's index and the sticker whose name without ".webp" equals name, ignoring
     * case ("heart" matches "Heart.webp"). It applies that sticker at once, then selects the group
     * and scrolls to the item after a delay. A hidden group leaves index at -1, which
     * selectStickerGroup turns into the first real group.
     */
    public void forResourceUse(int type, String group, String name) {
        if (type == 0) {
            int index = -1;
            int pos = -1;
            if (stickerGroups != null) {
                for (int i = 0; i < stickerGroups.size(); i++) {
                    if (stickerGroups.get(i).equals(group)) {
                        index = i;
                        break;
                    }
                }
            }
            List<Sticker> stickers = ConfigManager.getInstance().getStickerByGroup(group);
            if (stickers != null && stickers.size() > 0) {
                Sticker sticker = null;
                for (Sticker sticker1 : stickers) {
                    if (name.equalsIgnoreCase(sticker1.name.replace(".webp", ""))) {
                        sticker = sticker1;
                        pos = stickers.indexOf(sticker);
                        break;
                    }
                }
                if (sticker != null && callback != null) {
                    callback.onStickerClick(sticker);
                }
            }
            final int finalPos = pos;
            final int finalIndex = index;
            ThreadHelper.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    selectStickerGroup(finalIndex);
                    if (stickerAdapter != null) {
                        stickerAdapter.setSelectPos(finalPos);
                        recyclerViewSticker.scrollToPosition(finalPos);
                    }
                }
            }, 300);
        } else if (type == 1) {
            int index = -1;
            int pos = -1;
            if (ConfigManager.getInstance().getMaterailGroup() != null) {
                for (int i = 0; i < ConfigManager.getInstance().getMaterailGroup().size(); i++) {
                    if (ConfigManager.getInstance().getMaterailGroup().get(i).category.equals(group)) {
                        index = i;
                        break;
                    }
                }
            }
            // Unlike the sticker branch, an unknown category ends the call here without applying
            // anything.
            if (index == -1) {
                return;
            }
            List<Materail> colors = ConfigManager.getInstance().getMaterailByGroup2(group);
            if (colors != null && colors.size() > 0) {
                Materail color = null;
                for (Materail color1 : colors) {
                    if (name.equalsIgnoreCase(color1.name.replace(".webp", ""))) {
                        color = color1;
                        pos = colors.indexOf(color);
                        break;
                    }
                }
                if (color != null && callback != null) {
                    callback.onSelectMaterail(color);
                }
            }
            final int finalIndex = index;
            final int finalPos = pos;
            ThreadHelper.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    selectMaterailGroup(finalIndex);
                    if (colorAdapter != null) {
                        colorAdapter.setSelectPos(finalPos);
                        recyclerViewDisk.scrollToPosition(finalPos);
                    }
                }
            }, 300);
        }
    }

    /**
     * Used where a plain element is set without reopening: it forces the sticker tab, hides the
     * disk tab and clears the grid selection.
     */
    public void setStickerElement(StickerElement currentStickerElement) {
        this.currentStickerElement = currentStickerElement;
        btSticker.callOnClick();
        rlDisk.setVisibility(View.GONE);
        stickerAdapter.setSelectName("");
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the same disk-tab rule as showStickerEditPanel to the given group, then marks name
     * in the sticker grid.
     */
    public void setStickerName(String name, String group) {
        if (!TextUtils.isEmpty(group) && (ConfigManager.getInstance().stickerNMGroup.contains(group) || "Album".equalsIgnoreCase(group))) {
            btSticker.callOnClick();
            rlDisk.setVisibility(View.GONE);
        } else {
            rlDisk.setVisibility(View.VISIBLE);
        }
        if (stickerAdapter != null) {
            stickerAdapter.setSelectName(name);
            stickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores the color selection stored in an OperateStickerColorBean. The category selection is
     * posted to run later, while the item selection below happens at once on whatever list the
     * grid holds now.
     */
    public void setSelectColor(OperateStickerColorBean bean) {

        if (!TextUtils.isEmpty(bean.materialGroup)) {
            int i = diskGroupAdapter.selectGroup(bean.materialGroup);
            recyclerViewDisk.post(()->{
                selectMaterailGroup(i);
            });

        }
        if (bean.type == 201 && !TextUtils.isEmpty(bean.materialName)) {
            int i = colorAdapter.selectMaterial(bean.materialName);
            if (i != -1) {
                recyclerViewDisk.scrollToPosition(i);
            }
        } else if (bean.type == 200) {
            int i = colorAdapter.selectTextColor(String.valueOf(bean.color));
            if (i != -1) {
                recyclerViewDisk.scrollToPosition(i);
            }
        } else if (bean.type == 202) {
            colorAdapter.selectTextColor(null);
        }
    }

    /**
     * For type 200 it first switches the grid to category 0 so the stored color can be found. The
     * posted selection at the end reads the materialGroup field, so when called from
     * showStickerEditPanel it sees the group held before that method assigns the element's group;
     * showStickerEditPanel then posts its own selection with the new group.
     */
    public void setCurrentStickerElement(StickerElement currentStickerElement) {
        this.currentStickerElement = currentStickerElement;
        if (currentStickerElement.type == 200) {
            selectMaterailGroup(0);
            colorAdapter.selectTextColor(String.valueOf(this.currentStickerElement.stickerColor));
        }
        if (currentStickerElement.type == 201 && !TextUtils.isEmpty(currentStickerElement.materialName)) {
            colorAdapter.selectColor(currentStickerElement.materialName);
        } else if (currentStickerElement.type == 200) {
            int i = colorAdapter.selectTextColor(String.valueOf(currentStickerElement.stickerColor));
            if (i != -1) {
                recyclerViewDisk.scrollToPosition(i);
            }
        } else if (currentStickerElement.type == 202) {
            colorAdapter.selectTextColor(null);

        }

        if (!TextUtils.isEmpty(materialGroup)) {
            int i = diskGroupAdapter.selectGroup(materialGroup);
            recyclerViewDisk.post(()->{
                selectMaterailGroup(i);
            });

        }
    }

    /**
     * Follows size and rotation changes made on the canvas while the panel is shown. A size of 0
     * leaves curSize unchanged; rotations above 180 are folded into the ruler's range, so 270
     * becomes -90.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNudgePanel(NudgeChangeEvent evnet) {
        if (isShow) {
            Log.e("rotation", "updateRotation: " + evnet.rotation);
            if (evnet.size != 0) {
                curSize = Math.round(evnet.size * 100) / 100f;
                updateSizeUi();
            }
            if (evnet.rotation > 180) {
                curRotation = evnet.rotation - 360;
            } else {
                curRotation = evnet.rotation;
            }
            updateRotationUi();
        }
    }

    public void unRegister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Redraws both group rows when the VIP state changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        //刷新一下分组
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
        if (diskGroupAdapter != null) {
            diskGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host. changeRedoUndoPosition receives the panel height in pixels, or the
     * visible part of it during the slide-in.
     */
    public interface StickerEditPanelCallback {
        void showRedoUndo(boolean show);

        void changeRedoUndoPosition(int redoUndoY);

        void onViewSizeChange(float sizeScale);

        void onViewRotate(float rotation);

        void setOpacity(float opacity);

        void onStickerEditHide();

        void onStickerDone(StickerElement element, OperatePositionBean operatePositionBean, boolean isFromVip);

        void onStickerClick(Sticker sticker);

        void onCancelSticker(StickerElement stickerElement);

        void onClickFilterManager();

        void onSelectMaterail(Materail color);

        void onSelectStickerColor(int color);

        void onOpacitySeekChange();

        void onClickIconManager();

        void showStickerColorSelect();

        void gotoSelectIconAlbum();

        void colorPurchase(Goods goods);

        void onePurchase(Goods goods);

        void onClickStickShop(int type);

    }

    //透明度、大小、角度调节的触摸监听
    public interface TouchActionCallback {
        public void onTouchDown(int opacity);

        public void onTouchUp(int opacity);

        /**
         * The type argument is 0 for the size ruler, with curSize as the value, and 1 for the
         * rotation ruler, with curRotation widened to float.
         */
        public void onTouchDown(float curSize, int type);

        public void onTouchUp(float curSize, int type);
    }

    /**
     * Performs the same unregistration as unRegister.
     */
    public void unRegisterEvent() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reacts only while the panel is shown. A success whose file exists is handled once, guarded
     * by downloaded. If the downloaded sticker is the one last clicked it is selected and applied
     * the way itemClick does. A success without a file, or a repeat, returns before the grid is
     * refreshed; a failure shows a toast only when the device is offline.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(StickerDownloadEvent event) {
        if (!isShow)
            return;
        StickerConfig stickerConfig = (StickerConfig) event.target;
        if (stickerAdapter != null) {
            if (stickerConfig.downloadState == DownloadState.SUCCESS) {
                //下载成功
                File file = new File(ResManager.getInstance().stickerPath(stickerConfig.owner.name).getPath());
                if (file != null && file.exists()) {
                    if (stickerConfig.downloaded)
                        return;
                    stickerConfig.downloaded = true;
                    Log.e(TAG, "onReceiveDownloadEvent: 1111111111111");
                    String stickerName = stickerConfig.filename;
                    if (stickerName.equals(stickerAdapter.getClickName())) {
                        //只有下载后刚好点击这个Sticker
                        stickerAdapter.setSelectName(stickerName);
                        stickerGroup = stickerConfig.owner.group;
                        // Here materialGroup is cleared only when the group is both in
                        // stickerNMGroup and still locked, which is narrower than in itemClick.
                        if (ConfigManager.getInstance().stickerNMGroup.contains(stickerGroup) && !VipManager.getInstance().isUnlock(stickerGroup)) {
                            materialGroup = null;
                        }

                        flAdjust.setVisibility(View.VISIBLE);
                        if (ConfigManager.getInstance().stickerNMGroup.contains(stickerGroup)) {
                            rlDisk.setVisibility(View.GONE);
                            btSticker.callOnClick();
                        } else {
                            rlDisk.setVisibility(View.VISIBLE);
                        }
                        callback.onStickerClick(stickerConfig.owner);
                        pickUpPanel();
                    }
                } else {
                    Log.e("TAG", "onReceiveDownloadEvent: " + stickerConfig.filename);
                    return;
                }
            } else if (stickerConfig.downloadState == DownloadState.FAIL) {
                if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                    ToastUtil.showMessageShort("Network Error");
                }
            }
            stickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same flow as the sticker download handler for colors and materials. A downloaded entry that
     * was the last clicked is applied through the same Color group rules as itemClick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(MaterailDownloadEvent event) {
        if (!isShow)
            return;
        MaterailConfig materailConfig = (MaterailConfig) event.target;
        if (colorAdapter != null) {
            if (materailConfig.downloadState == DownloadState.SUCCESS) {
                //下载成功
                File file = new File(ResManager.getInstance().materailPath(materailConfig.owner.name).getPath());
                if (file != null && file.exists()) {
                    if (materailConfig.downloaded)
                        return;
                    materailConfig.downloaded = true;
                } else {
                    Log.e("TAG", "onReceiveDownloadEvent: " + materailConfig.filename);
                    return;
                }
                String materailName = materailConfig.filename;
                if (materailName.equals(colorAdapter.getClickName())) {
                    //只有下载后刚好点击这个Color
                    colorAdapter.setSelectName(materailName);
                    materialGroup = materailConfig.owner.group;
                    if (callback != null) {
                        if (materailConfig.owner.group.equals("Color")) {
                            if ("icon_color.webp".equals(materailConfig.owner.name)) {
                                callback.showStickerColorSelect();
                            } else {
                                callback.onSelectStickerColor(Color.parseColor(materailConfig.owner.name));
                            }
                        } else {
                            callback.onSelectMaterail(materailConfig.owner);
                        }
                    }
                }
            } else if (materailConfig.downloadState == DownloadState.FAIL) {
                if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                    ToastUtil.showMessageShort("Network Error");
                }
            }
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both update handlers just redraw their grid, and only while the panel is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerUpdateEvent(StickerUpdateEvent event) {
        if (!isShow)
            return;
        if (stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerUpdateEvent(MaterailUpdateEvent event) {
        if (!isShow)
            return;
        if (colorAdapter != null) {
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Thumbnail types 1 and 4 refresh a single grid item with payload 1; type 5 redraws both group
     * rows; any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event) {
        if (!isShow)
            return;
        ThumbnailDownloadConfig thumbnailDownloadConfig = (ThumbnailDownloadConfig) event.target;
        // 1: 贴纸缩略图, 4: 素材缩略图, 5: 分组缩略图
        if (thumbnailDownloadConfig.type == 1
                || thumbnailDownloadConfig.type == 4
                || thumbnailDownloadConfig.type == 5) {
            if (thumbnailDownloadConfig.type == 1) {
                if (stickerAdapter != null && thumbnailDownloadConfig.filename!=null) {
                    int stickerIndex = getStickerIndex(thumbnailDownloadConfig.filename);
                    stickerAdapter.notifyItemChanged(stickerIndex,1);
                    Log.e("ThumbnailDownloadEvent", "onReloadFilm111: "+thumbnailDownloadConfig.filename+" "+stickerIndex );
                }
            } else if (thumbnailDownloadConfig.type == 4) {
                if (colorAdapter != null&& thumbnailDownloadConfig.filename!=null) {
                    int materailIndex = getMaterailIndex(thumbnailDownloadConfig.filename);
                    colorAdapter.notifyItemChanged(materailIndex,1);
                }
            } else {
                if (groupAdapter != null) {
                    groupAdapter.notifyDataSetChanged();
                }
                if (diskGroupAdapter != null) {
                    diskGroupAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Matches the filename exactly against sticker names, without the ".webp" stripping used in
     * forResourceUse, and returns the first match or -1.
     */
    private int getStickerIndex(String thumbPath) {
        if (thumbPath == null) {
            return -1;
        }
        if (stickerAdapter==null)
            return -1;
        List<Sticker> stickers = stickerAdapter.getDatas();
        if (stickers==null)
            return  -1;
        for (Sticker sticker : stickers) {
            if (thumbPath.equals(sticker.name)) {
                return stickers.indexOf(sticker);
            }
        }
        return -1;
    }

    /**
     * Same lookup as getStickerIndex over the color grid's current items.
     */
    private int getMaterailIndex(String thumbPath) {
        if (thumbPath == null) {
            return -1;
        }
        if (colorAdapter==null)
            return -1;
        List<Materail> materails = colorAdapter.getDatas();
        if (materails==null)
            return  -1;
        for (Materail materail : materails) {
            if (thumbPath.equals(materail.name)) {
                return materails.indexOf(materail);
            }
        }
        return -1;
    }




}
