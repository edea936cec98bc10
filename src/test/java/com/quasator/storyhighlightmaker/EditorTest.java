/*
 * Robolectric tests of the story editor: opening it from each kind of entry, editing layers by
 * touch, undo and redo, multi-select, saving and exporting, and the paths taken on failed
 * downloads, paid sizes and an empty undo. A local server on port 18080 runs for each test; one
 * test stops it early to make the logo's download fail. Touches are MotionEvents sent to the
 * window's decor view at screen points worked out from each layer's position and layout size, so
 * the editor's own hit testing decides what is pressed. open, click, tap and drag idle the main
 * looper 300 ms afterwards, and waitFor adds real sleeps for work that runs off the looper.
 */
package com.quasator.storyhighlightmaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.quasator.storyhighlightmaker.activity.EditActivity;
import com.quasator.storyhighlightmaker.activity.HasItemPurchaseActivity;
import com.quasator.storyhighlightmaker.bean.UserWorkUnit;
import com.quasator.storyhighlightmaker.bean.entity.Constraints;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.Template;
import com.quasator.storyhighlightmaker.dialog.CdnErrorDialog;
import com.quasator.storyhighlightmaker.dialog.TutorialDialog;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.SandboxUserWorkManager;
import com.quasator.storyhighlightmaker.operate.OperateHelper;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.view.OKStickerHelperView;
import com.quasator.storyhighlightmaker.view.OKStickerView;
import com.quasator.storyhighlightmaker.view.StickerImageView;
import com.quasator.storyhighlightmaker.view.StrokeTextView;

import java.io.File;
import java.time.Duration;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics mode gives real bitmap encoding and decoding, so exported files have true pixel
 * sizes to check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    @Rule
    public final Isolation isolation = new Isolation();

    @Before
    public void setUp() throws Exception {
        LocalServer.start(18080);
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    // ---- each kind of entry opens with its elements ----

    @Test
    public void homeCoverOpensWithItsFrameStickerAndText() {
        // "Business", cover_1: a frame, a star and the text WORK on grey
        EditActivity edit = open(cover(1, 0));
        FrameLayout layers = layers(edit);
        assertEquals(3, layers.getChildCount());
        assertEquals("frame_circle.webp", sticker(layer(layers, 0)).stickerName);
        assertEquals("icon_star.webp", sticker(layer(layers, 1)).stickerName);
        assertEquals("WORK", ((StrokeTextView) layer(layers, 2).getContentView()).getTextElement().text);
        assertEquals(Color.parseColor("#8C8C8C"), ((ColorDrawable) edit.findViewById(R.id.iv_background).getBackground()).getColor());
        // the frame is 80 % of the canvas wide
        assertEquals((int) (0.8f * EditActivity.editViewW) + OKStickerView.ICON_WIDTH, layer(layers, 0).getLayoutParams().width);
        // The layer is the content width plus ICON_WIDTH for the corner icons, so a 600 px canvas
        // would give a frame 480 + ICON_WIDTH wide; editScale maps the canvas to 1242 px, so an
        // editViewW of 621 would give 2.
        assertEquals(1242f / EditActivity.editViewW, EditActivity.editScale, 0.001f);
    }

    @Test
    public void logoDownloadsItsMissingFontThenOpens() {
        // The font's state is FAIL before the logo is opened.
        assertEquals(DownloadState.FAIL, ResManager.getInstance().fontState("sans_regular"));
        EditActivity edit = open(cover(0, 0));
        // The layers arrive only after the font download, so the count is polled with waitFor
        // rather than read once.
        waitFor(() -> layers(edit).getChildCount() == 3);
        assertEquals(DownloadState.SUCCESS, ResManager.getInstance().fontState("sans_regular"));
        assertEquals("icon_heart.webp", sticker(layer(layers(edit), 0)).stickerName);
    }

    @Test
    public void blankEditorForABoughtGoodOpensEmpty() {
        // type 2 with a good name opens a blank editor: no layers and a white background.
        Intent intent = new Intent(app(), EditActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("goodName", "com.quasator.storyhighlightmaker.gold");
        EditActivity edit = open(intent);
        assertEquals(0, layers(edit).getChildCount());
        assertEquals(Color.WHITE, ((ColorDrawable) edit.findViewById(R.id.iv_background).getBackground()).getColor());
    }

    @Test
    public void savedWorkOpensAndSavingAgainReplacesIt() {
        // A one-sticker template is written as JSON to work_7, where a saved work would be.
        Template template = new Template();
        template.backgroundType = 106;
        template.backgroundColor = Color.RED;
        StickerElement star = new StickerElement();
        star.stickerName = "icon_star.webp";
        star.stickerGroup = "Icons";
        star.type = 202;
        star.constraints = new Constraints();
        star.constraints.x = 20;
        star.constraints.y = 30;
        star.constraints.w = 300;
        star.constraints.h = 300;
        template.stickerElements = java.util.Collections.singletonList(star);
        String path = FileUtil.mStoryPath + ".work/work_7";
        FileUtil.writeStringToFile(new Gson().toJson(template), path);

        Intent intent = new Intent(app(), EditActivity.class);
        // type 1 opens the work from templatePath, and workId ties later saves to id 7.
        intent.putExtra("type", 1);
        intent.putExtra("templatePath", path);
        intent.putExtra("workId", 7L);
        EditActivity edit = open(intent);
        OKStickerView layer = layer(layers(edit), 0);
        assertEquals(1, layers(edit).getChildCount());
        // The saved constraints come back as pixels: w 300 gives a layer 300 wide and x 20 places
        // it at 20.
        assertEquals(300, layer.getLayoutParams().width);
        assertEquals(20f, layer.getX(), 0.5f);

        // Saving twice must leave work 7 at the head of the list and only once in it, so the
        // second save replaces the first.
        saveSizes(edit, 0);
        assertEquals(7L, SandboxUserWorkManager.getInstance().getUserWorks().get(0).id);
        saveSizes(edit, 0);
        int count = 0;
        for (UserWorkUnit unit : SandboxUserWorkManager.getInstance().getUserWorks()) {
            count += unit.id == 7 ? 1 : 0;
        }
        assertEquals(1, count);
    }

    // ---- a layer: select, move, scale and rotate, delete, duplicate ----

    @Test
    public void selectMoveScaleRotateDeleteAndDuplicateALayer() {
        EditActivity edit = open(cover(1, 0));
        FrameLayout layers = layers(edit);
        OKStickerView star = layer(layers, 1);
        // center() gives screen pixels, the coordinates the decor view hit-tests touches in.
        float[] c = center(star);
        // A tap selects only the layer under it; the frame stays unselected.
        tap(edit, c[0], c[1]);
        assertTrue(star.isShowBorderAndIcon());
        assertFalse(layer(layers, 0).isShowBorderAndIcon());

        float x = star.getX();
        // A drag by 90, 60 moves the star by the same amount and records exactly one undo step.
        drag(edit, c[0], c[1], c[0] + 90, c[1] + 60);
        assertEquals(x + 90, star.getX(), 1f);
        assertEquals(1, OperateHelper.instance.undos.size());

        int width = star.getLayoutParams().width;
        // d is half the content size, so from the centre, (d, d) is the bottom-right corner where
        // the scale and rotate icon sits. With a width of 200 and an ICON_WIDTH of 40, d is 80:
        // the drag goes from 80, 80 to 160, 0 about the centre, so the distance grows from about
        // 113 to 160 and the angle turns by 45°, which both enlarges and rotates the layer.
        float d = (width - OKStickerView.ICON_WIDTH) / 2f;
        float[] m = center(star);
        drag(edit, m[0] + d, m[1] + d, m[0] + 2 * d, m[1]);
        assertTrue(star.getLayoutParams().width > width);
        assertNotEquals(0f, star.getRotation(), 1f);

        // A tap on empty canvas clears the selection.
        tapEmptyCorner(edit);
        assertFalse(star.isShowBorderAndIcon());
        OKStickerView text = layer(layers, 2);
        float[] t = center(text);
        tap(edit, t[0], t[1]);
        assertTrue(text.isShowBorderAndIcon());
        // Corner 1 is the duplicate icon; the copy is added as a fourth layer with the same text.
        float[] copy = corner(edit, text, 1);
        tap(edit, copy[0], copy[1]);
        assertEquals(4, layers.getChildCount());
        assertEquals("WORK", ((StrokeTextView) layer(layers, 3).getContentView()).getTextElement().text);

        // Corner 0 of the copy is its delete icon, which brings the count back to 3.
        float[] delete = corner(edit, layer(layers, 3), 0);
        tap(edit, delete[0], delete[1]);
        assertEquals(3, layers.getChildCount());
    }

    @Test
    public void undoAndRedoEachChange() {
        EditActivity edit = open(cover(1, 0));
        FrameLayout layers = layers(edit);
        OKStickerView star = layer(layers, 1);
        float[] c = center(star);
        float x = star.getX();
        // Three changes, each an undo step: moving the star, deleting it and adding a text; the
        // selecting tap adds none.
        tap(edit, c[0], c[1]);
        drag(edit, c[0], c[1], c[0] + 90, c[1]);
        float[] delete = corner(edit, star, 0);
        tap(edit, delete[0], delete[1]);
        click(edit, R.id.bt_add_text);
        assertEquals(3, layers.getChildCount());

        // Undo goes newest first: the added text goes, then the star comes back in slot 1 at its
        // moved x, then the move itself is undone.
        click(edit, R.id.bt_undo);
        assertEquals(2, layers.getChildCount());
        click(edit, R.id.bt_undo);
        assertEquals(3, layers.getChildCount());
        OKStickerView back = layer(layers, 1);
        assertEquals("icon_star.webp", sticker(back).stickerName);
        assertEquals(x + 90, back.getX(), 1f);
        click(edit, R.id.bt_undo);
        assertEquals(x, layer(layers, 1).getX(), 1f);

        // Redo replays the steps in order; after the star is deleted again, the re-added text is
        // the new hint text in slot 2.
        click(edit, R.id.bt_redo);
        assertEquals(x + 90, layer(layers, 1).getX(), 1f);
        click(edit, R.id.bt_redo);
        click(edit, R.id.bt_redo);
        assertEquals(3, layers.getChildCount());
        assertTrue(((StrokeTextView) layer(layers, 2).getContentView()).getTextElement().hasHint);
    }

    // ---- multi-select ----

    @Test
    public void multiSelectAndMoveTheLayersTogether() {
        EditActivity edit = open(cover(1, 0));
        FrameLayout layers = layers(edit);
        // Each layer's x before the group move.
        float[] x = new float[3];
        for (int i = 0; i < 3; i++) {
            x[i] = layer(layers, i).getX();
        }
        // selectAll puts all three layers under the helper view, which then shows its border.
        selectAll(edit);
        OKStickerHelperView helper = helper(edit);
        assertTrue(helper.isShowBorderAndIcon());

        float[] h = center(helper);
        // Dragging the helper's centre moves every layer by 90 in x, and a single undo restores
        // all three, so the group move counts as one step.
        drag(edit, h[0], h[1], h[0] + 90, h[1] + 60);
        for (int i = 0; i < 3; i++) {
            assertEquals(x[i] + 90, layer(layers, i).getX(), 1f);
        }
        click(edit, R.id.bt_undo);
        for (int i = 0; i < 3; i++) {
            assertEquals(x[i], layer(layers, i).getX(), 1f);
        }
    }

    // ---- save and export ----

    @Test
    public void saveKeepsTheWorkForMyWorks() {
        EditActivity edit = open(cover(1, 0));
        // Only page 0's size is saved.
        saveSizes(edit, 0);
        UserWorkUnit work = SandboxUserWorkManager.getInstance().getUserWorks().get(0);
        assertTrue(new File(work.cover).exists());
        // The stored projectJson parses back into a Template holding both stickers and the text.
        Template saved = com.quasator.storyhighlightmaker.manager.ConfigManager.getInstance().getTemplateForJson(work.projectJson);
        assertEquals(2, saved.stickerElements.size());
        assertEquals(1, saved.textElements.size());
        // The text, the third layer, keeps level 2.
        assertEquals(2, saved.textElements.get(0).level);
        // A tutorial dialog follows a save, and saveSizes waits for it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof TutorialDialog);
    }

    @Test
    public void exportTwoSizesWritesTwoFilesAndSharesOne() throws Exception {
        EditActivity edit = open(cover(1, 0));
        // Pages 0 and 1 are two export sizes: both come out 1080 wide, and one of them is square.
        saveSizes(edit, 0, 1);
        File[] files = new File(edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "StoryHighlightMaker").listFiles();
        assertEquals(2, files.length);
        int square = 0;
        for (File file : files) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the header, which gives the size without decoding the
            // pixels.
            options.inJustDecodeBounds = true;
            try (java.io.InputStream in = new java.io.FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            assertEquals(1080, options.outWidth);
            square += options.outHeight == 1080 ? 1 : 0;
        }
        assertEquals(1, square);

        // "How to use it on Instagram" shares the exported picture
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_howto).performClick();
        // The chooser wraps an image send whose stream Uri carries the app's FileProvider
        // authority.
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals("com.quasator.storyhighlightmaker.fileprovider", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    // ---- rules and error paths ----

    @Test
    public void aFailedDownloadShowsTheCdnErrorAndStillOpens() {
        // With the server down, the logo's download fails.
        LocalServer.stop();
        EditActivity edit = open(cover(0, 0));
        // The CDN error dialog shows, yet the editor still builds all three layers.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CdnErrorDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, layers(edit).getChildCount());
    }

    @Test
    public void aPaidSizeOpensThePurchaseScreenAndSavesNothing() {
        EditActivity edit = open(cover(1, 0));
        // The number of works before the attempt.
        int works = SandboxUserWorkManager.getInstance().getUserWorks().size();
        click(edit, R.id.bt_save);
        ViewPager pager = edit.findViewById(R.id.viewPager);
        // Page 2 holds a paid size: ticking it and saving starts HasItemPurchaseActivity and
        // leaves the work list as it was.
        pager.setCurrentItem(2);
        idle();
        edit.findViewById(R.id.ll_name).performClick();
        edit.findViewById(R.id.btn_save).performClick();
        idle();
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(HasItemPurchaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(works, SandboxUserWorkManager.getInstance().getUserWorks().size());
    }

    @Test
    public void undoWithNothingDoneSaysSoAndChangesNothing() {
        EditActivity edit = open(cover(1, 0));
        click(edit, R.id.bt_undo);
        // With an empty undo stack the editor only shows a toast.
        assertEquals("No more undos", ShadowToast.getTextOfLatestToast());
        assertEquals(3, layers(edit).getChildCount());
    }

    @Test
    public void aTapOutsideTheMultiSelectionCancelsItWithoutAnUndoStep() {
        EditActivity edit = open(cover(1, 0));
        selectAll(edit);
        int undos = OperateHelper.instance.undos.size();
        tapEmptyCorner(edit);
        assertFalse(helper(edit).isShowBorderAndIcon());
        // Cancelling a multi-selection with an outside tap adds no undo step.
        assertEquals(undos, OperateHelper.instance.undos.size());
    }

    @Test
    public void aSelectingTapRecordsNoUndoStep() {
        EditActivity edit = open(cover(1, 0));
        float[] c = center(layer(layers(edit), 1));
        tap(edit, c[0], c[1]);
        // A second tap on a layer that is already selected adds no undo step either.
        tap(edit, c[0], c[1]);
        assertTrue(OperateHelper.instance.undos.isEmpty());
    }

    // ---- helpers ----

    private static android.content.Context app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static Intent cover(int groupType, int selectPos) {
        Intent intent = new Intent(app(), EditActivity.class);
        // type 0 opens a cover from the home lists, chosen by groupType and selectPos.
        intent.putExtra("type", 0);
        intent.putExtra("groupType", groupType);
        intent.putExtra("selectPos", selectPos);
        return intent;
    }

    private static EditActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume; the idle then runs what it
        // posted in its first 300 ms.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle();
        return edit;
    }

    private static void idle() {
        // idleFor runs every task due within the next 300 ms of looper time, delayed ones
        // included, without any real time passing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        // Up to 100 rounds of a real 50 ms sleep plus an idle, about 5 s, for work on other
        // threads; an interrupted sleep just moves on to the next round, and the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static FrameLayout layers(EditActivity edit) {
        // level_edit_view holds one OKStickerView per layer, in layer order.
        return edit.findViewById(R.id.level_edit_view);
    }

    private static OKStickerView layer(FrameLayout layers, int i) {
        return (OKStickerView) layers.getChildAt(i);
    }

    private static StickerElement sticker(OKStickerView view) {
        return ((StickerImageView) view.getContentView()).stickerElement;
    }

    /**
     * The multi-select helper is a child of edit_view, not of the layer frame; the method returns
     * null when there is none.
     */
    private static OKStickerHelperView helper(EditActivity edit) {
        ViewGroup canvas = edit.findViewById(R.id.edit_view);
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof OKStickerHelperView) {
                return (OKStickerHelperView) canvas.getChildAt(i);
            }
        }
        return null;
    }

    private static void click(EditActivity edit, int id) {
        edit.findViewById(id).performClick();
        idle();
    }

    /**
     * The view's centre on the screen (its parent's place plus its frame).
     */
    private static float[] center(View view) {
        int[] loc = new int[2];
        ((View) view.getParent()).getLocationOnScreen(loc);
        // Uses layout params rather than the measured size and ignores rotation. With the parent
        // at 0, 100 and a layer at x 20, y 30 sized 200×200, the centre is 120, 230.
        return new float[]{loc[0] + view.getX() + view.getLayoutParams().width / 2f, loc[1] + view.getY() + view.getLayoutParams().height / 2f};
    }

    /**
     * The centre of an unturned layer's corner icon: 0 delete (top left), 1 duplicate (top right).
     */
    private static float[] corner(EditActivity edit, OKStickerView view, int which) {
        int[] loc = new int[2];
        ((View) view.getParent()).getLocationOnScreen(loc);
        // Corner icons are ICON_WIDTH wide, so their centres sit half an icon in from the left or
        // right edge.
        float half = OKStickerView.ICON_WIDTH / 2f;
        float x = which == 0 ? view.getX() + half : view.getX() + view.getLayoutParams().width - half;
        // near the top edge: on a thin layer the scale icon below overlaps the corner icons
        return new float[]{loc[0] + x, loc[1] + view.getY() + OKStickerView.ICON_WIDTH / 5f};
    }

    private static void touch(EditActivity edit, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now; the event goes to the decor view so the
        // window's normal dispatch reaches the canvas, and it is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        edit.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(EditActivity edit, float x, float y) {
        // A tap is a down and an up at one point with nothing between them.
        touch(edit, MotionEvent.ACTION_DOWN, x, y);
        touch(edit, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /**
     * A tap on the canvas' bottom left corner, where no layer is.
     */
    private static void tapEmptyCorner(EditActivity edit) {
        View canvas = edit.findViewById(R.id.edit_view);
        int[] loc = new int[2];
        canvas.getLocationOnScreen(loc);
        // 3 px in from the canvas' left and bottom edges.
        tap(edit, loc[0] + 3, loc[1] + canvas.getHeight() - 3);
    }

    private static void drag(EditActivity edit, float x0, float y0, float x1, float y1) {
        touch(edit, MotionEvent.ACTION_DOWN, x0, y0);
        // One MOVE straight to the end point, so the editor sees the whole shift in a single step.
        touch(edit, MotionEvent.ACTION_MOVE, x1, y1);
        touch(edit, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    /**
     * Multi mode, then a drag over the whole canvas.
     */
    private static void selectAll(EditActivity edit) {
        // bt_multi switches to multi mode; the drag runs from 1 px inside one corner to 1 px
        // inside the opposite one, spanning the whole canvas.
        click(edit, R.id.bt_multi);
        View canvas = edit.findViewById(R.id.edit_view);
        int[] loc = new int[2];
        canvas.getLocationOnScreen(loc);
        drag(edit, loc[0] + 1, loc[1] + 1, loc[0] + canvas.getWidth() - 1, loc[1] + canvas.getHeight() - 1);
    }

    /**
     * Save: the export sizes at these pages are ticked and saved; waits for the files.
     */
    private static void saveSizes(EditActivity edit, int... pages) {
        // bt_save shows the export sizes in a pager; for each page, the test moves to it and
        // clicks ll_name to tick that size.
        click(edit, R.id.bt_save);
        ViewPager pager = edit.findViewById(R.id.viewPager);
        for (int page : pages) {
            pager.setCurrentItem(page);
            idle();
            edit.findViewById(R.id.ll_name).performClick();
        }
        // Any dialog that is still the latest one is dismissed before btn_save is pressed.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        edit.findViewById(R.id.btn_save).performClick();
        idle();
        // The save is done once the TutorialDialog is showing; waitFor fails the test after about
        // 5 s otherwise.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
