/*
 * Robolectric tests that drive the brand-kit screens through taps and check the intents, dialogs,
 * saved files and drawn covers that result. Each test builds an activity, clicks its views, reads
 * the intent it tried to start from the shadow, then builds the next activity from that intent
 * itself. A local server is started on port 18080 before each test and stopped after it, and
 * BrandKitManager reads its files again in setUp. Helpers run the main looper after every tap,
 * force a RecyclerView layout to reach a row, and poll template thumbnail files until the covers
 * exist. Cover checks compare the pixel at the centre of a template's logo box with the centre
 * pixel of the demo logo asset.
 */
package com.quasator.storyhighlightmaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasator.storyhighlightmaker.activity.BrandKitActivity;
import com.quasator.storyhighlightmaker.activity.BrandKitEditActivity;
import com.quasator.storyhighlightmaker.activity.BrandKitMoreActivity;
import com.quasator.storyhighlightmaker.activity.BrandKitPreviewActivity;
import com.quasator.storyhighlightmaker.activity.HomeLogoActivity;
import com.quasator.storyhighlightmaker.activity.VipBrandKitActivity;
import com.quasator.storyhighlightmaker.adapter.BrandKitLogoAdapter;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplate;
import com.quasator.storyhighlightmaker.dialog.BrandKitCustomDialog;
import com.quasator.storyhighlightmaker.dialog.BrandKitCustomDialog1;
import com.quasator.storyhighlightmaker.dialog.UnlockBrandKitDialog;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.manager.BrandKitManager;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A fixed 360x640dp xhdpi screen keeps RecyclerView measure and layout stable, and native graphics
 * mode makes decodeFile and getPixel return real pixels, which logoPixel and demoColor rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrandKitTest {
    @Rule
    public final Isolation isolation = new Isolation();

    @Before
    public void setUp() throws Exception {
        // Started before any activity is built and stopped in tearDown, so each test starts it
        // again on the same fixed port.
        LocalServer.start(18080);
        // the managers are process-wide: read this test's (empty) files again
        BrandKitManager.getInstance().init();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including failed ones.
        LocalServer.stop();
    }

    // ---- the jobs ----

    @Test
    public void demoLogoIsDrawnOnThePreviewCovers() throws Exception {
        // Home logo screen -> its Brand Kit button
        HomeLogoActivity home = Robolectric.buildActivity(HomeLogoActivity.class).setup().get();
        // Runs the work setup() posted so the home list has rows before one is tapped.
        idle();
        // The click only records the intent, and getNextStartedActivity returns it without
        // launching anything, so the next line builds BrandKitActivity from it.
        row(home.findViewById(R.id.recycler_view), 0).findViewById(R.id.btn_brand_kit).performClick();
        BrandKitActivity kit = Robolectric.buildActivity(BrandKitActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();

        // Position 1 is the first demo logo, because position 0 is the add tile.
        String demo = chooseLogo(kit, 1);
        kit.findViewById(R.id.bt_preview).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With a logo chosen the preview button shows BrandKitCustomDialog1. Compare
        // withoutALogoThePreviewShowsTheSocialPages, which gets BrandKitCustomDialog.
        assertTrue(dialog instanceof BrandKitCustomDialog1 && dialog.isShowing());
        dialog.findViewById(R.id.bt_ok).performClick();
        idle();
        Intent intent = shadowOf(kit).getNextStartedActivity();
        assertEquals(BrandKitPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The path extra carries the chosen demo's name, as returned by chooseLogo.
        assertEquals(demo, intent.getStringExtra("path"));
        assertEquals(0, intent.getIntExtra("mode", -1));

        BrandKitPreviewActivity preview = Robolectric.buildActivity(BrandKitPreviewActivity.class, intent).setup().get();
        idle();
        // Group 0 is the "Instagram Post" group, the one openCategory asserts by name.
        List<BrandKitTemplate> posts = ConfigManager.getInstance().getBrandKitTemplateList().get(0).brandKitTemplates;
        // Covers are written off the main thread, so the test polls for their files before
        // counting or sampling.
        waitForCovers(posts);
        // the header row, then one row per "Instagram Post" template, then the footer
        assertEquals(posts.size() + 2, ((RecyclerView) preview.findViewById(R.id.rvBrandKit)).getAdapter().getItemCount());
        for (BrandKitTemplate post : posts) {
            // Each cover, sampled at its logo box centre, must show the chosen demo's centre
            // colour.
            assertEquals(demoColor(demo), logoPixel(post));
        }
    }

    @Test
    public void importedImageBecomesTheLogo() throws Exception {
        BrandKitActivity kit = Robolectric.buildActivity(BrandKitActivity.class).setup().get();
        idle();
        // Row 0 is the add tile; tapping it starts a GET_CONTENT picker for a result.
        row(kit.findViewById(R.id.rv_logo), 0).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(kit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // Feeds a file Uri of a 200x200 solid red PNG back as if the user had picked it.
        shadowOf(kit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo(kit, Color.RED)));
        idle();
        File[] saved = new File(FileUtil.mLogoPath).listFiles();
        // Exactly one file lands in the logo folder, named with the work_ prefix.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("work_"));
        assertTrue(BrandKitActivity.isImportLogo);
        BrandKitTemplate post = ConfigManager.getInstance().getBrandKitTemplateList().get(0).brandKitTemplates.get(0);
        // The imported file becomes the logo of the first Instagram Post template.
        assertEquals(saved[0].getPath(), post.logoImagePath);
        // listed right after the add tile, selected
        assertEquals(View.VISIBLE, row(kit.findViewById(R.id.rv_logo), 1).findViewById(R.id.iv_select).getVisibility());
    }

    @Test
    public void categoryShowsItsCoversDrawnWithTheLogo() throws Exception {
        BrandKitMoreActivity more = openCategory();
        // The category screen is titled with the group name passed in the templateGroup extra.
        assertEquals("Instagram Post", ((TextView) more.findViewById(R.id.tv_title)).getText().toString());
        List<BrandKitTemplate> posts = ConfigManager.getInstance().getBrandKitTemplateList().get(0).brandKitTemplates;
        // One row per template, unlike the preview list, which adds a header and a footer.
        assertEquals(posts.size(), ((RecyclerView) more.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // bk_post_2 needs a material and a font that only the CDN has
        for (int i = 0; i < 200 && ResManager.getInstance().fontState("serif_italic") != DownloadState.SUCCESS; i++) {
            // Polls every 50 ms, up to 200 times (about 10 s). The loop does not fail on its own;
            // the next assertions and waitForCovers do. idle runs whatever was posted to the main
            // looper meanwhile.
            Thread.sleep(50);
            idle();
        }
        // The material is checked only after the font wait; materailState is spelled as declared.
        assertEquals(DownloadState.SUCCESS, ResManager.getInstance().materailState("marble_2.webp"));
        waitForCovers(posts);
        for (BrandKitTemplate post : posts) {
            // demo_1.png, because openCategory taps position 1 and asserts that name.
            assertEquals(demoColor("demo_1.png"), logoPixel(post));
        }
    }

    @Test
    public void freeTemplateOpensTheBrandKitEditor() throws Exception {
        BrandKitMoreActivity more = openCategory();
        // Precondition: the first template of group 0 is free, so the tap takes the editor path,
        // not the lock path.
        assertTrue(ConfigManager.getInstance().getBrandKitTemplateByGroup(0).brandKitTemplates.get(0).isFree);
        row(more.findViewById(R.id.recycler_view), 0).performClick();
        idle();
        Intent intent = shadowOf(more).getNextStartedActivity();
        assertEquals(BrandKitEditActivity.class.getName(), intent.getComponent().getClassName());
        // groupType, selectPos and type all 0 for the first template of the first group.
        assertEquals(0, intent.getIntExtra("groupType", -1));
        assertEquals(0, intent.getIntExtra("selectPos", -1));
        assertEquals(0, intent.getIntExtra("type", -1));
    }

    @Test
    public void paidTemplateOffersTheUnlockThenVipBrandKit() throws Exception {
        BrandKitMoreActivity more = openCategory();
        assertFalse(VipManager.getInstance().isVip());
        // Row 1 is a paid template; its lock shows because the user is not VIP.
        View paid = row(more.findViewById(R.id.recycler_view), 1);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.lock).getVisibility());
        paid.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnlockBrandKitDialog && dialog.isShowing());
        // Nothing is started until the unlock dialog is confirmed.
        assertNull(shadowOf(more).getNextStartedActivity());

        dialog.findViewById(R.id.bt_ok).performClick();
        idle();
        Intent intent = shadowOf(more).getNextStartedActivity();
        assertEquals(VipBrandKitActivity.class.getName(), intent.getComponent().getClassName());
        // VipBrandKitActivity gets mode "BrandKit" and the category it came from.
        assertEquals("BrandKit", intent.getStringExtra("mode"));
        assertEquals("Instagram Post", intent.getStringExtra("categoryName"));
    }

    @Test
    public void myDesignsListsSavedDesignsByGroup() throws Exception {
        // Three designs in two groups; the save order decides the group order asserted below.
        saveDesign("Instagram Post", "d1", true);
        saveDesign("Story", "d2", true);
        saveDesign("Story", "d3", true);
        BrandKitActivity kit = Robolectric.buildActivity(BrandKitActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, kit.findViewById(R.id.ll_my_design).getVisibility());
        RecyclerView groups = kit.findViewById(R.id.rv_group);
        RecyclerView designs = kit.findViewById(R.id.rv_design);
        // the group saved last comes first, its newest design first
        assertEquals(2, groups.getAdapter().getItemCount());
        assertEquals("Story", ((TextView) row(groups, 0).findViewById(R.id.tvName)).getText().toString());
        assertEquals(2, designs.getAdapter().getItemCount());

        // Row 1 is Instagram Post, which holds only d1.
        row(groups, 1).performClick();
        idle();
        assertEquals(1, designs.getAdapter().getItemCount());
        row(designs, 0).performClick();
        idle();
        Intent intent = shadowOf(kit).getNextStartedActivity();
        assertEquals(BrandKitEditActivity.class.getName(), intent.getComponent().getClassName());
        // type 1 opens a saved design, with its id as path; the template case passes type 0.
        assertEquals(1, intent.getIntExtra("type", -1));
        assertEquals("d1", intent.getStringExtra("path"));
        assertEquals("Instagram Post", intent.getStringExtra("categoryName"));
    }

    // ---- faults ----

    @Test
    public void aDesignListCutShortReadsAsNoDesigns() throws Exception {
        // Writes a truncated JSON array as the design list, then init reads it again. The list
        // then holds no groups, so the My Design section stays GONE.
        FileUtil.writeStringToFile("[{\"categoryName\":\"Sto", FileUtil.mBrandKitPath + BrandKitManager.BRAND_KIT_CONFIG_FILE_NAME);
        BrandKitManager.getInstance().init();
        BrandKitActivity kit = Robolectric.buildActivity(BrandKitActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, kit.findViewById(R.id.ll_my_design).getVisibility());
    }

    @Test
    public void anotherLogoRedrawsTheCovers() throws Exception {
        BrandKitActivity kit = Robolectric.buildActivity(BrandKitActivity.class).setup().get();
        idle();
        String first = chooseLogo(kit, 1);
        // Reuses the same kit so its logo selection still stands when the category opens.
        BrandKitMoreActivity more = openCategory(kit);
        List<BrandKitTemplate> posts = ConfigManager.getInstance().getBrandKitTemplateList().get(0).brandKitTemplates;
        waitForCovers(posts);
        assertEquals(demoColor(first), logoPixel(posts.get(0)));

        // Picks another logo on the same kit, then builds a fresh BrandKitMoreActivity from the
        // old intent to draw the covers again.
        String second = chooseLogo(kit, 2);
        Robolectric.buildActivity(BrandKitMoreActivity.class, more.getIntent()).setup();
        waitForCovers(posts);
        // Without distinct centre colours the final check could not tell the two logos apart.
        assertNotEquals(demoColor(first), demoColor(second));
        assertEquals(demoColor(second), logoPixel(posts.get(0)));
    }

    @Test
    public void cancelledImportKeepsTheLogo() throws Exception {
        BrandKitActivity kit = Robolectric.buildActivity(BrandKitActivity.class).setup().get();
        idle();
        chooseLogo(kit, 1);
        String logo = ConfigManager.getInstance().getBrandKitTemplateList().get(0).brandKitTemplates.get(0).logoImagePath;
        row(kit.findViewById(R.id.rv_logo), 0).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(kit).getNextStartedActivityForResult();
        // A cancelled pick returns no data Intent.
        shadowOf(kit).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(BrandKitActivity.isImportLogo);
        // listFiles returns null when the folder does not exist, so no logo folder was created by
        // the cancelled import.
        assertNull(new File(FileUtil.mLogoPath).listFiles());
        // The logo chosen before the cancelled import is still the template's logo.
        assertEquals(logo, ConfigManager.getInstance().getBrandKitTemplateList().get(0).brandKitTemplates.get(0).logoImagePath);
    }

    @Test
    public void withoutALogoThePreviewShowsTheSocialPages() {
        BrandKitActivity kit = Robolectric.buildActivity(BrandKitActivity.class).setup().get();
        idle();
        // No logo is chosen here, so the preview offers the social-page choice dialog.
        kit.findViewById(R.id.bt_preview).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BrandKitCustomDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_twitter).performClick();
        idle();
        // Tapping Twitter selects its icon and leaves the Instagram one unselected.
        assertTrue(dialog.findViewById(R.id.iv_twitter).isSelected());
        assertFalse(dialog.findViewById(R.id.iv_ins).isSelected());
        dialog.findViewById(R.id.bt_ok).performClick();
        idle();
        Intent intent = shadowOf(kit).getNextStartedActivity();
        assertEquals(BrandKitPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // With no logo, no path extra is sent to the preview.
        assertNull(intent.getStringExtra("path"));
    }

    @Test
    public void lockedDesignOpensVipBrandKitNotTheEditor() throws Exception {
        // free=false writes isFree:false into the design JSON, which drives the lock.
        saveDesign("Instagram Post", "paid", false);
        BrandKitActivity kit = Robolectric.buildActivity(BrandKitActivity.class).setup().get();
        idle();
        View design = row(kit.findViewById(R.id.rv_design), 0);
        assertEquals(View.VISIBLE, design.findViewById(R.id.lock).getVisibility());
        design.performClick();
        idle();
        Intent intent = shadowOf(kit).getNextStartedActivity();
        // A locked design goes to VipBrandKitActivity, with its group as categoryName, instead of
        // the editor.
        assertEquals(VipBrandKitActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Instagram Post", intent.getStringExtra("categoryName"));
    }

    // ---- helpers ----

    private static void idle() {
        // Runs the tasks already queued on the main looper, so work posted by clicks and lifecycle
        // calls finishes before the test asserts.
        shadowOf(getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls the position into range, then measures and lays out at the list's current exact
        // size. This binds a view holder for it at once; otherwise
        // findViewHolderForAdapterPosition can return null and itemView would throw.
        list.scrollToPosition(position);
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a logo of the picker and returns its name (the demos follow the add tile). */
    private static String chooseLogo(BrandKitActivity kit, int position) {
        RecyclerView logos = kit.findViewById(R.id.rv_logo);
        row(logos, position).performClick();
        idle();
        // The adapter's selected bean is read after the click, so this names the logo the click
        // selected.
        return ((BrandKitLogoAdapter) logos.getAdapter()).getSelectLogoBean().name;
    }

    private static BrandKitMoreActivity openCategory() {
        BrandKitActivity kit = Robolectric.buildActivity(BrandKitActivity.class).setup().get();
        idle();
        // Fails early if position 1 is not demo_1.png, which
        // categoryShowsItsCoversDrawnWithTheLogo assumes.
        assertEquals("demo_1.png", chooseLogo(kit, 1));
        return openCategory(kit);
    }

    private static BrandKitMoreActivity openCategory(BrandKitActivity kit) {
        ((ViewGroup) kit.findViewById(R.id.ll_category)).getChildAt(0).performClick();
        Intent intent = shadowOf(kit).getNextStartedActivity();
        assertEquals("Instagram Post", intent.getStringExtra("templateGroup"));
        BrandKitMoreActivity more = Robolectric.buildActivity(BrandKitMoreActivity.class, intent).setup().get();
        idle();
        return more;
    }

    private static void waitForCovers(List<BrandKitTemplate> templates) throws InterruptedException {
        // Up to 200 checks 50 ms apart (about 10 s). A cover counts only once thumbnailPath is set
        // and its file is non-empty, so an empty file just created does not pass.
        for (int i = 0; i < 200; i++) {
            boolean all = true;
            for (BrandKitTemplate template : templates) {
                all &= template.thumbnailPath != null && new File(template.thumbnailPath).length() > 0;
            }
            if (all) {
                return;
            }
            Thread.sleep(50);
            idle();
        }
        // Fails the test with a message when some cover never appeared.
        throw new AssertionError("covers not drawn");
    }

    /** The cover's pixel at the centre of the template's logo box. */
    private static int logoPixel(BrandKitTemplate template) {
        Bitmap cover = BitmapFactory.decodeFile(template.thumbnailPath);
        // Maps template coordinates to cover pixels by the ratio of cover width to template width.
        float scale = cover.getWidth() / template.width;
        // Takes the box centre as left plus half the width, and top plus half the height. For
        // example, left 100 and width 200 give 200, which is scaled and then truncated to an int
        // pixel index.
        return cover.getPixel((int) ((template.logoLocation.left + template.logoLocation.width / 2) * scale),
                (int) ((template.logoLocation.top + template.logoLocation.height / 2) * scale));
    }

    private static int demoColor(String name) {
        // Demo logos live under brandkit/demo/ in the assets; their centre pixel is the colour the
        // covers must show.
        Bitmap demo = ImageUtil.getAssetsImage("brandkit/demo/" + name);
        return demo.getPixel(demo.getWidth() / 2, demo.getHeight() / 2);
    }

    private static Uri photo(Activity activity, int color) {
        // A 200x200 ARGB bitmap filled with one colour, saved as PNG in the cache dir and returned
        // as a file Uri.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(activity.getCacheDir(), "photo.png");
        ImageUtil.saveBitmapPNG(bitmap, file.getPath());
        return Uri.fromFile(file);
    }

    /** A design as the brand-kit editor saves it: its JSON, its cover and its group entry. */
    private static void saveDesign(String group, String id, boolean free) throws Exception {
        // Both folders are made before the files are written into them.
        FileUtil.checkDir(FileUtil.mBrandKitPath + ".work/");
        FileUtil.checkDir(FileUtil.mBrandKitPath + ".cover/");
        try (FileOutputStream out = new FileOutputStream(FileUtil.mBrandKitPath + ".work/work_" + id)) {
            // Minimal 1080x1080 design JSON; only isFree varies, and it decides the lock.
            out.write(("{\"width\":1080,\"height\":1080,\"isFree\":" + free + "}").getBytes());
        }
        // A 108x108 blue cover saved as cover_<id>.jpg next to the work file.
        Bitmap cover = Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.BLUE);
        ImageUtil.saveBitmap(cover, FileUtil.mBrandKitPath + ".cover/cover_" + id + ".jpg");
        // Registers the id under its group. The call order here sets the group and design order
        // the My Design lists show.
        BrandKitManager.getInstance().addProject(group, id, null);
    }
}
