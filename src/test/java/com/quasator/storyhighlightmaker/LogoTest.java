/*
 * Robolectric tests drive the logo catalogue, the quick custom-logo wizard and its results screen
 * by clicking views, against a LocalServer on port 18080 that runs for each test. After each
 * click, idle() runs the main-looper work the click posted. Downloads run on background threads,
 * so waitUntil polls with short sleeps until the expected state shows. The generate helper hooks a
 * pre-draw listener on the results window that fills the drawn set with every StrokeTextView text,
 * which waitForTexts then hands to the assertions. The Isolation rule resets process-wide state
 * before each test.
 */
package com.quasator.storyhighlightmaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quasator.storyhighlightmaker.activity.CustomResultActivity;
import com.quasator.storyhighlightmaker.activity.EditActivity;
import com.quasator.storyhighlightmaker.activity.FastCustomActivity;
import com.quasator.storyhighlightmaker.activity.HasItemPurchaseActivity;
import com.quasator.storyhighlightmaker.activity.HomeLogoActivity;
import com.quasator.storyhighlightmaker.activity.VipBrandKitActivity;
import com.quasator.storyhighlightmaker.dialog.AssetsDownloadDialog;
import com.quasator.storyhighlightmaker.dialog.CdnErrorDialog;
import com.quasator.storyhighlightmaker.dialog.WarningDialog;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.view.StrokeTextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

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

/**
 * The fixed 360 by 640 dp xhdpi screen gives every test the same list size, so the same rows are
 * laid out at each position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LogoTest {
    /**
     * JUnit needs a public field for a rule; Isolation's before() runs ahead of setUp and its
     * after() runs after tearDown.
     */
    @Rule
    public final Isolation isolation = new Isolation();
    /**
     * JUnit makes a new test instance for each test method, so the set starts empty each time;
     * LinkedHashSet keeps first-drawn order and stores a text drawn in many frames only once.
     */
    private final Set<String> drawn = new LinkedHashSet<>();

    @Before
    public void setUp() throws Exception {
        LocalServer.start(18080);
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    // ---- the logo catalogue ----

    @Test
    public void browseGroupsShowMoreAndFold() {
        // setup() takes the activity through create, start, resume and visible, so its list is
        // attached and can be laid out.
        HomeLogoActivity home = Robolectric.buildActivity(HomeLogoActivity.class).setup().get();
        idle();
        assertEquals("7 logo templates", text(home, R.id.tv_count));
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // custom row, Popular: header + 5 of 6 + footer, Minimal: header + 1 + footer
        assertEquals(11, list.getAdapter().getItemCount());
        // Position 0 is the custom row, so the Popular header sits at position 1.
        assertEquals("Popular", ((TextView) row(list, 1).findViewById(R.id.tv_group)).getText().toString());
        // Header at 1 and five logos at 2 to 6 put the footer at 7; six logos minus five shown
        // leaves "1 More".
        TextView more = row(list, 7).findViewById(R.id.bottom_more);
        assertEquals("1 More", more.getText().toString());

        // Expanding shows the sixth logo, which adds one row (11 to 12) and pushes the footer to
        // position 8.
        row(list, 7).findViewById(R.id.bottom).performClick();
        idle();
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Click To Fold", ((TextView) row(list, 8).findViewById(R.id.bottom_more)).getText().toString());

        row(list, 8).findViewById(R.id.bottom).performClick();
        idle();
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("1 More", ((TextView) row(list, 7).findViewById(R.id.bottom_more)).getText().toString());
    }

    @Test
    public void freeLogoDownloadsItsMissingFilesThenOpensTheEditor() throws Exception {
        HomeLogoActivity home = Robolectric.buildActivity(HomeLogoActivity.class).setup().get();
        idle();
        // The font starts in the FAIL state, so the click must fetch it before the editor can
        // open.
        assertEquals(DownloadState.FAIL, ResManager.getInstance().fontState("sans_regular"));
        // logo 1 uses the downloadable font sans_regular
        clickLogo(home, 2);

        // The editor starts only once the background download ends, so this polls rather than
        // checking once.
        Intent edit = waitForStart(home, EditActivity.class);
        // The download dialog was shown, and by the time the editor starts it has been dismissed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AssetsDownloadDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(DownloadState.SUCCESS, ResManager.getInstance().fontState("sans_regular"));
        assertTrue(edit.getBooleanExtra("isTabLogo", false));
        assertEquals(0, edit.getIntExtra("type", -1));
        assertEquals(0, edit.getIntExtra("groupType", -1));
        assertEquals(0, edit.getIntExtra("selectPos", -1));
    }

    @Test
    public void vipLogoOpensVipBrandKit() {
        HomeLogoActivity home = Robolectric.buildActivity(HomeLogoActivity.class).setup().get();
        idle();
        // logo 4 (Minimal) uses a paid sticker group
        clickLogo(home, 9);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VipBrandKitActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Logo", intent.getStringExtra("mode"));
        assertEquals("4", intent.getStringExtra("templateName"));
        // Only the VIP screen is started; no editor follows it.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // ---- the quick custom-logo wizard ----

    @Test
    public void wizardEmptyNameShowsTheWarning() {
        FastCustomActivity wizard = openWizard();
        // With nothing typed, Next must not advance the pager.
        wizard.findViewById(R.id.bt_next).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WarningDialog && dialog.isShowing());
        assertEquals(wizard.getString(R.string.Enter_Name_First), ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals(0, ((ViewPager) wizard.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void wizardGeneratesLogosCarryingTheNameAndSlogan() throws Exception {
        CustomResultActivity result = openResults("Bloom", "fresh every day");
        RecyclerView grid = result.findViewById(R.id.recycler_view);
        // Twelve results plus two other rows; the last row, position 13, holds the load-more
        // button.
        assertEquals(12 + 2, grid.getAdapter().getItemCount());
        Set<String> texts = waitForTexts();
        assertTrue(texts.toString(), texts.contains("Bloom"));
        assertTrue(texts.toString(), texts.contains("fresh every day"));
        // The template text BRAND must not be drawn in any cell once the name replaces it.
        assertFalse(texts.toString(), texts.contains("BRAND"));

        // Moving the clock three seconds lets the loading screen's timed work finish so it hides.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, result.findViewById(R.id.rl_loading).getVisibility());
    }

    @Test
    public void wizardLoadMoreAddsTwelve() throws Exception {
        CustomResultActivity result = openResults("Bloom", "");
        RecyclerView grid = result.findViewById(R.id.recycler_view);
        assertEquals(12 + 2, grid.getAdapter().getItemCount());
        // Position 13 is the load-more row; one click adds twelve more results, giving 24 + 2.
        row(grid, 13).findViewById(R.id.bt_custom).performClick();
        idle();
        assertEquals(24 + 2, grid.getAdapter().getItemCount());
    }

    @Test
    public void wizardRemakeResetsTheWizard() throws Exception {
        FastCustomActivity wizard = openWizard();
        CustomResultActivity result = generate(wizard, "Bloom", "fresh every day");
        // generate only peeks the request; taking it here keeps its intent for receiveResult
        // below.
        Intent started = shadowOf(wizard).getNextStartedActivityForResult().intent;
        result.findViewById(R.id.bt_remake).performClick();
        idle();
        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());

        // Robolectric does not pass a finished activity's result back by itself, so it is handed
        // to the wizard by hand.
        shadowOf(wizard).receiveResult(started, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        idle();
        assertEquals(0, ((ViewPager) wizard.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("", text(wizard, R.id.et_name));
        assertEquals("", text(wizard, R.id.et_slogan));
    }

    @Test
    public void wizardFreeResultOpensInTheEditor() throws Exception {
        CustomResultActivity result = openResults("Bloom", "fresh every day");
        RecyclerView grid = result.findViewById(R.id.recycler_view);
        waitForTexts();
        // first result: logo 1, free
        row(grid, 1).findViewById(R.id.container).performClick();
        Intent edit = shadowOf(result).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(3, edit.getIntExtra("type", -1));
        String json = new String(Files.readAllBytes(new File(edit.getStringExtra("templatePath")).toPath()));
        assertTrue(json, json.contains("\"text\":\"Bloom\""));
        assertTrue(json, json.contains("\"text\":\"fresh every day\""));
    }

    @Test
    public void wizardDownloadFailureOfflineShowsTheErrorRow() throws Exception {
        FastCustomActivity wizard = openWizard();
        waitForLogos();
        // With the server down and no active network, the app sees the device as offline.
        LocalServer.stop();
        ConnectivityManager cm = (ConnectivityManager) wizard.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        CustomResultActivity result = generate(wizard, "Bloom", "");
        // The error row appears only after the background download fails.
        waitUntil(() -> result.findViewById(R.id.rl_error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, result.findViewById(R.id.rl_error).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.rl_result).getVisibility());
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
    }

    // ---- faults in the rules and error paths ----

    @Test
    public void aLogoFileNotYetDownloadedDoesNotCutTheResults() throws Exception {
        FastCustomActivity wizard = openWizard();
        waitForLogos();
        // the retry of logo8.json has not come through yet
        assertTrue(ResManager.getInstance().logoPath("logo8.json").delete());
        CustomResultActivity result = generate(wizard, "Bloom", "");
        assertEquals(12 + 2, ((RecyclerView) result.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void freeLogoOfflineShowsTheDownloadErrorAndNoEditor() throws Exception {
        // The server stops before the catalogue opens, so the font download for the click cannot
        // succeed.
        LocalServer.stop();
        HomeLogoActivity home = Robolectric.buildActivity(HomeLogoActivity.class).setup().get();
        idle();
        clickLogo(home, 2);
        // The error dialog comes from the background failure, so this waits for it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CdnErrorDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CdnErrorDialog);
        // A failed download must not open the editor.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void wizardVipResultOpensThePurchaseScreen() throws Exception {
        CustomResultActivity result = openResults("Bloom", "");
        RecyclerView grid = result.findViewById(R.id.recycler_view);
        // sorted results 1,2,3,5,6,7,8,9: logo 9 uses the paid material gold_2
        View cell = row(grid, 8);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.lock).getVisibility());
        cell.findViewById(R.id.container).performClick();
        Intent intent = shadowOf(result).getNextStartedActivity();
        assertEquals(HasItemPurchaseActivity.class.getName(), intent.getComponent().getClassName());
        // enterType 11 is the value this screen passes for the paid-material case.
        assertEquals(11, intent.getIntExtra("enterType", -1));
    }

    @Test
    public void aNameOfSpacesAfterTypingShowsTheWarning() {
        FastCustomActivity wizard = openWizard();
        EditText name = wizard.findViewById(R.id.et_name);
        // Typing a real name first and then spaces checks that Next looks at the final text, made
        // only of spaces, and not at any earlier state.
        name.setText("Bloom");
        name.setText("   ");
        wizard.findViewById(R.id.bt_next).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WarningDialog);
        assertEquals(0, ((ViewPager) wizard.findViewById(R.id.viewPager)).getCurrentItem());
    }

    // ---- helpers ----

    private static void idle() {
        // Runs the main-looper tasks due at the current clock time without moving the clock.
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Scrolling alone does not bind the view holder. The list is measured and laid out again at
     * its own size so findViewHolderForAdapterPosition finds a holder for the position; without
     * this it returns null and .itemView throws.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickLogo(HomeLogoActivity home, int position) {
        // Clicks the cell image, then idles so the click's posted work runs.
        row(home.findViewById(R.id.recycler_view), position).findViewById(R.id.iv_image).performClick();
        idle();
    }

    /** Downloads run in the background (behind those that earlier tests left queued). */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 600 tries of 50 ms, about 30 seconds. On timeout it returns quietly, and the
        // caller's assertions report the failure.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            // Sleeping gives background threads time to work; idle() then runs what they posted to
            // the main thread.
            Thread.sleep(50);
            idle();
        }
    }

    private static Intent waitForStart(Activity activity, Class<?> target) throws InterruptedException {
        // A one-element array lets the lambda store the intent it polled, because
        // getNextStartedActivity removes it from the queue.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(target.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** From the logo catalogue's "Custom" button. */
    private static FastCustomActivity openWizard() {
        HomeLogoActivity home = Robolectric.buildActivity(HomeLogoActivity.class).setup().get();
        idle();
        // Row 0 is the catalogue's custom row, and its button starts the wizard.
        row(home.findViewById(R.id.recycler_view), 0).findViewById(R.id.bt_custom).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The wizard is built from the intent the catalogue started, so it gets the same extras.
        FastCustomActivity wizard = Robolectric.buildActivity(FastCustomActivity.class, intent).setup().get();
        idle();
        return wizard;
    }

    /** The wizard fetches the logo templates that are only on the CDN. */
    private static void waitForLogos() throws InterruptedException {
        // Waits until logo30.json succeeds, then checks each of logo8 to logo30, 23 files, naming
        // any one that did not succeed.
        waitUntil(() -> ResManager.getInstance().logoState("logo30.json") == DownloadState.SUCCESS);
        for (int id = 8; id <= 30; id++) {
            assertEquals("logo" + id, DownloadState.SUCCESS, ResManager.getInstance().logoState("logo" + id + ".json"));
        }
    }

    /** Name and slogan on page 1, the preselected industry on page 2, then "Custom". */
    private CustomResultActivity generate(FastCustomActivity wizard, String name, String slogan) {
        ((EditText) wizard.findViewById(R.id.et_name)).setText(name);
        ((EditText) wizard.findViewById(R.id.et_slogan)).setText(slogan);
        // Next with a name moves the pager to page 1, where the industry is already chosen.
        wizard.findViewById(R.id.bt_next).performClick();
        idle();
        assertEquals(1, ((ViewPager) wizard.findViewById(R.id.viewPager)).getCurrentItem());
        // peekNextStartedActivityForResult leaves the request queued, so
        // wizardRemakeResetsTheWizard can still take it from the wizard.
        wizard.findViewById(R.id.bt_custom).performClick();
        Intent intent = shadowOf(wizard).peekNextStartedActivityForResult().intent;
        assertEquals("Beauty", intent.getStringExtra("industry"));
        // Only create() runs here, so the listener is attached before the first frame is drawn.
        ActivityController<CustomResultActivity> controller = Robolectric.buildActivity(CustomResultActivity.class, intent).create();
        CustomResultActivity result = controller.get();
        // a cell's live preview becomes a captured picture a second after it is drawn (and while the
        // loading screen blurs, every frame moves the clock): keep the texts of every frame
        RecyclerView grid = result.findViewById(R.id.recycler_view);
        // The listener returns true so no frame is cancelled; each frame adds the cells' current
        // texts to drawn.
        result.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(() -> {
            collectTexts(grid, drawn);
            return true;
        });
        // The rest of the lifecycle runs after the listener is in place, so the first frames are
        // also collected.
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        idle();
        return result;
    }

    /**
     * Waits for the CDN logo templates before generating, so the results can use all of them.
     */
    private CustomResultActivity openResults(String name, String slogan) throws InterruptedException {
        FastCustomActivity wizard = openWizard();
        waitForLogos();
        return generate(wizard, name, slogan);
    }

    /** The texts drawn in the result cells, once their files are downloaded and they are drawn. */
    private Set<String> waitForTexts() throws InterruptedException {
        // Returns the live set as soon as any text has been drawn; frames drawn later can still
        // add to it.
        waitUntil(() -> !drawn.isEmpty());
        return drawn;
    }

    /**
     * Walks the view tree depth-first and records only StrokeTextView texts; any other leaf view
     * is skipped.
     */
    private static void collectTexts(View view, Set<String> texts) {
        if (view instanceof StrokeTextView) {
            texts.add(((StrokeTextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
