/*
 * A bottom panel that slides up to let the user pick one or more social export sizes, preview the
 * template at each size in a swipeable pager, and pass the chosen sizes and crop rect to a
 * listener. The constructor inflates the layout, wires clicks and loads the size list from
 * ConfigManager. Callers then call setTemplate before setRect, because setRect reads the template,
 * and both before showSavePanel, which builds the pager from the decoded bitmaps. The selectSizes
 * list and each ExportSize.isSelect flag are shared state, kept in step by both the checkbox path
 * and the list adapter callback. hideSavePanel recycles both bitmaps, so they must be set again
 * before the next show.
 */
package com.quasator.storyhighlightmaker.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.utils.EncryptShaderUtil;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.ExportSizeAdapter;
import com.quasator.storyhighlightmaker.bean.ExportSize;
import com.quasator.storyhighlightmaker.bean.entity.Template;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.listener.SingleClick;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.BitmapUtil;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.MathUtil;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles its own clicks and receives VipStateChangeEvent through EventBus, so unRegisterEvent
 * must be called when the host is torn down.
 */
public class SocialSavePanel implements View.OnClickListener {

    private static final String TAG = "SocialSavePanel";
    private RelativeLayout panelView;
    private MyViewPager viewPager;
    private Context context;
    private PanelListener panelListener;
    private View btList;
    private TextView btSave;
    private ImageView ivCancel;
    private View llName;
    private TextView tvName;
    private View cbSave;
    private ImageView ivList;
    private RecyclerView rvList;
    private TextView tvSize;
    private RelativeLayout rlPreview;
    private ImageView ivLock;
    private ImageView ivSaveLock;
    /**
     * Set true by showSavePanel and false by hideSavePanel; public so the host can check whether
     * the panel is open.
     */
    public boolean isShow = false;
    private List<ExportSize> socialExportSizes;
    private ExportSize currentSize;
    private PagerAdapter adapter;
    /**
     * Holds the checked sizes in the order they were checked; its entries are the same objects
     * held in socialExportSizes, so removing one by reference matches.
     */
    private List<ExportSize> selectSizes = new ArrayList<>();
    private ExportSizeAdapter exportSizeAdapter;
    private Template template;
    private Bitmap bgBitmap;
    private Bitmap bitmap;
    private MathUtil.Rect rect;
    /**
     * Index of the page shown in the pager; reset to 0 on every show and also used as the list
     * adapter position, since both views share socialExportSizes' order.
     */
    private int selectNum;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SocialSavePanel(RelativeLayout parent, Context context, PanelListener panelListener) {
        EventBus.getDefault().register(this);
        this.context = context;
        this.panelListener = panelListener;
        // Inflated without a parent so addView below supplies layout params; the cast to
        // RelativeLayout.LayoutParams holds because the parent is a RelativeLayout.
        panelView = (RelativeLayout) LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.panel_social_save, null, false);
        parent.addView(panelView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The 584dp height matches the distance animated in show and hide, so the hidden panel
        // sits fully below its resting place.
        params.height = MeasureUtil.dp2px(584);
        panelView.setLayoutParams(params);
        panelView.setY(0);
        // Making the panel itself clickable consumes taps on its empty areas, so they do not reach
        // views behind it.
        panelView.setOnClickListener(this);

        viewPager = panelView.findViewById(R.id.viewPager);
        rlPreview = panelView.findViewById(R.id.rl_preview);
        ivCancel = panelView.findViewById(R.id.iv_cancel);
        llName = panelView.findViewById(R.id.ll_name);
        tvName = panelView.findViewById(R.id.tv_name);
        tvSize = panelView.findViewById(R.id.tv_size);
        ivList = panelView.findViewById(R.id.iv_list);
        ivLock = panelView.findViewById(R.id.iv_lock);
        ivSaveLock = panelView.findViewById(R.id.iv_save_lock);
        btList = panelView.findViewById(R.id.btn_list);
        btSave = panelView.findViewById(R.id.btn_save);
        cbSave = panelView.findViewById(R.id.cb_save);
        rvList = panelView.findViewById(R.id.rv_list);


        llName.setOnClickListener(this);
        btSave.setOnClickListener(this);
        btList.setOnClickListener(this);
        ivCancel.setOnClickListener(this);

        // Runs after all findViewById calls because it uses rvList, rlPreview and btSave.
        initDate();
    }

    public void setTemplate(Template template) {
        this.template = template;
        if (template != null) {
            // The previous background is recycled before a new one is decoded; for background
            // types other than 105 and 107 no new bitmap is assigned here, and type 106 previews
            // use backgroundColor instead.
            if (bgBitmap != null && !bgBitmap.isRecycled()) {
                bgBitmap.recycle();
            }
            if (template.backgroundType == 105) {
                bgBitmap = BitmapUtil.compressBitmap(template.background);
            } else if (template.backgroundType == 107) {
                // Looks in assets first and only falls back to the resource path from ResManager
                // when the asset decode returns null.
                bgBitmap = EncryptShaderUtil.instance.getImageFromAsset("background/" + template.background);
                if (bgBitmap == null) {
                    bgBitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().bgPath(template.background).getPath());
                }
            }
        }
    }

    public void setRect(MathUtil.Rect rect) {
        this.rect = rect;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Needs the template already set; with a null template or rect the old bitmap is recycled
        // and nothing replaces it.
        if (template != null && rect != null) {

            if (!TextUtils.isEmpty(template.allItemsPath)) {
                // The decode size is the rect scaled by 1242 and 2208; for example, a rect 0.5
                // wide and 0.25 high requests 621 x 552.
                bitmap = BitmapUtil.decodeBitmapFromFd(template.allItemsPath, (int) (rect.width * 1242), (int) (rect.height * 2208));
            }

        }
    }

    private void initView() {
        // Clears pages left from an earlier show before a fresh adapter is attached.
        viewPager.removeAllViews();
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return socialExportSizes.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ExportPreviewView previewView = new ExportPreviewView(context);
                previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                previewView.setExportSize(socialExportSizes.get(position));
                previewView.setRect(rect);
                previewView.setBitmap(bitmap);
                // Each page gets the current rect and item bitmap; type 106 paints a solid color,
                // every other type uses bgBitmap.
                if (template.backgroundType == 106) {
                    previewView.setBackgroundColor(template.backgroundColor);
                } else {
                    previewView.setBackground(bgBitmap);
                }

                container.addView(previewView);
                return previewView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((ExportPreviewView) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
        };
        viewPager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive, so neighbouring previews
        // are not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(4);
        // initView runs on every show, so the old listener is removed first; otherwise listeners
        // pile up and changerCurrent runs once per earlier show.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("TAG", "onPageScrolled: " + position + " " + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                selectNum = position;
                changerCurrent(selectNum);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // selectNum is 0 right after showSavePanel, so the pager opens on the first size.
        viewPager.setCurrentItem(selectNum);
    }

    /**
     * Syncs the header with the page: the checkbox mirrors isSelect, the lock shows only for a
     * paid size when the user is not VIP, and a 1080 by 1920 size reads "1080 x 1920".
     */
    private void changerCurrent(int position) {
        currentSize = socialExportSizes.get(position);
        tvName.setText(currentSize.name);
        cbSave.setSelected(currentSize.isSelect);
        if (currentSize.free || VipManager.getInstance().isVip()) {
            ivLock.setVisibility(View.INVISIBLE);
        } else {
            ivLock.setVisibility(View.VISIBLE);
        }
        tvSize.setText(currentSize.width + " x " + currentSize.height);
    }

    private void initDate() {
        // Copies the configured list; if the config returns null or an empty list, the list stays
        // empty and currentSize stays null.
        socialExportSizes = new ArrayList<>();
        List<ExportSize> allSocialExportSizes = ConfigManager.getInstance().getSocialExportSizes();
        if (allSocialExportSizes != null && allSocialExportSizes.size() > 0) {
            socialExportSizes.addAll(allSocialExportSizes);
            currentSize = socialExportSizes.get(0);
        }
        exportSizeAdapter = new ExportSizeAdapter();
        exportSizeAdapter.setData(socialExportSizes);
        exportSizeAdapter.setOnSelectListener(new ExportSizeAdapter.OnSelectListener() {
            @Override
            public void onSelect(ExportSize exportSize) {
                // Adds or removes the size according to the isSelect flag it arrives with.
                if (exportSize.isSelect) {
                    selectSizes.add(exportSize);
                } else {
                    selectSizes.remove(exportSize);
                }
                // With two sizes selected the button reads "Save(2)".
                if (selectSizes.size() > 0) {
                    btSave.setText("Save(" + selectSizes.size() + ")");
                } else {
                    btSave.setText("Save");
                }
                // The save lock shows as soon as any selected size is paid and the user is not
                // VIP; the return skips the hide below.
                for (ExportSize selectSize : selectSizes) {
                    if (!selectSize.free && !VipManager.getInstance().isVip()) {
                        ivSaveLock.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                ivSaveLock.setVisibility(View.INVISIBLE);
            }
        });
        rvList.setAdapter(exportSizeAdapter);
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));


        // Transparent overlay that forwards touches to the pager
        ImageView topView = new AppCompatImageView(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // Shifting x by the pager's offset puts the event in the pager's own coordinates,
                // so swipes anywhere across the 360dp overlay move the pager.
                event.offsetLocation(-viewPager.getX(), 0);
                return viewPager.dispatchTouchEvent(event);
            }
        };
        topView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtil.dp2px(360));

        rlPreview.addView(topView, param);
    }

    public void unRegisterEvent() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resets every piece of selection state so each opening starts with nothing checked, on the
     * first size, showing the preview.
     */
    public void showSavePanel() {
        selectNum = 0;
        selectSizes.clear();
        cbSave.setSelected(false);
        ivList.setSelected(false);
        rlPreview.setVisibility(View.VISIBLE);
        ivSaveLock.setVisibility(View.INVISIBLE);
        rvList.setVisibility(View.INVISIBLE);
        if (socialExportSizes != null && socialExportSizes.size() > 0) {
            currentSize = socialExportSizes.get(0);
            // Clears isSelect on every size, because the flags persist on the shared objects
            // between openings.
            for (ExportSize socialExportSize : socialExportSizes) {
                socialExportSize.isSelect = false;
            }
        }
        // Rebuilds the pager so it picks up the bitmaps and rect set since the last show.
        initView();
        if (exportSizeAdapter != null) {
            exportSizeAdapter.notifyDataSetChanged();
        }
        // changerCurrent indexes the list, so it is skipped when no sizes were configured.
        if (!socialExportSizes.isEmpty()) {
            changerCurrent(selectNum);
        }
        btSave.setText("Save");
        // Slides the panel from 584dp below its place up to 0 over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(584), DensityUtil.dp2px(0));
        animator.setDuration(500);
        animator.start();
        isShow = true;
    }

    /**
     * Notifies the listener first, then releases resources; it always returns true.
     */
    public boolean hideSavePanel() {
        if (panelListener != null) {
            panelListener.onHideSocialSave();
        }
        // Pager pages are removed before the bitmaps they reference are recycled.
        viewPager.removeAllViews();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(0), DensityUtil.dp2px(584));
        animator.setDuration(500);
        animator.start();
        isShow = false;
        return true;
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_list:
                onList();
                break;
            case R.id.btn_save:
                onSave();
                break;
            case R.id.iv_cancel:
                hideSavePanel();
                break;
            case R.id.ll_name:
                onCheckSave();
                break;
        }
    }

    /**
     * Toggles between the pager preview and the size list; on the way back to the preview the
     * checkbox is refreshed from currentSize, since the list may have changed its flag.
     */
    public void onList() {
        if (ivList.isSelected()) {
            ivList.setSelected(false);
            if (currentSize != null) {
                cbSave.setSelected(currentSize.isSelect);
            }
            rlPreview.setVisibility(View.VISIBLE);
            rvList.setVisibility(View.INVISIBLE);
        } else {
            ivList.setSelected(true);
            rlPreview.setVisibility(View.INVISIBLE);
            rvList.setVisibility(View.VISIBLE);
        }
    }

    public void onSave() {
        // With nothing selected only a toast is shown and the listener is not called.
        if (selectSizes == null || selectSizes.size() == 0) {
            ToastUtil.showMessageShort(context.getString(R.string.Please_Select_First));
            return;
        }
        if (panelListener != null) {
            // Passes the live selectSizes list together with the rect used for the previews.
            panelListener.onSocialSave(selectSizes, rect);
        }
    }

    /**
     * Toggles the size on the current page, updating its isSelect flag and selectSizes together so
     * the list and checkbox agree.
     */
    public void onCheckSave() {
        if (cbSave.isSelected()) {
            cbSave.setSelected(false);
            if (currentSize != null) {
                currentSize.isSelect = false;
                selectSizes.remove(currentSize);
            }
        } else {
            cbSave.setSelected(true);
            if (currentSize != null) {
                currentSize.isSelect = true;
                selectSizes.add(currentSize);
            }
        }
        if (exportSizeAdapter != null) {
            // selectNum is also this size's position in the list adapter, so only that row is
            // redrawn.
            exportSizeAdapter.notifyItemChanged(selectNum);
        }
        if (selectSizes.size() > 0) {
            btSave.setText("Save(" + selectSizes.size() + ")");
        } else {
            btSave.setText("Save");
        }
        // Same lock rule as the list callback: any paid size while not VIP shows the save lock.
        for (ExportSize selectSize : selectSizes) {
            if (!selectSize.free && !VipManager.getInstance().isVip()) {
                ivSaveLock.setVisibility(View.VISIBLE);
                return;
            }
        }
        ivSaveLock.setVisibility(View.INVISIBLE);
    }

    /**
     * Delivered on the main thread; it only hides locks when the user has become VIP, and a loss
     * of VIP status leaves the views as they are until the next page change or selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        if (VipManager.getInstance().isVip()) {
            ivLock.setVisibility(View.INVISIBLE);
            ivSaveLock.setVisibility(View.INVISIBLE);
            if (exportSizeAdapter != null) {
                exportSizeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Implemented by the host: onHideSocialSave fires whenever the panel hides, and onSocialSave
     * receives the non-empty selection and the crop rect.
     */
    public interface PanelListener {
        void onHideSocialSave();

        void onSocialSave(List<ExportSize> sizes, MathUtil.Rect rect);
    }
}
