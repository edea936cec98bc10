/*
 * Covers the app's paywall and licence screens under Robolectric: prices, selected options, locks,
 * unlock dialogs, and the licence page with its PDF export. LocalServer is started on port 18080
 * before each test and stopped after it; injected purchases are cleared in tearDown. Without a
 * purchase, every buy button ends on the UNPAID toast. Purchases are added with
 * BillingClient.addPurchaseForTest, and VipManager's checks and any screens already open must
 * reflect them once the looper has idled. start() records each controller so tearDown can take it
 * down.
 */
package com.quasator.storyhighlightmaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.lowagie.text.pdf.PdfReader;
import com.quasator.storyhighlightmaker.activity.BrandKitMoreActivity;
import com.quasator.storyhighlightmaker.activity.BrandKitPreviewActivity;
import com.quasator.storyhighlightmaker.activity.HasItemPurchaseActivity;
import com.quasator.storyhighlightmaker.activity.InsShowActivity;
import com.quasator.storyhighlightmaker.activity.LicenseActivity;
import com.quasator.storyhighlightmaker.activity.VipBrandKitActivity;
import com.quasator.storyhighlightmaker.activity.purchaseDetailActivity;
import com.quasator.storyhighlightmaker.bean.UserWorkUnit;
import com.quasator.storyhighlightmaker.dialog.AllUnlockSuccessDialog;
import com.quasator.storyhighlightmaker.dialog.CommercialDialog;
import com.quasator.storyhighlightmaker.dialog.EmailGenerateDialog;
import com.quasator.storyhighlightmaker.dialog.UpgradeDialog;
import com.quasator.storyhighlightmaker.manager.SandboxUserWorkManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.view.BannerView;
import com.quasator.storyhighlightmaker.view.QuestionAndAnswerItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import localserver.LicenseHandler;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseTest {
    @Rule
    public final Isolation isolation = new Isolation();

    /**
     * Product ids of the unlock-all purchase and the commercial-use purchase, as injected through
     * addPurchaseForTest.
     */
    private static final String ALL = "com.quasator.storyhighlightmaker.unlockallfeatures";
    private static final String COMMERCIAL = "com.quasator.storyhighlightmaker.unlockallfeatureforcommercialuse";
    /**
     * The toast that every buy button ends on when no purchase has been injected.
     */
    private static final String UNPAID = "Cannot connect to Google Play.";
    /**
     * An instance field, so JUnit's new instance for each test starts with an empty list and needs
     * no clearing.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The licence tests read LicenseHandler.requests from this server, and one test stops it
        // early to make it unreachable.
        LocalServer.start(18080);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        // Purchases injected by one test would otherwise still count in the next one.
        BillingClient.clearPurchasesForTest();
        LocalServer.stop();
    }

    // ---- the paywalls ----

    @Test
    public void vipBrandKitOpensOnEachModesBannerWithBothOptionsAndEndsUnpaid() {
        BrandKitMoreActivity more = start(BrandKitMoreActivity.class, new Intent().putExtra("templateGroup", "Instagram Post"));
        RecyclerView list = more.findViewById(R.id.recycler_view);
        // Row 1 of the template list is a locked item; its dialog's bt_ok starts the paywall in
        // BrandKit mode.
        row(list, 1).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        Intent intent = shadowOf(more).getNextStartedActivity();
        assertEquals("BrandKit", intent.getStringExtra("mode"));

        VipBrandKitActivity vip = start(VipBrandKitActivity.class, intent);
        assertEquals("For Personal Use:$9.99", text(vip, R.id.tv_personal));
        assertEquals("For Commercial Use:$29.99", text(vip, R.id.tv_commercial));
        // Personal is preselected and tilte6 is hidden; BrandKit mode opens the pager at page 2.
        assertTrue(vip.findViewById(R.id.iv_personal_select).isSelected());
        assertEquals(View.GONE, vip.findViewById(R.id.tilte6).getVisibility());
        assertEquals(2, ((ViewPager) vip.findViewById(R.id.viewPager)).getCurrentItem());

        // Choosing commercial moves the selection and shows tilte6.
        vip.findViewById(R.id.btn_commercial).performClick();
        assertTrue(vip.findViewById(R.id.iv_commercial_select).isSelected());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.tilte6).getVisibility());
        // With no purchase injected, unlock ends on the UNPAID toast and VIP status stays false.
        vip.findViewById(R.id.btn_unlock_all).performClick();
        idle();
        assertEquals(UNPAID, ShadowToast.getTextOfLatestToast());
        assertFalse(VipManager.getInstance().isVip());

        // the other modes: the brand-kit preview's unlock opens Preview, a paid logo (LogoTest
        // follows that hop) Logo on the logo banner
        BrandKitPreviewActivity preview = start(BrandKitPreviewActivity.class, new Intent().putExtra("path", "demo_1.png").putExtra("mode", 0));
        preview.findViewById(R.id.bt_unlock).performClick();
        assertEquals("Preview", shadowOf(preview).getNextStartedActivity().getStringExtra("mode"));
        VipBrandKitActivity logo = start(VipBrandKitActivity.class, new Intent().putExtra("mode", "Logo").putExtra("templateName", "4"));
        // Logo mode opens the same paywall at pager page 1.
        assertEquals(1, ((ViewPager) logo.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void proPaywallListsThePacksAndBothLicencesAndEndsUnpaid() {
        // as the home's unlock button opens it
        HasItemPurchaseActivity pro = start(HasItemPurchaseActivity.class, new Intent().putExtra("enterType", 1).putExtra("currentTag", "Business"));
        ViewGroup goods = pro.findViewById(R.id.ll_goods);
        // Five pack tiles; the first is the pack named by currentTag, priced at $2.99 and marked
        // by add_flag.
        assertEquals(5, goods.getChildCount());
        BannerView first = (BannerView) goods.getChildAt(0);
        assertEquals("Business", ((TextView) first.findViewById(R.id.tv_goods_name)).getText().toString());
        assertEquals("$2.99", ((TextView) first.findViewById(R.id.tv_price)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.add_flag).getVisibility());
        assertEquals(View.GONE, pro.findViewById(R.id.rl_tip).getVisibility());
        assertEquals("Unlock All: $9.99", text(pro, R.id.btn_personal));

        // The commercial checkbox reprices the same button from $9.99 to $29.99.
        pro.findViewById(R.id.cb_commercial).performClick();
        assertTrue(pro.findViewById(R.id.cb_commercial).isSelected());
        assertEquals("Unlock All: $29.99", text(pro, R.id.btn_personal));
        pro.findViewById(R.id.btn_personal).performClick();
        idle();
        assertEquals(UNPAID, ShadowToast.getTextOfLatestToast());

        // the commercial terms: its purchase button ends unpaid too, its licence button opens the page
        pro.findViewById(R.id.tv_commercial).performClick();
        idle();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof CommercialDialog);
        // The commercial terms dialog shows the same $29.99 price as the paywall button.
        assertEquals("$29.99", ((TextView) terms.findViewById(R.id.commercial_price)).getText().toString());
        terms.findViewById(R.id.btn_purchase).performClick();
        idle();
        assertEquals(UNPAID, ShadowToast.getTextOfLatestToast());
        // Starting the purchase does not grant commercial status on its own.
        assertFalse(VipManager.getInstance().isCommercial());
    }

    @Test
    public void helpIconShowsTheQuestionsAndTheirAnswers() {
        // enterType 11 opens the paywall with the help list collapsed.
        HasItemPurchaseActivity pro = start(HasItemPurchaseActivity.class, new Intent().putExtra("enterType", 11));
        ViewGroup help = pro.findViewById(R.id.ll_help);
        assertEquals(View.GONE, help.getVisibility());
        pro.findViewById(R.id.iv_pro_help).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(3, help.getChildCount());
        QuestionAndAnswerItemView second = (QuestionAndAnswerItemView) help.getChildAt(1);
        assertEquals("2.Why are some items locked?", ((TextView) second.findViewById(R.id.text_question)).getText().toString());
        // Each answer stays hidden until its question is tapped.
        assertEquals(View.GONE, second.findViewById(R.id.text_answer).getVisibility());
        second.findViewById(R.id.text_question).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.text_answer).getVisibility());
    }

    @Test
    public void packTileOpensItsDetailWithItemsAndPriceAndEndsUnpaid() {
        HasItemPurchaseActivity pro = start(HasItemPurchaseActivity.class, new Intent().putExtra("enterType", 1));
        ((ViewGroup) pro.findViewById(R.id.ll_goods)).getChildAt(2).performClick();
        Intent intent = shadowOf(pro).getNextStartedActivity();
        assertEquals("Gold", intent.getStringExtra("good"));

        purchaseDetailActivity detail = start(purchaseDetailActivity.class, intent);
        assertEquals("Gold", text(detail, R.id.title));
        // The Gold detail reports two items, which matches its list's item count below.
        assertEquals("2 frame totally", text(detail, R.id.message));
        assertEquals("Unlock: $2.99", text(detail, R.id.btn_unlock));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_join_pro).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_use).getVisibility());
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        detail.findViewById(R.id.btn_unlock).performClick();
        idle();
        assertEquals(UNPAID, ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.btn_join_pro).performClick();
        Intent pro2 = shadowOf(detail).getNextStartedActivity();
        assertEquals(HasItemPurchaseActivity.class.getName(), pro2.getComponent().getClassName());
        // Joining pro from a pack's detail reopens the paywall with enterType 4.
        assertEquals(4, pro2.getIntExtra("enterType", 0));
    }

    @Test
    public void packInstagramPreviewShowsItsItemsUnderMyHighlights() throws Exception {
        UserWorkUnit work = new UserWorkUnit();
        // A saved work with id 7 is put first in the sandbox work list, so the highlight row of
        // the preview holds exactly one entry.
        work.id = 7;
        work.projectJson = FileUtil.mStoryPath + ".work/work_7";
        SandboxUserWorkManager.getInstance().getUserWorks().add(0, work);
        purchaseDetailActivity detail = start(purchaseDetailActivity.class, new Intent().putExtra("good", "Business"));
        detail.findViewById(R.id.btn_ins).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The Business pack is previewed as the icon type.
        assertEquals("icon", intent.getStringExtra("goodType"));

        InsShowActivity ins = start(InsShowActivity.class, intent);
        assertEquals("Business", text(ins, R.id.title));
        assertEquals(1, ((RecyclerView) ins.findViewById(R.id.rv_highlight)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) ins.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // the Background pack's preview shows its detail's five backgrounds, not the colour tile
        purchaseDetailActivity backgrounds = start(purchaseDetailActivity.class, new Intent().putExtra("good", "Background"));
        backgrounds.findViewById(R.id.btn_ins).performClick();
        InsShowActivity preview = start(InsShowActivity.class, shadowOf(backgrounds).getNextStartedActivity());
        assertEquals(5, ((RecyclerView) backgrounds.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The preview lists the same five backgrounds that its detail lists.
        assertEquals(5, ((RecyclerView) preview.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // a detail opened for a pack that the goods config doesn't know has nothing to preview
        purchaseDetailActivity unknown = start(purchaseDetailActivity.class, new Intent());
        unknown.findViewById(R.id.btn_ins).performClick();
        // With no good extra, the preview button starts nothing.
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    // ---- a purchase the test adds ----

    @Test
    public void boughtPackReachesItsDetailAndItsLockGoes() {
        purchaseDetailActivity detail = start(purchaseDetailActivity.class, new Intent().putExtra("good", "Business"));
        // The purchase arrives while the detail is already open, so the screen has to react to it.
        BillingClient.addPurchaseForTest("com.quasator.storyhighlightmaker.business");
        idle();
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success instanceof AllUnlockSuccessDialog);
        assertEquals("Business is unlocked. Enjoy!", ((TextView) success.findViewById(R.id.tv_message)).getText().toString());
        success.findViewById(R.id.bt_ok).performClick();
        idle();
        // After OK, the unlock button gives way to tv_use, and the detail returns RESULT_OK with
        // the product id in goodName.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_unlock).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_use).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("com.quasator.storyhighlightmaker.business", shadowOf(detail).getResultIntent().getStringExtra("goodName"));
        assertTrue(VipManager.getInstance().isUnlock("Business"));
        // Only the bought pack opens; the other packs stay locked.
        assertFalse(VipManager.getInstance().isUnlock("Doodle"));
    }

    @Test
    public void unlockAllReachesTheTemplateListAndItsLocksGo() {
        BrandKitMoreActivity more = start(BrandKitMoreActivity.class, new Intent().putExtra("templateGroup", "Instagram Post"));
        RecyclerView list = more.findViewById(R.id.recycler_view);
        // row() lays the list out again on each call, so the lock is read from the current
        // binding.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.lock).getVisibility());
        // The paywall is open when the purchase arrives, which is why its result code can be
        // checked.
        HasItemPurchaseActivity pro = start(HasItemPurchaseActivity.class, new Intent().putExtra("enterType", 11));

        BillingClient.addPurchaseForTest(ALL);
        idle();
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.lock).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(pro).getResultCode());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AllUnlockSuccessDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        // Confirming the success dialog finishes the paywall.
        assertTrue(pro.isFinishing());
    }

    // ---- the licence ----

    @Test
    public void licencePageShowsBothTermsAndExportsAOnePagePdf() throws Exception {
        LicenseActivity free = start(LicenseActivity.class, new Intent());
        assertEquals("Purchase Commercial License", text(free, R.id.btn_purchase));
        // With no purchase, the page offers the commercial purchase and hides the PDF export.
        assertEquals(View.GONE, free.findViewById(R.id.btn_pdf).getVisibility());
        free.findViewById(R.id.btn_purchase).performClick();
        idle();
        assertEquals(UNPAID, ShadowToast.getTextOfLatestToast());

        // After unlock-all, a new licence page offers an upgrade to commercial priced at the
        // difference, $19.99.
        BillingClient.addPurchaseForTest(ALL);
        idle();
        LicenseActivity lic = start(LicenseActivity.class, new Intent());
        assertEquals(View.VISIBLE, lic.findViewById(R.id.scroll_view).getVisibility());
        assertEquals("Upgrade to Commercial License", text(lic, R.id.btn_purchase));
        lic.findViewById(R.id.btn_purchase).performClick();
        idle();
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade instanceof UpgradeDialog);
        assertEquals("Upgrade for $19.99", ((TextView) upgrade.findViewById(R.id.btn_upgrade)).getText().toString());
        upgrade.findViewById(R.id.bt_cancel).performClick();

        lic.findViewById(R.id.btn_personal).performClick();
        idle();
        // btn_personal swaps to the personal terms and makes scroll_view invisible.
        assertEquals(View.VISIBLE, lic.findViewById(R.id.scroll_view1).getVisibility());
        assertEquals(View.INVISIBLE, lic.findViewById(R.id.scroll_view).getVisibility());
        lic.findViewById(R.id.btn_pdf).performClick();
        idle();
        File[] pdfs = pdfDir().listFiles();
        // A single file is expected, so the PDF folder must start empty for this test.
        assertEquals(1, pdfs.length);
        assertTrue(pdfs[0].getName().startsWith("Personal_License_"));
        // The file name starts with Personal_License_, and PdfReader confirms the file is a
        // single-page PDF.
        assertEquals(1, new PdfReader(pdfs[0].getPath()).getNumberOfPages());
        assertEquals("Exported to " + pdfs[0].getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commercialPurchaseAsksForTheEmailAndSaysTheLicenceWasRefused() throws Exception {
        VipBrandKitActivity vip = start(VipBrandKitActivity.class, new Intent().putExtra("mode", "BrandKit"));
        // A commercial purchase opens the email dialog that asks where to send the licence.
        BillingClient.addPurchaseForTest(COMMERCIAL);
        idle();
        Dialog email = ShadowDialog.getLatestDialog();
        assertTrue(email instanceof EmailGenerateDialog);
        ((EditText) email.findViewById(R.id.et_email)).setText("me@example.com");
        email.findViewById(R.id.bt_generate).performClick();
        waitForToast("The license server did not issue a license number.");
        // The server receives the email form-encoded, with the @ written as %40.
        assertTrue(LicenseHandler.requests.contains("email=me%40example.com"));
        assertEquals(0, pdfDir().listFiles().length);
        // The server refusing the licence number writes no PDF, and it neither removes commercial
        // status nor closes the screen.
        assertTrue(VipManager.getInstance().isCommercial());
        assertFalse(vip.isFinishing());
    }

    // ---- rules and error paths ----

    @Test
    public void commercialLicenceIsVipButNotPersonal() {
        BillingClient.addPurchaseForTest(COMMERCIAL);
        // Commercial counts as VIP and unlocks packs, but isPersonal stays false.
        assertTrue(VipManager.getInstance().isVip());
        assertTrue(VipManager.getInstance().isUnlock("Doodle"));
        assertFalse(VipManager.getInstance().isPersonal());
        // the read-only personal terms offer no export to a commercial-only buyer
        LicenseActivity personal = start(LicenseActivity.class, new Intent().putExtra("mode", "Personal"));
        // In Personal mode, a commercial-only buyer sees read-only terms, with no export button
        // and no bottom bar.
        assertEquals(View.GONE, personal.findViewById(R.id.btn_pdf).getVisibility());
        assertEquals(View.GONE, personal.findViewById(R.id.ll_bottom).getVisibility());
        LicenseActivity commercial = start(LicenseActivity.class, new Intent().putExtra("mode", "Commercial"));
        assertEquals(View.VISIBLE, commercial.findViewById(R.id.btn_pdf).getVisibility());
    }

    @Test
    public void aBadEmailIsNotSentAndAnUnreachableServerIsSaid() throws Exception {
        HasItemPurchaseActivity pro = start(HasItemPurchaseActivity.class, new Intent().putExtra("enterType", 1));
        BillingClient.addPurchaseForTest(COMMERCIAL);
        idle();
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.et_email)).setText("not-an-email");
        email.findViewById(R.id.bt_generate).performClick();
        // An address without a valid form is refused locally, with a toast, and the dialog stays
        // open.
        assertEquals("Please enter a valid email.", ShadowToast.getTextOfLatestToast());
        assertTrue(email.isShowing());

        // With the server stopped, the next request cannot connect and waitForToast sees the error
        // toast.
        LocalServer.stop();
        ((EditText) email.findViewById(R.id.et_email)).setText("me@example.com");
        email.findViewById(R.id.bt_generate).performClick();
        waitForToast("Cannot reach the license server.");
        assertEquals(0, pdfDir().listFiles().length);
        // The paywall still returns RESULT_OK, because the purchase itself went through.
        assertEquals(Activity.RESULT_OK, shadowOf(pro).getResultCode());
    }

    @Test
    public void aCoverStaysLockedUntilEveryPackItUsesIsBought() {
        VipManager vip = VipManager.getInstance();
        // cover_3 is locked until the Business pack is bought.
        assertTrue(vip.isVipTemplate("cover_3.webp"));
        BillingClient.addPurchaseForTest("com.quasator.storyhighlightmaker.business");
        assertFalse(vip.isVipTemplate("cover_3.webp"));
        // cover_4 also uses a paid gold material and a locked background
        assertTrue(vip.isVipTemplate("cover_4.webp"));
        BillingClient.addPurchaseForTest("com.quasator.storyhighlightmaker.gold");
        // Buying gold alone is not enough for cover_4; it unlocks only once background is bought
        // too.
        assertTrue(vip.isVipTemplate("cover_4.webp"));
        BillingClient.addPurchaseForTest("com.quasator.storyhighlightmaker.background");
        assertFalse(vip.isVipTemplate("cover_4.webp"));
        // cover_8 stays locked after these three packs.
        assertTrue(vip.isVipTemplate("cover_8.webp"));
    }

    // ---- helpers ----

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() brings the screen to resumed and visible; the controller is recorded for
        // tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    private static void idle() {
        // Unlike PanelsTest, this runs only the tasks already due and does not move the looper's
        // clock forward.
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int pos) {
        // 720 x 1280 px is the 360 x 640 dp screen at xhdpi. An exact measure and layout gives the
        // layout manager rows to return, and the assert fails if the row is still missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View view = list.getLayoutManager().findViewByPosition(pos);
        assertNotNull(view);
        return view;
    }

    /** Where the licence PDFs are written. */
    private static File pdfDir() {
        // Only the parent folder of the path that createPdfFile returns is used.
        return new File(FileUtil.createPdfFile()).getParentFile();
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Polls for up to 100 rounds of 50 ms, idling in between, because the server's reply comes
        // back from another thread; the test fails if the expected text never appears.
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
