/*
 * Shows a dialog that pages through update groups in a ViewPager with one dot indicator per group,
 * and for the current page either shows a purchase button or an overlay depending on VIP and
 * unlock state. onCreateView loads the group list (initData), builds the dots (getData), then
 * builds the pager (initViewPager); setUiBeforShow picks the page and wires the buttons, and show
 * resets the per-display analytics state before checking the first page. Paging updates selectNum
 * and the dots and re-runs checkVip. The dialog registers with EventBus in its constructors,
 * unregisters when detached, and re-checks its buttons on VIP state change events.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.NewUpdateGroup;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.UpdateManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.view.MyViewPager;
import com.quasator.storyhighlightmaker.view.NewUpdateView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 更新弹窗
 */

public class UpdateDialog extends BaseDialog<UpdateDialog> {

    private static final String TAG = "UpdateDialog";

    private Context context;
    /**
     * Index into updateConfigs of the page on screen; the purchase button, show and checkVip all
     * read it, and onPageSelected rewrites it. The two-argument constructor leaves it at 0, so the
     * dialog opens on the first group.
     */
    private int selectNum;//选择的更新选项
    private MyViewPager viewPager;
    private RelativeLayout rlViewPager;
    private View rlClickAbove;
    private LinearLayout llPoint;
    private ImageView btCancel;
    private View btPurchase;
    /**
     * The two-argument constructor leaves this at 0, so that form always reads from UpdateManager.
     */
    private int mode;//1:使用ConfigManager的更新配置  其他:使用UpdateManager的更新配置
    private UpdateCallback callback;
    /**
     * Page ids whose per-page "shown" event was already sent; show clears it, so each group
     * reports at most once per display even if the user pages back and forth.
     */
    private List<Integer> gaIds = new ArrayList<>();
    /**
     * hasLock and hasUnlock let the locked-shown and unlocked-shown events fire at most once each
     * per display; show resets both before calling checkVip.
     */
    private boolean hasLock;
    private boolean hasUnlock;


    //缓存
    LinkedList<NewUpdateView> caches = new LinkedList<>();
    /**
     * Built only when updateConfigs is non-empty; pages it destroys are kept in caches and rebound
     * in instantiateItem instead of being inflated again.
     */
    private PagerAdapter adapter;
    /**
     * A private copy of the chosen source list, replaced only when that source is non-null and
     * non-empty; otherwise it stays empty and initViewPager returns early.
     */
    private List<NewUpdateGroup> updateConfigs = new ArrayList<>();

    public UpdateDialog(Context context, int selectNum, int mode, UpdateCallback callback) {
        super(context);
        // Registering here must be matched by the unregister in onDetachedFromWindow, or the bus
        // keeps a reference to this dialog.
        EventBus.getDefault().register(this);
        this.mode = mode;
        this.selectNum = selectNum;
        this.context = context;
        this.callback = callback;
    }

    public UpdateDialog(Context context, UpdateCallback callback) {
        super(context);
        EventBus.getDefault().register(this);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView() {
        // The order below matters: initData fills updateConfigs first, getData then adds one dot
        // per entry, and initViewPager indexes llPoint children by page position.
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_update, null);
        btCancel = view.findViewById(R.id.bt_cancel);
        btPurchase = view.findViewById(R.id.bt_use);
        llPoint = view.findViewById(R.id.ll_point);
        viewPager = view.findViewById(R.id.view_pager);
        rlViewPager = view.findViewById(R.id.rl_view_pager);
        rlClickAbove = view.findViewById(R.id.rl_click_above);
        initData();
        getData();
        initViewPager();
        return view;
    }

    private void initData() {
        List<NewUpdateGroup> newUpdateConfigs;
        if (mode == 1) {
            newUpdateConfigs = ConfigManager.getInstance().getUpdateConfigs();
        } else {
            newUpdateConfigs = UpdateManager.getInstance().getUpdateConfigs();
        }
        // A null or empty source leaves the existing content untouched rather than clearing it.
        if (newUpdateConfigs != null && newUpdateConfigs.size() > 0) {
            updateConfigs.clear();
            updateConfigs.addAll(newUpdateConfigs);
        }

    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        //====viewpager设置当前页面====
        viewPager.setCurrentItem(selectNum);

        //====取消按钮的监听====
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //====点击使用按钮的监听====
        btPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounds-checks selectNum, then fires the callback only for a group that has
                // resources and a non-empty resourceType; otherwise the tap does nothing.
                if (selectNum >= 0 && selectNum < updateConfigs.size()) {
                    NewUpdateGroup newUpdateGroup = updateConfigs.get(selectNum);
                    if (newUpdateGroup != null && newUpdateGroup.resources != null && !TextUtils.isEmpty(newUpdateGroup.resourceType)) {
                        //回调:  跳转解锁
                        if (callback != null) {
                            callback.toPurchase(newUpdateGroup.resourceType, newUpdateGroup.pageId);
                        }
                    }
                }

            }
        });
    }

    @Override
    public void show() {
        super.show();
        GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_弹出", "2.3.6");
        // Resetting these flags and gaIds before checkVip lets the first page of each display send
        // its locked or unlocked event again.
        hasLock = false;
        hasUnlock = false;
        gaIds.clear();

        if (selectNum >= 0 && selectNum < updateConfigs.size()) {
            NewUpdateGroup newUpdateGroup = updateConfigs.get(selectNum);
            if (newUpdateGroup != null && newUpdateGroup.resources != null && !TextUtils.isEmpty(newUpdateGroup.resourceType)) {
                // Only "logo" and "template" groups get a per-page event, and the page id is
                // appended to the event name, so a logo group with pageId 12 is reported once
                // under a name ending in "_12".
                if (gaIds != null && !gaIds.contains(newUpdateGroup.pageId)) {
                    gaIds.add(newUpdateGroup.pageId);
                    if ("logo".equalsIgnoreCase(newUpdateGroup.resourceType)) {
                        GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_未解锁_弹出_logo_" + newUpdateGroup.pageId, "2.3.9");
                    } else if ("template".equalsIgnoreCase(newUpdateGroup.resourceType)) {
                        GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_未解锁_弹出_普通模板_" + newUpdateGroup.pageId, "2.3.9");
                    }
                }
            }
        }

        checkVip(selectNum);

    }

    private void initViewPager() {
        // With no groups there is no adapter, no touch overlay, no page listener and no selected
        // dot.
        if (updateConfigs.size() == 0) return;

        // Transparent overlay that forwards every touch to the pager, shifted left by the pager's
        // x so the coordinates land in the pager's own space; with the pager at x=40, a touch at
        // x=100 reaches it at x=60. This lets drags that start in the wider container still swipe
        // the pager.
        ImageView imageView = new AppCompatImageView(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // hack: make viewpager in viewgroup shift when draging
                ev.offsetLocation(-viewPager.getX(), 0);
                return viewPager.dispatchTouchEvent(ev);
            }
        };

        imageView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Added last to rlViewPager, so it sits above that container's earlier children and
        // receives their touches first.
        rlViewPager.addView(imageView, layoutParams);

        // Passes page-view taps on to the dialog's callback; toUse reorders its arguments, since
        // the page view supplies (name, resourceType, group) while UpdateCallback takes (name,
        // group, resourceType).
        NewUpdateView.ClickListener clickListener = new NewUpdateView.ClickListener() {
            @Override
            public void toPurchase(String resourceType, int pageId) {
                if (callback != null) {
                    callback.toPurchase(resourceType, pageId);
                }
            }

            @Override
            public void toUse(String name, String resourceType, String group) {
                if (callback != null) {
                    callback.toUse(name, group, resourceType);
                }
            }
        };

        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return updateConfigs.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                NewUpdateView updateView;
                // Reuses a view parked by destroyItem when one is available and rebinds it to this
                // position's group and listener.
                if (caches.size() > 0) {
                    updateView = caches.removeFirst();
                } else {
                    updateView = new NewUpdateView(context);
                    updateView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                updateView.setUpdateGroup(updateConfigs.get(position));
                updateView.setListener(clickListener);
                container.addView(updateView);
                return updateView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                NewUpdateView updateView = (NewUpdateView) object;
                container.removeView(updateView);
                // The removed view goes to the back of caches for the next instantiateItem.
                caches.add(updateView);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        };

        viewPager.setAdapter(adapter);
        // With a limit of 1, at most the current page and its two neighbours stay attached, which
        // keeps the view cache to a few entries.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("TAG", "onPageScrolled: " + position + " " + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // selectNum still holds the previous page here, so moving from page 1 to page
                    // 2 logs a swipe-right event, while moving from 2 to 1 logs nothing.
                    if (position > selectNum) {//右滑
                        GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_右滑", "2.3.6");
                    }
                    // Moves the selected state from the old dot to the new one; this relies on
                    // llPoint having one child per group, as getData builds it.
                    llPoint.getChildAt(selectNum).setSelected(false);
                    llPoint.getChildAt(position).setSelected(true);
                    selectNum = position;

                    if (selectNum >= 0 && selectNum < updateConfigs.size()) {
                        NewUpdateGroup newUpdateGroup = updateConfigs.get(selectNum);
                        if (newUpdateGroup != null && newUpdateGroup.resources != null && !TextUtils.isEmpty(newUpdateGroup.resourceType)) {
                            if (gaIds != null && !gaIds.contains(newUpdateGroup.pageId)) {
                                gaIds.add(newUpdateGroup.pageId);
                                if ("logo".equalsIgnoreCase(newUpdateGroup.resourceType)) {
                                    GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_未解锁_弹出_logo_" + newUpdateGroup.pageId, "2.3.9");
                                } else if ("template".equalsIgnoreCase(newUpdateGroup.resourceType)) {
                                    GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_未解锁_弹出_普通模板_" + newUpdateGroup.pageId, "2.3.9");
                                }
                            }
                        }
                    }

                    // Re-evaluates the buttons for the new page and records it as looked at.
                    checkVip(selectNum);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Sets the starting page after the listener is attached, then marks the matching dot as
        // selected.
        viewPager.setCurrentItem(selectNum);
        llPoint.getChildAt(selectNum).setSelected(true);
    }

    /**
     * 根据选中的页面判断按钮显示
     */
    private void checkVip(int position) {

        try {

            if (position >= 0 && position < updateConfigs.size()) {
                NewUpdateGroup newUpdateGroup = updateConfigs.get(position);
                if (newUpdateGroup != null) {
                    // This is recorded for every valid page, whether or not the user is VIP.
                    UpdateManager.getInstance().addLookedPage(newUpdateGroup.pageId);
                }
            }

            // A VIP user sees every page as unlocked, so the per-type checks are skipped.
            if (VipManager.getInstance().isVip()) {
                btPurchase.setVisibility(View.INVISIBLE);
                rlClickAbove.setVisibility(View.VISIBLE);
                if (!hasUnlock) {
                    hasUnlock = true;
                    GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_已解锁_弹出", "2.3.6");
                }
                return;

            } else if (position >= 0 && position < updateConfigs.size()) {
                NewUpdateGroup newUpdateGroup = updateConfigs.get(position);
                if (newUpdateGroup != null && newUpdateGroup.resources != null && !TextUtils.isEmpty(newUpdateGroup.resourceType)) {
                    // A logo group counts as locked if any one of its resources is a VIP logo
                    // template; one match ends the scan.
                    if ("logo".equalsIgnoreCase(newUpdateGroup.resourceType)) {
                        boolean hasVipTemplate = false;
                        for (String templateType : newUpdateGroup.resources) {
                            if (VipManager.getInstance().isVipTemplateLogo(templateType)) {
                                hasVipTemplate = true;
                                break;
                            }
                        }
                        if (hasVipTemplate) {
                            btPurchase.setVisibility(View.VISIBLE);
                            rlClickAbove.setVisibility(View.INVISIBLE);
                            if (!hasLock) {
                                hasLock = true;
                                GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_未解锁_弹出", "2.3.6");
                            }
                        } else {
                            btPurchase.setVisibility(View.INVISIBLE);
                            rlClickAbove.setVisibility(View.VISIBLE);
                            if (!hasUnlock) {
                                hasUnlock = true;
                                GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_已解锁_弹出", "2.3.6");
                            }
                        }
                    } else if ("icon".equalsIgnoreCase(newUpdateGroup.resourceType)
                            || "frame".equalsIgnoreCase(newUpdateGroup.resourceType)
                            || "material".equalsIgnoreCase(newUpdateGroup.resourceType)) {
                        // For icon, frame and material groups the lock is decided by the group: it
                        // must be named, be a VIP group and not yet be unlocked.
                        if (!TextUtils.isEmpty(newUpdateGroup.group) && ConfigManager.getInstance().isVipGroup(newUpdateGroup.group)
                                && !VipManager.getInstance().isUnlock(newUpdateGroup.group)) {
                            btPurchase.setVisibility(View.VISIBLE);
                            rlClickAbove.setVisibility(View.INVISIBLE);
                            if (!hasLock) {
                                hasLock = true;
                                GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_未解锁_弹出", "2.3.6");
                            }
                        } else {
                            btPurchase.setVisibility(View.INVISIBLE);
                            rlClickAbove.setVisibility(View.VISIBLE);
                            if (!hasUnlock) {
                                hasUnlock = true;
                                GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_已解锁_弹出", "2.3.6");
                            }
                        }
                    } else if ("background".equalsIgnoreCase(newUpdateGroup.resourceType)) {
                        // An unlock of the whole "Background" category overrides the per-resource
                        // check below.
                        if (VipManager.getInstance().isUnlock("Background")) {
                            btPurchase.setVisibility(View.INVISIBLE);
                            rlClickAbove.setVisibility(View.VISIBLE);
                            if (!hasUnlock) {
                                hasUnlock = true;
                                GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_已解锁_弹出", "2.3.6");
                            }
                            return;
                        }

                        boolean hasVipTemplate = false;
                        for (String templateType : newUpdateGroup.resources) {
                            // Locked as soon as any resource is not a free background.
                            if (!ConfigManager.getInstance().isBackgroundBeanFree(templateType)) {
                                hasVipTemplate = true;
                                break;
                            }
                        }
                        if (hasVipTemplate) {
                            btPurchase.setVisibility(View.VISIBLE);
                            rlClickAbove.setVisibility(View.INVISIBLE);
                            if (!hasLock) {
                                hasLock = true;
                                GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_未解锁_弹出", "2.3.6");
                            }
                        } else {
                            btPurchase.setVisibility(View.INVISIBLE);
                            rlClickAbove.setVisibility(View.VISIBLE);
                            if (!hasUnlock) {
                                hasUnlock = true;
                                GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_已解锁_弹出", "2.3.6");
                            }
                        }
                    } else if ("font".equalsIgnoreCase(newUpdateGroup.resourceType)) {
                        // Font groups are always treated as unlocked.
                        btPurchase.setVisibility(View.INVISIBLE);
                        rlClickAbove.setVisibility(View.VISIBLE);
                        if (!hasUnlock) {
                            hasUnlock = true;
                            GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_已解锁_弹出", "2.3.6");
                        }
                    } else {
                        // Any other type, including "template", maps each resource to its home
                        // story cover and counts as locked if any cover is a VIP template.
                        boolean hasVipTemplate = false;
                        for (String templateType : newUpdateGroup.resources) {
                            String story = ConfigManager.getInstance().getHomeStoryCover(templateType);
                            if (VipManager.getInstance().isVipTemplate(story)) {
                                hasVipTemplate = true;
                                break;
                            }
                        }
                        if (hasVipTemplate) {
                            btPurchase.setVisibility(View.VISIBLE);
                            rlClickAbove.setVisibility(View.INVISIBLE);
                            if (!hasLock) {
                                hasLock = true;
                                GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_未解锁_弹出", "2.3.6");
                            }
                        } else {
                            btPurchase.setVisibility(View.INVISIBLE);
                            rlClickAbove.setVisibility(View.VISIBLE);
                            if (!hasUnlock) {
                                hasUnlock = true;
                                GaManager.sendEventWithVersion("用户行为统计", "更新弹窗_已解锁_弹出", "2.3.6");
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Adds one 6dp dot per group to llPoint, each using the pager selector drawable so that
     * setSelected switches its look. Every dot except the first gets an 8dp left margin, so three
     * groups put the dots at 0, 14 and 28 dp.
     */
    private void getData() {
        if (updateConfigs == null) {
            return;
        }
        for (NewUpdateGroup newUpdateGroup : updateConfigs) {
            View view = new View(context);
            view.setBackgroundResource(R.drawable.selector_point_pager);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) DensityUtil.dp2px(6), (int) DensityUtil.dp2px(6));
            // The test is by reference against the first element, so a later entry that is the
            // same object as the first also gets no margin.
            if (newUpdateGroup != updateConfigs.get(0)) {
                layoutParams.leftMargin = (int) DensityUtil.dp2px(8);
            }
            llPoint.addView(view, layoutParams);
        }
    }

    /**
     * Runs on the main thread because it changes views. A VIP user gets the unlocked layout
     * directly, without an analytics event or looked-page record; otherwise checkVip re-evaluates
     * the current page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        if (VipManager.getInstance().isVip()) {
            btPurchase.setVisibility(View.INVISIBLE);
            rlClickAbove.setVisibility(View.VISIBLE);
        } else {
            checkVip(selectNum);
        }
    }

    /**
     * Implemented by the host to act on taps: toPurchase comes from the dialog's purchase button
     * or from a page view, and toUse comes only from a page view.
     */
    public interface UpdateCallback {

        void toPurchase(String resourceType, int pageId);

        void toUse(String name, String group, String resourceType);
    }
}
