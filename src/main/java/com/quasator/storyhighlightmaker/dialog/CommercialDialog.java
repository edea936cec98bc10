/*
 * Shows a two-page license comparison dialog with a dot indicator, a computed bundle price, and
 * buttons that report the user's choice through CommercialCallback. onCreateView binds the views,
 * builds the two dots in getData and then the pager in initViewPager. That order means the dots
 * exist before the page listener or setUiBeforShow index into them. setUiBeforShow runs before
 * each showing: it resets to the first page, recomputes price with getPrice and wires the cancel
 * and purchase buttons. The tv fields are filled, and highlightText run, only as each page is
 * instantiated, and selectNum is shared by setUiBeforShow and the page listener.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.EllipsizeUtils;
import com.quasator.storyhighlightmaker.utils.billing.Goods;
import com.quasator.storyhighlightmaker.utils.billing.GoodsConfig;

import java.text.DecimalFormat;

public class CommercialDialog extends BaseDialog<CommercialDialog> {
    private ImageView btCancel;
    private View btPurchase;

    private LinearLayout llPoint;
    private ViewPager viewPager;
    private PagerAdapter adapter;

    private TextView allPrice,commercialPrice;
    private View line;

    /**
     * Index of the current page and of its lit dot. onPageSelected clears the dot at this index
     * before lighting the new one, so it must always name an existing dot (0 or 1).
     */
    private int selectNum;

    private String unlockAllPrice;  // 解锁所有feature的商业用途许可价格
    /**
     * Text shown in allPrice. This starting value stays whenever getPrice cannot finish, and
     * otherwise the last computed result is kept between showings.
     */
    private String price = "=$23.87";

    private Context context;
    private CommercialCallback callback;
    /**
     * Set only when a pager page is instantiated: tv1 to tv5 by page 0 and tv11 to tv14 by page 1.
     * Until then they are null, which is why highlightText checks each one.
     */
    private TextView tv1,tv11,tv2,tv12,tv3,tv13,tv4,tv14,tv5;

    public interface  CommercialCallback{ // 回调
        void toPurchase();   // 去购买
        void toLicense(boolean isCommercial);  // 去编辑license number
    }

    public CommercialDialog(Context context, CommercialCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        @SuppressLint("InflateParams") View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_commercial_new, null);
        btCancel = inflate.findViewById(R.id.bt_cancel);
        btPurchase = inflate.findViewById(R.id.btn_purchase);
        allPrice = inflate.findViewById(R.id.all_price);
        llPoint = inflate.findViewById(R.id.ll_point);
        viewPager = inflate.findViewById(R.id.view_pager);
        commercialPrice = inflate.findViewById(R.id.commercial_price);
        line = inflate.findViewById(R.id.line);
        // getData must run before initViewPager and setUiBeforShow, because both read llPoint's
        // children by index.
        getData();
        initViewPager();
        return inflate;
    }

    // 获取解锁所有用于商业用途需要的价格
    private void getPrice() {
        // Running total of the other goods' prices. It is written to price only after every step
        // succeeds, so an exception midway leaves price unchanged.
        float value = 0.f;
        try {
            unlockAllPrice =  GoodsConfig.getSkuUnLockCommercialPrice("com.quasator.storyhighlightmaker.unlockallfeatureforcommercialuse");
            // Finds the first character from '0' to '9' ('/' and ':' sit on either side of the
            // digits); everything before it is treated as the currency prefix. For "$9.99" index
            // is 1 and the prefix is "$".
            int index = -1;
            for (int i = 0; i < unlockAllPrice.length(); i++) {
                if (unlockAllPrice.charAt(i) > '/' && unlockAllPrice.charAt(i) < ':') {
                    index = i;
                    break;
                }
            }
            // When no digit is found, price keeps its previous value.
            if (index != -1) {
                for (Goods goods: GoodsConfig.configs.values()) {
                    // 跳过全部解锁、订阅和商业许可类商品
                    if (!goods.name.equalsIgnoreCase("com.quasator.storyhighlightmaker.unlockallfeatures")
                            && !goods.name.equalsIgnoreCase("com.quasator.storyhighlightmaker.threemonthsubscription")
                            && !goods.name.equalsIgnoreCase("com.quasator.storyhighlightmaker.unlockallfeatureforcommercialuse")
                            && !goods.name.equalsIgnoreCase("com.quasator.storyhighlightmaker.upgradetocommerciallicense")
                    ) {
                        // Each goods price is cut at the same index as unlockAllPrice, so every
                        // price string is assumed to have a prefix of that length. For example,
                        // "$1.99" and "$2.99" add 1.99 + 2.99 = 4.98. A null price or a parse
                        // failure jumps to the catch and the partial sum is dropped.
                        String goodsPrice = GoodsConfig.getPriceByGoodName(goods.abbreviation);
                        value += Float.parseFloat(goodsPrice.substring(index, goodsPrice.length()));
                    }
                }

                String currencyPrefix = unlockAllPrice.substring(0, index);
                // 校验价格格式，格式不对时抛异常并保留默认价格
                Float.parseFloat(unlockAllPrice.substring(index, unlockAllPrice.length()));

                // The summed price is multiplied by five, so 4.98 becomes 24.9.
                value *= 5;

                // The ".00" pattern always prints two decimals, so 24.9 formats as "24.90" and,
                // with prefix "$", price becomes "$24.90".
                DecimalFormat decimalFormat = new DecimalFormat(".00");
                String priceStr = decimalFormat.format(value);
                price = currencyPrefix + priceStr;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setUiBeforShow() {
        // Each showing starts on the first page. selectNum and both dots are reset by hand because
        // setCurrentItem reports onPageSelected only when the page actually changes.
        this.setCanceledOnTouchOutside(false);
        selectNum = 0;
        llPoint.getChildAt(0).setSelected(true);
        llPoint.getChildAt(1).setSelected(false);
        viewPager.setCurrentItem(selectNum);

        // Because getPrice runs here, the price is recomputed from GoodsConfig every time the
        // dialog is shown, before either text is set.
        getPrice();
        commercialPrice.setText(unlockAllPrice);
        allPrice.setText(price);

        // line is sized to the drawn width of price in allPrice's paint, so it spans exactly that
        // text. Its layout params must be RelativeLayout's or the cast fails.
        float width = allPrice.getPaint().measureText(price);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) line.getLayoutParams();
        params.width = (int)width;
        line.setLayoutParams(params);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is told first and the dialog is closed afterwards; the dialog also
                // closes when no callback was given.
                if (callback != null) callback.toPurchase();
                dismiss();
            }
        });
    }


    private void initViewPager () {
        // Pages are built on demand from separate layouts: position 0 is the commercial page, and
        // any other position is the personal page.
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // Fixed at two pages, matching the two dots that getData creates.
                return 2;
            }

            @NonNull
            @Override
            public Object instantiateItem (@NonNull ViewGroup container, int position) {
                if (position == 0) {
                    @SuppressLint("InflateParams") RelativeLayout item = (RelativeLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.view_commercial_layout1, null, false);
                    container.addView(item, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

                    tv1 = item.findViewById(R.id.tv1);
                    tv2 = item.findViewById(R.id.tv2);
                    tv3 = item.findViewById(R.id.tv3);
                    tv4 = item.findViewById(R.id.tv4);
                    tv5 = item.findViewById(R.id.tv5);
                    // Highlighting runs right after the page's text views are bound, using the
                    // flag for that page.
                    highlightText(true);
                    // Both pages use the id btn_license, but each lookup is scoped to its own
                    // page. The two buttons therefore stay separate and pass true or false to
                    // toLicense.
                    btCommercialLicense = item.findViewById(R.id.btn_license);

                    btCommercialLicense.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 编辑license number
                            if (callback != null) callback.toLicense(true);
                            dismiss();
                        }
                    });
                    return item;
                }
                RelativeLayout item = (RelativeLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.view_commercial_layout2, null, false);
                container.addView(item, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

                tv11 = item.findViewById(R.id.tv11);
                tv12 = item.findViewById(R.id.tv12);
                tv13 = item.findViewById(R.id.tv13);
                tv14 = item.findViewById(R.id.tv14);
                highlightText(false);

                btPersonalLicense = item.findViewById(R.id.btn_license);

                btPersonalLicense.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 编辑license number
                        if (callback != null) callback.toLicense(false);
                        dismiss();
                    }
                });

                return item;
            }

            @Override
            public boolean isViewFromObject (@NonNull View view, @NonNull Object object) {
                // Each page object returned by instantiateItem is the page view itself, so
                // identity comparison is enough.
                return view == object;
            }

            @Override
            public void destroyItem (@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((RelativeLayout)object);
            }
        };

        viewPager.setAdapter(adapter);

        // A limit of 3 covers both pages, so once created neither page is destroyed while the
        // pager lives, and the tv and button fields keep pointing at attached views.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The old dot is cleared before selectNum is overwritten; in the reverse order the
                // previous dot would stay lit.
                llPoint.getChildAt(selectNum).setSelected(false);
                llPoint.getChildAt(position).setSelected(true);
                selectNum = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setCurrentItem(selectNum);
    }

    private void getData() {
        // Builds exactly two 6dp dots, the second 10dp to the right of the first, one per adapter
        // page. The selector background shows each dot's selected state.
        for (int i = 0; i < 2; i++) {
            View pointView = new View(context);
            pointView.setBackgroundResource(R.drawable.selector_point_pager);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) DensityUtil.dp2px(6),(int)DensityUtil.dp2px(6));

            if (i != 0) {
                layoutParams.leftMargin = (int) DensityUtil.dp2px(10);
            }

            llPoint.addView(pointView, layoutParams);
        }
    }

    /**
     * Declared below its users, but as a field initializer it is set before the constructor body
     * runs, so highlightText always sees it.
     */
    private int highlightColor = Color.parseColor("#EA8496");
    private TextView btCommercialLicense,btPersonalLicense;

    /**
     * 文字列表高亮
     */
    private void highlightText(boolean isCommercial) {
        // Re-styles the text already in each view by passing it to EllipsizeUtils with the word to
        // highlight in highlightColor; the two boolean flags are passed unchanged. Only the branch
        // for the given page runs, so the other page's fields may still be null.
        if (isCommercial) {
            if (tv1 != null) {
                String text1 = tv1.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv1, text1, "unlimited sale", highlightColor, true, true);
            }
            if (tv2 != null) {
                String text2 = tv2.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv2, text2, "business", highlightColor, true, true);
            }
            if (tv3 != null) {
                String text3 = tv3.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv3, text3, "advertisements", highlightColor, true, true);
            }
            if (tv4 != null) {
                String text4 = tv4.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv4, text4, "advertisements", highlightColor, true, true);
            }
            if (tv5 != null) {
                String text5 = tv5.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv5, text5, "Broadcast & Streaming", highlightColor, true, true);
            }
        } else {
            if (tv11 != null) {
                String text11 = tv11.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv11, text11, "Not", highlightColor, true, true);
            }
            if (tv12 != null) {
                String text12 = tv12.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv12, text12, "personal", highlightColor, true, true);
            }
            if (tv13 != null) {
                String text13 = tv13.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv13, text13, "Not", highlightColor, true, true);
            }
            if (tv14 != null) {
                String text14 = tv14.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv14, text14, "Not", highlightColor, true, true);
            }
        }
    }



}
