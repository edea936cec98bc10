/*
 * Shows a paywall screen for unlocking all features, with a personal tier and a commercial tier,
 * and after a commercial purchase it issues a license PDF. onCreate reads the launch mode from the
 * intent, loads prices, builds the labels and starts an endlessly looping banner carousel that a
 * background thread advances. The unlock button starts a BillingUtil purchase for whichever tier
 * is selected. The result comes back as a VipStateChangeEvent on the EventBus, and onReloadUi then
 * opens a success dialog or an email dialog. The email dialog calls generate, which fetches a
 * license, renders the license view and writes it into a PDF.
 */
package com.quasator.storyhighlightmaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.GlobalVal;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.FixedSpeedScroller;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.buyfeedback.PostManLicense;
import com.quasator.storyhighlightmaker.dialog.AllUnlockSuccessDialog;
import com.quasator.storyhighlightmaker.dialog.EmailGenerateDialog;
import com.quasator.storyhighlightmaker.pdf.PdfBackground;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.DrawableUtil;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.utils.ImageUtil;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.utils.SharePreferenceUtil;
import com.quasator.storyhighlightmaker.utils.SystemUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;
import com.quasator.storyhighlightmaker.utils.ToastUtil;
import com.quasator.storyhighlightmaker.utils.billing.BillingUtil;
import com.quasator.storyhighlightmaker.utils.billing.Goods;
import com.quasator.storyhighlightmaker.utils.billing.GoodsConfig;
import com.quasator.storyhighlightmaker.view.MyViewPager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for its own buttons and as the callback target for the
 * unlock-success and email dialogs, so those dialogs close or continue this screen through the
 * methods below.
 */
public class VipBrandKitActivity extends AppCompatActivity implements View.OnClickListener, AllUnlockSuccessDialog.AllUnlockSuccessOnClick, EmailGenerateDialog.PersonalCallback, AllUnlockSuccessDialog.CancelOnClick {
    private static final String TAG = "VipBrandKitActivity";

    @BindView(R.id.btn_back)
    ImageView ivBack;
    @BindView(R.id.btn_unlock_all)
    TextView btnUnlockAll;

    @BindView(R.id.viewPager)
    MyViewPager viewPager;

    @BindView(R.id.btn_commercial)
    View btnCommercial;
    @BindView(R.id.tv_commercial)
    TextView tvCommercial;
    @BindView(R.id.tv_commercial_off)
    TextView tvCommercialOff;
    @BindView(R.id.iv_commercial_select)
    ImageView ivCommercialSelect;

    @BindView(R.id.btn_personal)
    View btnPersonal;
    @BindView(R.id.tv_personal)
    TextView tvPersonal;
    @BindView(R.id.tv_personal_off)
    TextView tvPersonalOff;
    @BindView(R.id.iv_personal_select)
    ImageView ivPersonalSelect;

    @BindView(R.id.tilte6)
    View tilte6;

    @BindView(R.id.scroll_main)
    ScrollView scrollMain;

    // 测试pdf
    @BindView(R.id.container_pdf)
    View containerPdf;
    @BindView(R.id.scroll_view_pdf)
    ScrollView scrollViewPdf;
    @BindView(R.id.tv_license_pdf)
    TextView tvLicensePdf;



    Unbinder unbinder;
    /**
     * Carousel pages in adapter order: a banner copy, the logo, the banner, then a logo copy; the
     * two copies at the ends let the pager wrap around seamlessly.
     */
    ArrayList<ImageView> viewList = new ArrayList<>();
    /**
     * Pager position the carousel shows or advances from; only the two real pages (1 and 2) are
     * normally kept here.
     */
    int current = 1;
    /**
     * Last selected pager position, including the edge copies, checked when scrolling settles.
     */
    int index = 1;
    /**
     * Keeps the auto-scroll thread looping; onDestroy clears it to stop the thread.
     */
    boolean isRunning = false;
    /**
     * Makes the first auto-scroll wait 2 seconds; later scrolls wait 3 seconds.
     */
    boolean fisrt = true;
    private String unlockAllPrice;  //全部解锁价格
    private String unlockCommercialPrice;  // 全部解锁商用价格
    private String price = "$23.87";
    private String commercialPrice = "$23.87";
    private String offtip = "82% off";
    /**
     * Decides which SKU the unlock button buys; only onCommercial and onPersonal change it.
     */
    private boolean isCommercial;
    private int enterType;

    private String successGoodName;  // 购买成功的goodname

    // 上个页面传来的数据 用于埋点
    private String mode;
    private String categoryName;
    private String templateName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_brand_kit);
        // Gives the restored bundle this class's loader so any custom Parcelable state in it can
        // be unmarshalled.
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(getClass().getClassLoader());
        }
        // Views must be bound before initView attaches listeners, and the EventBus registration
        // lets onReloadUi receive purchase results.
        unbinder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        mode = getIntent().getStringExtra("mode");
        categoryName = getIntent().getStringExtra("categoryName");
        templateName = getIntent().getStringExtra("templateName");

        if ("BrandKit".equalsIgnoreCase(mode)) {
            GaManager.sendEventWithVersion("内购详情_内购进入_brandkit", "2.6.3");
            GaManager.sendEventWithVersion("BrandKit_资源统计_内购进入_" + categoryName, "2.4.3");
        } else if ("Logo".equalsIgnoreCase(mode)) {
            GaManager.sendEventWithVersion("模板内购转化_进入_Logo", "2.5.0");
        }

        // initData has to run before initView, because the labels show the prices it loads, and
        // onPersonal needs bound views to select the default personal tier.
        initData();
        initView();
        initViewPage();

        onPersonal();
    }

    private void initData() {
        enterType = getIntent().getIntExtra("enterType", 0);
        // getPrice fills offtip, which initView then shows; the SKU prices fall back to string
        // resources when no price is stored.
        getPrice();
        unlockAllPrice = SharePreferenceUtil.getInstance().getSkuPrice("com.quasator.storyhighlightmaker.unlockallfeatures", MyApplication.appContext.getString(R.string.all_price));
        unlockCommercialPrice = SharePreferenceUtil.getInstance().getSkuPrice("com.quasator.storyhighlightmaker.unlockallfeatureforcommercialuse",
                MyApplication.appContext.getString(R.string.commercial_price));
    }

    private void initView() {
        ivBack.setOnClickListener(this);
        btnUnlockAll.setOnClickListener(this);
        btnCommercial.setOnClickListener(this);
        btnPersonal.setOnClickListener(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.width = (int) DensityUtil.getScreenWidth();
        // Keeps a 750:560 aspect ratio at full screen width; for example, a width of 1080 gives a
        // height of 806.
        layoutParams.height = (int) (layoutParams.width * 560 * 1f / 750);

        if ("logo".equalsIgnoreCase(mode)) {
            // Logo mode opens on the logo page (1); any other mode opens on the banner page (2).
            current = 1;
        } else {
            current = 2;

            if ("BrandKit".equalsIgnoreCase(mode)) {
                GaManager.sendEventWithVersion("BrandKit_内购情况_内购进入", "2.4.5");
            } else if ("Preview".equalsIgnoreCase(mode)) {
                GaManager.sendEventWithVersion("BrandKit_内购情况_预览页进入", "2.4.5");
            }
        }

        String today = getString(R.string.Only_Now);

        Log.e(TAG, "initView: " + unlockAllPrice);

        tvCommercialOff.setText(offtip);
        tvPersonalOff.setText(offtip);
        // Builds both tier labels from the stored SKU prices, and both discount badges from
        // offtip.
        tvCommercial.setText(new StringBuilder("For Commercial Use:").append(unlockCommercialPrice).toString());
        tvPersonal.setText(new StringBuilder("For Personal Use:").append(unlockAllPrice).toString());
    }

    private void initViewPage() {
        initImageView();
        // Swaps the ViewPager's private mScroller for a FixedSpeedScroller by reflection, so page
        // changes take 500 ms. If the field lookup fails, the trace is printed and the default
        // scroller stays.
        String viewPagerClassName = "androidx.viewpager.widget.ViewPager";
        try {
            Field mScroller = null;
            mScroller = Class.forName(viewPagerClassName).getDeclaredField("mScroller");
            FixedSpeedScroller scroller = new FixedSpeedScroller(this, new LinearOutSlowInInterpolator());
            scroller.setmDuration(500);
            mScroller.setAccessible(true);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(viewList.get(position));
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View v = viewList.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only interior positions are real pages, so the edge copies never become the
                // carousel's current page from here.
                if (position > 0 && position < viewList.size() - 1) {
                    current = position;
                }
                index = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // On idle (state 0), a stop on an edge copy jumps without animation to the
                // matching real page: position 0 (banner copy) goes to 2, and position 3 (logo
                // copy) goes to 1.
                if (state == 0) {
                    if (index == 0) {
                        current = viewList.size() - 2;
                        viewPager.setCurrentItem(viewList.size() - 2, false);
                    } else if (index == viewList.size() - 1) {
                        current = 1;
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
        // current is 1 or 2 here, so this also sets how many pages stay off screen on each side.
        viewPager.setOffscreenPageLimit(current);
        viewPager.setCurrentItem(current);

        // Auto-advances the carousel on its own thread, sleeping 2 s and then 3 s per step, and
        // posts each step to the UI thread.
        new Thread() {
            @Override
            public void run() {
                isRunning = true;
                while (isRunning) {
                    try {
                        if (fisrt) {
                            Thread.sleep(2000);
                            fisrt = false;
                        } else {
                            Thread.sleep(3000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isRunning is checked again on the UI thread because onDestroy can
                            // clear it after the step was posted.
                            if (!isRunning) return;
                            // Moving from 2 lands on the logo copy at 3; when the scroll goes
                            // idle, the listener above snaps it back to 1.
                            current = (current + 1) % viewList.size();
                            viewPager.setCurrentItem(current, true);
                        }
                    });
                }
            }
        }.start();
    }

    private void initImageView() {
        try {
            // Glide loads each drawable center-cropped into its page view. On OutOfMemoryError the
            // list keeps only the pages added so far.
            ImageView logoView = new ImageView(this);
            Glide.with(this).load(R.drawable.top_banner_logo).centerCrop().into(logoView);
            viewList.add(logoView);

            ImageView bannerView = new ImageView(this);
            Glide.with(this).load(R.drawable.banner_2).centerCrop().into(bannerView);
            viewList.add(bannerView);

            ImageView bannerCopy = new ImageView(this);
            Glide.with(this).load(R.drawable.banner_2).centerCrop().into(bannerCopy);
            // Inserted at the front so the banner copy comes before the logo, which lets a swipe
            // back from page 1 wrap to the banner.
            viewList.add(0, bannerCopy);

            ImageView logoCopy = new ImageView(this);
            Glide.with(this).load(R.drawable.top_banner_logo).centerCrop().into(logoCopy);
            viewList.add(logoCopy);
        } catch (OutOfMemoryError error) {
            System.gc();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SystemUtil.hideBottomUIMenu(this);
    }

    /**
     * Records a purchase: the two main SKUs are saved as preference flags and any other SKU is
     * marked bought in GoodsConfig. Then it broadcasts the change and closes the screen.
     */
    public void onPurchased(String sku) {
        if (sku.equals("com.quasator.storyhighlightmaker.unlockallfeatures")) {
            SharePreferenceUtil.getInstance().save("com.quasator.storyhighlightmaker.unlockallfeatures", true);
        } else if (sku.equals("com.quasator.storyhighlightmaker.threemonthsubscription")) {
            SharePreferenceUtil.getInstance().save("com.quasator.storyhighlightmaker.threemonthsubscription", true);
        } else {
            GoodsConfig.get(sku).hasBought = true;
        }
        EventBus.getDefault().post(new VipStateChangeEvent(sku));  //发送广播

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == btnUnlockAll) {
            // Picks the personal or commercial SKU from the selected tier. Logo mode sends request
            // code 107 with the template name, and other modes send 110 with an empty string. Any
            // exception shows a Google Play connection toast.
            try {
                String productId = "com.quasator.storyhighlightmaker.unlockallfeatures";
                if (isCommercial) {
                    productId = "com.quasator.storyhighlightmaker.unlockallfeatureforcommercialuse";
                }
                if ("logo".equalsIgnoreCase(mode)) {
                    BillingUtil.pay(this, productId, 107, templateName, null);
                } else {
                    BillingUtil.pay(this, productId, 110, "", null);
                }
            } catch (Exception ex) {
                ToastUtil.showMessageLong(MyApplication.appContext.getResources().getString(R.string.unconnectToGooglePlay));
            }
        } else if (v == btnCommercial) {  // 购买商用
            onCommercial();
        } else if (v == btnPersonal) {  // 购买个人
            onPersonal();
        }
    }

    /**
     * Selects the commercial tier and visually deselects personal. The icon's selected state acts
     * as a guard, so a repeat tap does nothing, and tilte6 is shown only for this tier.
     */
    private void onCommercial() {
        if (ivCommercialSelect.isSelected()) return;
        tilte6.setVisibility(View.VISIBLE);
        isCommercial = true;
        ivCommercialSelect.setSelected(true);
        btnCommercial.setBackgroundResource(R.drawable.shape_brand_kit_vip_btn);
        tvCommercial.setSelected(true);
        tvCommercialOff.setVisibility(View.VISIBLE);

        ivPersonalSelect.setSelected(false);
        btnPersonal.setBackgroundColor(Color.WHITE);
        tvPersonal.setSelected(false);
        tvPersonalOff.setVisibility(View.INVISIBLE);

    }

    /**
     * Mirrors onCommercial for the personal tier and hides tilte6. onCreate calls this so personal
     * is the default selection.
     */
    private void onPersonal() {
        if (ivPersonalSelect.isSelected()) return;
        tilte6.setVisibility(View.GONE);
        isCommercial = false;
        ivPersonalSelect.setSelected(true);
        btnPersonal.setBackgroundResource(R.drawable.shape_brand_kit_vip_btn);
        tvPersonal.setSelected(true);
        tvPersonalOff.setVisibility(View.VISIBLE);

        ivCommercialSelect.setSelected(false);
        btnCommercial.setBackgroundColor(Color.WHITE);
        tvCommercial.setSelected(false);
        tvCommercialOff.setVisibility(View.INVISIBLE);
    }

    /**
     * Works out the bundle discount text. It finds the first digit (char codes 48 to 57) in the
     * unlock-all price, sums the prices of all single goods except the four bundle and license
     * SKUs, and compares that sum with the bundle price. Every price is cut at the same offset, so
     * each must share the bundle's currency prefix length.
     */
    private void getPrice() {
        try {
            String allPrice = GoodsConfig.getSkuUnLockAllPrice("com.quasator.storyhighlightmaker.unlockallfeatures");

            if (isCommercial) {
                allPrice = GoodsConfig.getSkuUnLockCommercialPrice("com.quasator.storyhighlightmaker.unlockallfeatureforcommercialuse");
            }
            int startPosition = -1;
            for (int i = 0; i < allPrice.length(); i++) {
                // For example, "$4.29" gives startPosition 1 and currency "$".
                if (allPrice.charAt(i) > 47 && allPrice.charAt(i) < 58) {
                    startPosition = i;
                    break;
                }
            }
            if (startPosition != -1) {
                float sum = 0f;
                for (Goods goods : GoodsConfig.configs.values()) {
                    if (goods.name.equalsIgnoreCase("com.quasator.storyhighlightmaker.unlockallfeatures") || goods.name.equalsIgnoreCase("com.quasator.storyhighlightmaker.threemonthsubscription")
                            || goods.name.equalsIgnoreCase("com.quasator.storyhighlightmaker.unlockallfeatureforcommercialuse")
                            || goods.name.equalsIgnoreCase("com.quasator.storyhighlightmaker.upgradetocommerciallicense")) continue;
                    String priceStr = GoodsConfig.getPriceByGoodName(goods.abbreviation);
                    // Each single item's price is parsed from the same offset; with items summing
                    // to 23.87 the running total ends at 23.87.
                    sum += Float.parseFloat(priceStr.substring(startPosition, priceStr.length()));
                }
                String currency = allPrice.substring(0, startPosition);
                float price_m = Float.parseFloat(allPrice.substring(startPosition, allPrice.length()));
                DecimalFormat decimalFormat = new DecimalFormat(".00");
                // DecimalFormat(".00") always prints two decimals, so the example sum gives
                // "=$23.87".
                price = "=" + currency + decimalFormat.format(sum);
                if (isCommercial) {
                    commercialPrice = "=" + currency + decimalFormat.format(sum * 5);
                }
                // Continuing the example: (23.87 - 4.29) / 23.87 * 100 = 82.03, which truncates to
                // "82% " plus the localized OFF text. Any parse or lookup failure is swallowed and
                // the defaults stay.
                offtip = (int) ((sum - price_m) / sum * 100) + "% " + getString(R.string.OFF);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When GlobalVal.op and GlobalVal.params are both set, this screen is skipped: it opens
        // MainActivity and closes itself.
        if (GlobalVal.op != null && GlobalVal.params != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the EventBus, unbinds the views and stops the carousel thread, which then
        // exits after its current sleep.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        isRunning = false;
    }


    /**
     * 进入空白编辑页
     */
    private void toEditActivityEmpty(String goodName) {
        // Opens EditActivity in type 2 with the given good name and logs an analytics event.
        Intent intent = new Intent(this, EditActivity.class);
        GaManager.sendEvent("空白编辑页", "点击", "点击");
        intent.putExtra("goodName", goodName);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    /**
     * Runs on the main thread for every VipStateChangeEvent, including the ones onPurchased posts.
     * The result depends on the SKU: unlock-all shows the success dialog, the commercial SKUs ask
     * for an email to start license generation, and any other good shows the success dialog filled
     * with that good's details.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        if (event.goodName == null) return;
        successGoodName = event.goodName;
        if (event.goodName.equals("com.quasator.storyhighlightmaker.unlockallfeatures")) {
            if ("BrandKit".equalsIgnoreCase(mode)) {
                GaManager.sendEventWithVersion("BrandKit_资源统计_解锁一次性_" + categoryName, "2.4.3");
                GaManager.sendEventWithVersion("BrandKit_内购情况_解锁一次性", "2.4.3");
            } else if ("Preview".equalsIgnoreCase(mode)) {
                GaManager.sendEventWithVersion("BrandKit_内购情况_预览页解锁一次性", "2.4.5");
            }
            if ("Logo".equalsIgnoreCase(mode)) {
                GaManager.sendEventWithVersion("模板内购转化_解锁一次性_Logo", "2.5.0");
            }
            AllUnlockSuccessDialog allUnlockSuccessDialog = new AllUnlockSuccessDialog(this);
            allUnlockSuccessDialog.setCallback(this);
            allUnlockSuccessDialog.setCancelOnClick(this);
            // Each dialog in this method opens only when this screen is in the foreground;
            // otherwise only the analytics events are sent.
            if (SystemUtil.isForeground(this)) {   // 判断在栈顶再弹窗
                allUnlockSuccessDialog.show();
            }
        } else if (event.goodName.equals("com.quasator.storyhighlightmaker.unlockallfeatureforcommercialuse") || event.goodName.equals("com.quasator.storyhighlightmaker.upgradetocommerciallicense")) {
            if ("BrandKit".equalsIgnoreCase(mode)) {
                GaManager.sendEventWithVersion("BrandKit_资源统计_解锁商用一次性_" + categoryName, "2.4.3");
                GaManager.sendEventWithVersion("BrandKit_内购情况_解锁商用一次性", "2.4.3");
            } else if ("Preview".equalsIgnoreCase(mode)) {
                GaManager.sendEventWithVersion("BrandKit_内购情况_预览页解锁商用一次性", "2.4.5");
            }
            if ("Logo".equalsIgnoreCase(mode)) {
                GaManager.sendEventWithVersion("模板内购转化_解锁商用一次性_Logo", "2.5.0");
            }

            if (SystemUtil.isForeground(this)) {
                // The dialog calls back into generate with the entered email, which leads to the
                // license PDF.
                EmailGenerateDialog dialog = new EmailGenerateDialog(this, this);
                dialog.show();
            }
        } else {
            AllUnlockSuccessDialog allUnlockSuccessDialog = new AllUnlockSuccessDialog(this);
            allUnlockSuccessDialog.setCallback(this);
            allUnlockSuccessDialog.setCancelOnClick(this);
            // Finds the Goods entry whose name matches the purchased SKU so the dialog can
            // describe it; with no match the dialog keeps its default message.
            for (Goods goods : GoodsConfig.configs.values()) {
                if (goods.name.equals(event.goodName)) {
                    allUnlockSuccessDialog.setMessage(goods);
                    break;
                }
            }
            if (SystemUtil.isForeground(this)) {   // 判断在栈顶再弹窗
                allUnlockSuccessDialog.show();
            }
        }
    }


    /**
     * Dialog cancel callback that closes this screen.
     */
    @Override
    public void onClickCancel() {
        finish();
    }


    //pdf生成

    @Override
    public void generate(String email) {
        // Requests a license for the email, then works on the UI thread. It writes the license
        // into tvLicensePdf, splitting it across two lines when it is too wide, and renders the
        // PDF afterwards.
        PostManLicense.getInstance().sendLicenseReport(email, new PostManLicense.licenseCallback() {
            @Override
            public void onResponse(String license) {
                ThreadHelper.runOnUIThread(() -> {
                    if (!isDestroyed() && tvLicensePdf != null) {
                        String text = getString(R.string.License_Number) + license;
                        // The split applies when the label plus license is wider than the screen
                        // minus 60 dp; a 40-character license is then broken after character 20.
                        if ((int) tvLicensePdf.getPaint().measureText(text) > MeasureUtil.screenWidth() - MeasureUtil.dp2px(60)) {
                            int index = license.length() / 2;
                            tvLicensePdf.setText(getString(R.string.License_Number) + license.substring(0, index) + "\n" + license.substring(index));
                        } else {
                            tvLicensePdf.setText(getString(R.string.License_Number) + license);
                        }
                    }
                    // The 100 ms delay gives the new text time to lay out before containerPdf is
                    // drawn into a bitmap; PDF failures are only logged.
                    ThreadHelper.runOnUIThread(() -> {
                        try {
                            createPdf(license);
                        } catch (Exception e) {
                            Log.e(TAG, "generate: " + e);
                        }
                    }, 100);
                });
            }
        });
    }

    /**
     * Draws containerPdf into a bitmap and saves it to a temp file. It then writes a single-page
     * PDF sized to that bitmap, with the image centered, and deletes the temp file. A null license
     * uses the default file name.
     */
    private void createPdf(String licenseCode) throws IOException, DocumentException {
        String pdfPath;
        if (licenseCode == null){
            pdfPath = FileUtil.createPdfFile();
        }else {
            pdfPath = FileUtil.createPdfFile(licenseCode);
        }
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfPath));
        PdfBackground event = new PdfBackground();
        // PdfBackground is registered as a page event before opening, so it takes part in every
        // page this writer produces.
        writer.setPageEvent(event);
        String imageSavePath = FileUtil.createImageFileToTemp();
        Bitmap dst = DrawableUtil.createBitmapFromView(containerPdf);
        ImageUtil.saveBitmap(dst, imageSavePath);
        dst.recycle();
        document.open();

        // In iText the page size set after open applies to the next page, so newPage is needed for
        // the bitmap-sized page to take effect.
        document.setPageSize(new Rectangle(dst.getWidth(), dst.getHeight()));
        document.newPage();
        Image img = Image.getInstance(imageSavePath);
        img.scaleToFit(document.getPageSize().getWidth(), document.getPageSize().getHeight());
        // scaleToFit keeps the aspect ratio; these offsets center whatever space remains in either
        // direction.
        img.setAbsolutePosition((document.getPageSize().getWidth() - img.getScaledWidth()) / 2, (document.getPageSize().getHeight() - img.getScaledHeight()) / 2);
        document.add(img);
        document.close();
        FileUtil.delete(imageSavePath);
        // After a successful export the path is shown and the same unlock-success dialog follows,
        // again only in the foreground.
        ToastUtil.showMessageLong(getString(R.string.Export_Success) + pdfPath);
        // 解锁弹窗
        AllUnlockSuccessDialog allUnlockSuccessDialog = new AllUnlockSuccessDialog(this);
        allUnlockSuccessDialog.setCallback(this);
        allUnlockSuccessDialog.setCancelOnClick(this);
        if (SystemUtil.isForeground(this)) {   // 判断在栈顶再弹窗
            allUnlockSuccessDialog.show();
        }
    }

    @Override
    public void onCancel() {
        finish();
    }
}
