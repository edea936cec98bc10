/*
 * Builds and drives a bottom editing panel for one sticker on the canvas, with three tabs: a
 * sticker grid, a "Disk" grid of colours and materials, and an adjust pane with an opacity seek
 * bar and size and rotation rulers. Picks and adjustments are forwarded to the host through
 * StickerEditPanelCallback, and TouchActionCallback receives the value at the start and end of
 * each drag. The panel registers on EventBus in its constructor, but its download, update and
 * resize handlers act only while isShow is true; unRegister or unRegisterEvent detaches it.
 * showStickerEditPanel slides the panel in and snapshots the sticker for cancel,
 * hideStickerEditPanel or onCancel slides it out, and panel height is dragged or animated between
 * 252dp and 550dp.
 */
package com.quasator.storyhighlightmaker.view.brandkit;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.CenterLayoutManager;
import com.quasator.storyhighlightmaker.adapter.ElementAdapter;
import com.quasator.storyhighlightmaker.adapter.ElementGroupAdapter;
import com.quasator.storyhighlightmaker.adapter.GroupAdapter;
import com.quasator.storyhighlightmaker.adapter.TextColorAdapter;
import com.quasator.storyhighlightmaker.bean.ItemType;
import com.quasator.storyhighlightmaker.bean.Materail;
import com.quasator.storyhighlightmaker.bean.MaterialGroup;
import com.quasator.storyhighlightmaker.bean.Sticker;
import com.quasator.storyhighlightmaker.bean.StickerGroup;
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
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ThumbnailDownloadConfig;
import com.quasator.storyhighlightmaker.horizontalpage.PagingScrollHelper;
import com.quasator.storyhighlightmaker.listener.ItemClickListener;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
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
import com.quasator.storyhighlightmaker.view.OKStickerView;
import com.quasator.storyhighlightmaker.view.PanelRecyclerView;
import com.quasator.storyhighlightmaker.view.StickerImageView;
import com.quasator.storyhighlightmaker.view.ruler.RulerView;
import com.quasator.storyhighlightmaker.view.ruler.ScrollRulerLayout;
import com.quasator.storyhighlightmaker.view.ruler.ScrollSelected;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//调节贴纸的操作栏，调节透明度；大小；和旋转角度以及图案相关操作
public class StickerEditPanel implements View.OnClickListener, ItemClickListener, PagingScrollHelper.onPageChangeListener {

    private static final String TAG = "StickerEditPanel";
    /**
     * Grid of the stickers in the currently selected sticker group; selectStickerGroup replaces
     * its data when the group changes.
     */
    private ElementAdapter stickerAdapter;
    /**
     * Horizontal layout managers of the sticker and Disk group strips, used to smooth-scroll the
     * chosen group into view.
     */
    private CenterLayoutManager centerLayoutManager, centerLayoutManagerDisk;
    /**
     * Host that receives every edit made in the panel; most calls check it for null first.
     */
    private StickerEditPanelCallback callback;
    /**
     * Grid of the Disk tab, holding colour entries and material entries of the selected material
     * group.
     */
    private TextColorAdapter colorAdapter;
    private ViewPager viewPagerSticker;
    /**
     * 调节面板外部的view
     */
    private RelativeLayout panelView;
    /**
     * 调节面板头部View，拖动可调整面板高度
     */
    private RelativeLayout rlTop;
    /**
     * 调节面板（透明度、大小、角度）
     */
    private RelativeLayout rlAdjust;
    /**
     * Container of the adjust controls; it is made visible when a sticker is edited and INVISIBLE
     * when the panel opens with no sticker.
     */
    private RelativeLayout flAdjust;
    /**
     * 调控透明度的seekBar,
     */
    private SeekBar seekBarOpacity;
    /**
     * Disk选项按钮所在的view
     */
    private RelativeLayout rlDisk;
    /**调节按钮**/
    private ImageView btAdjust;
    /**贴纸按钮**/
    private ImageView btSticker;
    /**Disk按钮**/
    private ImageView btDisk;
    /**调节完成按钮**/
    private ImageView btDone;
    /**调节取消按钮**/
    private ImageView btCancel;
    /**标签按钮**/
    private RelativeLayout btStickerFilter;
    /**贴纸按钮的选中线条**/
    private View btStickerUnderLine;
    /**Disk按钮的选中线条**/
    private View btDiskUnderLine;
    /**调节按钮的选中线条**/
    private View btAdjustUnderLine;
    /**存放贴纸选项的recycerView**/
    private PanelRecyclerView recyclerViewSticker;
    /**存放Disk选项的recycerView**/
    private PanelRecyclerView recyclerViewDisk;
    /**recycerView的分组radio**/
    private RecyclerView recycleStickerGroup, recycleDiskGroup;
    /**分组和recycler的父view**/
    private RelativeLayout flSticker, flDisk;

    /**
     * Adapter of the sticker group strip; its positions match the indices of stickerGroups.
     */
    private ElementGroupAdapter groupAdapter;
    /**
     * Adapter of the material group strip; its positions match the indices of materialGroups.
     */
    private GroupAdapter diskGroupAdapter;

    /**
     * Category names of the sticker groups, in the order ConfigManager returns them;
     * selectStickerGroup and forGoodsUse index into this list.
     */
    private List<String> stickerGroups = new ArrayList<>();
    /**
     * Category names of the material groups, in ConfigManager order; selectMaterailGroup indexes
     * into this list.
     */
    private List<String> materialGroups = new ArrayList<>();
    /**
     * Position snapshot of the edited sticker view, taken in showStickerEditPanel and handed to
     * onStickerDone or onCancelSticker; onDone clears it.
     */
    private OperatePositionBean operatePositionBean;
    /**
     * Current scale as a factor, where 1.0 shows as 100% on the size ruler; updateSizeUi keeps it
     * within 0 to 5.
     */
    private float curSize;
    private float originalSize;//保存最初的调节，为取消时使用
    /**
     * Current rotation in whole degrees, kept in the ruler's range of -180 to 180 by
     * updateNudgePanel.
     */
    private int curRotation;
    private TextView tvOpacity, tvSize, tvRotate;
    /**
     * These three flags are reset by each four-argument showStickerEditPanel call, so each adjust
     * event is sent at most once per editing session.
     */
    private boolean changeOpacity;
    private boolean changeSize;
    private boolean changeRotation;
    /**
     * Copy of the element as it was when editing began; null means the panel was opened for a new
     * sticker or onDone has already run.
     */
    private StickerElement originalElement;
    /**
     * Opacity as a percentage from 0 to 100, matching the seek bar's progress.
     */
    private int opacity;

    /**
     * True while the panel is on screen; it decides whether showStickerEditPanel animates in and
     * whether the EventBus handlers do anything.
     */
    public boolean isShow = false;
    /**
     * Ruler for size in percent and ruler for rotation in degrees, both configured in
     * initScroller.
     */
    private final ScrollRulerLayout sizeScrollView;
    private final ScrollRulerLayout rotateScrollView;

    /**
     * Receives values at touch down and touch up of the seek bar and rulers; the int overloads
     * carry opacity and the float overloads carry size or rotation.
     */
    private TouchActionCallback touchCallback;

    /**
     * Finger y positions for dragging the header; a value of 0 in mPosY means no start point has
     * been recorded yet.
     */
    private float mPosY,mCurPosY;
    private Context context;
    /**
     * Element checked for locked content when the panel is hidden with Done.
     */
    private StickerElement currentStickerElement;
    /**
     * Material group of the edited sticker, used to reselect its Disk group; itemClick and
     * download handling overwrite it.
     */
    public String materialGroup;
    /**
     * Sticker group of the edited sticker or of the last picked sticker; it decides whether the
     * Disk tab is offered.
     */
    private String stickerGroup;

    /**
     * Inflates the panel into bottomView aligned to its bottom at the given height, wires buttons,
     * builds both grids and both rulers, and sets up the opacity bar and header drag. Registering
     * on EventBus first is harmless because every handler checks isShow, which starts false.
     */
    public StickerEditPanel(RelativeLayout bottomView, int height, StickerEditPanelCallback cb, Context con) {
        //注册EventBus自动下载贴纸素材所监听的事件
        EventBus.getDefault().register(this);
        this.callback = cb;
        this.context = con;

        // Inflating with a null root leaves the view without layout params until addView below
        // gives it RelativeLayout.LayoutParams, which the cast on the next lines relies on.
        panelView = (RelativeLayout) LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.panel_brandkit_sticker, null, false);

        bottomView.addView(panelView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = height;
        panelView.setLayoutParams(lp);
        panelView.setY(0);
        // Making the panel itself clickable consumes taps on its background so they do not reach
        // views behind it.
        panelView.setOnClickListener(this);
        rlTop = panelView.findViewById(R.id.rl_top);
        rlAdjust = panelView.findViewById(R.id.rl_adjust);
        flAdjust = panelView.findViewById(R.id.fl_adjust);
        seekBarOpacity = panelView.findViewById(R.id.opacity_seek_bar);
        rlDisk = panelView.findViewById(R.id.rl_disk);
        btAdjust = panelView.findViewById(R.id.bt_adjust);
        btSticker = panelView.findViewById(R.id.bt_sticker);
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
        tvOpacity = panelView.findViewById(R.id.tvOpacity);
        tvSize = panelView.findViewById(R.id.tvSize);
        tvRotate = panelView.findViewById(R.id.tvRotate);
        sizeScrollView = panelView.findViewById(R.id.size_scroll);
        rotateScrollView = panelView.findViewById(R.id.rotate_scroll);

        // The sticker tab starts selected, so later performClick or callOnClick on btSticker
        // changes nothing while it stays selected.
        btSticker.setSelected(true);
        btStickerUnderLine.setVisibility(View.VISIBLE);

        btAdjust.setOnClickListener(this);
        btSticker.setOnClickListener(this);
        btDisk.setOnClickListener(this);
        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btStickerFilter.setOnClickListener(this);

        // initSticker and initDisk both attach the same lazily built PanelRecyclerView callback,
        // so both grids resize the panel the same way.
        initSticker();
        initDisk();
        initScroller();
        // 透明度调节初始化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above this draws the track as one line under the thumb instead of
            // splitting it around the thumb.
            seekBarOpacity.setSplitTrack(false);
        }
        // 100 means fully opaque, the default before any sticker is loaded.
        seekBarOpacity.setProgress(100);
        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Calls to setProgress from setOpacity or onAdjust have fromUser false and
                // therefore only move the thumb. They do not push the value back through
                // callback.setOpacity.
                if(fromUser){

                    // The label and the opacity field follow the user's drag.
                    tvOpacity.setText(progress+"%");
                        opacity = progress;
                        if (callback != null) {
                            // Progress is scaled to 0..1 for the host, e.g. 45 becomes 0.45.
                            callback.setOpacity(progress / 100.f);
                        }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The opacity before the drag is passed so the host can pair it with the value
                // reported at onStopTrackingTouch.
                if (touchCallback != null) {
                    touchCallback.onTouchDown(opacity);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The host is told the drag ended before touchCallback gets the final value.
                if (callback != null) {
                    callback.onOpacitySeekChange();
                }
                if (touchCallback != null) {
                    touchCallback.onTouchUp(opacity);
                }
                // The usage event is sent only on the first completed drag of the session.
                if (!changeOpacity) {
                    changeOpacity = true;
                    GaManager.sendEventWithVersion("功能使用_贴纸_调节_透明度", "2.3.4");
                }
            }
        });
        //拖动头部调整贴纸编辑面板的高度
        rlTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the adjust tab is selected the header cannot be dragged, and returning
                // false leaves the touch unconsumed.
                if (btAdjust != null && btAdjust.isSelected()){
                    return false;
                }
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move that arrives without a recorded down seeds the start point from
                        // itself, so the first delta is zero.
                        if (mPosY == 0f) {
                            mPosY = event.getY();
                        }
                        mCurPosY = event.getY();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        // The height changes by the finger's offset from the down point: moving up
                        // by 30px gives a delta of -30 and adds 30px to the height.
                        layoutParams.height = (int) (layoutParams.height  - (  mCurPosY - mPosY));
                        // The height is clamped to 252dp at the low end and 550dp at the high end.
                        if (layoutParams.height < MeasureUtil.dp2px(252)){
                            layoutParams.height = MeasureUtil.dp2px(252);
                        }else if (layoutParams.height > MeasureUtil.dp2px(550)){
                            layoutParams.height = MeasureUtil.dp2px(550);
                        }
                        if (callback != null){
                            // The host is given the new height so it can place its redo and undo
                            // controls above the panel.
                            callback.changeRedoUndoPosition(layoutParams.height);
                        }
                        panelView.setLayoutParams(layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Clearing the start point lets the next gesture seed it again.
                        mPosY = 0;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Installs the listener told about drag start and end values; null disables those reports.
     */
    public void setTouchCallback(TouchActionCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    /**
     * Shows or hides the panel view without changing isShow or running any animation.
     */
    public void setVisibility(int visibility){
        if(panelView != null){
            panelView.setVisibility(visibility);
        }
    }

    /**
     * Updates the stored value, seek bar and label without notifying the host, because
     * programmatic setProgress reaches onProgressChanged with fromUser false.
     */
    public void setOpacity(int opacity){
        this.opacity = opacity;
        if(seekBarOpacity != null){
            seekBarOpacity.setProgress(opacity);
        }
        if(tvOpacity != null){
            tvOpacity.setText(opacity + "%");
        }
    }

    /**
     * True when no original snapshot exists: the panel was opened without a sticker view, or
     * onDone has already cleared it.
     */
    public boolean getBrandNew () {
        return originalElement == null;
    }

    /**
     * Wires the size and rotation rulers to the host and to touchCallback and sets their ranges
     * and start positions.
     */
    private void initScroller() {
        //大小调节的ScrollRulerLayou布局
        sizeScrollView.setScrollSelected(new ScrollSelected() {
            @Override
            public void selected(String s) {
                // The size ruler reports percent strings, e.g. "150" becomes 1.5; a value equal to
                // curSize is ignored, so re-reporting the current value sends nothing to the host.
                if (s != null) {
                    if (callback != null &&
                            curSize != Float.parseFloat(s)/100f){
                        callback.onViewSizeChange(Float.parseFloat(s)/100f);
                        curSize = Float.parseFloat(s)/100f;
                        if (tvSize != null){
                            tvSize.setText(s + "%");
                        }
                        if (!changeSize) {
                            changeSize = true;
                            GaManager.sendEventWithVersion("功能使用_贴纸_调节_大小", "2.3.4");
                        }
                        Log.e("NudgeEditPanel", "curSize: " + curSize);
                    }
                }
            }
        });
        //typical ruler value: 0.1-5, we multiply it by 100
        sizeScrollView.setScope(10, 500, 1);
        // The size ruler starts at 100, a scale factor of 1.0.
        sizeScrollView.setCurrentItem(String.valueOf(100));

        sizeScrollView.setTouchCallback(new RulerView.TouchActionCallback() {
            @Override
            public void onTouchDown() {
                if (touchCallback != null){
                    // Type 0 tells touchCallback that the float is a size factor; the rotation
                    // ruler uses type 1.
                    touchCallback.onTouchDown(curSize, 0);
                }
            }

            @Override
            public void onTouchUp() {
                if (touchCallback != null){
                    touchCallback.onTouchUp(curSize, 0);
                }
            }
        });

        // The rotation ruler reports whole degrees; as with size, only a change from curRotation
        // reaches the host and the label.
        rotateScrollView.setScrollSelected(new ScrollSelected() {
            @Override
            public void selected(String s) {
                if (s != null) {
                    if (callback != null &&
                            curRotation != Integer.parseInt(s)) {
                        callback.onViewRotate(Integer.parseInt(s));
                        curRotation = Integer.parseInt(s);
                        if (tvRotate != null) {
                            tvRotate.setText(s + "°");
                        }
                        if (!changeRotation) {
                            changeRotation = true;
                            GaManager.sendEventWithVersion("功能使用_贴纸_调节_角度", "2.3.4");
                        }
                    }

                    Log.e("NudgeEditPanel", "curRotate: " + s);
                }
            }
        });
        // Degrees from -180 to 180 in steps of 1, starting at 0.
        rotateScrollView.setScope(-180, 180,1);
        rotateScrollView.setCurrentItem(String.valueOf(0));
        rotateScrollView.setTouchCallback(new RulerView.TouchActionCallback() {
            @Override
            public void onTouchDown() {
                if (touchCallback != null) {
                    touchCallback.onTouchDown(curRotation,1);
                }
            }

            @Override
            public void onTouchUp() {
                if (touchCallback != null) {
                    touchCallback.onTouchUp(curRotation,1);
                }
            }
        });
    }

    /**
     * Fills stickerGroups from ConfigManager and shows the first group's stickers in a six-column
     * grid. ConfigManager must return at least one group, because index 0 is read.
     */
    private void initSticker() {
        stickerGroups.clear();
        List<StickerGroup> groups = ConfigManager.getInstance().getElementGroup();
        for (StickerGroup s : groups) {
            stickerGroups.add(s.category);
        }
        //这里的groupAdapter是用来存放分组图标的adapter
        groupAdapter = new ElementGroupAdapter(stickerGroups,context);
        groupAdapter.setItemClickListener(this);
        recycleStickerGroup.setHasFixedSize(true);

        centerLayoutManager = new CenterLayoutManager(MyApplication.appContext,LinearLayoutManager.HORIZONTAL, false);
        recycleStickerGroup.setLayoutManager(centerLayoutManager);

        recycleStickerGroup.setAdapter(groupAdapter);

        // 第一个分组的数据集
        List<Sticker> datas = ConfigManager.getInstance().getElementByGroup(stickerGroups.get(0));
        stickerAdapter = new ElementAdapter(datas, 0,context);
        stickerAdapter.setItemClickListener(this);
        recyclerViewSticker.setLayoutManager(new GridLayoutManager(context,6));
        recyclerViewSticker.setAdapter(stickerAdapter);
        recyclerViewSticker.setCallBack(getPanelRecyclerCallBack());
    }
    /**
     * Built on first request and then shared by the sticker and Disk grids.
     */
    private PanelRecyclerView.TouchCallBack touchCallBack;
    private PanelRecyclerView.TouchCallBack getPanelRecyclerCallBack(){
        if (touchCallBack == null){
            touchCallBack = new PanelRecyclerView.TouchCallBack() {
                @Override
                public boolean closeCallBack(float mTranslationY) {
                    if (panelView.getHeight() > MeasureUtil.dp2px(252)){
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        layoutParams.height = (int) (layoutParams.height + -mTranslationY);
                        if (layoutParams.height < MeasureUtil.dp2px(252)){
                            layoutParams.height = MeasureUtil.dp2px(252);
                        }
                        if (callback != null){
                            callback.changeRedoUndoPosition(layoutParams.height);
                        }
                        panelView.setLayoutParams(layoutParams);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean showCallBack(float mTranslationY) {
                    if (panelView.getHeight() < MeasureUtil.dp2px(550)){
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        layoutParams.height = (int) (layoutParams.height + -mTranslationY);
                        if (layoutParams.height > MeasureUtil.dp2px(550)){
                            layoutParams.height = MeasureUtil.dp2px(550);
                        }
                        if (callback != null){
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
                /**
                 触摸抬起时根据面板高度决定是否展开
                 */
                @Override
                public boolean actionUp() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                    // When the finger lifts, heights strictly between 440dp and 550dp animate to
                    // the full 550dp, and heights between 212dp and 320dp back to 252dp. Any other
                    // height is left where it is.
                    if (layoutParams.height > MeasureUtil.dp2px(440)&&layoutParams.height<MeasureUtil.dp2px(550)){
                        expandPanel();
                        return true;
                    }else if (layoutParams.height >MeasureUtil.dp2px(212)&&layoutParams.height<MeasureUtil.dp2px(320)){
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
    将编辑贴纸面板收回到252dp的高度
     */
    public void pickUpPanel(){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        // The start height is captured once so each frame is computed from a fixed origin rather
        // than from the previous frame.
        float height = lp.height;
        // distance is what remains to the collapsed height. Zero or a negative value means the
        // panel is already at or below 252dp, so nothing animates.
        float distance = lp.height - MeasureUtil.dp2px(252);
        if (distance <= 0){
            return;
        }
        // 获取属性动画对象
        ValueAnimator animator = ValueAnimator.
                ofFloat(0f,1f);
        animator.setDuration((long) distance/2);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                // With a start of 800px and a distance of 300px, the animated value 0.5 gives
                // 650px.
                layoutParams.height = (int)(height - distance * value);
                if (callback != null){
                    callback.changeRedoUndoPosition(layoutParams.height);
                }
                panelView.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    /**
     * Animates the height from its current value up to 550dp, at the same
     * half-a-millisecond-per-pixel rate as pickUpPanel. Returns false without animating when the
     * panel is already at or above 550dp.
     */
    private boolean expandPanel(){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        float height = lp.height;
        float distance = MeasureUtil.dp2px(550) - lp.height;
        if (distance <= 0){
           return false;
        }
        ValueAnimator animator = ValueAnimator.
                ofFloat(0f,1f);
        animator.setDuration((long) distance/2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                layoutParams.height = (int)(height + distance * value);
                if (callback != null){
                    callback.changeRedoUndoPosition(layoutParams.height);
                }
                panelView.setLayoutParams(layoutParams);
            }
        });
        animator.start();
        return true;
    }
    /**
     * 刷新贴纸分组
     */
    public void updataStickerGroup() {
        // Redraws the sticker group strip with its existing list; stickerGroups itself is not
        // reloaded here.
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * 显示贴纸调节的操作面板
     */
    public void showAdjust() {
        if (flAdjust != null) {
            flAdjust.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 显示贴纸细节编辑
     */
    public void showFx() {
        // Makes the Disk tab available and switches to it; if the Disk tab is already selected,
        // the click changes nothing.
        if (btDisk != null && rlDisk != null) {
            rlDisk.setVisibility(View.VISIBLE);
            btDisk.performClick();
        }
    }

    /**
     * Hides the Disk tab and switches back to the sticker tab.
     */
    public void unShowFx() {
        if (btDisk != null && rlDisk != null) {
            rlDisk.setVisibility(View.GONE);
            btSticker.performClick();
        }
    }
    /**
     * 初始化DisK界面
     */
    private void initDisk() {
        materialGroups.clear();
        List<MaterialGroup> groups = ConfigManager.getInstance().getMaterailGroup();

        for (MaterialGroup g : groups) {
            materialGroups.add(g.category);
        }
        diskGroupAdapter = new GroupAdapter(2, materialGroups,context);
        diskGroupAdapter.setItemClickListener(this);
        recycleDiskGroup.setHasFixedSize(true);

        centerLayoutManagerDisk = new CenterLayoutManager(MyApplication.appContext,LinearLayoutManager.HORIZONTAL, false);
        recycleDiskGroup.setLayoutManager(centerLayoutManagerDisk);
        recycleDiskGroup.setAdapter(diskGroupAdapter);

        // 第一个分组的数据集
        List<Materail> datas = ConfigManager.getInstance().getMaterailByGroup(materialGroups.get(0));
        colorAdapter = new TextColorAdapter(datas);
        colorAdapter.setItemClickListener(this,context);
        recyclerViewDisk.setLayoutManager(new GridLayoutManager(context,6));
        recyclerViewDisk.setAdapter(colorAdapter);
        recyclerViewDisk.setCallBack(getPanelRecyclerCallBack());
    }

    /**
     * Clamps curSize to 0..5 and shows it as a rounded percentage, e.g. 1.234 becomes ruler item
     * "123" and label "123%".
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
     * Shows curRotation on the label and moves the rotation ruler to it; the value is expected to
     * be within -180 to 180.
     */
    public void updateRotationUi() {
        tvRotate.setText(curRotation + "°");
        rotateScrollView.setCurrentItem(String.valueOf(curRotation));
    }

    /**
     * 显示StickerEditPanel
     *
     * @param view           当前选中的贴纸
     */
    public void showStickerEditPanel(OKStickerView view, float size, int rotation, boolean brandNew) {

        originalSize = curSize = Math.round(size*100)/100f;
        curRotation = rotation;

        changeOpacity = false;
        changeSize = false;
        changeRotation = false;

        showStickerEditPanel(view,brandNew,false);
    }

    /**
     * 显示StickerEditPanel
     *
     * @param view           当前选中的贴纸
     */
    public void showStickerEditPanel(OKStickerView view, boolean brandNew, boolean fromFilter) {
        if (!isShow) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
            lp.height = MeasureUtil.dp2px(252);
            panelView.setLayoutParams(lp);
            // The panel starts 252dp below its place and moves up to 0 over 500ms.
            ObjectAnimator translateBottoming = ObjectAnimator.ofFloat(panelView, "translationY",
                    MeasureUtil.dp2px(252), DensityUtil.dp2px(0));
            translateBottoming.setDuration(500);
            if (callback != null){
                callback.showRedoUndo(true);
            }
            translateBottoming.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {

                    float y = (float) animator.getAnimatedValue();
                    // The reported margin rises from 0 to 252dp as the panel slides in, so the
                    // host's redo and undo controls rise with it.
                    int marginBottom = (int) (MeasureUtil.dp2px(252) - y);
                    if (callback!=null){
                        callback.changeRedoUndoPosition(marginBottom);
                    }
                }
            });
            translateBottoming.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            translateBottoming.start();
            isShow = true;

            // The filter button accepts clicks only while the panel is shown; hideStickerEditPanel
            // disables it again.
            btStickerFilter.setClickable(true);

            btSticker.performClick();
        }
        // No sticker view: the panel is used to pick a new sticker, so the snapshot, groups and
        // selection are cleared and the first sticker group is shown.
        if (view == null) {
            operatePositionBean = null;
            opacity = 100;
            originalElement = null;
            stickerGroup = "";
            materialGroup = "";

            rlDisk.setVisibility(View.GONE);
            flAdjust.setVisibility(View.INVISIBLE);
            stickerAdapter.setSelectName("");
            // 刷新选择组
            selectStickerGroup(0);
        } else {

            // The view's content must be a StickerImageView, because its stickerElement is read
            // directly.
            operatePositionBean = new OperatePositionBean(view);
            StickerImageView oldImage =(StickerImageView) view.getContentView();
            StickerElement element = oldImage.stickerElement;

            flAdjust.setVisibility(View.VISIBLE);
            if (element != null) {

                // When fromFilter is true the earlier snapshot in originalElement is kept rather
                // than replaced.
                if(!fromFilter){
                    // 当前的状态作为初始状态
                    originalElement = new StickerElement();
                    element.copy(originalElement);
                }

                setCurrentStickerElement(element);
                // Alpha from 0..1 becomes a whole percentage by truncation, e.g. 0.456 gives 45.
                opacity = (int)(element.alpha*100);

                stickerGroup = element.stickerGroup;
                materialGroup = element.materialGroup;

                Log.e("StickerEditPanel", "showStickerEditPanel: " + materialGroup);
                // 切换tab
                if(ConfigManager.getInstance().stickerNMGroup.contains(stickerGroup) ||
                        "Album".equalsIgnoreCase(stickerGroup)){
                    btSticker.callOnClick();
                    rlDisk.setVisibility(View.GONE);
                }else{
                    rlDisk.setVisibility(View.VISIBLE);
                    btDisk.callOnClick();
                }
                // A new sticker always ends on the sticker tab, whichever tab the group chose
                // above.
                if (brandNew) {
                    btSticker.callOnClick();
                }

                //刷新选择的组
                if(!TextUtils.isEmpty(stickerGroup)){
                    // The group index is looked up now, but the strip scroll and grid reload are
                    // posted to run later on the strip's message queue.
                    int groupPos = groupAdapter.selectGroup(stickerGroup);
                    recycleStickerGroup.post(() -> selectStickerGroup(groupPos));
                }

                //刷新颜色选择
                if(element.type == 201 && !TextUtils.isEmpty(element.materialName)){
                    int pos = colorAdapter.selectTextColor(element.materialName);
                    if(pos != -1 ){
                        recyclerViewDisk.scrollToPosition(pos);
                    }
                }else if(element.type == 200){
                    int pos = colorAdapter.selectTextColor(String.valueOf(element.stickerColor));
                    if(pos != -1 ){
                        recyclerViewDisk.scrollToPosition(pos);
                    }
                }else if(element.type == 202){
                    colorAdapter.selectTextColor(null);
                }

                //刷新底部菜单中编辑样式分组列表
                if (!TextUtils.isEmpty(materialGroup)) {
                    int groupPos = diskGroupAdapter.selectGroup(materialGroup);
                    recyclerViewDisk.post(() -> selectMaterailGroup(groupPos));
                }
            }
        }
    }

    /**
     * With delete false, first checks whether the current sticker or its material is locked (a VIP
     * item whose group is not unlocked); if so it requests a purchase through the host and returns
     * false, leaving the panel shown. Otherwise onDone reports the edit. In every case that passes
     * this check, including delete true, the panel slides out and true is returned. With delete
     * true onDone is skipped, so the snapshot is left in place.
     */
    public boolean hideStickerEditPanel(boolean delete) {
        // 隐藏编辑面板的时候
        if (!delete) {
            if (currentStickerElement != null) {
                // 有当前数据 先检查有没获取权限 没有的话 先购买
                if (!TextUtils.isEmpty(currentStickerElement.stickerGroup) && !TextUtils.isEmpty(currentStickerElement.stickerName)){
                    if ( ConfigManager.getInstance().isVipElement(currentStickerElement.stickerGroup, currentStickerElement.stickerName) && !VipManager.getInstance().isUnlock(currentStickerElement.stickerGroup)){
                        if (callback != null){
                            callback.onePurchase(GoodsConfig.get(currentStickerElement.stickerGroup));
                        }
                        return false;
                    }
                }
                if (!TextUtils.isEmpty(currentStickerElement.materialGroup) && !TextUtils.isEmpty(currentStickerElement.materialName)) {
                    if (ConfigManager.getInstance().isVipMaterial(currentStickerElement.materialGroup, currentStickerElement.materialName) && !VipManager.getInstance().isUnlock(currentStickerElement.materialGroup)) {
                        if (callback != null) {
                            callback.onePurchase(GoodsConfig.get(currentStickerElement.materialGroup));
                        }
                        return false;
                    }
                }
            }
            onDone();
        }
        
        isShow = false;

        btStickerFilter.setClickable(false);

        if (callback != null){
            callback.showRedoUndo(false);
        }
        ObjectAnimator translateBottoming = ObjectAnimator.ofFloat(panelView, "translationY",
                DensityUtil.dp2px(0f), panelView.getHeight());
        translateBottoming.setDuration(500);
        translateBottoming.start();

        return true;
    }



    /**
     * Reports the finished edit with the original snapshot and position (brandNew is always passed
     * as false), then clears both so getBrandNew becomes true.
     */
    public void onDone() {
        if (callback != null) {
            callback.onStickerDone(originalElement, operatePositionBean,false);
        }

        originalElement = null;
        operatePositionBean = null;
    }

    /**
     * Dispatches clicks by view id; the three tab buttons make sure only one tab, its underline
     * and its content area are shown at a time.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_adjust:
                // Re-clicking the selected adjust tab does nothing, so the event is not resent and
                // the panel is not collapsed again.
                if (btAdjust.isSelected()) return;
                //调节按钮
                GaManager.sendEventWithVersion("功能使用_贴纸_调节", "2.3.4");
                onAdjust();
                break;
            case R.id.bt_album:
                if (callback != null) {
                    callback.gotoSelectIconAlbum();
                }
                break;
            case R.id.bt_disk:
                //Disk按钮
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
            case R.id.bt_sticker:
                //贴纸按钮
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
            case R.id.bt_done:
                //完成按钮
                if (!hideStickerEditPanel(false))
                    return;
                if (callback != null){
                    callback.onStickerEditHide();
                }
                break;
            case R.id.bt_cancel:
                //取消按钮
                onCancel();
                break;
            case R.id.bt_shop:
                GaManager.sendEvent("单项弹窗_点击商店页icon");
                if (callback != null) {
                    // A different shop code is passed depending on whether the Disk tab is
                    // selected.
                    if (btDisk.isSelected()) {
                        callback.onClickStickShop(1003);
                    } else {
                        callback.onClickStickShop(1000);
                    }
                }
                break;
        }
    }

    /**
     * Refreshes the rulers, label and seek bar from the stored values before showing the adjust
     * pane, then collapses the panel to 252dp. Header dragging stays disabled while this tab is
     * selected.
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
     * Slides the panel out and gives the host the original snapshot and position plus originalSize
     * so it can restore the sticker. Unlike hideStickerEditPanel, it neither runs the purchase
     * check nor calls onDone, so originalElement is not cleared here.
     */
    public void onCancel() {

        isShow = false;

        ObjectAnimator translateBottoming = ObjectAnimator.ofFloat(panelView, "translationY",
                DensityUtil.dp2px(0f), panelView.getHeight());
        translateBottoming.setDuration(500);
        translateBottoming.start();
        if (callback != null) {
            callback.showRedoUndo(false);
            callback.onCancelSticker(originalElement,operatePositionBean);
            callback.onViewSizeChange(originalSize);
            callback.onStickerEditHide();
        }
    }

    @Override
    public void itemClick(int position, ItemType type) {
        try {
            //选中贴纸分组
            if (type == ItemType.STICKER) {
                stickerGroup = stickerAdapter.getDatas().get(position).group;

                // Stickers from stickerNMGroup groups carry no material group, so the remembered
                // one is cleared.
                if (ConfigManager.getInstance().stickerNMGroup.contains(stickerGroup)){
                    materialGroup = null;
                }
                callback.onStickerClick(stickerAdapter.getDatas().get(position));
                pickUpPanel();

                flAdjust.setVisibility(View.VISIBLE);

                if (ConfigManager.getInstance().stickerNMGroup.contains(stickerGroup)) {
                    rlDisk.setVisibility(View.GONE);
                    btSticker.callOnClick();
                } else {
                    rlDisk.setVisibility(View.VISIBLE);
                }

            }else if(type == ItemType.TEXT_MATERAIL){
                materialGroup = colorAdapter.getDatas().get(position).group;
                if(callback != null){
                    // In the "Color" group the entry named icon_color.webp opens the colour
                    // picker; any other entry's name is parsed as a colour with Color.parseColor
                    // and sent as an int.
                    if(colorAdapter.getDatas().get(position).group.equals("Color")){
                        if ("icon_color.webp".equals(colorAdapter.getDatas().get(position).name)){
                            callback.showStickerColorSelect();
                        }else {
                            int color = Color.parseColor(colorAdapter.getDatas().get(position).name);
                            callback.onSelectStickerColor(color);
                        }
                    }else{
                        callback.onSelectMaterail(colorAdapter.getDatas().get(position));
                    }
                }
            }else if (type == ItemType.STICKER_GROUP) {
                selectStickerGroup(position);
            }else if (type == ItemType.MATERAIL_GROUP) {
                selectMaterailGroup(position);
            }

        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    /**
     * A negative position becomes 0. With fewer than two groups nothing happens. The
     * "icon_manager" entry opens the icon manager instead of loading stickers; any other group is
     * marked selected and its stickers replace the grid. A position at or beyond the list size
     * throws IndexOutOfBoundsException.
     */
    private void selectStickerGroup(int position){
        if (position < 0) position = 0;
        if(stickerGroups.size() < 2){
            return;
        }
        centerLayoutManager.smoothScrollToPosition(recycleStickerGroup, new RecyclerView.State(), position);

        String group = stickerGroups.get(position);
        if(group.equalsIgnoreCase("icon_manager")){
            if (callback != null) {
                callback.onClickIconManager();
            }
        }else{

            groupAdapter.setSelectPos(position);
            List<Sticker> datas = ConfigManager.getInstance().getElementByGroup(stickerGroups.get(position));


            stickerAdapter.setDatas(datas);
            stickerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Moves the slider's dot 10dp per position, e.g. position 3 gives a 30dp left margin, and
     * stores that offset in moveLeft; a slider without its views is left unchanged.
     */
    private void updateSelectFlag(SpotSlider slider, int position) {
        if (slider == null) return;
        if (slider.moveSpot == null || slider.rlSpot == null) return;
        // 初始化指示器
        RelativeLayout.LayoutParams moveLp = (RelativeLayout.LayoutParams) slider.moveSpot.getLayoutParams();
        moveLp.setMargins(MeasureUtil.dp2px(position * 10), 0, 0, 0);
        slider.moveLeft = MeasureUtil.dp2px(position * 10);
        slider.moveSpot.setLayoutParams(moveLp);
    }

    /**
     * Only -1 is mapped to the first group; the group is scrolled into view, marked selected, and
     * its materials from getMaterailByGroup2 replace the Disk grid.
     */
    private void selectMaterailGroup(int position){
        if (position == -1) position = 0;
        centerLayoutManagerDisk.smoothScrollToPosition(recycleDiskGroup, new RecyclerView.State(), position);
        diskGroupAdapter.setSelectPos(position);
        List<Materail> datas = ConfigManager.getInstance().getMaterailByGroup2(materialGroups.get(position));

        colorAdapter.setDatas(datas);
        colorAdapter.notifyDataSetChanged();
    }
    /**
     * Type 0 targets a sticker group and type 1 a material group. If the sticker group is not in
     * the strip, the first sticker of that group is sent straight to the host; a material group
     * that is not found is ignored. Otherwise, after 300ms on the UI thread, the group is opened
     * and the adapter's first item is selected.
     */
    public void forGoodsUse(int typeStickerOrMaterail, String group, String itemName){

        if(typeStickerOrMaterail == 0){
            int groupPos = -1;
            if(stickerGroups != null){
                // Exact, case-sensitive match on the category name; the first match wins.
                for (int a = 0; a < stickerGroups.size(); a++){
                    if(stickerGroups.get(a).equals(group)){
                        groupPos = a;
                        break;
                    }
                }
            }
            if(groupPos == -1){
                List<Sticker> datas = ConfigManager.getInstance().getElementByGroup(group);
                if(datas != null && datas.size() > 0){
                    if(callback != null){
                        callback.onStickerClick(datas.get(0));
                    }
                }
                return;
            }
            int finalGroupPos = groupPos;
            // Selection runs 300ms later on the UI thread rather than immediately.
            ThreadHelper.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    selectStickerGroup(finalGroupPos);
                    if (stickerAdapter != null) {

                        stickerAdapter.onfirstItem();
                        stickerAdapter.notifyDataSetChanged();
                    }
                }
            },300);
        }else if(typeStickerOrMaterail == 1){

            int groupPos = -1;
            if(ConfigManager.getInstance().getMaterailGroup() != null){
                // The material search reads ConfigManager's current group list, not
                // materialGroups, so both must list groups in the same order for the index to
                // match the strip.
                for (int a = 0; a < ConfigManager.getInstance().getMaterailGroup().size(); a++){
                    if(ConfigManager.getInstance().getMaterailGroup().get(a).category.equals(group)){
                        groupPos = a;
                        break;
                    }
                }
            }
            if(groupPos == -1){
                return;
            }
            int finalGroupPos = groupPos;
            ThreadHelper.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    selectMaterailGroup(finalGroupPos);
                    if (colorAdapter != null) {
                        colorAdapter.onfirstItem();
                        colorAdapter.notifyDataSetChanged();
                    }
                }
            },300);
        }
    }

    /**
     * Picks a named item in a group: type 0 for stickers, type 1 for materials. The item is
     * matched case-insensitively against names with ".webp" removed, e.g. "Star" matches
     * "star.webp". The host is notified at once, and the group strip and grid selection follow
     * 300ms later on the UI thread.
     */
    public void forResourceUse(int type, String group, String item){

        if (type == 0){

            int groupPos = -1;
            if(stickerGroups != null){
                for (int a = 0; a < stickerGroups.size(); a++){
                    if(stickerGroups.get(a).equals(group)){
                        groupPos = a;
                        break;
                    }
                }
            }

            // pos stays -1 when no sticker in the group matches item.
            int pos = -1;
            List<Sticker> datas = ConfigManager.getInstance().getElementByGroup(group);
            if(datas != null && datas.size() > 0){

                for (Sticker sticker : datas){
                    if (item.equalsIgnoreCase(sticker.name.replace(".webp", "")) ){
                        pos =  datas.indexOf(sticker);
                        if (callback != null){
                            callback.onStickerClick(sticker);
                        }
                        break;
                    }
                }
            }
            // An unknown sticker group leaves groupPos at -1, which selectStickerGroup turns into
            // the first group.
            int finalGroupPos = groupPos;
            int finalPos = pos;
            ThreadHelper.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    selectStickerGroup(finalGroupPos);
                    if (stickerAdapter != null) {
                        stickerAdapter.setSelectPos(finalPos);
                        recyclerViewSticker.scrollToPosition(finalPos);
                    }
                }
            },300);
        }else if (type == 1){
            int groupPos = -1;
            if(ConfigManager.getInstance().getMaterailGroup() != null){
                for (int a = 0; a < ConfigManager.getInstance().getMaterailGroup().size(); a++){
                    if(ConfigManager.getInstance().getMaterailGroup().get(a).category.equals(group)){
                        groupPos = a;
                        break;
                    }
                }
            }
            // An unknown material group ends the call before any item is matched or reported.
            if(groupPos == -1){
                return;
            }
            int pos = -1;

            List<Materail> datas = ConfigManager.getInstance().getMaterailByGroup2(group);
            if(datas != null && datas.size() > 0){

                for (Materail materail : datas){
                    if ( item.equalsIgnoreCase(materail.name.replace(".webp", "")) ){
                        pos =  datas.indexOf(materail);
                        if (callback != null){
                            callback.onSelectMaterail(materail);
                        }
                        break;
                    }
                }
            }
            int finalGroupPos = groupPos;
            int finalPos = pos;
            ThreadHelper.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    selectMaterailGroup(finalGroupPos);
                    if (colorAdapter != null) {
                        colorAdapter.setSelectPos(finalPos);
                        recyclerViewDisk.scrollToPosition(finalPos);
                    }
                }
            },300);
        }
    }

    /**
     * Sets the element later checked on hide, switches to the sticker tab, hides the Disk tab and
     * clears the sticker grid's selection.
     */
    public void setStickerElement(StickerElement element){
        this.currentStickerElement = element;

        btSticker.callOnClick();
        rlDisk.setVisibility(View.GONE);

        stickerAdapter.setSelectName("");
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * Groups in stickerNMGroup get only the sticker tab, and any other group (including an empty
     * one) shows the Disk tab; the grid then highlights the given name.
     */
    public void setStickerName(String name,String group){
        if (!TextUtils.isEmpty(group) && ConfigManager.getInstance().stickerNMGroup.contains(group)){
            btSticker.callOnClick();
            rlDisk.setVisibility(View.GONE);
        }else {
            rlDisk.setVisibility(View.VISIBLE);
        }

        if(stickerAdapter != null){
            stickerAdapter.setSelectName(name);
            stickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves the Disk tab selection to the colour or material in bean. The group switch is posted
     * for later, while the item selection runs now. Type 201 uses selectMaterial here, whereas
     * showStickerEditPanel uses selectTextColor for the same type.
     */
    public void setSelectColor(OperateStickerColorBean bean){

        if(!TextUtils.isEmpty(bean.materialGroup)){
            int groupPos = diskGroupAdapter.selectGroup(bean.materialGroup);
            recyclerViewDisk.post(() -> selectMaterailGroup(groupPos));
        }
        if(bean.type == 201 && !TextUtils.isEmpty(bean.materialName)){

            int pos = colorAdapter.selectMaterial(bean.materialName);
            if(pos != -1 ){
                recyclerViewDisk.scrollToPosition(pos);
            }
        }else if(bean.type == 200){
            int pos = colorAdapter.selectTextColor(String.valueOf(bean.color));
            if(pos != -1 ){
                recyclerViewDisk.scrollToPosition(pos);
            }
        }else if(bean.type == 202){
            colorAdapter.selectTextColor(null);
        }
    }
    /**
     * Stores the element and selects its colour or material in the Disk grid. For type 200 the
     * first material group is loaded first. The group reselection uses the materialGroup field as
     * it stands, and showStickerEditPanel calls this method before it assigns the element's own
     * group to that field.
     */
    public void setCurrentStickerElement(StickerElement element){
        this.currentStickerElement = element;

        if(element.type == 200){
            selectMaterailGroup(0);
            colorAdapter.selectTextColor(String.valueOf(currentStickerElement.stickerColor));
        }
        if(element.type == 201 && !TextUtils.isEmpty(element.materialName)){


            colorAdapter.selectColor(element.materialName);
        }else if(element.type == 200){
            int pos = colorAdapter.selectTextColor(String.valueOf(element.stickerColor));
            if(pos != -1 ){
                recyclerViewDisk.scrollToPosition(pos);
            }

        }else if(element.type == 202){
            colorAdapter.selectTextColor(null);
        }

        if (!TextUtils.isEmpty(materialGroup)) {
            int groupPos = diskGroupAdapter.selectGroup(materialGroup);
            recyclerViewDisk.post(() -> selectMaterailGroup(groupPos));
        }

    }

    /**
     * Page changes are ignored.
     */
    @Override
    public void onPageChange(int position) {
    }

    /**
    贴纸大小或角度变化时刷新调节面板
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNudgePanel(NudgeChangeEvent evnet){
        if (isShow){
            Log.e("rotation","updateRotation: " + evnet.rotation);
            if (evnet.size != 0) {
                curSize = Math.round(evnet.size*100)/100f;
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

    /**
     * Stops this panel from receiving EventBus events; unRegisterEvent does the same.
     */
    public void unRegister(){
        EventBus.getDefault().unregister(this);
    }

    /**
     * 当vip变更时，刷新分组adapter
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
        if (diskGroupAdapter !=null){
            diskGroupAdapter.notifyDataSetChanged();
        }
    }

    public void unRegisterEvent() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(StickerDownloadEvent event) {

        if(!isShow)
            return;

        StickerConfig config = (StickerConfig) event.target;
        if (stickerAdapter != null) {
            if (config.downloadState == DownloadState.SUCCESS) {
                File file = new File(ResManager.getInstance().stickerPath(config.owner.name).getPath());

                if(!file.exists()){
                    Log.e("TAG", "onReceiveDownloadEvent: " + config.filename);
                    return;
                }
                if(config.downloaded){
                    return;
                }
                config.downloaded = true;
                Log.e("StickerEditPanel", "onReceiveDownloadEvent: 1111111111111");
                String filename = config.filename;
                if (filename.equals(stickerAdapter.getClickName())) {

                    stickerAdapter.setSelectName(filename);
                    stickerGroup = config.owner.group;
                    // Unlike itemClick, the material group is cleared here only when the sticker's
                    // group is also not unlocked.
                    if(ConfigManager.getInstance().stickerNMGroup.contains(stickerGroup) && !VipManager.getInstance().isUnlock(stickerGroup)){
                        materialGroup = null;
                    }

                    flAdjust.setVisibility(View.VISIBLE);

                    if (ConfigManager.getInstance().stickerNMGroup.contains(stickerGroup)) {
                        rlDisk.setVisibility(View.GONE);
                        btSticker.callOnClick();
                    } else {
                        rlDisk.setVisibility(View.VISIBLE);
                    }
                    callback.onStickerClick(config.owner);

                    pickUpPanel();
                }

            } else if (config.downloadState == DownloadState.FAIL) {

                if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                    ToastUtil.showMessageShort("Network Error");
                }
            }

            stickerAdapter.notifyDataSetChanged();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(MaterailDownloadEvent event) {

        if(!isShow)
            return;

        MaterailConfig config = (MaterailConfig) event.target;
        if (colorAdapter != null) {
            if (config.downloadState == DownloadState.SUCCESS) {
                File file = new File(ResManager.getInstance().materailPath(config.owner.name).getPath());
                if(!file.exists()){
                    Log.e("TAG", "onReceiveDownloadEvent: " + config.filename);
                    return;
                }
                if(config.downloaded){
                    return;
                }
                config.downloaded = true;

                String filename = config.filename;
                if (filename.equals(colorAdapter.getClickName())) {

                    colorAdapter.setSelectName(filename);

                    materialGroup = config.owner.group;
                    if(callback != null){
                        if(materialGroup.equals("Color")){
                            if ("icon_color.webp".equals(config.owner.name)){
                                callback.showStickerColorSelect();
                            }else {
                                int color = Color.parseColor(config.owner.name);
                                callback.onSelectStickerColor(color);
                            }
                        }else{
                            callback.onSelectMaterail(config.owner);
                        }
                    }

                }

            } else if (config.downloadState == DownloadState.FAIL) {

                if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                    ToastUtil.showMessageShort("Network Error");
                }
            }

            colorAdapter.notifyDataSetChanged();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerUpdateEvent(StickerUpdateEvent event) {
        if (isShow) {
            if (stickerAdapter != null){
                stickerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerUpdateEvent(MaterailUpdateEvent event) {
        if (isShow) {
            if (colorAdapter != null){
                colorAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event) {


        if(!isShow)
            return;

        ThumbnailDownloadConfig config = ((ThumbnailDownloadConfig) event.target);
        // type 1 刷新贴纸图标，4 刷新素材图标，5 刷新分组
        if (config.type != 1 && config.type != 4 && config.type != 5) {
            return;
        }

        if (config.type == 1) {
            if (stickerAdapter != null && config.filename != null) {
                int index = getStickerIndex(config.filename);
                stickerAdapter.notifyItemChanged(index,1);
                Log.e("ThumbnailDownloadEvent", "onReloadFilm111: " + config.filename + " " + index);
            }
        } else if (config.type == 4) {
            if (colorAdapter != null && config.filename != null) {
                int index = getMaterailIndex(config.filename);
                colorAdapter.notifyItemChanged(index,1);
            }
        } else {
            {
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
     * Returns the position of the first sticker in the current grid whose name equals filename
     * exactly, or -1 when it is not there, for example because it belongs to another group.
     */
    private int getStickerIndex( String filename){
        if(filename != null && stickerAdapter != null){
            List<Sticker> stickers = stickerAdapter.getDatas();
            if(stickers == null){
                return -1;
            }
            for (Sticker sticker : stickers){
                if(filename.equals(sticker.name)){
                    return stickers.indexOf(sticker);
                }
            }
        }
        return -1;
    }

    /**
     * Returns the position of the first material in the Disk grid whose name equals filename
     * exactly, or -1 when absent.
     */
    private int getMaterailIndex( String filename){
        if(filename != null && colorAdapter != null){
            List<Materail> materails = colorAdapter.getDatas();
            if(materails == null){
                return -1;
            }
            for (Materail materail : materails){
                if(filename.equals(materail.name)){
                    return materails.indexOf(materail);
                }
            }
        }
        return -1;
    }

    /**
     * The int methods carry opacity as 0..100 from the seek bar; the float methods carry a value
     * plus a type, 0 for a size factor and 1 for rotation in degrees.
     */
    public interface TouchActionCallback {

        void onTouchDown(int param);

        void onTouchUp(int param);

        void onTouchDown(float param,int type);

        void onTouchUp(float param,int type);
    }


    /**
     * Host-side operations the panel calls to apply edits, resize surrounding controls, open shops
     * or pickers and finish or cancel editing.
     */
    public interface StickerEditPanelCallback {
        //点击商店按钮
        void onClickStickShop(int type);

        //点击icon管理
        void onClickIconManager();

        void onSelectMaterail(Materail materail);
        void onSelectStickerColor(int color);
        void showStickerColorSelect();
        void onClickFilterManager();
        /**
         * 点击了贴纸
         */
        void onStickerClick(Sticker sticker);

        void onStickerDone(StickerElement originalSticker, OperatePositionBean currentBean,boolean brandNew);

        void onCancelSticker(StickerElement originalElement,OperatePositionBean operatePositionBean);

        void onViewRotate(float rotation);

        void onViewSizeChange(float size);

        void gotoSelectIconAlbum();

        void setOpacity(float opacity);

        void onOpacitySeekChange();

        void showRedoUndo(boolean show);

        void changeRedoUndoPosition(int marginBottom);

        void onePurchase(Goods goods);

        void onStickerEditHide();
    }
}
