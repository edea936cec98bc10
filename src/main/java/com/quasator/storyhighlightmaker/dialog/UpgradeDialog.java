/*
 * Shows a two-page upgrade dialog: a ViewPager whose pages each carry their own license button, a
 * row of dot indicators that follows the current page, a purchase button labelled with a store
 * price, and a close button. onCreateView inflates the layout and builds the dots and the pager.
 * setUiBeforShow then resets to the first page, fills in the price text and wires the buttons, so
 * it relies on onCreateView having run first. Each button except close calls the
 * CommercialCallback, if one was given, and then dismisses the dialog.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.EllipsizeUtils;
import com.quasator.storyhighlightmaker.utils.billing.GoodsConfig;

public class UpgradeDialog extends BaseDialog<UpgradeDialog> {


    /**
     * Colour that highlightText applies to the key phrase in each page's text.
     */
    private int highlightColor = Color.parseColor("#EA8496");
    private Context context;
    /**
     * May be null; every click handler checks it before calling, so the dialog still dismisses
     * when no listener was given.
     */
    private CommercialCallback callback;
    private ImageView btCancel;
    private View btPurchase;
    private TextView btnUpgrade;
    private LinearLayout llPoint;
    private ViewPager viewPager;
    private TextView btCommercialLicense;
    private TextView btPersonalLicense;
    private PagerAdapter adapter;
    /**
     * The tv fields are assigned only when the pager builds the matching page, so they stay null
     * until then.
     */
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv11;
    private TextView tv12;
    private TextView tv13;
    private TextView tv14;
    private String unlockAllPrice;
    private String price = "=$23.87";


    public UpgradeDialog(Context context, CommercialCallback callbackParam) {
        super(context);
        this.context = context;
        this.callback = callbackParam;
    }

    /**
     * Index of the page whose dot is selected. onPageSelected reads it to clear the old dot before
     * moving the selection, and setUiBeforShow resets it to 0.
     */
    private int selectNum;
    private View line;

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_upgrade_new, null);
        btCancel = inflate.findViewById(R.id.bt_cancel);
        btPurchase = inflate.findViewById(R.id.btn_purchase);
        llPoint = inflate.findViewById(R.id.ll_point);
        viewPager = inflate.findViewById(R.id.view_pager);
        line = inflate.findViewById(R.id.line);
        // The dots must exist before the pager is wired, because the page listener and
        // setUiBeforShow look up llPoint's children by index.
        getData();
        initViewPager();


        btnUpgrade = inflate.findViewById(R.id.btn_upgrade);

        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        // Each showing starts on page 0 with only the first dot selected; this assumes getData
        // created exactly two dots.
        selectNum = 0;
        llPoint.getChildAt(0).setSelected(true);
        llPoint.getChildAt(1).setSelected(false);
        viewPager.setCurrentItem(selectNum);
        String upgradePrice = GoodsConfig.getSkuUpgradePrice("com.quasator.storyhighlightmaker.upgradetocommerciallicense");
        String upgradeWith = context.getString(R.string.Upgrade_with);
        // Every "1" character in the localized Upgrade_with text is replaced by the store price of
        // the commercial upgrade SKU. For example, a text reading "Upgrade with 1" and a price of
        // "4.99" would show "Upgrade with 4.99".
        String upgradeText = upgradeWith.replace("1", upgradePrice);
        btnUpgrade.setText(upgradeText);
        // Cancel closes the dialog without notifying the callback.
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Purchase calls toUpgrade before dismissing, so the listener sees the click while the
        // dialog is still open.
        btPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.toUpgrade();
                }
                dismiss();
            }
        });
    }

    /**
     * Builds a fixed two-page adapter. Page 0 reports toLicense(true) and page 1 reports
     * toLicense(false). After the adapter is set, the page listener keeps the dots in step with
     * swipes.
     */
    private void initViewPager() {
        adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself as its key, so an identity
                // comparison is enough.
                return view == o;
            }

            @Override
            public int getCount() {
                // Must match the two dots created in getData; a larger count would make
                // onPageSelected ask llPoint for a child that does not exist.
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (position == 0) {
                    // The page is inflated without a parent and then added to the container with
                    // match-parent params; the same view is returned, and destroyItem later
                    // removes it.
                    RelativeLayout view = (RelativeLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.view_commercial_layout1, null, false);
                    container.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    tv1 = view.findViewById(R.id.tv1);
                    tv2 = view.findViewById(R.id.tv2);
                    tv3 = view.findViewById(R.id.tv3);
                    tv4 = view.findViewById(R.id.tv4);
                    tv5 = view.findViewById(R.id.tv5);
                    // Highlighting runs right after the text views are found, because they only
                    // exist once this page has been built.
                    highlightText(true);
                    // Both pages use the same btn_license id; looking it up inside each page's own
                    // view keeps the two buttons apart.
                    btCommercialLicense = view.findViewById(R.id.btn_license);

                    btCommercialLicense.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.toLicense(true);
                            }
                            dismiss();
                        }
                    });
                    return view;
                } else {
                    RelativeLayout view = (RelativeLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.view_commercial_layout2, null, false);
                    container.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    tv11 = view.findViewById(R.id.tv11);
                    tv12 = view.findViewById(R.id.tv12);
                    tv13 = view.findViewById(R.id.tv13);
                    tv14 = view.findViewById(R.id.tv14);
                    highlightText(false);
                    btPersonalLicense = view.findViewById(R.id.btn_license);

                    btPersonalLicense.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.toLicense(false);
                            }
                            dismiss();
                        }
                    });
                    return view;
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added and returned for this position.
                container.removeView((RelativeLayout) object);
            }
        };
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 3 keeps both pages built once created, so the tv fields
        // and license buttons are not torn down by swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clears the previously selected dot, marks the new one and remembers its index.
                // Moving from page 0 to page 1 turns dot 0 off and dot 1 on.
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

    /**
     * Adds one 6dp square dot per page to llPoint, each with a 10dp left margin except the first,
     * so the two dots span 22dp. The selector background draws the selected state that the pager
     * code sets.
     */
    private void getData() {
        int count = 2;
        for (int i = 0; i < count; i++) {
            View view = new View(context);
            view.setBackgroundResource(R.drawable.selector_point_pager);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) DensityUtil.dp2px(6), (int) DensityUtil.dp2px(6));
            if (i != 0) {
                layoutParams.leftMargin = (int) DensityUtil.dp2px(10);
            }
            llPoint.addView(view, layoutParams);

        }
    }

    /**
     * For each text view of one page that exists, rereads its displayed text and passes it to
     * EllipsizeUtils with one phrase and highlightColor. isFirst picks the page 0 set (tv1 to tv5)
     * or the page 1 set (tv11 to tv14). The null checks skip views that are not yet assigned or
     * not found in the layout.
     */
    private void highlightText(boolean isFirst) {
        if (isFirst) {
            if (tv1 != null) {
                String content = tv1.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv1, content, "unlimited sale", highlightColor, true, true);
            }
            if (tv2 != null) {
                String content = tv2.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv2, content, "business", highlightColor, true, true);
            }
            if (tv3 != null) {
                String content = tv3.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv3, content, "advertisements", highlightColor, true, true);
            }
            if (tv4 != null) {
                String content = tv4.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv4, content, "advertisements", highlightColor, true, true);
            }
            if (tv5 != null) {
                String content = tv5.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv5, content, "Broadcast & Streaming", highlightColor, true, true);
            }
        } else {
            if (tv11 != null) {
                String content = tv11.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv11, content, "Not", highlightColor, true, true);
            }
            if (tv12 != null) {
                String content = tv12.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv12, content, "personal", highlightColor, true, true);
            }
            if (tv13 != null) {
                String content = tv13.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv13, content, "Not", highlightColor, true, true);
            }
            if (tv14 != null) {
                String content = tv14.getText().toString();
                EllipsizeUtils.ellipsizeAndHighlight(tv14, content, "Not", highlightColor, true, true);
            }
        }


    }

    /**
     * Receives the dialog's choices: toUpgrade from the purchase button, and toLicense with true
     * from page 0's license button or false from page 1's. The dialog dismisses itself after each
     * call.
     */
    public interface CommercialCallback {
        void toUpgrade();

        void toLicense(boolean isFirst);

    }

}
