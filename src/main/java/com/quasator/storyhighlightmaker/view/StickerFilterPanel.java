/*
 * Runs a bottom sheet that lets the user search stickers by picking scenario and style tags. Tag
 * chips are built from configuration at construction. Each toggle updates a live match count. Done
 * runs the search and swaps the filter view for a results grid topped by removable tag chips.
 * Tapping a sticker hands it to the host through IconStickerCallBack and collapses the sheet. The
 * sheet's height is dragged or animated between 252dp and 550dp, and every change is reported so
 * the host can move its redo/undo controls. The constructor registers with EventBus, so
 * unRegisterEvent must be called when the panel is discarded; while isShow is false, download,
 * sticker-update and thumbnail events are ignored.
 */
package com.quasator.storyhighlightmaker.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.FilterStickerAdapter;
import com.quasator.storyhighlightmaker.bean.ItemType;
import com.quasator.storyhighlightmaker.bean.SearchTagConfig;
import com.quasator.storyhighlightmaker.bean.Sticker;
import com.quasator.storyhighlightmaker.bean.TemplateCommonTagConfig;
import com.quasator.storyhighlightmaker.bean.entity.StickerConfig;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.event.StickerDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.StickerUpdateEvent;
import com.quasator.storyhighlightmaker.bean.event.ThumbnailDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.buyfeedback.AdviceBean;
import com.quasator.storyhighlightmaker.buyfeedback.PostMan;
import com.quasator.storyhighlightmaker.buyfeedback.ReportBugRequest;
import com.quasator.storyhighlightmaker.buyfeedback.ReportBuyManager;
import com.quasator.storyhighlightmaker.dialog.AdviceDialog;
import com.quasator.storyhighlightmaker.dialog.NoneSelectFilterDialog;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ThumbnailDownloadConfig;
import com.quasator.storyhighlightmaker.listener.ItemClickListener;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.operate.SubOperateHelper;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.JacksonUtils;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.utils.SearchUtil;
import com.quasator.storyhighlightmaker.utils.SystemUtil;
import com.quasator.storyhighlightmaker.utils.ToastUtil;
import com.quasator.storyhighlightmaker.utils.billing.Goods;
import com.quasator.storyhighlightmaker.utils.billing.GoodsConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements three listeners. One handles clicks on the panel's own buttons and on the filter
 * chips, one handles taps on sticker grid items, and one handles the help action raised by
 * FilterStickerAdapter.
 */
public class StickerFilterPanel implements View.OnClickListener, ItemClickListener, FilterStickerAdapter.CallBack {

    private static final String TAG = "StickerFilterPanel";

    /**
     * Hooks into the hosting screen. onClickSticker fires when a sticker is tapped or its tapped
     * download finishes. onCancelSticker receives the element captured when the panel opened,
     * which may be null. onFilterPurchase fires when a locked VIP sticker is about to be applied.
     */
    public interface IconStickerCallBack {
        void onClickSticker(Sticker sticker);

        void onCancelSticker(StickerElement element);

        /**
         * stickerGroup may be the empty string when no sticker was picked since the panel was last
         * shown.
         */
        void hideFilterPanel(String stickerGroup, boolean undo);

        void onFilterPurchase(Goods goods);

        /**
         * Receives a panel height in pixels, not a margin computed here, on every height change or
         * animation frame.
         */
        void changeRedoUndoPosition(int marginBottom);

        void onGaSaveSticker(List<String> scenarios, List<String> styles);

        void showRedoUndo(boolean isShow);
    }

    private RelativeLayout rlFilter;
    private RelativeLayout rlResult;

    private LinearLayout llScenarioContain; //场景类容器
    private LinearLayout llStyleContain; //风格类容器
    private TextView btnCancel;
    private View btnDone;
    private ImageView ivDone;
    private ImageView ivCancel;
    private TextView tvCount;
    /**
     * Filled once at construction, in configuration order; the selected chips are found later by
     * scanning for isShow().
     */
    public List<TemplateFilterTextView2> scenarioList = new ArrayList<>(); //场景类所有视图
    public List<TemplateFilterTextView2> styleList = new ArrayList<>(); //风格类所有视图
    private PanelRecyclerView recyclerView;
    private LinearLayout filterSelectContain;
    /**
     * Mirrors the chips in filterSelectContain; index 0 is always the Clear All chip, so a size of
     * 2 means exactly one removable tag is left.
     */
    private List<View> templateTagBtns = new ArrayList<>();
    /**
     * Selected tag names, kept in step with chip state by onClick, the chip cancel handler and
     * onClickClearAll; they feed the live count, bug reports, analytics and onGaSaveSticker.
     */
    private List<String> scenarios = new ArrayList<>();
    private List<String> styles = new ArrayList<>();
    private RelativeLayout panelView;

    private IconStickerCallBack callBack;
    private FilterStickerAdapter filterStickerAdapter;
    private Context context;
    private RelativeLayout relativeLayoutTop;
    /**
     * Sticker picked since the panel was shown; showStickerIconPanel resets both to "".
     * hideStickerIconPanel runs its VIP check only when both are non-empty.
     */
    private String stickerName;
    private String stickerGroup;
    /**
     * Public; the only write in this class sets it to null when a tapped sticker finishes
     * downloading from a locked stickerNMGroup group.
     */
    public String materialGroup;
    /**
     * Touch Y positions in the top bar's own coordinates, used by the drag-to-resize listener.
     */
    private float mPosY;
    private float mCurPosY;
    private List<SearchTagConfig> searchTagConfigs;
    /**
     * True from showStickerIconPanel until hideStickerIconPanel actually slides the panel out.
     */
    public boolean isShow = false;
    /**
     * Private copy of the element being edited when the panel opened, or null if it opened without
     * a sticker; onClickClearAll restores name and group from it and passes it to onCancelSticker.
     */
    private StickerElement originalElement;

    /**
     * h is the starting height in pixels. Registration comes first, so the instance stays
     * subscribed until unRegisterEvent is called. The layout is inflated with the application
     * context, while chips and dialogs use the given context.
     */
    public StickerFilterPanel(RelativeLayout parent, int h, IconStickerCallBack callBack, Context context) {
        EventBus.getDefault().register(this);
        this.callBack = callBack;
        this.context = context;
        RelativeLayout.LayoutParams lp;
        panelView = (RelativeLayout) LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.panel_sticker_filter, null, false);
        // Adding to a RelativeLayout gives the view RelativeLayout.LayoutParams, which is what
        // makes the cast below valid.
        parent.addView(panelView);
        lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        // Pinning to the parent bottom makes every later height change grow or shrink the sheet
        // from its top edge.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = h;
        panelView.setLayoutParams(lp);
        panelView.setY(0);
        // A clickable root consumes taps that land on empty parts of the sheet; onClick has no
        // branch for it, so such taps do nothing.
        panelView.setOnClickListener(this);

        rlFilter = panelView.findViewById(R.id.rl_filter);
        rlResult = panelView.findViewById(R.id.rl_result);
        btnCancel = panelView.findViewById(R.id.btn_filter_cancel);
        btnDone = panelView.findViewById(R.id.btn_filter_done);
        ivDone = panelView.findViewById(R.id.iv_done);
        ivCancel = panelView.findViewById(R.id.iv_cancel);
        tvCount = panelView.findViewById(R.id.tvCount);
        llScenarioContain = panelView.findViewById(R.id.ll_scenario_contain);
        llStyleContain = panelView.findViewById(R.id.ll_style_contain);
        recyclerView = panelView.findViewById(R.id.recycler_view);
        filterSelectContain = panelView.findViewById(R.id.filter_contain);
        relativeLayoutTop = panelView.findViewById(R.id.rl_top);
        btnCancel.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        ivDone.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        // Both initialisers use the views looked up above, so they must run after the findViewById
        // calls.
        initScenarioStyleContain();
        initResultContain();
    }

    /**
     * Opens the advice dialog and forwards whatever text the user sends to sendBugReport.
     */
    @Override
    public void onClickHelp() {
        AdviceDialog adviceDialog = new AdviceDialog(context,
                context.getString(R.string.Advice_icons),
                new AdviceDialog.AdviceCallback() {
                    @Override
                    public void send(String content) {
                        sendBugReport(content);
                    }
                });
        adviceDialog.show();
    }

    /**
     * Builds the report body: platform 2, the selected styles then scenarios as tags, and a vip
     * level of 0 for none, 1 for personal or 2 for commercial. The body is posted to
     * "bugtrace/report" only when both serialisation and request generation gave non-null results.
     * The outcome is logged but never shown to the user.
     */
    private void sendBugReport(String advice_content) {
        AdviceBean adviceBean = new AdviceBean();
        adviceBean.content = advice_content;
        adviceBean.platform = 2;
        adviceBean.vip = 0;
        adviceBean.tags.addAll(styles);
        adviceBean.tags.addAll(scenarios);
        // Commercial is tested first, so a user who is both commercial and personal is reported as
        // 2.
        if (VipManager.getInstance().isCommercial()) {
            adviceBean.vip = 2;
        } else if (VipManager.getInstance().isPersonal()) {
            adviceBean.vip = 1;
        }
        String adviceJsonStr = JacksonUtils.toJSon(adviceBean);
        ReportBugRequest request = ReportBuyManager.getInstance().generateBugRequest(adviceJsonStr);
        if (request != null && adviceJsonStr != null) {
            PostMan.getInstance().postAdviceRequest("bugtrace/report", request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // ResponseBody.string() closes the body after reading it, so only the failure
                    // branch closes the response explicitly.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            String str = response.body().string();
                            Log.e(TAG, "onResponse: " + str);
                        }
                    } else {
                        Log.e(TAG, "onResponse: " + "fail");
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * The adapter starts with an empty list and is filled only by onClickDone or
     * updataResultAdapt; the grid has 6 columns.
     */
    private void initResultContain() {
        filterStickerAdapter = new FilterStickerAdapter(new ArrayList<Sticker>(), context);
        filterStickerAdapter.setItemClickListener(this);
        filterStickerAdapter.setCallBack(this);
        GridLayoutManager recyclerLayoutManager = new GridLayoutManager(context, 6);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        recyclerView.setAdapter(filterStickerAdapter);
        recyclerView.setCallBack(getPanelRecyclerCallBack());
        // 拖动顶部栏调整面板高度
        relativeLayoutTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every action keeps the move events coming to this listener.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A zero mPosY is treated as "no down position recorded", so the first
                        // move becomes the reference point.
                        if (mPosY == 0) {
                            mPosY = event.getY();
                        }
                        mCurPosY = event.getY();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        // The offset is taken from the down position, not the previous move.
                        // Moving up shrinks Y and grows the sheet: a down at 100px and a move to
                        // 80px add 20px to the height.
                        layoutParams.height -= (mCurPosY - mPosY);
                        // Clamps to the same 252dp to 550dp range used by the animations, so the
                        // sheet can never be dragged smaller or taller.
                        if (layoutParams.height < MeasureUtil.dp2px(252)) {
                            layoutParams.height = MeasureUtil.dp2px(252);
                        } else if (layoutParams.height > MeasureUtil.dp2px(550)) {
                            layoutParams.height = MeasureUtil.dp2px(550);
                        }
                        if (callBack != null) {
                            callBack.changeRedoUndoPosition(layoutParams.height);
                        }
                        panelView.setLayoutParams(layoutParams);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Created lazily once and reused, so the recycler always receives the same callback instance.
     */
    private PanelRecyclerView.TouchCallBack touchCallBack;

    private PanelRecyclerView.TouchCallBack getPanelRecyclerCallBack() {
        if (touchCallBack == null) {
            touchCallBack = new PanelRecyclerView.TouchCallBack() {
                @Override
                public boolean closeCallBack(float deltaY) {
                    if (panelView.getHeight() > MeasureUtil.dp2px(252)) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        layoutParams.height -= deltaY;
                        if (layoutParams.height < MeasureUtil.dp2px(252)) {
                            layoutParams.height = MeasureUtil.dp2px(252);
                        }
                        if (callBack != null) {
                            callBack.changeRedoUndoPosition(layoutParams.height);
                        }
                        panelView.setLayoutParams(layoutParams);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean showCallBack(float deltaY) {
                    if (panelView.getHeight() < MeasureUtil.dp2px(550)) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        layoutParams.height -= deltaY;
                        if (layoutParams.height > MeasureUtil.dp2px(550)) {
                            layoutParams.height = MeasureUtil.dp2px(550);
                        }
                        if (callBack != null) {
                            callBack.changeRedoUndoPosition(layoutParams.height);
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
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                    // On release, a height inside the upper band snaps to the full 550dp and one
                    // inside the lower band back to 252dp, and true is returned; any other height
                    // stays where it was. Since 252dp is the minimum, the lower band in practice
                    // covers 252dp to 320dp.
                    if (layoutParams.height > MeasureUtil.dp2px(440) && layoutParams.height < MeasureUtil.dp2px(550)) {
                        expandPanel();
                        return true;
                    } else if (layoutParams.height > MeasureUtil.dp2px(212) && layoutParams.height < MeasureUtil.dp2px(320)) {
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
     * Only tag groups named Scenario or Style, compared case-insensitively, become chips: mode 0
     * chips go in the scenario container and mode 1 chips in the style container, and other groups
     * are skipped. Chips are flowed into horizontal rows, each with a 15dp top margin.
     */
    private void initScenarioStyleContain() {
        searchTagConfigs = ConfigManager.getInstance().getIconSearchTagConfigs();
        for (SearchTagConfig searchTagConfig : searchTagConfigs) {
            if (searchTagConfig != null && "Scenario".equalsIgnoreCase(searchTagConfig.name)) {
                // Starting at 0 with no row means the first chip always yields a non-positive
                // width and opens a row; a chip wider than the usable width also gets a row of its
                // own.
                int remainingWidth = 0;
                LinearLayout llContain = null;
                for (int i = 0; i < searchTagConfig.tags.size(); i++) {
                    TemplateFilterTextView2 view = new TemplateFilterTextView2(context);
                    view.setImage(searchTagConfig.tags.get(i).tagName);
                    // Mode 0 marks a scenario chip; onClick uses getMode to decide which selection
                    // list a toggle changes.
                    view.setMode(0);
                    view.setText(searchTagConfig.tags.get(i).tagName);
                    view.setTextColor(0xff666666);
                    view.setOnClickListener(this);
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(14);
                    view.setOnClickListener(this);
                    int itemWidth = view.getViewWidth();
                    // remainingWidth is the width left in the current row after placing this
                    // item. A new row starts when that would drop to zero or below. For example,
                    // on a 1080px screen with 18dp = 54px, a 200px first item leaves 826px, and a
                    // following 300px item still fits with 526px left.
                    remainingWidth -= itemWidth;
                    if (remainingWidth > 0 && llContain != null) {
                        llContain.addView(view);
                    } else {
                        llContain = new LinearLayout(context);
                        llContain.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParam.setMargins(0, MeasureUtil.dp2px(15), 0, 0);
                        llContain.setLayoutParams(layoutParam);
                        llContain.setOrientation(LinearLayout.HORIZONTAL);
                        llContain.addView(view);
                        remainingWidth =MeasureUtil.screenWidth() - MeasureUtil.dp2px(18) - itemWidth;
                        llScenarioContain.addView(llContain);
                    }
                    scenarioList.add(view);
                }
            } else if (searchTagConfig != null && "Style".equalsIgnoreCase(searchTagConfig.name)) {
                int remainingWidth = 0;
                LinearLayout llContain = null;
                for (int i = 0; i < searchTagConfig.tags.size(); i++) {
                    TemplateFilterTextView2 view = new TemplateFilterTextView2(context);
                    view.setMode(1);
                    view.setImage(searchTagConfig.tags.get(i).tagName);
                    view.setText(searchTagConfig.tags.get(i).tagName);
                    view.setTextColor(0xff666666);
                    view.setOnClickListener(this);
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(14);
                    view.setOnClickListener(this);
                    int itemWidth = view.getViewWidth();
                    remainingWidth -= itemWidth;
                    if (remainingWidth > 0 && llContain != null) {
                        llContain.addView(view);
                    } else {
                        llContain = new LinearLayout(context);
                        llContain.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParam.setMargins(0, MeasureUtil.dp2px(15), 0, 0);
                        llContain.setLayoutParams(layoutParam);
                        llContain.setOrientation(LinearLayout.HORIZONTAL);
                        llContain.addView(view);
                        remainingWidth = MeasureUtil.screenWidth() - MeasureUtil.dp2px(18) - itemWidth;
                        llStyleContain.addView(llContain);
                    }
                    styleList.add(view);
                }
            }
        }
    }

    /**
     * Undoes the constructor's registration; until this is called, EventBus keeps a reference to
     * the panel and keeps delivering events to it.
     */
    public void unRegisterEvent() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Lets the host set the current pick directly; the adapter highlights the matching name on the
     * next rebind.
     */
    public void setStickerName(String name, String group) {
        stickerName = name;
        stickerGroup = group;
        if (filterStickerAdapter != null) {
            filterStickerAdapter.setSelectName(name);
            filterStickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the sheet for the sticker in stickerView, or with no highlight when it is null. The
     * content view is cast to StickerImageView, so it must be one. The element is copied into a
     * fresh StickerElement, so originalElement stays a private snapshot.
     */
    public void showStickerIconPanel(final OKStickerView stickerView) {
        originalElement = null;
        if (filterStickerAdapter != null && stickerView != null) {
            StickerElement sticker = ((StickerImageView) stickerView.getContentView()).stickerElement;
            if (sticker != null) {
                originalElement = new StickerElement();
                sticker.copy(originalElement);
                filterStickerAdapter.setSelectName(sticker.stickerName);
                filterStickerAdapter.notifyDataSetChanged();
            }
        } else {
            if (filterStickerAdapter != null) {
                filterStickerAdapter.setSelectName("");
                filterStickerAdapter.notifyDataSetChanged();
            }
        }

        // Resetting the pick means a later hide with no new selection skips the VIP purchase
        // check.
        stickerGroup = "";
        stickerName = "";
        // Slides in from 550dp below its resting place to 0 over 500ms; 550dp is the tallest the
        // sheet can be, so it starts fully off its final position.
        ObjectAnimator filterObjectAnimator = ObjectAnimator.ofFloat(panelView, "translationY", new float[]{DensityUtil.dp2px(550), DensityUtil.dp2px(0)});
        filterObjectAnimator.setDuration(500);
        filterObjectAnimator.start();
        if (rlResult.getVisibility() == View.VISIBLE) {
            if (callBack != null) {
                callBack.showRedoUndo(true);
            }
            // In the results view, each frame reports height minus current translation, which is
            // the part of the sheet above its resting bottom; for example, a 550dp sheet
            // translated by 275dp reports 275dp.
            filterObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float transY = (float) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                    int height = (int) (layoutParams.height - transY);
                    if (callBack != null) {
                        callBack.changeRedoUndoPosition(height);
                    }
                }
            });
        }
        isShow = true;
    }

    /**
     * When hideSticker is false and a sticker is picked that the configuration marks as VIP, and
     * its group is not unlocked, the purchase flow is started and false is returned with the panel
     * left open. The gate also needs a non-null callBack. In every other case the host is told,
     * the sheet slides down 550dp over 500ms, and true is returned.
     */
    public boolean hideStickerIconPanel(boolean hideSticker, boolean undo) {
        if (!hideSticker && !TextUtils.isEmpty(stickerGroup) && !TextUtils.isEmpty(stickerName)) {
            if (ConfigManager.getInstance().isVipElement(stickerGroup, stickerName)) {
                if (!VipManager.getInstance().isUnlock(stickerGroup)) {
                    if (callBack != null) {
                        GaManager.sendEvent("编辑页筛选器内购转化_内购进入");
                        GaManager.sendEventWithVersion("内购详情_内购进入_编辑页_搜索", "2.6.3");
                        callBack.onFilterPurchase(GoodsConfig.get(stickerGroup));
                        return false;
                    }
                }
            }
        }
        if (callBack != null) {
            callBack.hideFilterPanel(stickerGroup, undo);
        }
        ObjectAnimator filterObjectAnimator = ObjectAnimator.ofFloat(panelView, "translationY", new float[]{DensityUtil.dp2px(0), DensityUtil.dp2px(550)});
        filterObjectAnimator.setDuration(500);
        filterObjectAnimator.start();
        isShow = false;
        return true;
    }

    /**
     * Animates the height down to 252dp, but only in the results view; the early return keeps the
     * filter view at its current height. Duration is one ms per 3px of travel: with 3px per dp,
     * 550dp is 1650px, the distance is 1650 minus 756, or 894px, and the animation takes 298ms.
     */
    public void pickUpPanel() {
        if (rlFilter != null && rlFilter.getVisibility() == View.VISIBLE)
            return;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        final float height = layoutParams.height;
        final float h = height - MeasureUtil.dp2px(252);
        // Already at or below the minimum, so there is nothing to animate.
        if (h <= 0) {
            return;
        }
        // Animates a 0 to 1 fraction instead of the height itself, so each frame sets start height
        // plus fraction of the distance and reports it to the host.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration((int) (h / 3));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                layoutParams.height = (int) (height - h * fraction);
                if (callBack != null) {
                    callBack.changeRedoUndoPosition(layoutParams.height);
                }
                panelView.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }

    /**
     * The mirror of pickUpPanel: it grows the results view to 550dp at one ms per 2px, so 894px
     * takes 447ms. It returns true only when an animation was started, and false in the filter
     * view or when the sheet is already at full height.
     */
    public boolean expandPanel() {
        if (rlFilter != null && rlFilter.getVisibility() != View.VISIBLE) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
            final float height = layoutParams.height;
            final float h = MeasureUtil.dp2px(550) - layoutParams.height;
            Log.e("++++++++++++++", "expandPanel: " + h);
            if (h <= 0) {
                return false;
            }
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration((int) h / 2);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                    layoutParams.height = (int) (height + h * fraction);
                    if (callBack != null) {
                        callBack.changeRedoUndoPosition(layoutParams.height);
                    }
                    panelView.setLayoutParams(layoutParams);
                }
            });
            animator.start();

            return true;
        }
        return false;
    }

    /**
     * Reads the selection from the chips' isShow state into local lists, which shadow the fields
     * of the same name. It builds the chip row data as Clear All (type 0), then scenarios (type
     * 1), then styles (type 2).
     */
    private void onClickDone() {
        List<String> scenarios = new ArrayList<>();
        List<String> styles = new ArrayList<>();
        List<TemplateCommonTagConfig> tagResultList = new ArrayList<>();

        TemplateCommonTagConfig config = new TemplateCommonTagConfig();
        config.tagName = "Clear All";
        config.type = 0;
        tagResultList.add(config);

        for (TemplateFilterTextView2 textView2 : scenarioList) {
            if (textView2.isShow()) {
                scenarios.add(textView2.getMessage());
                config = new TemplateCommonTagConfig();
                config.tagName = textView2.getMessage();
                config.type = 1;
                tagResultList.add(config);
                GaManager.sendEventWithVersion("贴纸使用情况", "筛选场景类_" + config.tagName + "_点击done", "2.4");
                GaManager.sendEvent("标签统计_场景类标签_" + config.tagName);
                GaManager.sendEventWithVersion("资源使用_编辑页_搜索_categories_" + config.tagName, "2.6.3");
            }
        }

        for (TemplateFilterTextView2 textView2 : styleList) {
            if (textView2.isShow()) {
                styles.add(textView2.getMessage());
                config = new TemplateCommonTagConfig();
                config.tagName = textView2.getMessage();
                config.type = 2;
                tagResultList.add(config);
                GaManager.sendEventWithVersion("资源使用_编辑页_搜索_styles_" + config.tagName, "2.6.3");
                GaManager.sendEventWithVersion("贴纸使用情况", "筛选场景类_" + config.tagName + "_点击done", "2.4");
                GaManager.sendEvent("标签统计_场景类标签_" + config.tagName);
            }
        }
        // Clear All is always present, so fewer than 2 entries means no tag was chosen; for
        // example, one scenario tag gives a size of 2 and proceeds.
        if (tagResultList.size() < 2) {
            new NoneSelectFilterDialog(context).show();
        } else {
            List<Sticker> results = SearchUtil.getStickerByStyleAndScenario(styles, scenarios);
            // Both lists cannot be empty here. When both hold several tags, none of these
            // analytics branches fires.
            if (scenarios.size() == 0) {
                GaManager.sendEventWithVersion("标签统计_只选了风格类", "2.5");
            } else if (styles.size() == 0) {
                GaManager.sendEventWithVersion("标签统计_只选了主题类", "2.5");
            } else if (scenarios.size() == 1 && styles.size() == 1) {
                GaManager.sendEventWithVersion("标签统计_同时选风格和主题_单个主题和单个风格", "2.5");
            } else if (scenarios.size() == 1) {
                GaManager.sendEventWithVersion("标签统计_同时选风格和主题_单个主题和多个风格", "2.5");
            } else if (styles.size() == 1) {
                GaManager.sendEventWithVersion("标签统计_同时选风格和主题_多个主题和单个风格", "2.5");
            }

            // The new results replace the grid, and any highlighted sticker is cleared.
            filterStickerAdapter.setDatas(results);
            filterStickerAdapter.setSelectName("");
            filterStickerAdapter.notifyDataSetChanged();
            // The chip row is rebuilt from scratch each time, so templateTagBtns and
            // filterSelectContain stay index-aligned with tagResultList.
            templateTagBtns.clear();
            filterSelectContain.removeAllViews();
            for (int i = 0; i < tagResultList.size(); i ++) {
                TemplateFilterTextView3 view = new TemplateFilterTextView3(context);
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        MeasureUtil.dp2px(33));
                layoutParam.setMargins(MeasureUtil.dp2px(3), 0, MeasureUtil.dp2px(3), 0);
                view.setLayoutParams(layoutParam);
                view.setTextColor(0xff777777);
                view.setOnClickListener(this);
                view.setGravity(Gravity.CENTER);
                view.setText(tagResultList.get(i).tagName);
                view.setTagType(tagResultList.get(i).type);
                view.setTextSize(16);
                // The first chip is Clear All and gets no cancel icon; all others can be removed
                // one by one.
                if (i == 0) {
                    view.notShowCanel();
                } else {
                    view.showCanel();
                }
                view.setListener(new TemplateFilterTextView3.OnTemplateFilterTextView3Listener() {
                    @Override
                    public void onCancelClick(String message, int type) {
                        // Removing the last real tag (Clear All plus one) is treated as Clear All
                        // and returns to the filter view. Otherwise the chip is dropped, matching
                        // filter chips of the same type are unselected case-insensitively, the
                        // name leaves the field list, and the grid is re-searched. Both paths need
                        // a non-null callBack.
                        if (templateTagBtns.size() == 2 && callBack != null) {
                            onClickClearAll();
                        } else if (!TextUtils.isEmpty(message) && callBack != null) {
                            filterSelectContain.removeView(view);
                            templateTagBtns.remove(view);
                            if (type == 1) {
                                for (TemplateFilterTextView2 textView2 : scenarioList) {
                                    if (message.equalsIgnoreCase(textView2.getMessage())) {
                                        textView2.notShowCanel();
                                        StickerFilterPanel.this.scenarios.remove(textView2.getMessage());
                                    }
                                }
                            } else if (type == 2) {
                                for (TemplateFilterTextView2 textView2 : styleList) {
                                    if (message.equalsIgnoreCase(textView2.getMessage())) {
                                        textView2.notShowCanel();
                                        StickerFilterPanel.this.styles.remove(textView2.getMessage());
                                    }
                                }
                            }
                            updataResultAdapt();
                        }
                    }

                    @Override
                    public void onClickText(String message) {
                        // Only the Clear All chip reacts to a text tap; taps on tag chip text are
                        // ignored.
                        if ("Clear All".equalsIgnoreCase(message)) {
                            if (callBack != null) {
                                onClickClearAll();
                            }
                        }
                    }
                });
                filterSelectContain.addView(view);
                templateTagBtns.add(view);
            }

            // INVISIBLE rather than GONE keeps the hidden view's space, so the two views swap in
            // place.
            rlFilter.setVisibility(View.INVISIBLE);
            rlResult.setVisibility(View.VISIBLE);
            if (callBack != null) {
                callBack.showRedoUndo(true);
                // The results view is reported at the full 550dp height.
                callBack.changeRedoUndoPosition(MeasureUtil.dp2px(550));
            }
        }
    }

    /**
     * Recomputes results from the current chip selection and refreshes the grid, without touching
     * the chip row, the highlight or analytics.
     */
    private void updataResultAdapt() {
        List<String> scenarios = new ArrayList<>();
        List<String> styles = new ArrayList<>();
        List<TemplateCommonTagConfig> tagResultList = new ArrayList<>();
        TemplateCommonTagConfig config = new TemplateCommonTagConfig();
        config.tagName = "Clear All";
        config.type = 0;
        tagResultList.add(config);
        for (TemplateFilterTextView2 textView2 : scenarioList) {
            if (textView2.isShow()) {
                scenarios.add(textView2.getMessage());
                config = new TemplateCommonTagConfig();
                config.tagName = textView2.getMessage();
                config.type = 1;
                tagResultList.add(config);
            }
        }

        for (TemplateFilterTextView2 textView2 : styleList) {
            if (textView2.isShow()) {
                styles.add(textView2.getMessage());
                config = new TemplateCommonTagConfig();
                config.tagName = textView2.getMessage();
                config.type = 2;
                tagResultList.add(config);
            }
        }

        List<Sticker> results = SearchUtil.getStickerByStyleAndScenario(styles, scenarios);
        filterStickerAdapter.setDatas(results);
        filterStickerAdapter.notifyDataSetChanged();
    }

    /**
     * Returns to the filter view with nothing selected. If the panel opened on a sticker, name and
     * group revert to it, so a later hide checks that sticker's VIP status. The grid's data is
     * left as it was.
     */
    private void onClickClearAll() {
        SubOperateHelper.instance.clearFilter();
        if (callBack != null) {
            if (originalElement != null) {
                stickerName = originalElement.stickerName;
                stickerGroup = originalElement.stickerGroup;
            }
            callBack.onCancelSticker(originalElement);
            callBack.showRedoUndo(false);
        }
        for (TemplateFilterTextView2 textView2 : styleList) {
            textView2.notShowCanel();
        }
        for (TemplateFilterTextView2 textView2 : scenarioList) {
            textView2.notShowCanel();
        }
        // Called while the results view is still visible, because expandPanel does nothing once
        // rlFilter is visible; this restores the sheet to full height for the filter view.
        expandPanel();
        rlFilter.setVisibility(View.VISIBLE);
        rlResult.setVisibility(View.INVISIBLE);
        scenarios.clear();
        styles.clear();
        tvCount.setText("0");
    }

    /**
     * Only STICKER taps inside the adapter's current list are handled. The sticker goes to the
     * host, becomes the current pick for the VIP check and apply analytics, and the sheet
     * collapses so the canvas is visible.
     */
    @Override
    public void itemClick(int position, ItemType type) {
        if (type == ItemType.STICKER) {
            if (position < filterStickerAdapter.getDatas().size()) {
                callBack.onClickSticker(filterStickerAdapter.getDatas().get(position));
                stickerName = filterStickerAdapter.getDatas().get(position).name;
                stickerGroup = filterStickerAdapter.getDatas().get(position).group;

                for (String scenario : scenarios) {
                    GaManager.sendEventWithVersion("资源使用_编辑页_搜索_categoriess_" + scenario + "_进入编辑", "2.6.3");
                }
                for (String style : styles) {
                    GaManager.sendEventWithVersion("资源使用_编辑页_搜索_styles_" + style + "_进入编辑", "2.6.3");
                }

                pickUpPanel();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Filter chip taps toggle selection and update the scenario or style list by mode. The
        // match count is then recomputed by running the full search on every toggle.
        if (v instanceof TemplateFilterTextView2) {
            TemplateFilterTextView2 templateFilterTextView = (TemplateFilterTextView2) v;
            if (templateFilterTextView.isShow()) {
                templateFilterTextView.notShowCanel();
                if (templateFilterTextView.getMode() == 0) {
                    scenarios.remove(templateFilterTextView.getMessage());
                } else {
                    styles.remove(templateFilterTextView.getMessage());
                }
            } else {
                templateFilterTextView.showCanel();
                if (templateFilterTextView.getMode() == 0) {
                    scenarios.add(templateFilterTextView.getMessage());
                } else {
                    styles.add(templateFilterTextView.getMessage());
                }
            }

            List<Sticker> resutlts = SearchUtil.getStickerByStyleAndScenario(styles, scenarios);
            tvCount.setText(resutlts.size() + "");
        } else if (v == btnCancel) {
            scenarios.clear();
            styles.clear();
            tvCount.setText("0");
            for (TemplateFilterTextView2 templateFilterTextView : styleList) {
                templateFilterTextView.notShowCanel();
            }
            for (TemplateFilterTextView2 templateFilterTextView : scenarioList) {
                templateFilterTextView.notShowCanel();
            }
            hideStickerIconPanel(true, true);
        } else if (v == btnDone) {
            GaManager.sendEvent("编辑页筛选器完成率_点击done");
            onClickDone();
        } else if (v == ivDone) {
            if (!TextUtils.isEmpty(stickerName)) {
                GaManager.sendEvent("编辑页筛选器完成率_点击应用icon");
                onGaStickerFilter();
            }

            hideStickerIconPanel(false, false);
        } else if (v == ivCancel) {
            onClickClearAll();
        }
    }

    /**
     * Logs one pair of analytics events per selected chip, read from chip state, then passes the
     * field selection lists to the host.
     */
    public void onGaStickerFilter() {
        for (TemplateFilterTextView2 textView2 : scenarioList) {
            if (textView2.isShow()) {
                TemplateCommonTagConfig config = new TemplateCommonTagConfig();
                config.tagName = textView2.getMessage();
                config.type = 1;
                GaManager.sendEventWithVersion("资源使用_编辑页_搜索_categoriess_" + config.tagName + "_使用贴纸", "2.6.3");
                GaManager.sendEventWithVersion("贴纸使用情况", "筛选场景类_" + config.tagName + "_点击应用", "2.4");
            }
        }

        for (TemplateFilterTextView2 textView2 : styleList) {
            if (textView2.isShow()) {
                TemplateCommonTagConfig config = new TemplateCommonTagConfig();
                config.tagName = textView2.getMessage();
                config.type = 2;
                GaManager.sendEventWithVersion("资源使用_编辑页_搜索_styles_" + config.tagName + "_使用贴纸", "2.6.3");
                GaManager.sendEventWithVersion("贴纸使用情况", "筛选场景类_" + config.tagName + "_点击应用", "2.4");
            }
        }

        if (callBack != null) {
            callBack.onGaSaveSticker(scenarios, styles);
        }
    }

    /**
     * Refreshes the grid on VIP changes even while hidden, unlike the other event handlers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        if (filterStickerAdapter != null) {
            filterStickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When a download succeeds, the sticker file must exist and config.downloaded must still be
     * false; the flag is then set so a repeated event is handled once. Only the sticker the user
     * last tapped is selected, handed to the host and collapsed to. The early returns skip the
     * final grid refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(StickerDownloadEvent event) {
        if (!isShow) {
            return;
        }
        StickerConfig config = (StickerConfig) event.target;
        if (filterStickerAdapter != null) {
            if (config.downloadState == DownloadState.SUCCESS) {
                File file = new File(ResManager.getInstance().stickerPath(config.owner.name).getPath());
                if (!file.exists()) {
                    // 下载成功但文件不存在
                    Log.e("TAG", "onReceiveDownloadEvent: " + config.filename);
                    return;
                }
                if (config.downloaded) {
                    return;
                }
                config.downloaded = true;
                String filename = config.filename;
                Log.e("==============", "onReceiveDownloadEvent: " + filename);
                if (filename.equals(filterStickerAdapter.getClickName())) {
                    filterStickerAdapter.setSelectName(filename);
                    stickerGroup = config.owner.group;
                    stickerName = config.filename;
                    if (ConfigManager.getInstance().stickerNMGroup.contains(stickerGroup)
                            && !VipManager.getInstance().isUnlock(stickerGroup)) {
                        materialGroup = null;
                    }
                    callBack.onClickSticker(config.owner);
                    pickUpPanel();
                }
            } else if (config.downloadState == DownloadState.FAIL) {
                // A failed download shows a toast only when there is no network; other failures
                // just refresh the grid.
                if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                    ToastUtil.showMessageShort("Network Error");
                }
            }
            filterStickerAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerUpdateEvent(StickerUpdateEvent event) {
        if (!isShow) {
            return;
        }
        if (filterStickerAdapter != null) {
            filterStickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles only thumbnail downloads of type 1. It rebinds the single matching grid item with
     * payload 1, so the adapter can update that item without a full rebind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event) {
        if (!isShow) {
            return;
        }
        ThumbnailDownloadConfig config = (ThumbnailDownloadConfig) event.target;
        if (config.type == 1) {
            if (filterStickerAdapter != null) {
                if (config.filename != null) {
                    int pos = getStickerIndex(config.filename);
                    filterStickerAdapter.notifyItemChanged(pos, 1);
                    Log.e("ThumbnailDownloadEvent", "onReloadFilm111: " + config.filename + " " + pos);
                }
            }
        }
    }

    /**
     * Returns the adapter position of the first sticker whose name equals the given name. It
     * returns -1 for a null name, a missing adapter or list, or no match.
     */
    private int getStickerIndex(String name) {
        if (name == null) {
            return -1;
        }
        if (filterStickerAdapter != null) {
            List<Sticker> list = filterStickerAdapter.getDatas();
            if (list == null) {
                return -1;
            }
            for (Sticker sticker : list) {
                if (name.equals(sticker.name)) {
                    return list.indexOf(sticker);
                }
            }
        }

        return -1;
    }
}
