/*
 * Shows one Goods item as a card. It inflates the banner layout into itself, loads the item's
 * image from the app's assets with Picasso, and sets the name and price once at construction.
 * Every constructor stores goods before init runs, because init reads it. Later changes to the
 * public goods field are not shown.
 */
package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.SharePreferenceUtil;
import com.quasator.storyhighlightmaker.utils.billing.Goods;
import com.squareup.picasso.Picasso;

public class BannerView extends FrameLayout {

    private ImageView addFlag;
    private ImageView ivGoodImage;
    private TextView tvGoodName;
    private TextView tvPrice;
    public Goods goods;

    public BannerView(Context context, Goods goods) {
        this(context, null, goods);
    }

    public BannerView(Context context, AttributeSet attrs, Goods goods) {
        this(context, attrs, 0, goods);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, Goods goods) {
        super(context, attrs, defStyleAttr);
        this.goods = goods;
        init();
    }

    private void init() {
        // Inflates with the application context rather than the context given to the constructor.
        View view = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.banner, this, true);
        ivGoodImage = view.findViewById(R.id.iv_image);
        tvGoodName = view.findViewById(R.id.tv_goods_name);
        tvPrice = view.findViewById(R.id.tv_price);
        addFlag = view.findViewById(R.id.add_flag);


        // goods.image is a file name under the assets banner folder.
        Picasso.get().load("file:///android_asset/banner/" + goods.image).into(ivGoodImage);
        // WC1 is the only abbreviation replaced by a label; all others are shown as they are.
        if ("WC1".equals(goods.abbreviation)) {
            tvGoodName.setText("Watercolor");
        } else {
            tvGoodName.setText(goods.abbreviation);
        }

        String price;
        // Asks SharePreferenceUtil for a price keyed by goods.name, with goods.price as the second
        // argument. If that call throws, goods.price is shown directly.
        try {
            price = SharePreferenceUtil.getInstance().getSkuPrice(goods.name, goods.price);
        } catch (Exception e) {
            price=goods.price;
        }
        tvPrice.setText(price);
    }

    public void hideAddFlag() {
        // GONE also removes the marker from layout, so it takes no space.
        addFlag.setVisibility(GONE);
    }
}
