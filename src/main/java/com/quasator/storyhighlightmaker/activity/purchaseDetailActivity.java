/*
 * Shows the detail page for one purchasable content pack and lets the user buy it, open the
 * membership page, or use it once it is unlocked. The pack name arrives as the "good" intent
 * extra. initData turns it into a Goods entry, an unlock flag and a list of thumbnail file names.
 * initView and initRecycler build the title, price button and four-column grid from that data, so
 * the three must run in that order. EventBus is registered in onCreate and unregistered in
 * onDestroy. Thumbnail download events repaint single grid cells, and VIP state events open a
 * success dialog whose cancel callback returns a pack name to the caller.
 */
package com.quasator.storyhighlightmaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.GlobalVal;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.PurchaseDetailAdapter;
import com.quasator.storyhighlightmaker.bean.BackgroundBean;
import com.quasator.storyhighlightmaker.bean.BackgroundGroup;
import com.quasator.storyhighlightmaker.bean.Materail;
import com.quasator.storyhighlightmaker.bean.Sticker;
import com.quasator.storyhighlightmaker.bean.event.ThumbnailDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.dialog.AllUnlockSuccessDialog;
import com.quasator.storyhighlightmaker.download.ThumbnailDownloadConfig;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.utils.SharePreferenceUtil;
import com.quasator.storyhighlightmaker.utils.SystemUtil;
import com.quasator.storyhighlightmaker.utils.ToastUtil;
import com.quasator.storyhighlightmaker.utils.billing.BillingUtil;
import com.quasator.storyhighlightmaker.utils.billing.Goods;
import com.quasator.storyhighlightmaker.utils.billing.GoodsConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class purchaseDetailActivity extends AppCompatActivity implements View.OnClickListener, AllUnlockSuccessDialog.AllUnlockSuccessOnClick {

    private ImageView btnBack;
    private TextView textViewTitle;
    private TextView textViewMessage;
    private TextView btnJoinPRO;
    private TextView btnUnlock;
    private RecyclerView recyclerView;
    private ImageView btnIns;
    private PurchaseDetailAdapter detailAdapter;
    private TextView textViewUse;
    /**
     * Null when the extra is missing or empty or GoodsConfig has no entry for it; most click
     * handlers return early in that case.
     */
    private Goods goods;
    /**
     * Thumbnail file names in grid order; getIndex matches download events against this list, and
     * null leaves the grid without an adapter.
     */
    private List<String> imgs;
    private String goodName;
    /**
     * Pack name taken from the last VipStateChangeEvent; it can differ from goodName and is what
     * onClickCancel hands back.
     */
    private String successGoodName;
    private boolean isUnlock = false;
    // 0 icon, 1 frame, 2 background
    private int type = -1;
    /**
     * Both entry flags are passed on to the membership page and decide the source tag given to
     * BillingUtil.pay.
     */
    private boolean isEnterForEdit;
    private boolean isEnterForManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_detail);
        if (savedInstanceState != null) {
            // Lets classes from the app's own class loader be unmarshalled from the restored
            // bundle.
            savedInstanceState.setClassLoader(getClass().getClassLoader());
        }
        // initView reads goods and isUnlock and initRecycler reads imgs and recyclerView, so this
        // order is required; registering last means no event arrives before the views exist.
        initData();
        initView();
        initRecycler();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUtil.hideBottomUIMenu(this);
        // Re-checks the unlock state because a purchase can finish while another screen is on top;
        // this only switches to the "use" state and never back.
        if (goodName != null) {
            isUnlock = VipManager.getInstance().isUnlock(goodName);
            if (isUnlock && btnUnlock != null && btnJoinPRO != null && textViewUse != null) {
                btnUnlock.setVisibility(View.GONE);
                btnJoinPRO.setVisibility(View.GONE);
                textViewUse.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When both GlobalVal.op and GlobalVal.params are set, this page is replaced by
        // MainActivity instead of being shown.
        if (GlobalVal.op != null && GlobalVal.params != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        goodName = getIntent().getStringExtra("good");
        isEnterForEdit = getIntent().getBooleanExtra("isEnterForEdit", false);
        isEnterForManager = getIntent().getBooleanExtra("isEnterForManager", false);
        // An empty or missing extra leaves goods null, type at -1 and imgs null, so the page shows
        // no title, price or grid.
        if (!TextUtils.isEmpty(goodName)) {
            goods = GoodsConfig.get(goodName);
            isUnlock = VipManager.getInstance().isUnlock(goodName);
        }
        if (goods != null) {
            switch (goods.type) {
                // 贴纸
                case "icon":
                    type = 0;
                    List<Sticker> elements = ConfigManager.getInstance().getElementByGroup(goodName);
                    if (elements != null) {
                        imgs = new ArrayList<>();
                        for (Sticker element : elements) {
                            // For the "Comic" group, names are listed with a .jpg extension
                            // instead of .png, e.g. "a.png" becomes "a.jpg".
                            if (goodName.equals("Comic")) {
                                imgs.add(element.name.replace(".png", ".jpg"));
                            } else {
                                imgs.add(element.name);
                            }
                        }
                    }
                    break;
                // frame
                case "frame":
                    type = 1;
                    List<Materail> materails = ConfigManager.getInstance().getMaterailByGroup2(goodName);
                    if (materails != null) {
                        imgs = new ArrayList<>();
                        for (Materail materail : materails) {
                            // Frame names are listed with a .png extension, e.g. "f1.jpg" becomes
                            // "f1.png".
                            String name = materail.name.replace(".jpg", ".png");
                            imgs.add(name);
                        }
                    }
                    break;

                case "background":
                    // This case does not filter by goodName: it gathers the backgrounds of every
                    // group, skipping groups whose list is null.
                    List<BackgroundGroup> backgroundGroups = ConfigManager.getInstance().getBackgroundGroup();
                    imgs = new ArrayList<>();
                    for (BackgroundGroup group : backgroundGroups) {
                        if (group.backgrounds != null) {
                            for (BackgroundBean background : group.backgrounds) {
                                // the colour tile of the background panel is no background
                                if (!"bg_icon_color_l.webp".equals(background.name)) {
                                    imgs.add(background.name);
                                }
                            }
                        }
                    }
                    type = 2;
                    break;
            }
        }
    }


    private void initView() {
        btnBack = findViewById(R.id.btn_back);
        textViewTitle = findViewById(R.id.title);
        textViewMessage = findViewById(R.id.message);
        btnJoinPRO = findViewById(R.id.btn_join_pro);
        btnUnlock = findViewById(R.id.btn_unlock);
        recyclerView = findViewById(R.id.recycler_view);
        btnIns = findViewById(R.id.btn_ins);
        textViewUse = findViewById(R.id.tv_use);

        btnBack.setOnClickListener(this);
        btnJoinPRO.setOnClickListener(this);
        btnUnlock.setOnClickListener(this);
        btnIns.setOnClickListener(this);
        textViewUse.setOnClickListener(this);
        if (goods != null) {
            // The abbreviation "WC1" is shown as "Watercolor"; any other abbreviation is shown as
            // it is.
            if ("WC1".equals(goods.abbreviation)) {
                textViewTitle.setText("Watercolor");
            } else {
                textViewTitle.setText(goods.abbreviation);
            }
            // E.g. count 20 and type "icon" give "20 icon totally".
            textViewMessage.setText(goods.count + " " + goods.type + " totally");
            String price;
            try {
                // Uses the stored SKU price with goods.price as the default, and any exception
                // falls back to the configured price.
                price = SharePreferenceUtil.getInstance().getSkuPrice(goods.name, goods.price);
            } catch (Exception e) {
                price = goods.price;
            }
            btnUnlock.setText("Unlock: " + price);
        }

        float unlockTextSize = getUnlockTextSize();
        // getUnlockTextSize returns pixels while setTextSize(float) expects sp, hence the
        // conversion.
        btnUnlock.setTextSize(MeasureUtil.px2sp(unlockTextSize));

        if (isUnlock) {
            btnUnlock.setVisibility(View.GONE);
            btnJoinPRO.setVisibility(View.GONE);
            textViewUse.setVisibility(View.VISIBLE);
        } else {
            btnUnlock.setVisibility(View.VISIBLE);
            btnJoinPRO.setVisibility(View.VISIBLE);
            textViewUse.setVisibility(View.GONE);
        }
    }

    private float getUnlockTextSize() {
        String text = btnUnlock.getText().toString();
        // width available to the unlock button
        int width = (MeasureUtil.screenWidth() - MeasureUtil.dp2px(15 * 2 + 16)) / 2 - MeasureUtil.dp2px(15);
        TextPaint paint = btnUnlock.getPaint();
        // shrink the text by at most 30 steps
        int max = 30;
        // Changes the button's own paint 1 px per step, so the size drops by at most 30 px and the
        // text may still be wider than the width.
        while (paint.measureText(text) > width && max > 0) {
            paint.setTextSize(paint.getTextSize() - 1);
            max--;
        }
        return paint.getTextSize();
    }

    private void initRecycler() {
        if (imgs != null) {
            detailAdapter = new PurchaseDetailAdapter(imgs, type, this);
            // Four thumbnails per row; the adapter receives the type so it can tell stickers,
            // frames and backgrounds apart.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            recyclerView.setAdapter(detailAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            finish();
        } else if (v == btnJoinPRO) {
            if (goods == null || TextUtils.isEmpty(goods.abbreviation)) {
                return;
            }
            if (!isEnterForManager) {
                // The analytics event is sent only when the page was not opened from the manager
                // flow.
                GaManager.sendEvent("单项展示页_点击跳转内购页_" + goods.abbreviation);
            }
            Intent intent = new Intent(this, HasItemPurchaseActivity.class);
            intent.putExtra("enterType", 4);
            intent.putExtra("isEnterForEdit", isEnterForEdit);
            intent.putExtra("isEnterForManager", isEnterForManager);
            // Request code 1000 is the only one that onActivityResult acts on.
            startActivityForResult(intent, 1000);
        } else if (v == btnUnlock) {
            // Calls pay with request code 102 and a source tag of "edit", "isEnterForManager" or
            // null. Any exception thrown here shows the "unconnectToGooglePlay" message instead.
            try {
                if (isEnterForEdit) {
                    BillingUtil.pay(this, goods.name, 102, goods.abbreviation, "edit");
                } else if (isEnterForManager) {
                    BillingUtil.pay(this, goods.name, 102, goods.abbreviation, "isEnterForManager");
                } else {
                    BillingUtil.pay(this, goods.name, 102, goods.abbreviation, null);
                }
            } catch (Exception e) {
                ToastUtil.showMessageLong(MyApplication.appContext.getResources().getString(R.string.unconnectToGooglePlay));
            }
        } else if (v == btnIns) {
            if (goods == null) {
                return;
            }
            Intent intent = new Intent(this, InsShowActivity.class);
            // The Ins preview gets the pack name and its type ("icon", "frame" or "background").
            intent.putExtra("goodName", goodName);
            intent.putExtra("goodType", goods.type);
            startActivity(intent);
        } else if (v == textViewUse) {
            if (goods == null) {
                return;
            }
            // Hands the pack name back to the caller as an OK result and closes; nothing happens
            // when goods.name is empty.
            if (!TextUtils.isEmpty(goods.name)) {
                Intent intent = new Intent();
                intent.putExtra("goodName", goods.name);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; for request 1000 an OK result returns this pack's name
        // just as the "use" button does.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1000) {
            if (goods == null) {
                return;
            }
            if (!TextUtils.isEmpty(goods.name)) {
                Intent intent = new Intent();
                intent.putExtra("goodName", goods.name);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event) {
        // Skips events that reach the activity once it is destroyed.
        if (isDestroyed()) {
            return;
        }
        ThumbnailDownloadConfig config = (ThumbnailDownloadConfig) event.target;
        // Only sticker, background and material thumbnail downloads refresh this grid; every other
        // type is ignored.
        if (config.type != ThumbnailDownloadConfig.THUMB_STICKER
                && config.type != ThumbnailDownloadConfig.THUMB_MATERIAL
                && config.type != ThumbnailDownloadConfig.THUMB_BG) {
            return;
        }
        if (detailAdapter != null && config.filename != null) {
            int i = getIndex(config.filename);
            // Passing payload 1 lets the adapter rebind just that cell rather than the whole grid.
            detailAdapter.notifyItemChanged(i, 1);
            Log.e("ThumbnailDownloadEvent", "onReloadFilm111: " + config.filename + " " + i);
        }
    }

    /**
     * Returns -1 for a null name, a null list or no match.
     */
    private int getIndex(String name) {
        if (name == null) {
            return -1;
        }
        if (imgs == null) {
            return -1;
        }
        for (String img : imgs) {
            if (name.equals(img)) {
                // indexOf returns the first equal entry, so a repeated name always maps to its
                // first position.
                return imgs.indexOf(img);
            }
        }
        return -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        if (event.goodName == null) {
            return;
        }

        // A dialog is built for every event that has a pack name. Its message is set from the
        // first configured Goods whose name matches, and left unset when none matches.
        AllUnlockSuccessDialog dialog = new AllUnlockSuccessDialog(this);
        dialog.setCallback(this);
        Collection<Goods> values = GoodsConfig.configs.values();
        // Stored before the foreground check, so a later cancel returns this name even if this
        // dialog was never shown.
        successGoodName = event.goodName;
        for (Goods value : values) {
            if (value.name.equals(event.goodName)) {
                dialog.setMessage(value);
                break;
            }
        }
        // The dialog is shown only while this activity is in the foreground.
        if (SystemUtil.isForeground(this)) {
            dialog.show();
        }
    }

    @Override
    public void onClickCancel() {
        if (!TextUtils.isEmpty(goodName)) {
            // Refreshes the buttons for this page's own pack before leaving, in case it was the
            // one just unlocked.
            isUnlock = VipManager.getInstance().isUnlock(goodName);
            if (isUnlock) {
                btnUnlock.setVisibility(View.GONE);
                btnJoinPRO.setVisibility(View.GONE);
                textViewUse.setVisibility(View.VISIBLE);
            }
        }

        Intent intent = new Intent();
        // Returns the pack named in the last VIP event, which is not necessarily the pack this
        // page shows.
        intent.putExtra("goodName", successGoodName);
        setResult(RESULT_OK, intent);
        finish();
    }
}
