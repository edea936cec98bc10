/*
 * Runs the editor's sticker, tag-filter, colour, palette, eyedropper and image-import panels end
 * to end under Robolectric, then checks the layers on the canvas, the undo steps in
 * OperateHelper.instance.undos, and the dialogs or screens each panel opens. Every test first
 * calls open(), which keeps the activity controller in the static editors list so tearDown can
 * pause, stop and destroy it. Helpers press views, then call idle() to advance the main looper by
 * 600 ms so that posted and delayed work lands before the asserts. Panels share ids such as
 * bt_done, so panelClick and pickerPanelClick search only inside the right child of rl_panel. A
 * panel's toolbar button must be clicked before any of that panel's views.
 */
package com.quasator.storyhighlightmaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.quasator.storyhighlightmaker.activity.CropActivity;
import com.quasator.storyhighlightmaker.activity.CropBackgroundActivity;
import com.quasator.storyhighlightmaker.activity.EditActivity;
import com.quasator.storyhighlightmaker.activity.purchaseDetailActivity;
import com.quasator.storyhighlightmaker.adapter.FilterStickerAdapter;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.dialog.AdviceDialog;
import com.quasator.storyhighlightmaker.dialog.ColorPickerHexInputDialog;
import com.quasator.storyhighlightmaker.dialog.IconManagerDialog;
import com.quasator.storyhighlightmaker.dialog.NoneSelectFilterDialog;
import com.quasator.storyhighlightmaker.manager.UserManager;
import com.quasator.storyhighlightmaker.operate.OperateHelper;
import com.quasator.storyhighlightmaker.utils.ImageUtil;
import com.quasator.storyhighlightmaker.view.OKStickerView;
import com.quasator.storyhighlightmaker.view.StickerImageView;
import com.quasator.storyhighlightmaker.view.StrokeTextView;
import com.quasator.storyhighlightmaker.view.TemplateFilterTextView2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelsTest {
    @Rule
    public final Isolation isolation = new Isolation();

    // ---- the jobs ----

    @Test
    public void aStickerOfAGroupBecomesALayerAndUndoRemovesIt() {
        EditActivity edit = open();
        // Position 0 of the first group is the sticker that the next assertions expect:
        // frame_circle.webp.
        addSticker(edit, 0);
        FrameLayout layers = layers(edit);
        assertEquals(1, layers.getChildCount());
        assertEquals("frame_circle.webp", sticker(layers, 0).stickerName);
        // Finishing the panel with Done records exactly one undo step for the new layer.
        assertEquals(1, OperateHelper.instance.undos.size());

        click(edit, R.id.bt_undo);
        assertEquals(0, layers.getChildCount());
    }

    @Test
    public void manageHidesAStickerGroupAcrossStartsAndShowsItAgain() throws Exception {
        EditActivity edit = open();
        click(edit, R.id.bt_add_sticker);
        // toggleGroup returns the strip's size before the change, so this is 6 entries while
        // Business is still shown; once Business is hidden, Doodle moves up to position 3.
        assertEquals(6, toggleGroup(edit, "Business"));
        assertEquals("Doodle", groupName(edit, 3));

        // the app starts again: the choice was kept
        Isolation.field(UserManager.class, "instance").set(null, null);
        EditActivity again = open();
        click(again, R.id.bt_add_sticker);
        // Five entries in a fresh editor show that the hidden state survived the reset; toggling
        // again puts Business back at position 3.
        assertEquals(5, toggleGroup(again, "Business"));
        assertEquals("Business", groupName(again, 3));
    }

    @Test
    public void stickersFoundByTagsAreAppliedAndUndone() {
        EditActivity edit = open();
        click(edit, R.id.bt_add_sticker);
        // rl_filter_btn swaps the sticker strip for the tag filter.
        click(edit, R.id.rl_filter_btn);
        // Selecting the Beauty tag updates tvCount with the number of stickers that match, here 3.
        tag(edit, "Beauty").performClick();
        idle();
        assertEquals("3", ((TextView) edit.findViewById(R.id.tvCount)).getText().toString());

        click(edit, R.id.btn_filter_done);
        RecyclerView results = edit.findViewById(R.id.recycler_view);
        FilterStickerAdapter adapter = (FilterStickerAdapter) results.getAdapter();
        assertEquals(3, adapter.getDatas().size());
        // The adapter reports one item more than its data, 4 rows for 3 results; that extra last
        // row opens the AdviceDialog.
        assertEquals(4, adapter.getItemCount());
        clickItem(edit, R.id.recycler_view, 3); // the advice row
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdviceDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // The test does not fix the order of the results, so icon_heart.webp is found by name; if
        // it is absent, heart stays -1 and the holder lookup below fails.
        int heart = -1;
        for (int i = 0; i < adapter.getDatas().size(); i++) {
            if ("icon_heart.webp".equals(adapter.getDatas().get(i).name)) {
                heart = i;
            }
        }
        results.findViewHolderForAdapterPosition(heart).itemView.performClick();
        idle();
        assertEquals("icon_heart.webp", sticker(layers(edit), 0).stickerName);

        // iv_done leaves the results list, and done() then finishes the sticker panel; only after
        // both is the single undo step recorded.
        click(edit, R.id.iv_done);
        done(edit);
        assertEquals(1, OperateHelper.instance.undos.size());
        click(edit, R.id.bt_undo);
        assertEquals(0, layers(edit).getChildCount());
    }

    @Test
    public void theHsvPanelRecoloursAStickerByTouchAndATextByHexInput() {
        EditActivity edit = open();
        addSticker(edit, 0); // and it stays selected
        click(edit, R.id.bt_color);
        View picker = edit.findViewById(R.id.color_picker_view);
        // the top right of the field is saturation 1, value 1; the hue is 0 (from black): red
        touchView(picker, picker.getWidth(), 0);
        StickerElement s = sticker(layers(edit), 0);
        // A touch colour moves the element's type from 202 to 200 and sets stickerColor; undo
        // later restores 202.
        assertEquals(200, s.type);
        assertEquals(Color.RED, s.stickerColor);
        panelClick(edit, R.id.color_picker_view, R.id.bt_done);

        // The text becomes layer 1, above the sticker; the later undo checks show that its colour
        // starts as black.
        click(edit, R.id.bt_add_text);
        click(edit, R.id.bt_color);
        // color_message on the picker panel opens the hex keypad dialog.
        panelClick(edit, R.id.color_picker_view, R.id.color_message);
        ColorPickerHexInputDialog hex = (ColorPickerHexInputDialog) ShadowDialog.getLatestDialog();
        // A long press on delete empties the current hex value, so the six keys below form the
        // whole value 00FF00, which Done applies as Color.GREEN.
        hex.findViewById(R.id.tvDelete).performLongClick();
        for (int key : new int[]{R.id.tv0, R.id.tv0, R.id.tvF, R.id.tvF, R.id.tv0, R.id.tv0, R.id.tvDone}) {
            hex.findViewById(key).performClick();
            // Idling after each key lets each press be handled before the next one.
            idle();
        }
        assertEquals(Color.GREEN, text(layers(edit), 1).getTextElement().textColor);
        panelClick(edit, R.id.color_picker_view, R.id.bt_done);

        // The count is taken here, and the three undos must lower it by exactly three. The first
        // undo reverts the text colour, and the third restores the sticker's type 202.
        int steps = OperateHelper.instance.undos.size();
        click(edit, R.id.bt_undo);
        assertEquals(Color.BLACK, text(layers(edit), 1).getTextElement().textColor);
        click(edit, R.id.bt_undo);
        click(edit, R.id.bt_undo);
        assertEquals(202, sticker(layers(edit), 0).type);
        assertEquals(steps - 3, OperateHelper.instance.undos.size());
    }

    @Test
    public void theEyedropperPicksTheCanvasColourForAStickerAndAText() {
        EditActivity edit = open();
        addSticker(edit, 0);
        click(edit, R.id.bt_add_text);

        // the text: the eyedropper on the canvas' top left corner, which is white
        click(edit, R.id.bt_color);
        // bt_dye switches the picker to the eyedropper and shows the text_color_picker ring over
        // the canvas.
        panelClick(edit, R.id.color_picker_view, R.id.bt_dye);
        View ring = edit.findViewById(R.id.text_color_picker);
        assertEquals(View.VISIBLE, ring.getVisibility());
        // The touch at (3, 3) is in the ring's own coordinates, which here fall on the canvas's
        // white top left corner.
        touchView(ring, 3, 3);
        assertEquals(Color.WHITE, text(layers(edit), 1).getTextElement().textColor);
        // The eyedropper bar has its own bt_done, so it is found by its round swatch and not by a
        // marker view.
        pickerPanelClick(edit, R.id.bt_done);
        assertEquals(View.GONE, ring.getVisibility());

        // Adding the text left the text selected, so the sticker is tapped to make it the target
        // again.
        select(edit, 0);
        click(edit, R.id.bt_color);
        panelClick(edit, R.id.color_picker_view, R.id.bt_dye);
        touchView(ring, 3, 3);
        assertEquals(Color.WHITE, sticker(layers(edit), 0).stickerColor);
        pickerPanelClick(edit, R.id.bt_done);

        // Undo runs newest first: the sticker's eyedropper colour, then the text's.
        click(edit, R.id.bt_undo);
        assertEquals(202, sticker(layers(edit), 0).type);
        click(edit, R.id.bt_undo);
        assertEquals(Color.BLACK, text(layers(edit), 1).getTextElement().textColor);
    }

    @Test
    public void thePaletteRecoloursAStickerAndAText() {
        EditActivity edit = open();
        addSticker(edit, 0);
        click(edit, R.id.bt_add_text);
        click(edit, R.id.bt_palette);
        // light_seekbar only marks which panel is the palette; color_white is one of its fixed
        // swatches.
        panelClick(edit, R.id.light_seekbar, R.id.color_white);
        assertEquals(Color.WHITE, text(layers(edit), 1).getTextElement().textColor);
        panelClick(edit, R.id.light_seekbar, R.id.bt_done);

        select(edit, 0);
        click(edit, R.id.bt_palette);
        // As with the touch picker, a palette colour moves the sticker's type from 202 to 200.
        panelClick(edit, R.id.light_seekbar, R.id.color_black);
        assertEquals(200, sticker(layers(edit), 0).type);
        assertEquals(Color.BLACK, sticker(layers(edit), 0).stickerColor);
        panelClick(edit, R.id.light_seekbar, R.id.bt_done);

        click(edit, R.id.bt_undo);
        assertEquals(202, sticker(layers(edit), 0).type);
        click(edit, R.id.bt_undo);
        assertEquals(Color.BLACK, text(layers(edit), 1).getTextElement().textColor);
    }

    @Test
    public void anImportedImageIsCroppedIntoALayer() throws Exception {
        EditActivity edit = open();
        click(edit, R.id.bt_add_sticker);
        // pickImage presses the album button, returns a picked file to the editor, and gives back
        // the intent that starts CropActivity.
        Intent cropIntent = pickImage(edit, R.id.bt_album, CropActivity.class);
        // The crop screen is built from that very intent, so it loads the picked file; crop()
        // presses its Done and returns the result intent that carries imagePath.
        Intent result = crop(Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get());
        // Hands the crop result back to the editor in the same way the system returns an activity
        // result.
        shadowOf(edit).receiveResult(cropIntent, Activity.RESULT_OK, result);
        idle();

        StickerElement e = sticker(layers(edit), 0);
        // Imported images go into the Album group, and their stickerName is the path of the file
        // the crop screen wrote.
        assertEquals("Album", e.stickerGroup);
        assertEquals(result.getStringExtra("imagePath"), e.stickerName);
        assertTrue(new File(e.stickerName).exists());
        // done() finishes the panel so the import counts as one step; a single undo then empties
        // the canvas.
        done(edit);
        click(edit, R.id.bt_undo);
        assertEquals(0, layers(edit).getChildCount());
    }

    @Test
    public void anImportedImageIsCroppedIntoTheBackground() throws Exception {
        EditActivity edit = open();
        ImageView background = edit.findViewById(R.id.iv_background);
        // A new editor has no background image, so the undo at the end must bring back exactly
        // this null state.
        assertNull(background.getDrawable());
        Intent cropIntent = pickImage(edit, R.id.bt_background, CropBackgroundActivity.class);
        Intent result = crop(Robolectric.buildActivity(CropBackgroundActivity.class, cropIntent).setup().get());
        shadowOf(edit).receiveResult(cropIntent, Activity.RESULT_OK, result);
        idle();
        assertNotNull(background.getDrawable());

        click(edit, R.id.bt_undo);
        assertNull(background.getDrawable());
    }

    @Test
    public void aPaidStickerAsksForItsPackOnDone() {
        EditActivity edit = open();
        click(edit, R.id.bt_add_sticker);
        // Position 4 of the group strip is the paid Doodle group; its first sticker is a paid one.
        clickItem(edit, R.id.recycle_group, 4); // "Doodle"
        clickItem(edit, R.id.recycler_view_sticker, 0);
        assertEquals("doodle_flower.webp", sticker(layers(edit), 0).stickerName);
        // With a locked sticker on the canvas, Done starts the pack's purchase screen with good
        // set to the group name, and records no undo step.
        click(edit, R.id.bt_done);

        Intent started = shadowOf(edit).getNextStartedActivity();
        assertEquals(purchaseDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Doodle", started.getStringExtra("good"));
        assertEquals(0, OperateHelper.instance.undos.size());
    }

    // ---- faults ----

    @Test
    public void cancellingANewStickerLeavesNoLayerAndNoStep() {
        EditActivity edit = open();
        click(edit, R.id.bt_add_sticker);
        clickItem(edit, R.id.recycler_view_sticker, 0);
        assertEquals(1, layers(edit).getChildCount());
        // Cancel takes away the layer that is still pending; since nothing was committed, the undo
        // list stays empty.
        click(edit, R.id.bt_cancel);
        assertEquals(0, layers(edit).getChildCount());
        assertEquals(0, OperateHelper.instance.undos.size());
    }

    @Test
    public void cancellingTheFilterKeepsTheNewStickerPickedBeforeIt() {
        EditActivity edit = open();
        click(edit, R.id.bt_add_sticker);
        clickItem(edit, R.id.recycler_view_sticker, 0);
        click(edit, R.id.rl_filter_btn);
        // Cancelling the filter returns to the strip without dropping the sticker already picked
        // from it.
        click(edit, R.id.btn_filter_cancel);
        assertEquals(1, layers(edit).getChildCount());
        assertEquals("frame_circle.webp", sticker(layers(edit), 0).stickerName);
    }

    @Test
    public void aFilterWithoutTagsSaysSoAndShowsNoResults() {
        EditActivity edit = open();
        click(edit, R.id.bt_add_sticker);
        click(edit, R.id.rl_filter_btn);
        // Done with no tag selected shows NoneSelectFilterDialog; the filter stays visible and the
        // results stay invisible.
        click(edit, R.id.btn_filter_done);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoneSelectFilterDialog);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_filter).getVisibility());
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.rl_result).getVisibility());
    }

    @Test
    public void cancellingAColourPutsItBackWithoutAStep() {
        EditActivity edit = open();
        click(edit, R.id.bt_add_text);
        // Adding a text may itself record a step, so the test compares against this count and not
        // against zero.
        int steps = OperateHelper.instance.undos.size();
        click(edit, R.id.bt_color);
        View picker = edit.findViewById(R.id.color_picker_view);
        touchView(picker, picker.getWidth(), 0);
        assertEquals(Color.RED, text(layers(edit), 0).getTextElement().textColor);
        // Cancel on the picker panel puts back the colour from before the panel opened, black, and
        // adds no step.
        panelClick(edit, R.id.color_picker_view, R.id.bt_cancel);
        assertEquals(Color.BLACK, text(layers(edit), 0).getTextElement().textColor);
        assertEquals(steps, OperateHelper.instance.undos.size());
    }

    @Test
    public void aStickerNotOnTheDeviceIsDownloadedBeforeItIsApplied() throws Exception {
        // Starts LocalServer on port 18080, which serves the sticker file that the device does not
        // have.
        LocalServer.start(18080);
        EditActivity edit = open();
        click(edit, R.id.bt_add_sticker);
        clickItem(edit, R.id.recycle_group, 2); // "Icons"
        clickItem(edit, R.id.recycler_view_sticker, 2); // icon_coffee.webp, on the CDN only
        // The click starts a download rather than adding a layer, so the canvas is still empty
        // right after it.
        assertEquals(0, layers(edit).getChildCount());
        // waitFor allows up to 100 rounds of 50 ms real sleep, each followed by looper idling, for
        // the download to finish and the layer to appear.
        waitFor(() -> layers(edit).getChildCount() == 1);
        assertEquals("icon_coffee.webp", sticker(layers(edit), 0).stickerName);
    }

    /**
     * The editors end, and with them their panels' subscriptions.
     */
    @After
    public void tearDown() {
        // Stops the server in every test, including the tests that never started it.
        LocalServer.stop();
        for (ActivityController<EditActivity> controller : editors) {
            // Steps back through the lifecycle in order, so each editor's panels end along with
            // it.
            controller.pause().stop().destroy();
        }
        // The list is static, so it is emptied here or old controllers would be torn down again in
        // the next test.
        editors.clear();
    }

    // ---- helpers ----

    private static final List<ActivityController<EditActivity>> editors = new ArrayList<>();

    private static EditActivity open() {
        Intent intent = new Intent(MyApplication.appContext, EditActivity.class);
        // Every editor in this class opens with the type extra set to 2.
        intent.putExtra("type", 2);
        // setup() runs create, start, resume and makes the window visible, so views have sizes, as
        // touchView and select need.
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        editors.add(controller);
        // Lets the editor's posted start-up work finish before the test begins to click.
        idle();
        return controller.get();
    }

    /**
     * The sticker panel, the sticker at pos of the first group, Done.
     */
    private static void addSticker(EditActivity edit, int pos) {
        click(edit, R.id.bt_add_sticker);
        // Pos indexes the strip of whichever group is current, which on a fresh panel is the first
        // group.
        clickItem(edit, R.id.recycler_view_sticker, pos);
        done(edit);
    }

    /**
     * The sticker panel's Done: the first press goes to the colour tab when there is one.
     */
    private static void done(EditActivity edit) {
        View disk = edit.findViewById(R.id.rl_disk);
        // The extra press is needed only when the disk (colour) tab exists and bt_disk is not yet
        // selected; otherwise a single Done finishes the panel.
        if (disk.getVisibility() == View.VISIBLE && !edit.findViewById(R.id.bt_disk).isSelected()) {
            // rl_filter_btn is only a marker that locates the sticker panel among the panels that
            // share bt_done.
            panelClick(edit, R.id.rl_filter_btn, R.id.bt_done);
        }
        panelClick(edit, R.id.rl_filter_btn, R.id.bt_done);
    }

    private static void click(EditActivity edit, int id) {
        edit.findViewById(id).performClick();
        // Handlers that the click posts run during idle(), before the caller asserts.
        idle();
    }

    /**
     * A view of the panel that holds the view marker (the panels share ids such as bt_done).
     */
    private static void panelClick(EditActivity edit, int marker, int id) {
        View panel = edit.findViewById(marker);
        ViewGroup panels = edit.findViewById(R.id.rl_panel);
        // Climbs until the next parent is rl_panel itself. Precondition: marker lies under
        // rl_panel, so the climb stops at that panel's direct child.
        while (panel.getParent() != panels) {
            panel = (View) panel.getParent();
        }
        // findViewById searches only within that panel, so a shared id such as bt_done resolves to
        // this panel's own button.
        panel.findViewById(id).performClick();
        idle();
    }

    /**
     * A view of the eyedropper's bar (the panel with the round swatch).
     */
    private static void pickerPanelClick(EditActivity edit, int id) {
        ViewGroup panels = edit.findViewById(R.id.rl_panel);
        for (int i = 0; i < panels.getChildCount(); i++) {
            // The bar is recognised as a child whose iv_image is a CircleImageView; the id is
            // clicked in every such child, and the looper idles once afterwards.
            if (panels.getChildAt(i).findViewById(R.id.iv_image) instanceof CircleImageView) {
                panels.getChildAt(i).findViewById(id).performClick();
            }
        }
        idle();
    }

    private static void clickItem(EditActivity edit, int list, int pos) {
        RecyclerView recyclerView = edit.findViewById(list);
        // A RecyclerView returns no holder for a position that is not laid out, so the list
        // scrolls first and idles so the row gets bound.
        recyclerView.scrollToPosition(pos);
        idle();
        recyclerView.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle();
    }

    /**
     * Manage (the strip's last entry), the group's switch, Done; the strip's size before.
     */
    private static int toggleGroup(EditActivity edit, String group) {
        int before = ((RecyclerView) edit.findViewById(R.id.recycle_group)).getAdapter().getItemCount();
        // The Manage entry is the strip's last entry, so its index is the size minus one.
        clickItem(edit, R.id.recycle_group, before - 1);
        Dialog manager = ShadowDialog.getLatestDialog();
        assertTrue(manager instanceof IconManagerDialog);
        ViewGroup groups = manager.findViewById(R.id.ll_groups);
        for (int i = 0; i < groups.getChildCount(); i++) {
            // Rows are matched by their text, and each match gets a click that flips its switch.
            if (group.equals(((TextView) groups.getChildAt(i)).getText().toString())) {
                groups.getChildAt(i).performClick();
            }
        }
        // The dialog's Done applies the change, and the strip is rebuilt while the looper idles.
        manager.findViewById(R.id.bt_done).performClick();
        idle();
        return before;
    }

    private static String groupName(EditActivity edit, int pos) {
        RecyclerView strip = edit.findViewById(R.id.recycle_group);
        // Scrolls and idles first, as clickItem does, so the holder for pos exists.
        strip.scrollToPosition(pos);
        idle();
        return ((TextView) strip.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.tvName)).getText().toString();
    }

    private static TemplateFilterTextView2 tag(EditActivity edit, String name) {
        ViewGroup rows = edit.findViewById(R.id.ll_scenario_contain);
        // Every child of a row is cast to TemplateFilterTextView2. Returns null when no tag
        // matches, and a caller's click then fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TemplateFilterTextView2 tag = (TemplateFilterTextView2) row.getChildAt(j);
                if (name.equals(tag.getMessage())) {
                    return tag;
                }
            }
        }
        return null;
    }

    /**
     * Taps the upper part of a layer (texts sit in the middle of the canvas), which selects it.
     */
    private static void select(EditActivity edit, int i) {
        OKStickerView view = (OKStickerView) layers(edit).getChildAt(i);
        int[] loc = new int[2];
        layers(edit).getLocationOnScreen(loc);
        // Screen coordinates come from the layers' screen location plus the layer's offset.
        // Example: a layer at y 100 with height 200, in layers placed at screen y 50, is tapped at
        // y 50 + 100 + 60 = 210.
        float x = loc[0] + view.getX() + view.getLayoutParams().width / 2f;
        float y = loc[1] + view.getY() + view.getLayoutParams().height * 0.3f;
        // The events go to the decor view, so normal hit testing picks the layer that sits under
        // the point.
        View root = edit.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        idle();
    }

    private static void touchView(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The coordinates are local to the view; a down and an up 50 ms apart make a tap, and both
        // events are recycled once dispatched.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /**
     * Its button opens the picker; the picked image (a 300 x 200 picture) goes to the crop screen,
     * whose intent is returned.
     */
    private static Intent pickImage(EditActivity edit, int button, Class<?> cropScreen) throws Exception {
        Thread.sleep(1000); // the picker ignores a second open within a moment
        click(edit, button);
        // The album button starts the picker activity, and its intent is kept so a result can be
        // delivered against it.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), pick.getComponent().getClassName());

        File file = new File(MyApplication.appContext.getCacheDir(), "picked.png");
        // A plain 300 x 200 blue PNG in the cache folder stands for the picked image; path and
        // real path both point to it.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ImageUtil.saveBitmapPNG(bitmap, file.getPath());
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setRealPath(file.getPath());
        List<LocalMedia> list = new ArrayList<>();
        list.add(media);
        // PictureSelector.putIntentResult builds the result intent in the form the editor reads
        // for a picked list.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, PictureSelector.putIntentResult(list));
        idle();

        // After reading the pick, the editor starts the given crop screen, passing the file path
        // as imagePath.
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals(cropScreen.getName(), crop.getComponent().getClassName());
        assertEquals(file.getPath(), crop.getStringExtra("imagePath"));
        return crop;
    }

    /**
     * The crop screen's Done; returns its result once it has written the picture.
     */
    private static Intent crop(Activity screen) {
        // Lets the crop screen finish loading the picture before Done is pressed.
        idle();
        screen.findViewById(R.id.ivDone).performClick();
        // Polls isFinishing, idling in between, so that any work finishing after the click still
        // completes; the result is read only once the screen is finishing.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    private static FrameLayout layers(EditActivity edit) {
        // level_edit_view holds one OKStickerView per layer, in the order the layers were added.
        return edit.findViewById(R.id.level_edit_view);
    }

    private static StickerElement sticker(FrameLayout layers, int i) {
        // The cast assumes layer i is a sticker; a text layer here throws ClassCastException.
        return ((StickerImageView) ((OKStickerView) layers.getChildAt(i)).getContentView()).stickerElement;
    }

    private static StrokeTextView text(FrameLayout layers, int i) {
        // Same lookup as sticker(), but for a text layer, whose content view is a StrokeTextView.
        return (StrokeTextView) ((OKStickerView) layers.getChildAt(i)).getContentView();
    }

    private static void idle() {
        // idleFor moves the looper's clock forward by 600 ms, so delayed posts due within that
        // time run too, not just work that is already queued.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        // Real sleeps give background threads time to run, and idle() runs whatever they post back
        // to the main looper. The assert afterwards fails the test if the condition is still false
        // after about 100 rounds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
