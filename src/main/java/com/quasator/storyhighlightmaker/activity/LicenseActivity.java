/*
 * Shows the commercial or personal license terms in two scrollable panes, lets the user switch
 * between them, buy or upgrade a license, and export the visible pane as a one-page PDF. onCreate
 * picks which buttons show from the "mode" extra and VipManager's state, and
 * onCommercial/onPersonal repeat that choice on each tab change while also setting sku, which the
 * purchase click reads. After a purchase, a VipStateChangeEvent reaches onReloadUi; for the
 * commercial products it opens an email dialog whose generate callback fetches a license number,
 * shows it and exports a PDF named after it. The success dialog's cancel then uses
 * successGoodName, saved by onReloadUi, to choose the next screen.
 */
package com.quasator.storyhighlightmaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.GlobalVal;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.buyfeedback.PostManLicense;
import com.quasator.storyhighlightmaker.dialog.AllUnlockSuccessDialog;
import com.quasator.storyhighlightmaker.dialog.EmailGenerateDialog;
import com.quasator.storyhighlightmaker.dialog.UpgradeDialog;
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

import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Passes itself as the listener to the email, unlock-success and upgrade dialogs it creates, so
 * their results come back through generate, onClickCancel, toLicense and toUpgrade.
 */
public class LicenseActivity extends AppCompatActivity implements EmailGenerateDialog.PersonalCallback, AllUnlockSuccessDialog.AllUnlockSuccessOnClick, UpgradeDialog.CommercialCallback {
    private static final String TAG = "LicenseActivity";
    @BindView(R.id.btn_commercial)
    TextView btnCommercial;
    @BindView(R.id.btn_personal)
    TextView btnPersonal;
    @BindView(R.id.tv_license)
    TextView tvLicense;
    @BindView(R.id.btn_pdf)
    TextView btnPdf;
    @BindView(R.id.rl_license)
    RelativeLayout rlLicense;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.container)
    View container;
    @BindView(R.id.btn_purchase)
    TextView btnPurchase;
    @BindView(R.id.container1)
    View container1;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.scroll_view1)
    ScrollView scrollView1;
    /**
     * Product id that the purchase button sends. It starts as the same id onPersonal assigns for a
     * personal purchase, and onCreate, onCommercial and onPersonal replace it to match the button
     * label they set.
     */
    String sku = "com.quasator.storyhighlightmaker.unlockallfeatures";

    Unbinder unbinder;
    /**
     * Product id from the last VipStateChangeEvent; it stays null until an event arrives, which
     * makes onClickCancel return without navigating.
     */
    private String successGoodName;
    /**
     * Keeps the personal-tab analytics event to one send per activity instance.
     */
    boolean hasSelectedPersonal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        // Views must be bound before any field is touched below; the binder is released in
        // onDestroy.
        unbinder = ButterKnife.bind(this);
        // Registration lets onReloadUi receive purchase events; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        SystemUtil.hideBottomUIMenu(this);
        // A non-null mode opens a read-only view of one license: purchase and the bottom bar are
        // hidden, and export shows only if the user holds that license. Any mode other than
        // "Commercial" (case ignored) is treated as personal.
        String mode = getIntent().getStringExtra("mode");
        if (mode != null) {
            btnPdf.setVisibility(View.GONE);
            llBottom.setVisibility(View.GONE);
            btnPurchase.setVisibility(View.GONE);
            if ("Commercial".equalsIgnoreCase(mode)) {
                if (VipManager.getInstance().isCommercial())
                    btnPdf.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                scrollView1.setVisibility(View.GONE);
            } else {
                if (VipManager.getInstance().isPersonal())
                    btnPdf.setVisibility(View.VISIBLE);
                scrollView1.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }
        } else {
            // Without a mode the commercial pane is the default and the checks run in priority
            // order: rating trial, then commercial holder, then VIP, then everyone else. Example:
            // a VIP who is not commercial gets the upgrade sku and the upgrade label.
            GaManager.sendEventWithVersion("商业内购转化_进入commercial_license_设置页", "2.2.6");
            if (VipManager.getInstance().beInRateTrial()) {
                btnPdf.setVisibility(View.GONE);
                btnPurchase.setVisibility(View.GONE);
            } else if (VipManager.getInstance().isCommercial()) {
                btnPdf.setVisibility(View.VISIBLE);
                btnPurchase.setVisibility(View.GONE);
            } else {
                if (VipManager.getInstance().isVip()) {
                    btnPdf.setVisibility(View.GONE);
                    sku = "com.quasator.storyhighlightmaker.upgradetocommerciallicense";
                    btnPurchase.setText(R.string.Upgrade_to_Commercial_License);
                    btnPurchase.setVisibility(View.VISIBLE);
                } else {
                    btnPdf.setVisibility(View.GONE);
                    sku = "com.quasator.storyhighlightmaker.unlockallfeatureforcommercialuse";
                    btnPurchase.setText(R.string.Purchase_Commercial_License);
                    btnPurchase.setVisibility(View.VISIBLE);
                }
            }
        }

        // Runs after the branch above, so the license row reflects state no matter which mode was
        // chosen.
        initView();
    }

    private void initView() {
        // Marks the commercial tab as selected, so onCommercial's early return ignores a first tap
        // on it.
        btnCommercial.setSelected(true);
        String commercialLicense = SharePreferenceUtil.getInstance().readString("commercialLicense");
        // The license row appears only for commercial users who also have a stored license number.
        if (VipManager.getInstance().isCommercial() && commercialLicense != null) {
            rlLicense.setVisibility(View.VISIBLE);
            String str = getString(R.string.License_Number) + commercialLicense;
            // When the text is wider than the screen minus 60dp, the number is split in half
            // across two lines; for a 21-character number l is 10, so 10 characters go on the
            // first line and 11 on the second.
            if ((int) tvLicense.getPaint().measureText(str) > MeasureUtil.screenWidth() - MeasureUtil.dp2px(60)) {
                int l = commercialLicense.length() / 2;
                tvLicense.setText(getString(R.string.License_Number) + commercialLicense.substring(0, l) + "\n" + commercialLicense.substring(l));
            } else {
                tvLicense.setText(getString(R.string.License_Number) + commercialLicense);
            }
        } else {
            rlLicense.setVisibility(View.GONE);
        }
    }

    /**
     * Renders the given view to a bitmap, saves it to a temporary image file, and writes that
     * image as the only page of a PDF sized to the bitmap. The file is named after the license
     * only when the commercial tab is selected, a license is stored and the user is commercial;
     * otherwise an unnamed file is made.
     */
    private void createPdf(View container) throws IOException, DocumentException {
        String path;
        String toastStr;
        String commercialLicense = SharePreferenceUtil.getInstance().readString("commercialLicense");
        if (btnCommercial.isSelected() && commercialLicense != null && VipManager.getInstance().isCommercial()) {
            path = FileUtil.createPdfFile(commercialLicense);
            toastStr = getString(R.string.Export_Success) + path;
        } else {
            path = FileUtil.createPdfFile();
            // The replacement runs over the whole toast string, path included.
            toastStr = (getString(R.string.Export_Success) + path).replace("Commercial", "Personal");
        }

        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));
        // The page event is registered before the document opens, so it applies to the page
        // written below.
        writer.setPageEvent(new PdfBackground());

        String tempImgPath = FileUtil.createImageFileToTemp();
        Bitmap bitmap = DrawableUtil.createBitmapFromView(container);
        ImageUtil.saveBitmap(bitmap, tempImgPath);
        // The pixels are no longer needed once the image is on disk; the page is built from the
        // temporary file.
        bitmap.recycle();
        document.open();
        // The size is set after open and followed by newPage, so the written page takes the
        // bitmap's size, one pixel per point.
        document.setPageSize(new Rectangle(bitmap.getWidth(), bitmap.getHeight()));
        document.newPage();
        Image image = Image.getInstance(tempImgPath);
        // With the page exactly the bitmap's size, scaling keeps the image as it is and the
        // centring offsets are zero; for example, a 1080x1920 bitmap lands at (0, 0) on a
        // 1080x1920 page.
        image.scaleToFit(document.getPageSize().getWidth(), document.getPageSize().getHeight());
        image.setAbsolutePosition((document.getPageSize().getWidth() - image.getScaledWidth()) / 2,
                (document.getPageSize().getHeight() - image.getScaledHeight()) / 2);
        document.add(image);
        document.close();
        // The temporary image is removed only after the document is closed, since the image is
        // read from that file.
        FileUtil.delete(tempImgPath);

        ToastUtil.showMessageLong(toastStr);
    }

    @OnClick(R.id.btn_back)
    void clickBack() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the view fields, which is why the generate callback checks tvLicense and
        // rlLicense for null.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.btn_commercial, R.id.btn_personal, R.id.btn_pdf, R.id.btn_purchase})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commercial:
                onCommercial();
                break;
            case R.id.btn_personal:
                onPersonal();
                break;
            case R.id.btn_pdf:
                try {
                    // Exports the commercial pane only when the commercial tab is selected and the
                    // user is commercial; otherwise it exports the personal pane.
                    if (btnCommercial.isSelected() && VipManager.getInstance().isCommercial())
                        createPdf(container);
                    else
                        createPdf(container1);
                } catch (Exception e) {
                    // Export failures are only logged; the user sees no message.
                    Log.e(TAG, "onClick: " + e);
                }
                break;
            case R.id.btn_purchase:
                // The upgrade sku goes through UpgradeDialog, whose toUpgrade callback starts the
                // payment; every other sku is paid directly.
                if (sku != null && sku.equalsIgnoreCase("com.quasator.storyhighlightmaker.upgradetocommerciallicense")) {
                    new UpgradeDialog(this, this).show();
                } else {
                    try {
                        BillingUtil.pay(this, sku, 105, "", null);
                    } catch (Exception e) {
                        // Any exception from starting the payment shows the same connection
                        // message.
                        ToastUtil.showMessageLong(MyApplication.appContext.getResources().getString(R.string.unconnectToGooglePlay));
                    }
                }
                break;
        }
    }

    /**
     * Switches to the personal pane unless it is already selected. The commercial pane is made
     * INVISIBLE rather than GONE, so it keeps its layout space.
     */
    private void onPersonal() {
        if (btnPersonal.isSelected()) {
            return;
        }
        if (!hasSelectedPersonal) {
            hasSelectedPersonal = true;
            GaManager.sendEventWithVersion("商业内购转化_进入personal_license_设置页", "2.2.6");
        }
        btnCommercial.setSelected(false);
        btnPersonal.setSelected(true);
        scrollView.setVisibility(View.INVISIBLE);
        scrollView1.setVisibility(View.VISIBLE);
        btnPersonal.setTextColor(Color.parseColor("#000000"));
        btnPersonal.setBackgroundColor(Color.parseColor("#F8A6B5"));
        btnCommercial.setTextColor(Color.parseColor("#888888"));
        btnCommercial.setBackgroundResource(R.drawable.commercial_bg1);
        // Personal-tab rules: trial users and commercial holders see neither button, VIPs may
        // export, and everyone else gets the personal purchase sku. On the VIP path sku is left
        // unchanged, but the purchase button is hidden.
        if (VipManager.getInstance().beInRateTrial()) {
            btnPdf.setVisibility(View.GONE);
            btnPurchase.setVisibility(View.GONE);
        } else if (VipManager.getInstance().isCommercial()) {
            btnPdf.setVisibility(View.GONE);
            btnPurchase.setVisibility(View.GONE);
        } else {
            if (VipManager.getInstance().isVip()) {
                btnPdf.setVisibility(View.VISIBLE);
                btnPurchase.setVisibility(View.GONE);
            } else {
                btnPdf.setVisibility(View.GONE);
                sku = "com.quasator.storyhighlightmaker.unlockallfeatures";
                btnPurchase.setText(R.string.Purchase_Personal_License);
                btnPurchase.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Mirror of onPersonal for the commercial pane, with the same early return when the tab is
     * already selected.
     */
    private void onCommercial() {
        if (btnCommercial.isSelected())
            return;
        btnCommercial.setSelected(true);
        btnPersonal.setSelected(false);
        scrollView1.setVisibility(View.INVISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        btnCommercial.setTextColor(Color.parseColor("#000000"));
        btnCommercial.setBackgroundColor(Color.parseColor("#F8A6B5"));
        btnPersonal.setTextColor(Color.parseColor("#888888"));
        btnPersonal.setBackgroundResource(R.drawable.commercial_bg1);
        // Commercial-tab rules match the no-mode branch of onCreate, so the buttons and sku end up
        // the same whether the tab was chosen at start or by a tap.
        if (VipManager.getInstance().beInRateTrial()) {
            btnPdf.setVisibility(View.GONE);
            btnPurchase.setVisibility(View.GONE);
        } else if (VipManager.getInstance().isCommercial()) {
            btnPdf.setVisibility(View.VISIBLE);
            btnPurchase.setVisibility(View.GONE);
        } else {

            if (VipManager.getInstance().isVip()) {
                btnPdf.setVisibility(View.GONE);
                sku = "com.quasator.storyhighlightmaker.upgradetocommerciallicense";
                btnPurchase.setText(R.string.Upgrade_to_Commercial_License);
                btnPurchase.setVisibility(View.VISIBLE);
            } else {
                btnPdf.setVisibility(View.GONE);
                sku = "com.quasator.storyhighlightmaker.unlockallfeatureforcommercialuse";
                btnPurchase.setText(R.string.Purchase_Commercial_License);
                btnPurchase.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Delivered on the main thread, so views can be changed directly. goodName is dereferenced
     * here, so a null goodName throws. Products other than the three checked below are only
     * recorded in successGoodName.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        successGoodName = event.goodName;
        if (event.goodName.equals("com.quasator.storyhighlightmaker.unlockallfeatures")) {
            btnPdf.setVisibility(View.VISIBLE);
            btnPurchase.setVisibility(View.GONE);
            AllUnlockSuccessDialog allUnlockSuccessDialog = new AllUnlockSuccessDialog(this);
            allUnlockSuccessDialog.setCallback(this);
            // Buttons update even in the background, but a dialog is shown only while the activity
            // is in the foreground.
            if (SystemUtil.isForeground(this)) {
                allUnlockSuccessDialog.show();
            }
        } else if (event.goodName.equals("com.quasator.storyhighlightmaker.unlockallfeatureforcommercialuse")
                || event.goodName.equals("com.quasator.storyhighlightmaker.upgradetocommerciallicense")) {
            btnPdf.setVisibility(View.VISIBLE);
            btnPurchase.setVisibility(View.GONE);
            if (SystemUtil.isForeground(this)) {
                // Both commercial products lead to the email dialog, whose generate callback
                // produces the license.
                new EmailGenerateDialog(this, this).show();
            }
        }
    }

    @Override
    public void generate(String email) {

        // The report callback is not assumed to run on the UI thread, so all view work is posted
        // there.
        PostManLicense.getInstance().sendLicenseReport(email, new PostManLicense.licenseCallback() {
            @Override
            public void onResponse(String license) {
                ThreadHelper.runOnUIThread(() -> {
                    String str;
                    // Guards against the activity being destroyed, or its views unbound, before
                    // the license arrives.
                    if (!isDestroyed() && tvLicense != null && rlLicense != null) {
                        str = getString(R.string.License_Number) + license;
                        if ((int) tvLicense.getPaint().measureText(str) > MeasureUtil.screenWidth() - MeasureUtil.dp2px(60)) {
                            int l = license.length() / 2;
                            tvLicense.setText(getString(R.string.License_Number) + license.substring(0, l) + "\n" + license.substring(l));
                        } else {
                            tvLicense.setText(getString(R.string.License_Number) + license);
                        }
                        rlLicense.setVisibility(View.VISIBLE);
                    }
                    // The export is posted 100 ms after the license text is set and runs even when
                    // the guard above skipped the UI update.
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
     * Always renders the commercial pane, names the file after the license unless it is null, then
     * shows the unlock-success dialog. Cancelling that dialog returns to MainActivity, because
     * successGoodName then holds a commercial product id.
     */
    private void createPdf(String license) throws IOException, DocumentException {
        String path;
        if (license == null) {
            path = FileUtil.createPdfFile();
        } else {
            path = FileUtil.createPdfFile(license);
        }

        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));
        writer.setPageEvent(new PdfBackground());

        String tempImgPath = FileUtil.createImageFileToTemp();
        Bitmap bitmap = DrawableUtil.createBitmapFromView(container);
        ImageUtil.saveBitmap(bitmap, tempImgPath);
        bitmap.recycle();
        document.open();
        document.setPageSize(new Rectangle(bitmap.getWidth(), bitmap.getHeight()));
        document.newPage();
        Image image = Image.getInstance(tempImgPath);
        image.scaleToFit(document.getPageSize().getWidth(), document.getPageSize().getHeight());
        image.setAbsolutePosition((document.getPageSize().getWidth() - image.getScaledWidth()) / 2,
                (document.getPageSize().getHeight() - image.getScaledHeight()) / 2);
        document.add(image);
        document.close();
        FileUtil.delete(tempImgPath);
        ToastUtil.showMessageLong(getString(R.string.Export_Success) + path);
        AllUnlockSuccessDialog allUnlockSuccessDialog = new AllUnlockSuccessDialog(this);
        allUnlockSuccessDialog.setCallback(this);
        if (SystemUtil.isForeground(this)) {
            allUnlockSuccessDialog.show();
        }
    }

    @Override
    public void onClickCancel() {
        // Nothing has been purchased on this screen yet, so the dialog simply closes.
        if (TextUtils.isEmpty(successGoodName)) {
            return;
        }
        // Each of the three license products returns to MainActivity and closes this screen; any
        // other product opens the editor and keeps this activity on the stack.
        if (successGoodName.equals("com.quasator.storyhighlightmaker.unlockallfeatures") ||
                successGoodName.equals("com.quasator.storyhighlightmaker.unlockallfeatureforcommercialuse") ||
                successGoodName.equals("com.quasator.storyhighlightmaker.upgradetocommerciallicense")) {

            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            toEditActivityEmpty(successGoodName);
        }
    }

    /**
     * Opens EditActivity with the product id and a type extra of 2, after sending an analytics
     * event.
     */
    private void toEditActivityEmpty(String goodName) {
        Intent intent = new Intent(this, EditActivity.class);
        GaManager.sendEvent("空白编辑页", "点击", "点击");
        intent.putExtra("goodName", goodName);
        intent.putExtra("type", 2);
        this.startActivity(intent);
    }

    /**
     * Left empty, so the upgrade dialog's license action does nothing on this screen.
     */
    @Override
    public void toLicense(boolean commercial) {

    }

    @Override
    public void toUpgrade() {
        try {
            BillingUtil.pay(this, "com.quasator.storyhighlightmaker.upgradetocommerciallicense", 105, "", null);
        } catch (Exception e) {
            ToastUtil.showMessageLong(MyApplication.appContext.getResources().getString(R.string.unconnectToGooglePlay));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When both globals are set, this screen is skipped on every start: it opens MainActivity
        // and finishes.
        if (GlobalVal.op != null && GlobalVal.params != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

    }
}
