/*
 * Drives a bottom editing panel for choosing a background: a grid of preset backgrounds split into
 * named groups, plus a second tab listing image files found in the media folder. The constructor
 * inflates and attaches the panel, wires its buttons and registers with EventBus;
 * showBackgroundPanel slides it in and snapshots the current background or color, and
 * hideBackgroundPanel or onCancel slides it out and report that snapshot back. Every user choice
 * and every height change is forwarded to the BckgroundEditPanelCallback, which applies the
 * background and moves the redo/undo controls. Panel height is kept between 252dp and 550dp,
 * either by dragging the top bar, by scroll callbacks from the grid, or by the snap animations.
 * EventBus events refresh the grids when downloads, material updates or unlock state change, and
 * unRegisterEvent must be called to end those subscriptions.
 */
package com.quasator.storyhighlightmaker.view.brandkit;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.BackgroundAdapter;
import com.quasator.storyhighlightmaker.adapter.CenterLayoutManager;
import com.quasator.storyhighlightmaker.adapter.GroupAdapter;
import com.quasator.storyhighlightmaker.adapter.MediaAdapter;
import com.quasator.storyhighlightmaker.bean.BackgroundBean;
import com.quasator.storyhighlightmaker.bean.BackgroundGroup;
import com.quasator.storyhighlightmaker.bean.ItemType;
import com.quasator.storyhighlightmaker.bean.entity.BgConfig;
import com.quasator.storyhighlightmaker.bean.event.BgChangeEvent;
import com.quasator.storyhighlightmaker.bean.event.BgDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.MaterailUpdateEvent;
import com.quasator.storyhighlightmaker.bean.event.ThumbnailDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ThumbnailDownloadConfig;
import com.quasator.storyhighlightmaker.listener.ItemClickListener;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.utils.SystemUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;
import com.quasator.storyhighlightmaker.utils.ToastUtil;
import com.quasator.storyhighlightmaker.utils.billing.Goods;
import com.quasator.storyhighlightmaker.utils.billing.GoodsConfig;
import com.quasator.storyhighlightmaker.view.PanelRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackgroundEditPanel implements ItemClickListener, View.OnClickListener, MediaAdapter.MediaAdapterCallBack {

    /**
     * Created lazily and reused by getPanelRecyclerCallBack, so the grid always holds the same
     * callback instance.
     */
    private PanelRecyclerView.TouchCallBack touchCallBack;

    /**
     * Group category names in ConfigManager order; an index here is also the position in
     * groupAdapter, so selectBgGroup and forResourceUse can translate between the two.
     */
    private List<String> backgrounds = new ArrayList<>();
    private BackgroundAdapter adapter;
    private RelativeLayout panelView;
    /**
     * Read by the material and thumbnail event handlers, which skip their refresh while this is
     * false.
     */
    public boolean isShow = false;
    private Context context;
    private GroupAdapter groupAdapter;
    private RecyclerView bgGroupRecycle;
    private PanelRecyclerView recyclerViewBg;
    private CenterLayoutManager centerLayoutManager;
    private RelativeLayout rlTop;
    /**
     * Snapshot taken in showBackgroundPanel; hideBackgroundPanel and onCancel report it, or
     * originalColor when it is null, back to the callback.
     */
    private BackgroundBean originalBg;
    private int originalColor;

    // add media
    private List<String> medias = new ArrayList<>();
    /**
     * Only changed on the UI thread by initData, so the click handlers below index the same list
     * the media adapter was last given.
     */
    private MediaAdapter mediaAdapter;
    private RecyclerView rvImage;
    private BckgroundEditPanelCallback callback;
    /**
     * Currently picked background; hideBackgroundPanel checks it for unlock state, and
     * changBgAlbum and onBgChange clear it so that check is skipped.
     */
    private BackgroundBean bg;
    private float mPosY;
    private float mCurPosY;
    private static final String TAG = "BackgroundEditPanel";
    private ImageView btImage, btBg;
    private View btBgUnderLine, btImageUnderLine;
    private RelativeLayout rlBg, flBg, flImage, rlImage;



    /**
     * Host-side hooks; the panel itself never changes the canvas, it only reports selections,
     * purchases, height changes and show/hide transitions through these methods.
     */
    public interface BckgroundEditPanelCallback {
        void onDoneBackground();

        void onDoneBackground(BackgroundBean bg);

        void onDoneBackground(int color);

        void onCancelBg(BackgroundBean bg);

        void onCancelBgColor(int color);

        void oneBgPurchase(Goods mBackgroundGoods);

        void onBackgroundSelect(BackgroundBean bg);

        void onClickBackGroupShop();

        void showRedoUndo(boolean state);

        void onShowBgColorSelect();

        void changeRedoUndoPosition(int pos);

        void onHideBgEditPanel();

        void gotoSelectAlbumBg();

        void onAddBg();

        void onChangeBg(String path);

        void onDeleteBg(String path);
    }

    @Override
    public void itemClick(int pos, ItemType type) {
        // Group clicks swap the background grid's contents; background clicks are bounds-checked
        // against the adapter's current list and ignored if the position is out of range.
        switch (type) {
            case BACKGROUND_GROUP:
                selectBgGroup(pos);
                break;
            case BACKGROUND:
                BackgroundBean bg = null;
                if (pos < adapter.getDatas().size() && pos >= 0) {
                    bg = adapter.getDatas().get(pos);
                }
                if (bg == null) {
                    return;
                }

                // The entry with this file name is not applied as a background; it asks the host
                // to open its color selector instead.
                if ("bg_icon_color_l.webp".equals(bg.name)) {
                    if(callback!=null){
                        callback.onShowBgColorSelect();
                    }
                } else {
                    this.bg = bg;
                    // Unlike the color entry, this call has no null check on callback, so the
                    // panel expects a non-null callback at construction.
                    this.callback.onBackgroundSelect(bg);
                }
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_shop:
                if(callback!=null){
                    callback.onClickBackGroupShop();
                }
                break;
            case R.id.bt_done:
                hideBackgroundPanel();
                break;
            case R.id.bt_cancel:
                onCancel();
                break;
            case R.id.bt_bg:
                onBg();
                break;
            case R.id.bt_image:
                onImage();
                break;
        }
    }


    @Override
    public void onClickItem(int pos) {
        // Positions come from the media adapter; a stale position after the list was reloaded is
        // dropped rather than throwing.
        if(pos< 0 || pos >= medias.size()) return;
        if(callback != null){
            callback.onChangeBg(medias.get(pos));
        }
    }

    @Override
    public void onDeleteItem(int pos) {
        if(pos< 0 || pos >= medias.size()) return;
        if(callback != null){
            callback.onDeleteBg(medias.get(pos));
        }
    }

    @Override
    public void onAddItem() {
        if(callback != null){
            callback.onAddBg();
        }
    }
    /**
     * The constructor must run on the UI thread, since it inflates views and adds them to the
     * given parent.
     */
    @SuppressLint("ClickableViewAccessibility")
    public BackgroundEditPanel(RelativeLayout view, int toolBarHeight, BckgroundEditPanelCallback callback, Context context) {
        // Registers before any view setup, so the host has to call unRegisterEvent when the panel
        // is discarded or EventBus keeps this instance alive.
        EventBus.getDefault().register(this);
        this.callback = callback;
        // Inflated without a parent and then added, so the parent RelativeLayout assigns its own
        // default layout params and the cast to RelativeLayout.LayoutParams below succeeds.
        panelView = (RelativeLayout) LayoutInflater.from(view.getContext())
                .inflate(R.layout.panel_brandkit_background, null, false);
        view.addView(panelView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = toolBarHeight;
        panelView.setLayoutParams(params);
        panelView.setY(0);


        rlTop = panelView.findViewById(R.id.rl_top);
        bgGroupRecycle = panelView.findViewById(R.id.recycle_bg_group);
        recyclerViewBg = panelView.findViewById(R.id.recycler_view_bg);
        rvImage = panelView.findViewById(R.id.rv_image);
        rlImage = panelView.findViewById(R.id.rl_image);
        rlBg = panelView.findViewById(R.id.rl_bg);
        flImage = panelView.findViewById(R.id.fl_image);
        flBg = panelView.findViewById(R.id.fl_bg);
        btBgUnderLine = panelView.findViewById(R.id.bt_bg_underline);
        btImageUnderLine = panelView.findViewById(R.id.bt_image_underline);
        btBg = panelView.findViewById(R.id.bt_bg);
        btBg.setOnClickListener(this);
        btImage = panelView.findViewById(R.id.bt_image);
        btImage.setOnClickListener(this);
        btDone = panelView.findViewById(R.id.bt_done);
        btDone.setOnClickListener(this);
        btCancel = panelView.findViewById(R.id.bt_cancel);
        btCancel.setOnClickListener(this);

        // Must be set before initMedia and initRecycle, because both adapters are built from this
        // context.
        this.context = context;
        initMedia();
        initRecycle();
        // Dragging the top bar resizes the panel: each move changes the height by the finger's
        // offset from the down position, so moving up makes it taller; the result is clamped to
        // 252dp–550dp and reported to the host.
        rlTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosY = motionEvent.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A zero start point, as left by ACTION_UP, is replaced by the current
                        // position so the first move after a reset produces no jump.
                        if (mPosY == 0) mPosY = motionEvent.getY();
                        mCurPosY = motionEvent.getY();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        params.height = (int) (params.height - (mCurPosY - mPosY));
                        if (params.height < MeasureUtil.dp2px(252)) {
                            params.height = MeasureUtil.dp2px(252);
                        } else if (params.height > MeasureUtil.dp2px(510 + 40)) {
                            params.height = MeasureUtil.dp2px(510 + 40);
                        }
                        if(callback != null){
                            callback.changeRedoUndoPosition(params.height);
                        }
                        panelView.setLayoutParams(params);
                        break;
                    case MotionEvent.ACTION_UP:
                        mPosY = 0;
                }
                // Always consumes the touch so the bar keeps receiving the move and up events.
                return true;
            }
        });
    }

    public void setVisibility(int visibility){
        if(panelView != null){
            panelView.setVisibility(visibility);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void initRecycle() {
        // Cleared first so calling this again does not duplicate group names.
        backgrounds.clear();
        List<BackgroundGroup> list = ConfigManager.getInstance().getBackgroundGroup();
        for (BackgroundGroup group : list) {
            backgrounds.add(group.category);
        }

        groupAdapter = new GroupAdapter(3, backgrounds, context);
        groupAdapter.setItemClickListener(this);

        bgGroupRecycle.setHasFixedSize(true);

        centerLayoutManager = new CenterLayoutManager(MyApplication.appContext, LinearLayoutManager.HORIZONTAL, false);
        bgGroupRecycle.setLayoutManager(centerLayoutManager);

        bgGroupRecycle.setAdapter(groupAdapter);


        // Shows the first group's backgrounds initially, so at least one background group must
        // exist in ConfigManager or get(0) throws.
        List<BackgroundBean> groupBackgrounds = ConfigManager.getInstance().getBgByGroup(backgrounds.get(0));
        adapter = new BackgroundAdapter(groupBackgrounds, context);
        adapter.setItemClickListener(this);
        // Six-column grid for preset backgrounds; the height callback lets scrolling the grid
        // resize the whole panel.
        recyclerViewBg.setLayoutManager(new GridLayoutManager(context, 6));
        recyclerViewBg.setAdapter(adapter);
        recyclerViewBg.setCallBack(getPanelRecyclerCallBack());
    }

    private void initMedia() {
        mediaAdapter = new MediaAdapter(context,this);
        rvImage.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(MyApplication.appContext, 4);
        rvImage.setLayoutManager(manager);
        rvImage.setAdapter(mediaAdapter);
        initData();
    }

    /**
     * Lists the media folder on a background thread and hands the paths to the media adapter on
     * the UI thread; any exception in the worker is swallowed and leaves the previous list in
     * place.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void initData() {
        ThreadHelper.runBackground(() -> {
            try {

                List<String> paths = new ArrayList<>();
                File mediaFolder = new File(FileUtil.mMediaPath);
                File[] files = mediaFolder.listFiles();
                // listFiles returns null when the folder is missing or unreadable, giving an empty
                // list.
                if (files != null) {
                    ArrayList<File> filesList = new ArrayList<>(Arrays.asList(files));
                    // A file whose name is not a number followed by an optional .png makes
                    // Long.valueOf throw; that is logged and the list keeps whatever order it has.
                    try {
                        // newest first: file names are numeric timestamps
                        Collections.sort(filesList, new Comparator<File>() {
                            @Override
                            public int compare(File s1, File s2) {
                                // Arguments are swapped (s2 first), so the sort is descending: for
                                // names 100.png and 200.png, 200.png comes first.
                                long time1 = Long.valueOf(s2.getName().replace(".png", ""));
                                long time2 = Long.valueOf(s1.getName().replace(".png", ""));
                                return Long.compare(time1, time2);
                            }
                        });
                    } catch (Throwable e) {
                        Log.e(TAG, "initData: " + e);
                    }
                    for (File file : filesList) {
                        paths.add(file.getPath());
                    }
                }

                ThreadHelper.runOnUIThread(() -> {
                    // The adapter field is checked again here because this runs later, after the
                    // worker finishes.
                    if (mediaAdapter != null) {
                        medias.clear();
                        medias.addAll(paths);
                        mediaAdapter.resetData(medias);
                    }
                });

            } catch (Exception e) {

            }
        });
    }

    private PanelRecyclerView.TouchCallBack getPanelRecyclerCallBack() {
        if (touchCallBack == null) {
            touchCallBack = new PanelRecyclerView.TouchCallBack() {
                @Override
                public boolean actionUp() {
                    // On release the panel snaps by range: a height between 440dp and 550dp
                    // expands to 550dp, one between 212dp and 320dp collapses to 252dp, and
                    // anything in between (for example 380dp) stays where it is with false
                    // returned.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                    if (params.height > MeasureUtil.dp2px(440) && params.height < MeasureUtil.dp2px(550)) {
                        expandPanel();
                        return true;
                    } else if (params.height > MeasureUtil.dp2px(212) && params.height < MeasureUtil.dp2px(320)) {
                        pickUpPanel();
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public boolean showCallBack(float v) {
                    // Grows the panel by the scroll delta while below the maximum: v = -20 adds 20
                    // px, capped at 550dp; false tells the caller the panel is already full
                    // height.
                    if (panelView.getHeight() < MeasureUtil.dp2px(550)) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        params.height = (int) (params.height + (-v));
                        if (params.height > MeasureUtil.dp2px(550)) {
                            params.height = MeasureUtil.dp2px(550);
                        }
                        if(callback != null){
                            callback.changeRedoUndoPosition(params.height);
                        }
                        panelView.setLayoutParams(params);
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public boolean closeCallBack(float v) {
                    // Mirror of showCallBack: a positive v shrinks the panel, floored at 252dp,
                    // and false means the panel is already at its minimum.
                    if (panelView.getHeight() > MeasureUtil.dp2px(252)) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        params.height = (int) (params.height + (-v));
                        if (params.height < MeasureUtil.dp2px(252)) {
                            params.height = MeasureUtil.dp2px(252);
                        }
                        if(callback != null){
                            callback.changeRedoUndoPosition(params.height);
                        }
                        panelView.setLayoutParams(params);
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public boolean expand() {
                    return expandPanel();
                }

                @Override
                public void pickUp() {
                    pickUpPanel();
                }
            };
        }
        return touchCallBack;
    }

    /**
     * Animates the height down to the 252dp minimum, reporting each frame's height to the host; if
     * the panel is already at or below the minimum nothing runs.
     */
    public void pickUpPanel() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        final float realSize = params.height;
        final float heightSize = params.height - MeasureUtil.dp2px(252);
        if (heightSize <= 0) return;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        // Duration scales with distance, one millisecond per 3 px: collapsing from 300 px above
        // the minimum takes 100 ms.
        animator.setDuration((long) (heightSize / 3));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float anim = (Float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                // realSize and heightSize are captured before starting, so each frame interpolates
                // from the starting height rather than compounding on the last frame.
                params.height = (int) (realSize - heightSize * anim);
                if(callback != null){
                    callback.changeRedoUndoPosition(params.height);
                }
                panelView.setLayoutParams(params);
            }
        });
        animator.start();
    }

    /**
     * Animates up to 550dp (510 + 40) and returns false without animating when already there or
     * taller, which actionUp and expand pass back to the caller.
     */
    private boolean expandPanel() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        final float realSize = params.height;
        final float heightSize = MeasureUtil.dp2px(510 + 40) - params.height;
        if (heightSize <= 0) return false;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        // Two pixels per millisecond: expanding by 300 px takes 150 ms.
        animator.setDuration((long) heightSize / 2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float anim = (Float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                params.height = (int) (realSize + heightSize * anim);
                if(callback != null){
                    callback.changeRedoUndoPosition(params.height);
                }
                panelView.setLayoutParams(params);
            }
        });
        animator.start();
        return true;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void selectBgGroup(int pos) {
        // -1, which forResourceUse can pass when a group name is not found, falls back to the
        // first group.
        if (pos == -1) {
            pos = 0;
        }
        //缓慢滚动至锚点位置，该位置在中间
        centerLayoutManager.smoothScrollToPosition(bgGroupRecycle, new RecyclerView.State(), pos);
        groupAdapter.setSelectPos(pos);

        // Replaces the grid contents with the chosen group's backgrounds; the current selection
        // name is kept by the adapter and is not reset here.
        List<BackgroundBean> data = ConfigManager.getInstance().getBgByGroup(backgrounds.get(pos));
        adapter.setDatas(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads the media list, switches to the background tab, snapshots the current state for
     * cancel, and highlights the given background before sliding the panel up from 252dp below.
     */
    public void showBackgroundPanel(BackgroundBean bg, int bgColor) {
        initData();
        onBg();
        originalBg = bg;
        originalColor = bgColor;
        int pos = -1;
        if (bg != null && !TextUtils.isEmpty(bg.group)) {
            pos = groupAdapter.selectGroup(bg.group);
            if (pos != -1) {
                int finalPos = pos;
                // Posted so the group switch and centered scroll run after the group list has been
                // laid out.
                bgGroupRecycle.post(() -> selectBgGroup(finalPos));
            }
        }
        if (adapter != null) {
            if (bg != null) {
                int selectedPos = adapter.setSelectName(bg.name);
                // Scrolls to the highlighted item only when its group was found as well.
                if (selectedPos != -1 && pos != -1) {
                    recyclerViewBg.scrollToPosition(selectedPos);
                }
            } else {
                adapter.setSelectName("");
            }

            adapter.notifyDataSetChanged();
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        // Every show starts at the minimum height, whatever size the panel had when it was hidden.
        params.height = MeasureUtil.dp2px(252);
        panelView.setLayoutParams(params);

        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(252), DensityUtil.dp2px(0));
        animator.setDuration(500);

        if(callback != null){
            callback.showRedoUndo(true);
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Converts the shrinking translation into the visible height of the panel so the
                // redo/undo controls rise with it.
                int y = (int) (MeasureUtil.dp2px(252) - value);

                if(callback != null){
                    callback.changeRedoUndoPosition(y);
                }
            }
        });
        animator.start();

        isShow = true;
        // The media tab is reset to its top so newly listed images, which sort first, are visible.
        rvImage.scrollToPosition(0);
    }


    @SuppressLint("NotifyDataSetChanged")
    public void selectBackground(String backgroundName) {
        if (adapter != null) {
            adapter.setSelectName(backgroundName);
            adapter.notifyDataSetChanged();
        }
    }

    public void setBackgroundSelect(BackgroundBean bg){
       if(adapter != null){
           if (bg != null) {
               adapter.setSelectName(bg.name);
           } else {
               adapter.setSelectName("");
           }
           adapter.notifyDataSetChanged();
       }
    }


    public void setBg(BackgroundBean bg) {
        this.bg = bg;
    }

    private ImageView btDone;

    /**
     * Refuses to close while a locked, non-free background is selected: it requests the purchase,
     * returns false and leaves the panel open with isShow unchanged.
     */
    public boolean hideBackgroundPanel() {
        if (bg != null) {
            if (!bg.free && !VipManager.getInstance().isUnlock("Background")) {
                if(callback != null){
                    callback.oneBgPurchase(GoodsConfig.get("Background"));
                }
                return false;
            }
        }
        isShow = false;
        // Slides down by the panel's current height so it ends fully below its bottom edge
        // whatever size it was dragged to.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(0), panelView.getHeight());
        animator.setDuration(500);
        animator.start();


        if(callback != null){
            // The host receives the no-argument done call and then the snapshot from
            // showBackgroundPanel, the background if one was set, otherwise the color.
            callback.onDoneBackground();
            if(originalBg != null){
                callback.onDoneBackground(originalBg);
            }else{
              callback.onDoneBackground(originalColor);
            }
            callback.showRedoUndo(false);
            callback.onHideBgEditPanel();
        }
        return true;
    }

    private ImageView btCancel;

    /**
     * Tab switch: shows the preset grid and hides the media grid, then collapses the panel to its
     * minimum height.
     */
    private void onBg() {
        btBg.setSelected(true);
        btBgUnderLine.setVisibility(View.VISIBLE);
        rlBg.setVisibility(View.VISIBLE);
        btImage.setSelected(false);
        btImageUnderLine.setVisibility(View.INVISIBLE);
        rlImage.setVisibility(View.INVISIBLE);
        pickUpPanel();
    }

    private void onImage() {
        btBg.setSelected(false);
        btBgUnderLine.setVisibility(View.INVISIBLE);
        rlBg.setVisibility(View.INVISIBLE);
        btImage.setSelected(true);
        btImageUnderLine.setVisibility(View.VISIBLE);
        rlImage.setVisibility(View.VISIBLE);
        pickUpPanel();
    }

    /**
     * Unlike hideBackgroundPanel, this has no unlock check, so cancelling always closes and asks
     * the host to restore the snapshot from showBackgroundPanel.
     */
    public void onCancel() {
        isShow = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(0), panelView.getHeight());
        animator.setDuration(500);
        animator.start();
        if(callback != null){
            if (originalBg != null) {
                callback.onCancelBg(originalBg);
            } else {
                callback.onCancelBgColor(originalColor);
            }
            callback.showRedoUndo(false);
            callback.onHideBgEditPanel();
        }

    }

    /**
     * Resets to the first group and, after 300 ms, asks the adapter to act on its first item and
     * redraw.
     */
    public void postion(){
        selectBgGroup(0);
        itemClick(0, ItemType.BACKGROUND_GROUP);
        ThreadHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                adapter.onfirstItem();
                adapter.notifyDataSetChanged();
            }
        },300);
    }

    /**
     * Looks up the group by mainTitle and the background whose file name without .webp matches
     * firstNavOrGroupTitle ignoring case, so "sky" matches "Sky.webp"; a match is applied
     * immediately and the grid catches up 300 ms later.
     */
    public void forResourceUse(String mainTitle, String firstNavOrGroupTitle){
        int pos = -1;
        int groupPos =0;
        List<BackgroundBean> groupBackgrounds = ConfigManager.getInstance().getBgByGroup2(mainTitle);
        // indexOf gives -1 when mainTitle is not a known group, which selectBgGroup turns into the
        // first group.
        groupPos = backgrounds.indexOf(mainTitle);
        if(groupBackgrounds!=null && groupBackgrounds.size()>0) {
            for(BackgroundBean backgroundBean : groupBackgrounds) {
                if (firstNavOrGroupTitle.equalsIgnoreCase(backgroundBean.name.replace(".webp",""))) {
                    pos = groupBackgrounds.indexOf(backgroundBean);
                    if (callback != null) {
                        callback.onBackgroundSelect(backgroundBean);
                    }
                    break;
                }
            }
        }


        // Copied into effectively-final locals so the delayed Runnable can read them.
        int finalPos = pos;
        int finalGroupPos = groupPos;
        ThreadHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                selectBgGroup(finalGroupPos);
                if (adapter != null) {
                    adapter.setSelectPos(finalPos);
                    recyclerViewBg.scrollToPosition(finalPos);
                }
            }
        },300);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void changBgAlbum() {
        bg = null;
        if (adapter != null) {
            adapter.setSelectName("");
            adapter.notifyDataSetChanged();
        }
    }

    public void unRegisterEvent(){
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        // Redraws so lock badges follow the new unlock state.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBgChange(BgChangeEvent event) {
        bg = null;
    }

    /**
     * 背景资源下载完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(BgDownloadEvent event) {
        // Acts only on success and failure states; other states still fall through to the redraw
        // at the end.
        BgConfig target = (BgConfig) event.target;
        Log.e("TAG", "onReceiveDownloadEvent: " + target.filename + " " + target.downloadState);
        if (adapter != null) {
            if (target.downloadState == DownloadState.SUCCESS) {

                File file = new File(ResManager.getInstance().bgPath(target.owner.name).getPath());
                // A success event without the file on disk is ignored, and so is a second success
                // for an entry already marked downloaded.
                if (!file.exists()) {
                    Log.e("TAG", "onReceiveDownloadEvent: " + target.filename);
                    return;
                }

                if (target.downloaded) {
                    return;
                }
                target.downloaded = true;
                // Applies the background only if it is the item the user last clicked, so finished
                // background downloads of other items just redraw.
                if (target.filename.equals(adapter.getClickName())) {
                    this.bg = target.owner;
                    if (callback != null) {
                        callback.onBackgroundSelect(bg);
                    }
                    adapter.setSelectName(bg.name);

                }
            } else if (target.downloadState == DownloadState.FAIL) {
                boolean networkAvailable = SystemUtil.isNetworkAvailable(MyApplication.appContext);
                // The failure toast appears only when no network is available; other failures are
                // silent.
                if (!networkAvailable) {
                    ToastUtil.showMessageShort("Network Error");
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    // 素材更新
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerUpdateEvent(MaterailUpdateEvent event) {
        if(!isShow) return;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 资源缩略图下载
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event) {
        if(!isShow) return;
        ThumbnailDownloadConfig target = (ThumbnailDownloadConfig) event.target;
        // Type 3 refreshes a single background cell with a partial-update payload; type 5 redraws
        // the whole group strip; other types are ignored.
        if (target.type == 3 || target.type == 5) {
            if (target.type == 3) {
                if (adapter != null && target.filename != null) {
                    int pos = getBgIndex(target.filename);
                    adapter.notifyItemChanged(pos, 1);
                    Log.e("ThumbnailDownloadEvent", "onReloadFilm111: "+target.filename+" "+pos);
                }
            } else {
                if (groupAdapter != null)
                    groupAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Position of the entry whose name equals filename in the grid's current list, or -1 when it
     * is absent or there is no adapter or data.
     */
    private int getBgIndex(String filename) {
        if(filename != null && adapter != null) {
            List<BackgroundBean> data = adapter.getDatas();
            if(data == null) return -1;
            for (BackgroundBean bean : data) {
                if(filename.equals(bean.name)){
                    return data.indexOf(bean);
                }
            }
        }
        return -1;
    }

}
