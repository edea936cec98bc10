/*
 * Sells the pro unlock from a paywall screen: it builds a tile for each icon, frame and background
 * pack, prices the unlock-all or the commercial product on one button, and hands the chosen
 * product id to BillingUtil. Purchase results come back as VipStateChangeEvent over EventBus,
 * which rebuilds the tiles, sets RESULT_OK with the product name and opens a success dialog, or
 * the email dialog for a commercial product. The email drives generate, which fetches a licence
 * number, writes it into the PDF container view and then renders that view to a one-page PDF.
 * EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.quasator.storyhighlightmaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.prilaren.feedback.FeedbackManager;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.entity.QuestionAndAnswer;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.buyfeedback.PostManLicense;
import com.quasator.storyhighlightmaker.dialog.AllUnlockSuccessDialog;
import com.quasator.storyhighlightmaker.dialog.CommercialDialog;
import com.quasator.storyhighlightmaker.dialog.CommercialLicenseDialog;
import com.quasator.storyhighlightmaker.dialog.EmailGenerateDialog;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.pdf.PdfBackground;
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
import com.quasator.storyhighlightmaker.view.BannerView;
import com.quasator.storyhighlightmaker.view.QuestionAndAnswerItemView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * PRO paywall opened from locked templates and packs (extras enterType, currentTag,
 * isEnterForEdit, isEnterForManager). It lists the single packs as BannerView tiles (a pack the
 * user owns has no add flag, and the tip says some are owned; a tile opens the pack), buys the
 * unlock-all, or with the commercial option ticked the commercial licence, whose terms open in
 * CommercialDialog (for a commercial user, CommercialLicenseDialog with the licence number). The help icon shows the questions and answers. A purchase sets RESULT_OK; a
 * commercial one asks for the email, fetches the licence number and exports the licence PDF.
 */
public class HasItemPurchaseActivity extends AppCompatActivity implements View.OnClickListener, CommercialDialog.CommercialCallback, CommercialLicenseDialog.CommercialCallback,
        EmailGenerateDialog.PersonalCallback, AllUnlockSuccessDialog.AllUnlockSuccessOnClick {
    private static final String TAG = "HasItemPurchaseActivity";
    /**
     * Product ids passed to BillingUtil.pay and compared with each event's goodName; UPGRADE is
     * only compared here and is never paid from this screen.
     */
    private static final String UNLOCK_ALL = "com.quasator.storyhighlightmaker.unlockallfeatures";
    private static final String COMMERCIAL = "com.quasator.storyhighlightmaker.unlockallfeatureforcommercialuse";
    private static final String UPGRADE = "com.quasator.storyhighlightmaker.upgradetocommerciallicense";

    @BindView(R.id.tv_license_pdf)
    TextView tvLicensePdf;
    @BindView(R.id.container_pdf)
    View containerPdf;
    @BindView(R.id.scroll_view_pdf)
    ScrollView scrollViewPdf;
    @BindView(R.id.rl_tip)
    View rlTip;
    @BindView(R.id.rl_tip1)
    View rlTip1;
    @BindView(R.id.cb_commercial)
    ImageView cbCommercial;
    @BindView(R.id.tv_commercial)
    TextView tvCommercial;
    @BindView(R.id.iv_pro_help)
    View ivHelp;
    @BindView(R.id.btn_personal)
    TextView btnPersonal;

    /**
     * Kept so onDestroy can release the ButterKnife bindings.
     */
    Unbinder unbinder;
    private LinearLayout llGoods;
    private LinearLayout llHelp;
    /**
     * Which product the main button buys; the checkbox toggles it and toPurchase forces it on.
     */
    private boolean isCommercial;
    /**
     * The entry extras are not used on this screen; they are forwarded to billing and to the pack
     * detail screen.
     */
    private String currentTag;
    private boolean isEnterForEdit;
    private boolean isEnterForManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_has_item_purchase);
        // Binding must come before the listeners below touch the bound views.
        unbinder = ButterKnife.bind(this);
        // Registered before any purchase can start, so no result event is missed while the screen
        // lives.
        EventBus.getDefault().register(this);
        currentTag = getIntent().getStringExtra("currentTag");
        isEnterForEdit = getIntent().getBooleanExtra("isEnterForEdit", false);
        isEnterForManager = getIntent().getBooleanExtra("isEnterForManager", false);
        llGoods = findViewById(R.id.ll_goods);
        llHelp = findViewById(R.id.ll_help);

        btnPersonal.setOnClickListener(this);
        cbCommercial.setOnClickListener(this);
        tvCommercial.setOnClickListener(this);
        ivHelp.setOnClickListener(this);
        // Tiles first, then the button text for the current product.
        initGoods();
        showPrice();
    }

    private void initGoods() {
        // Clearing first lets onReloadUi call this again without duplicating tiles.
        llGoods.removeAllViews();
        boolean hasItem = false;
        for (Goods goods : GoodsConfig.configs.values()) {
            // Only the three pack types become tiles; goods of any other type are skipped.
            if (!"icon".equals(goods.type) && !"frame".equals(goods.type) && !"background".equals(goods.type)) continue;
            BannerView bannerView = new BannerView(this, goods);
            // An owned pack loses its add flag, and one owned pack is enough to show the tip.
            if (goods.hasBought) {
                bannerView.hideAddFlag();
                hasItem = true;
            }
            bannerView.setOnClickListener(this);
            // Each tile is 120dp wide with an 8dp gap to its right.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MeasureUtil.dp2px(120), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = MeasureUtil.dp2px(8);
            llGoods.addView(bannerView, params);
        }
        rlTip.setVisibility(hasItem ? View.VISIBLE : View.GONE);
    }

    private void showPrice() {
        cbCommercial.setSelected(isCommercial);
        // Reads the stored price for the chosen SKU, handing in the built-in resource price as the
        // second argument.
        String price = isCommercial
                ? SharePreferenceUtil.getInstance().getSkuPrice(COMMERCIAL, getString(R.string.commercial_price))
                : SharePreferenceUtil.getInstance().getSkuPrice(UNLOCK_ALL, getString(R.string.all_price));
        btnPersonal.setText(getString(R.string.pu_unlock_all_price, price));
    }

    @Override
    public void onClick(View v) {
        // The button buys whichever product the checkbox currently selects.
        if (v == btnPersonal) {
            pay(isCommercial ? COMMERCIAL : UNLOCK_ALL);
        } else if (v == cbCommercial) {
            isCommercial = !isCommercial;
            showPrice();
        } else if (v == tvCommercial) {
            // Users who already hold the commercial licence see the licence dialog, and everyone
            // else sees the terms dialog.
            if (VipManager.getInstance().isCommercial()) {
                new CommercialLicenseDialog(this, this).show();
            } else {
                new CommercialDialog(this, this).show();
            }
        } else if (v == ivHelp) {
            toggleHelp();
        } else if (v instanceof BannerView) {
            Intent intent = new Intent(this, purchaseDetailActivity.class);
            intent.putExtra("good", ((BannerView) v).goods.abbreviation);
            intent.putExtra("isEnterForEdit", isEnterForEdit);
            intent.putExtra("isEnterForManager", isEnterForManager);
            startActivity(intent);
        }
    }

    private void toggleHelp() {
        // The help items are built on the first open only; later calls just flip visibility.
        if (llHelp.getChildCount() == 0) {
            for (QuestionAndAnswer questionAndAnswer : ConfigManager.getInstance().getQuestionAndAnswers()) {
                QuestionAndAnswerItemView itemView = new QuestionAndAnswerItemView(this, questionAndAnswer);
                // Every item's callback opens the feedback screen, whatever button name it
                // reports.
                itemView.setCallBack(btnName -> FeedbackManager.getInstance().showFeedbackActivity(this));
                llHelp.addView(itemView);
            }
        }
        llHelp.setVisibility(llHelp.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void pay(String sku) {
        try {
            // Request code 101; the last argument is "edit" when entered from the editor,
            // otherwise "isEnterForManager" when entered from the manager, else null, so the edit
            // flag wins if both are set.
            BillingUtil.pay(this, sku, 101, currentTag, isEnterForEdit ? "edit" : isEnterForManager ? "isEnterForManager" : null);
        } catch (Exception e) {
            // Any exception from starting the purchase is shown as the Google Play connection
            // message.
            ToastUtil.showMessageLong(MyApplication.appContext.getResources().getString(R.string.unconnectToGooglePlay));
        }
    }

    @Override
    public void toPurchase() {
        isCommercial = true;
        showPrice();
        pay(COMMERCIAL);
    }

    @Override
    public void toLicense(boolean isCommercial) {
        Intent intent = new Intent(this, LicenseActivity.class);
        intent.putExtra("mode", isCommercial ? "Commercial" : "Personal");
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        // Events without a product name are ignored.
        if (event.goodName == null) return;
        // The tiles and result are updated before the foreground check, so the caller still gets
        // RESULT_OK when a purchase completes while this screen is hidden.
        initGoods();
        Intent data = new Intent();
        data.putExtra("goodName", event.goodName);
        setResult(RESULT_OK, data);
        if (!SystemUtil.isForeground(this)) return;
        // Commercial purchases and upgrades ask for the email that the licence is generated for,
        // instead of showing the success dialog.
        if (event.goodName.equals(COMMERCIAL) || event.goodName.equals(UPGRADE)) {
            new EmailGenerateDialog(this, this).show();
            return;
        }
        AllUnlockSuccessDialog dialog = new AllUnlockSuccessDialog(this);
        dialog.setCallback(this);
        Goods goods = GoodsConfig.get(event.goodName);
        // A pack-specific message is set only for a known product other than unlock-all;
        // unlock-all keeps the dialog's default text.
        if (goods != null && !event.goodName.equals(UNLOCK_ALL)) {
            dialog.setMessage(goods);
        }
        dialog.show();
    }

    @Override
    public void generate(String email) {
        // The licence callback is moved onto the UI thread before it touches views.
        PostManLicense.getInstance().sendLicenseReport(email, license -> ThreadHelper.runOnUIThread(() -> {
            // The licence may arrive after the screen is gone or unbound.
            if (isDestroyed() || tvLicensePdf == null) return;
            tvLicensePdf.setText(getString(R.string.License_Number) + license);
            // after the licence text is laid out, the container is drawn into the PDF
            ThreadHelper.runOnUIThread(() -> {
                // A failed export is only logged, so no success dialog appears in that case.
                try {
                    createPdf(license);
                } catch (Exception e) {
                    Log.e(TAG, "generate: " + e);
                }
            }, 100);
        }));
    }

    private void createPdf(String license) throws IOException, DocumentException {
        // The PDF file is named after the licence number.
        String pdfPath = FileUtil.createPdfFile(license);
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfPath));
        writer.setPageEvent(new PdfBackground());
        String imageSavePath = FileUtil.createImageFileToTemp();
        // The container is snapshotted to a bitmap and saved to a temp file because the PDF image
        // is loaded from a path.
        Bitmap dst = DrawableUtil.createBitmapFromView(containerPdf);
        ImageUtil.saveBitmap(dst, imageSavePath);
        document.open();
        // The page takes the bitmap's pixel size. For example, a 1080x1500 bitmap gives a
        // 1080x1500 page. setPageSize applies from the next page, hence the newPage after it.
        document.setPageSize(new Rectangle(dst.getWidth(), dst.getHeight()));
        // The bitmap is not needed after saving and measuring, so it is freed here.
        dst.recycle();
        document.newPage();
        Image img = Image.getInstance(imageSavePath);
        // scaleToFit keeps the aspect ratio. The offsets centre the image, so for the 1080x1500
        // case the image fits exactly and both offsets are 0.
        img.scaleToFit(document.getPageSize().getWidth(), document.getPageSize().getHeight());
        img.setAbsolutePosition((document.getPageSize().getWidth() - img.getScaledWidth()) / 2, (document.getPageSize().getHeight() - img.getScaledHeight()) / 2);
        document.add(img);
        document.close();
        // The temp image is deleted only after close has written the PDF.
        FileUtil.delete(imageSavePath);
        ToastUtil.showMessageLong(getString(R.string.Export_Success) + pdfPath);
        AllUnlockSuccessDialog dialog = new AllUnlockSuccessDialog(this);
        dialog.setCallback(this);
        // The dialog is built either way but shown only while this screen is in front.
        if (SystemUtil.isForeground(this)) {
            dialog.show();
        }
    }

    @Override
    public void onClickCancel() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered before unbinding, so a late event cannot reach views that have been
        // unbound.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
}
