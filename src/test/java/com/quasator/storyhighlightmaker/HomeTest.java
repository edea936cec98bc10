/*
 * Robolectric tests of the home screen cover the tag strip and pages, the filter panel and
 * results, and cover clicks that start the editor or the purchase screen. They also cover the
 * advice dialog, the my-works list, the what's-new dialog, moving works from old storage, a
 * pending operation and unlocking by purchase. Before each test a local server starts on port
 * 18080 and BugReportHandler.reports is cleared; after it, test purchases are cleared and the
 * server stops. Some tests seed files under FileUtil.mStoryPath, SandboxUserWorkManager's list or
 * GlobalVal before start so the home finds them at launch. Helpers reach pages, tags, chips and
 * cover rows through adapter positions of the rendered lists.
 */
package com.quasator.storyhighlightmaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.prilaren.feedback.FeedbackActivity;
import com.quasator.storyhighlightmaker.activity.EditActivity;
import com.quasator.storyhighlightmaker.activity.HasItemPurchaseActivity;
import com.quasator.storyhighlightmaker.activity.HomeLogoActivity;
import com.quasator.storyhighlightmaker.activity.LicenseActivity;
import com.quasator.storyhighlightmaker.activity.MainActivity;
import com.quasator.storyhighlightmaker.bean.UserWorkUnit;
import com.quasator.storyhighlightmaker.dialog.AdviceDialog;
import com.quasator.storyhighlightmaker.dialog.NoneSelectFilterDialog;
import com.quasator.storyhighlightmaker.dialog.SaveSdWorkProgressDialog;
import com.quasator.storyhighlightmaker.dialog.UpdateDialog;
import com.quasator.storyhighlightmaker.fragment.HomeGroupFragment;
import com.quasator.storyhighlightmaker.manager.SandboxUserWorkManager;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.view.TemplateFilterTextView1;
import com.quasator.storyhighlightmaker.view.TemplateFilterTextView2;
import com.quasator.storyhighlightmaker.view.TemplateFilterTextView3;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.BugReportHandler;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {
    @Rule
    public final Isolation isolation = new Isolation();

    @Before
    public void setUp() throws Exception {
        LocalServer.start(18080);
        // reports is static, so clearing it lets a test check for exactly one report.
        BugReportHandler.reports.clear();
    }

    @After
    public void tearDown() {
        // Purchases added with addPurchaseForTest would otherwise unlock covers in later tests.
        BillingClient.clearPurchasesForTest();
        LocalServer.stop();
    }

    // ---- one test per job ----

    @Test
    public void homeShowsTheTagsAndTheDownloadedCovers() throws Exception {
        MainActivity home = start();
        RecyclerView tags = home.findViewById(R.id.rvGroup);
        // Tag positions: 0 All, 1 Logo, 2 Business, 3 Beauty; Logo opens its own screen and has no
        // page, so page 1 matches tag 2 and page 2 matches tag 3.
        assertEquals(4, tags.getAdapter().getItemCount());
        assertEquals("Beauty", tag(tags, 3).getMessage());
        RecyclerView all = page(home, 0);
        // On the All page, position 8 is the Business header and 9 is its first cover, cover_1.
        assertEquals("Business: 4 templates", text(all, 8, R.id.tv_group));
        // cover_1 is fetched from the CDN stand-in, then drawn
        waitFor(() -> coverShown(all, 9));
        // The fetched cover is cached under files/res/listcover_webp in the app's files dir.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "res/listcover_webp/listcover_cover_1.webp").exists());
    }

    @Test
    public void swipingAndTappingTagsPage() {
        MainActivity home = start();
        ViewPager pager = home.findViewById(R.id.viewPager);
        RecyclerView tags = home.findViewById(R.id.rvGroup);
        // a swipe to the left brings the "Business" page and marks its tag
        pager.beginFakeDrag();
        // A drag of 60% of the width to the left; settle then draws frames so the pager finishes
        // scrolling to the next page.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        settle(home);
        assertEquals(1, pager.getCurrentItem());
        // Page 1 marks tag 2, because the Logo tag at 1 has no page.
        assertTrue(tag(tags, 2).isShow());
        assertFalse(tag(tags, 0).isShow());
        assertEquals("4 templates in total", text(page(home, 1), 1, R.id.tv_group));

        tag(tags, 3).performClick();
        // One second of looper time lets the pager's scroll after the tag click finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tag(tags, 3).isShow());
    }

    @Test
    public void filterCountsThenShowsResultsRemovesAChipAndClearsAll() {
        MainActivity home = start();
        home.findViewById(R.id.bt_filter).performClick();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_filter_bar).getVisibility());
        chip(home, "Beauty").performClick();
        chip(home, "Animals").performClick();
        // The count updates as chips are toggled, before Done applies them.
        assertEquals("4 templates", ((TextView) home.findViewById(R.id.tv_count)).getText().toString());

        home.findViewById(R.id.bt_done).performClick();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_result).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rl_filter_bar).getVisibility());
        RecyclerView result = home.findViewById(R.id.recycler_view_result);
        assertEquals("4 templates in total", text(result, 1, R.id.tv_group));
        // Results start with the filter row at 0 and the header at 1; the header hides its see-all
        // link.
        assertEquals(View.INVISIBLE, result.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_see_all).getVisibility());
        RecyclerView strip = home.findViewById(R.id.rvFilter);
        // Position 0 clears all filters and positions 1 and 2 hold the two chosen chips.
        assertEquals(3, strip.getAdapter().getItemCount());

        // the remove mark of the "Animals" chip
        ((ViewGroup) strip.findViewHolderForAdapterPosition(2).itemView).getChildAt(1).performClick();
        idle();
        // With Animals removed only Beauty remains, whose results show 3 templates.
        assertEquals("3 templates in total", text(result, 1, R.id.tv_group));
        assertEquals(2, strip.getAdapter().getItemCount());

        ((ViewGroup) strip.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_home).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.rl_result).getVisibility());
    }

    @Test
    public void freeCoverOpensTheEditor() {
        MainActivity home = start();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The Business page has its header at 1, so position 2 is its first cover: groupType 1,
        // selectPos 0.
        clickCover(page(home, 1), 2);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(0, edit.getIntExtra("type", -1));
        assertEquals(1, edit.getIntExtra("groupType", -1));
        assertEquals(0, edit.getIntExtra("selectPos", -1));
        assertTrue(edit.getBooleanExtra("inTag", false));
    }

    @Test
    public void vipCoverAndTheUnlockButtonOpenThePurchaseScreen() {
        MainActivity home = start();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // cover_4 uses a paid background
        clickCover(page(home, 1), 5);
        Intent purchase = shadowOf(home).getNextStartedActivity();
        assertEquals(HasItemPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // currentTag carries the name of the page the cover was tapped on.
        assertEquals("Business", purchase.getStringExtra("currentTag"));

        View unlock = home.findViewById(R.id.btn_unlock);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        purchase = shadowOf(home).getNextStartedActivity();
        assertEquals(HasItemPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // enterType 1 for the unlock button, against 3 for the what's-new dialog's use button.
        assertEquals(1, purchase.getIntExtra("enterType", -1));
    }

    @Test
    public void adviceFromTheResultsReachesTheServer() throws Exception {
        MainActivity home = start();
        home.findViewById(R.id.bt_filter).performClick();
        idle();
        chip(home, "Beauty").performClick();
        home.findViewById(R.id.bt_done).performClick();
        idle();
        RecyclerView result = home.findViewById(R.id.recycler_view_result);
        // filter row, header, 3 covers, help row
        result.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.tv_help).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AdviceDialog);
        ((EditText) dialog.findViewById(R.id.et_advice)).setText("More cat covers");
        dialog.findViewById(R.id.bt_send).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The advice is sent to the server in the background, so the wait sleeps in real time
        // until the handler has recorded it.
        waitFor(() -> BugReportHandler.reports.size() == 1);
        String report = BugReportHandler.reports.get(0);
        assertTrue(report, report.contains("More cat covers"));
        assertTrue(report, report.contains("Beauty"));
    }

    @Test
    public void myWorksListOpenAndDelete() throws Exception {
        // Works are saved before start so the manager already lists them when the home builds its
        // list.
        UserWorkUnit first = saveWork(1);
        UserWorkUnit second = saveWork(2);
        MainActivity home = start();
        home.findViewById(R.id.btn_my_work).performClick();
        idle();
        RecyclerView list = home.findViewById(R.id.recycler_view_work);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_my_work).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // Type 1 opens a saved work through its JSON path and id, against 0 for a template.
        assertEquals(1, edit.getIntExtra("type", -1));
        assertEquals(first.projectJson, edit.getStringExtra("templatePath"));
        assertEquals(first.id, edit.getLongExtra("workId", -1));

        // Selection mode makes the next click select a work instead of opening it.
        home.findViewById(R.id.bt_select).performClick();
        idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // The delete label counts the selected works.
        assertEquals("Delete (1)", ((TextView) home.findViewById(R.id.bt_delete)).getText().toString());
        home.findViewById(R.id.bt_delete).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(new File(second.projectJson).exists());
        // Deleting removes both the JSON and the cover file as well as the manager's entry.
        assertFalse(new File(second.cover).exists());
        assertEquals(1, SandboxUserWorkManager.getInstance().getUserWorks().size());
    }

    @Test
    public void whatsNewShowsOncePerPage() {
        MainActivity home = start();
        // The first start shows an UpdateDialog with four pages.
        Dialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        ViewPager pages = dialog.findViewById(R.id.view_pager);
        assertEquals(4, pages.getAdapter().getCount());
        for (int i = 1; i < 4; i++) {
            pages.setCurrentItem(i, false);
            idle();
        }
        dialog.findViewById(R.id.bt_cancel).performClick();
        idle();
        // A second home is launched after the pages were seen and the dialog cancelled.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // updateDialog returns the last UpdateDialog shown; it is still the first one, so the
        // second launch showed none.
        assertSame(dialog, updateDialog());
    }

    @Test
    public void whatsNewLockedPageOffersThePurchaseAndAFreeResourceItsUse() {
        MainActivity home = start();
        Dialog dialog = updateDialog();
        ViewPager pages = dialog.findViewById(R.id.view_pager);
        // page 4: covers, cover_8 is paid
        pages.setCurrentItem(3, false);
        idle();
        View use = dialog.findViewById(R.id.bt_use);
        assertEquals(View.VISIBLE, use.getVisibility());
        use.performClick();
        Intent purchase = shadowOf(home).getNextStartedActivity();
        assertEquals(HasItemPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // The paid covers page starts the purchase screen with enterType 3.
        assertEquals(3, purchase.getIntExtra("enterType", -1));

        // page 3: backgrounds, bg_pink is free; its use opens the editor on it
        pages.setCurrentItem(2, false);
        idle();
        // The first item of the page now visible is bg_pink, which is free.
        currentPageItems(pages).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // Type 2 opens the editor on a resource, named by goodName.
        assertEquals(2, edit.getIntExtra("type", -1));
        assertEquals("Pastel", edit.getStringExtra("goodName"));
        assertFalse(dialog.isShowing());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        idle();
        // The editor started from that intent has drawn the chosen background.
        assertNotNull(((ImageView) editor.findViewById(R.id.iv_background)).getDrawable());
    }

    @Test
    public void worksOfTheOldStorageMoveOnceWithProgress() throws Exception {
        // Old-storage files are written before start so the move runs during launch.
        String json = writeOldWork7();

        MainActivity home = start();
        // The progress dialog is shown while the move runs.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SaveSdWorkProgressDialog));
        waitFor(() -> SandboxUserWorkManager.getInstance().getUserWorks().size() == 1
                && !ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SaveSdWorkProgressDialog && d.isShowing()));
        UserWorkUnit moved = SandboxUserWorkManager.getInstance().getUserWorks().get(0);
        assertTrue(moved.projectJson, new File(moved.projectJson).exists());
        // The moved work gets a new JSON path, different from the old one.
        assertFalse(moved.projectJson.equals(json));
        home.findViewById(R.id.btn_my_work).performClick();
        idle();
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.recycler_view_work)).getAdapter().getItemCount());
        // After one move the manager reports nothing left to move, so it is not repeated.
        assertFalse(SandboxUserWorkManager.getInstance().needSaveSdWork());
    }

    @Test
    public void oldWorksMoveAlsoAfterAWorkWasSavedInTheNewStorage() throws Exception {
        // Added only to the in-memory list; a work already in the new storage must not stop the
        // move.
        UserWorkUnit saved = new UserWorkUnit();
        saved.id = 8;
        SandboxUserWorkManager.getInstance().getUserWorks().add(saved);
        writeOldWork7();

        start();
        waitFor(() -> SandboxUserWorkManager.getInstance().getUserWorks().stream().anyMatch(work -> work.id == 7));
    }

    @Test
    public void pendingOperationHandedBackOpensItsTemplate() {
        // A pending operation set before start; the home acts on it while launching.
        GlobalVal.op = "template";
        GlobalVal.params = "cover_5";
        MainActivity home = start();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // cover_5 opens on page 2, Beauty, as its first cover.
        assertEquals(2, edit.getIntExtra("groupType", -1));
        assertEquals(0, edit.getIntExtra("selectPos", -1));
        // op is cleared so the operation runs only once.
        assertEquals(null, GlobalVal.op);
    }

    @Test
    public void licenceFeedbackAndLogoEntries() {
        MainActivity home = start();
        home.findViewById(R.id.btn_license).performClick();
        assertEquals(LicenseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // the Logo tag opens the logo screen rather than a page
        tag(home.findViewById(R.id.rvGroup), 1).performClick();
        assertEquals(HomeLogoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
    }

    // ---- rules and error paths ----

    @Test
    public void doneWithNoTagSelectedWarnsAndStaysOnThePages() {
        MainActivity home = start();
        home.findViewById(R.id.bt_filter).performClick();
        idle();
        home.findViewById(R.id.bt_done).performClick();
        idle();
        // Done with nothing chosen shows NoneSelectFilterDialog and keeps the panel open with no
        // results.
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoneSelectFilterDialog);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_filter_bar).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.rl_result).getVisibility());
    }

    @Test
    public void cancellingThePanelDropsTagsNotApplied() {
        MainActivity home = start();
        home.findViewById(R.id.bt_filter).performClick();
        idle();
        chip(home, "Travel").performClick();
        // Closing the panel with this button drops chips that were not applied.
        home.findViewById(R.id.rl_filter_btn).performClick();
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.rl_filter_bar).getVisibility());
        assertFalse(chip(home, "Travel").isShow());
        home.findViewById(R.id.bt_filter).performClick();
        idle();
        // On reopening, the count starts again from no chips.
        assertEquals("0 templates", ((TextView) home.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void removingTheLastChipClearsTheFilter() {
        MainActivity home = start();
        home.findViewById(R.id.bt_filter).performClick();
        idle();
        chip(home, "Cute").performClick();
        home.findViewById(R.id.bt_done).performClick();
        idle();
        RecyclerView strip = home.findViewById(R.id.rvFilter);
        ((ViewGroup) strip.findViewHolderForAdapterPosition(1).itemView).getChildAt(1).performClick();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_home).getVisibility());
        assertFalse(chip(home, "Cute").isShow());
    }

    @Test
    public void paidLogoCoverIsGatedByItsLogoTemplate() {
        MainActivity home = start();
        // "All" page: the Logo group's 4th cover, logo 4, uses a paid sticker group
        clickCover(page(home, 0), 5);
        Intent purchase = shadowOf(home).getNextStartedActivity();
        assertEquals(HasItemPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // Position 2 of the All page is the Logo group's first cover, which opens the editor at
        // groupType 0, selectPos 0.
        clickCover(page(home, 0), 2);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(0, edit.getIntExtra("groupType", -1));
        assertEquals(0, edit.getIntExtra("selectPos", -1));
    }

    @Test
    public void aPurchaseRemovesThePageLocksWithoutTheFilterOpened() throws Exception {
        MainActivity home = start();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView business = page(home, 1);
        // Waits until the cover has been drawn so its row is bound before its lock is read.
        waitFor(() -> coverShown(business, 5));
        assertEquals(View.VISIBLE, business.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.lock).getVisibility());

        // A test purchase of the unlock-all product; the home updates its locks without the filter
        // being opened.
        BillingClient.addPurchaseForTest("com.quasator.storyhighlightmaker.unlockallfeatures");
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.btn_unlock).getVisibility());
        assertEquals(View.GONE, business.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.lock).getVisibility());
    }

    // ---- helpers ----

    private MainActivity start() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the tag strip fills one second after the pages
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        return home;
    }

    private static void idle() {
        // Advances only the looper, with no real sleep; waitFor adds the sleep.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Draws frames until the pager's scroll has settled. */
    private static void settle(Activity activity) {
        // Drawing the decor view on each frame lets the pager's scroll advance; 40 frames of 20 ms
        // give 800 ms of looper time.
        Bitmap frame = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(new android.graphics.Canvas(frame));
        }
    }

    /** Work 7 as the old storage kept it: its json, its cover and the old works list. Returns the json's path. */
    private static String writeOldWork7() throws Exception {
        // Work 7's files sit under the old story path, and the config lists it with id 7 and
        // saveDate 7.
        String json = FileUtil.mStoryPath + ".work/work_7";
        String cover = FileUtil.mStoryPath + ".cover/cover_7.jpg";
        FileUtil.writeStringToFile("{}", json);
        writeJpg(cover);
        FileUtil.writeStringToFile("[{\"id\":7,\"projectJson\":\"" + json + "\",\"cover\":\"" + cover + "\",\"saveDate\":7}]",
                FileUtil.mStoryPath + "user_works_config.json");
        return json;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            // Each round sleeps 50 ms in real time, then runs 100 ms of looper time, for at most
            // 100 rounds before the final assertion.
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Dialog updateDialog() {
        Dialog found = null;
        // Keeps the last UpdateDialog in shown order, which lets the test compare dialogs across
        // launches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateDialog) {
                found = dialog;
            }
        }
        assertNotNull(found);
        return found;
    }

    private static RecyclerView page(MainActivity home, int index) {
        Fragment templates = home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        ViewPager pager = home.findViewById(R.id.viewPager);
        // Maps index to a tag name: 0 All, 1 Business, anything else Beauty.
        String tag = index == 0 ? "All" : index == 1 ? "Business" : "Beauty";
        for (Fragment fragment : templates.getChildFragmentManager().getFragments()) {
            // Looks the page up by its group tag among the child fragments rather than by pager
            // position; the error reports the pager's current item.
            if (fragment instanceof HomeGroupFragment && tag.equals(((HomeGroupFragment) fragment).getGroupTag())) {
                return (RecyclerView) fragment.getView();
            }
        }
        throw new AssertionError("no page " + tag + " at " + pager.getCurrentItem());
    }

    private static TemplateFilterTextView1 tag(RecyclerView tags, int pos) {
        // The tag view is child 0 of the row's item view.
        return (TemplateFilterTextView1) ((ViewGroup) tags.findViewHolderForAdapterPosition(pos).itemView).getChildAt(0);
    }

    private static TemplateFilterTextView2 chip(Activity home, String name) {
        // Searches the scenario and style containers row by row; every child is cast to
        // TemplateFilterTextView2.
        for (ViewGroup contain : new ViewGroup[]{home.findViewById(R.id.ll_scenario_contain), home.findViewById(R.id.ll_style_contain)}) {
            for (int i = 0; i < contain.getChildCount(); i++) {
                ViewGroup row = (ViewGroup) contain.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {
                    TemplateFilterTextView2 chip = (TemplateFilterTextView2) row.getChildAt(j);
                    if (name.equals(chip.getMessage())) {
                        return chip;
                    }
                }
            }
        }
        throw new AssertionError("no chip " + name);
    }

    private static String text(RecyclerView list, int pos, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
    }

    private static boolean coverShown(RecyclerView list, int pos) {
        ImageView image = list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.iv_image);
        // A cover counts as shown only when its image is visible and has a drawable.
        return image.getVisibility() == View.VISIBLE && image.getDrawable() != null;
    }

    private static void clickCover(RecyclerView list, int pos) {
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.iv_image).performClick();
    }

    private static RecyclerView currentPageItems(ViewPager pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View child = pages.getChildAt(i);
            RecyclerView items = child.findViewById(R.id.recycler_view);
            // The visible page is the child whose left edge equals scrollX plus left padding;
            // other children are neighbouring pages kept by the pager.
            if (child.getLeft() == pages.getScrollX() + pages.getPaddingLeft() && items != null) {
                return items;
            }
        }
        throw new AssertionError("no current page");
    }

    /** A work as the editor stores it: its JSON and cover under FileUtil.mStoryPath, listed first. */
    private static UserWorkUnit saveWork(long id) throws Exception {
        UserWorkUnit work = new UserWorkUnit();
        work.id = id;
        // saveDate is set to the id, and both files go under FileUtil.mStoryPath before the work
        // is added and saved.
        work.saveDate = id;
        work.projectJson = FileUtil.mStoryPath + ".work/work_" + id;
        work.cover = FileUtil.mStoryPath + ".cover/cover_" + id + ".jpg";
        FileUtil.writeStringToFile("{}", work.projectJson);
        writeJpg(work.cover);
        SandboxUserWorkManager.getInstance().getUserWorks().add(work);
        SandboxUserWorkManager.getInstance().saveUserWorks();
        return work;
    }

    private static void writeJpg(String path) throws Exception {
        // Creates the parent folders first, then writes a 20x20 JPEG at quality 90.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
