/*
 * Drives the Brand Kit editor end to end under Robolectric with native graphics, so drawn and
 * saved bitmaps can be checked pixel by pixel. Most tests open a template the way a user would:
 * through the kit screen, a category and the template list. They then work the editor's panels
 * with simulated taps, seek-bar drags, ruler scrolls and answered activity results. Results are
 * read from the layer views, their elements and the files written. The first group covers editing
 * jobs; the second covers faults such as cancel, undo after delete and leaving without saving.
 */
package com.quasator.storyhighlightmaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasator.storyhighlightmaker.activity.BrandKitActivity;
import com.quasator.storyhighlightmaker.activity.BrandKitEditActivity;
import com.quasator.storyhighlightmaker.activity.BrandKitMoreActivity;
import com.quasator.storyhighlightmaker.activity.CropActivity;
import com.quasator.storyhighlightmaker.activity.CropMediaActivity;
import com.quasator.storyhighlightmaker.activity.VipBrandKitActivity;
import com.quasator.storyhighlightmaker.adapter.BackgroundAdapter;
import com.quasator.storyhighlightmaker.adapter.FontAdapter;
import com.quasator.storyhighlightmaker.adapter.TextColorAdapter;
import com.quasator.storyhighlightmaker.bean.BackgroundBean;
import com.quasator.storyhighlightmaker.bean.Materail;
import com.quasator.storyhighlightmaker.bean.entity.MediaElement;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.dialog.BrandKitSaveDialog;
import com.quasator.storyhighlightmaker.manager.BrandKitManager;
import com.quasator.storyhighlightmaker.utils.DrawableUtil;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.utils.ImageUtil;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.view.MediaImageView;
import com.quasator.storyhighlightmaker.view.OKStickerView;
import com.quasator.storyhighlightmaker.view.StickerImageView;
import com.quasator.storyhighlightmaker.view.StrokeTextView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screen is 360 by 640 dp at xhdpi, 2 px per dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrandKitEditorTest {
    @Rule
    public final Isolation isolation = new Isolation();

    @Before
    public void setUp() throws Exception {
        // The local server runs for each test and is stopped in tearDown. The shared manager's
        // init is called before every test, not once per class.
        LocalServer.start(18080);
        BrandKitManager.getInstance().init();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    // ---- the jobs ----

    @Test
    public void templateOpensWithItsLayers() {
        BrandKitEditActivity editor = openTemplate();
        View canvas = editor.findViewById(R.id.fl_canvas);
        // bk_post_1 is square
        assertEquals(canvas.getWidth(), canvas.getHeight());
        // Layer indices are child positions in level_edit_view; text() and the tests below assume
        // the text stays at index 3.
        assertEquals(4, layers(editor).getChildCount());
        // the star, the photo box, the chosen logo, the text on top
        assertEquals(Color.WHITE, sticker(editor, 0).stickerElement.stickerColor);
        assertTrue(layer(editor, 1).getContentView() instanceof MediaImageView);
        assertTrue(layer(editor, 1).isEmpty());
        assertTrue(sticker(editor, 2).stickerElement.isLogo);
        assertEquals("YOUR BRAND", text(editor).getTextElement().text);
        // Only the centre pixel of each bitmap is compared.
        assertEquals(assetColor("background/bg_pink.webp"), backgroundPixel(editor));
    }

    @Test
    public void configBackgroundReplacesTheTemplates() {
        BrandKitEditActivity editor = openTemplate();
        View panel = openBackgroundPanel(editor);
        clickBackground(panel, "bg_blue.webp");
        panel.findViewById(R.id.bt_done).performClick();
        // 600 ms of looper time after done lets delayed work and the panel's move off screen
        // finish before the result is read; the same wait follows each done and cancel here.
        idleFor(600);
        assertEquals(assetColor("background/bg_blue.webp"), backgroundPixel(editor));
    }

    @Test
    public void ownPictureBecomesTheBackground() {
        BrandKitEditActivity editor = openTemplate();
        View panel = openBackgroundPanel(editor);
        panel.findViewById(R.id.bt_image).performClick();
        // Row 0 of rv_image starts the photo request that pickPhoto answers.
        row(panel.findViewById(R.id.rv_image), 0).performClick();
        pickPhoto(editor, Color.RED, 200, 200);
        // kept with the user's pictures, listed after the add tile
        File[] media = new File(FileUtil.mMediaPath).listFiles();
        // Exactly one file under the media folder means the picked picture was stored there once.
        assertEquals(1, media.length);
        // This is polled because the list may grow only after later looper work; the 2 rows are
        // the add tile and the new picture.
        waitFor(() -> ((RecyclerView) panel.findViewById(R.id.rv_image)).getAdapter().getItemCount() == 2);
        panel.findViewById(R.id.bt_done).performClick();
        idleFor(600);
        assertEquals(Color.RED, backgroundPixel(editor));
    }

    @Test
    public void colourTypedInHexBecomesTheBackground() {
        BrandKitEditActivity editor = openTemplate();
        View panel = openBackgroundPanel(editor);
        clickBackground(panel, "bg_icon_color_l.webp");
        idleFor(600);
        View colours = shownPanel(editor, R.id.color_picker_view);
        colours.findViewById(R.id.color_message).performClick();
        idle();
        Dialog keypad = ShadowDialog.getLatestDialog();
        // The test expects a long press on delete to empty the entry, so the six keys give 123ABC,
        // read back at the end as the opaque 0xFF123ABC.
        keypad.findViewById(R.id.tvDelete).performLongClick();
        for (int key : new int[]{R.id.tv1, R.id.tv2, R.id.tv3, R.id.tvA, R.id.tvB, R.id.tvC}) {
            keypad.findViewById(key).performClick();
            // the keys take one click per frame
            idle();
        }
        keypad.findViewById(R.id.tvDone).performClick();
        colours.findViewById(R.id.bt_done).performClick();
        panel.findViewById(R.id.bt_done).performClick();
        idleFor(600);
        ImageView background = editor.findViewById(R.id.iv_background);
        // A colour background is set as the view's background with no drawable, so backgroundPixel
        // cannot read it.
        assertNull(background.getDrawable());
        assertEquals(0xFF123ABC, ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void logoTakesOpacitySizeRotationAndACut() throws Exception {
        BrandKitEditActivity editor = openTemplate();
        OKStickerView logo = layer(editor, 2);
        tap(editor, logo);
        View panel = shownPanel(editor, R.id.opacity_seek_bar);
        // Progress 40 must give alpha 0.4, so the bar is read as a percentage.
        drag(panel.findViewById(R.id.opacity_seek_bar), 40);
        assertEquals(0.4f, logo.getContentView().getAlpha(), 0.001f);

        // Twenty ticks: scrollRuler moves 20 times 8 dp, the ruler's tick spacing.
        scrollRuler(panel.findViewById(R.id.size_scroll), 20);
        int percent = Integer.parseInt(((TextView) panel.findViewById(R.id.tvSize)).getText().toString().replace("%", ""));
        int canvasW = editor.findViewById(R.id.fl_canvas).getWidth();
        // The content width, with ICON_WIDTH taken off, must be percent / 100 of 0.6 times the
        // canvas width, within 2 px; e.g. 120% on a 700 px canvas gives 1.2 * 700 * 0.6 = 504 px.
        assertEquals(percent / 100f * canvasW * 0.6f, logo.getLayoutParams().width - OKStickerView.ICON_WIDTH, 2);

        scrollRuler(panel.findViewById(R.id.rotate_scroll), 30);
        // The test expects the rotation ruler to start at 0 and to step one degree per tick.
        assertEquals(30, logo.getRotation(), 0.01);

        panel.findViewById(R.id.bt_cut).performClick();
        ShadowActivity.IntentForResult cut = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), cut.intent.getComponent().getClassName());
        // The crop screen receives the logo's file through imagePath.
        assertEquals(sticker(editor, 2).stickerElement.stickerName, cut.intent.getStringExtra("imagePath"));
        String cutPath = picture(editor, Color.GREEN, 200, 100);
        // The answer carries a 200 by 100 cut picture and its aspect, 2.
        shadowOf(editor).receiveResult(cut.intent, Activity.RESULT_OK, new Intent().putExtra("imagePath", cutPath).putExtra("aspect", 2f));
        idle();
        panel.findViewById(R.id.bt_done).performClick();
        idleFor(600);
        StickerElement element = sticker(editor, 2).stickerElement;
        // The editor keeps its own copy of the cut picture instead of cutPath, and the copy must
        // still be green.
        assertNotEquals(cutPath, element.stickerName);
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(element.stickerName).getPixel(50, 50));
        ViewGroup.LayoutParams params = logo.getLayoutParams();
        // Content width over height, with the icon width taken off each, must match the cut's
        // aspect of 2 within 0.05.
        assertEquals(2f, (params.width - OKStickerView.ICON_WIDTH) / (float) (params.height - OKStickerView.ICON_WIDTH), 0.05f);
        // The opacity set before the cut survives the cut and done.
        assertEquals(0.4f, element.alpha, 0.001f);
    }

    @Test
    public void addedPictureIsCutToARatio() throws Exception {
        BrandKitEditActivity editor = openTemplate();
        editor.findViewById(R.id.bt_media).performClick();
        idleFor(600);
        View panel = shownPanel(editor, R.id.rv_image);
        row(panel.findViewById(R.id.rv_image), 0).performClick();
        pickPhoto(editor, Color.BLUE, 200, 100);
        // The added picture becomes a fifth layer, the last child.
        assertEquals(5, layers(editor).getChildCount());
        OKStickerView picture = layer(editor, 4);
        MediaElement element = ((MediaImageView) picture.getContentView()).mediaElement;
        // The picked photo is first stored under the media folder.
        assertTrue(element.mediaPath.startsWith(FileUtil.mMediaPath));

        panel.findViewById(R.id.bt_cut).performClick();
        ShadowActivity.IntentForResult cut = shadowOf(editor).getNextStartedActivityForResult();
        // The crop request carries the photo's own 200 by 100 ratio.
        assertEquals(2f, cut.intent.getFloatExtra("aspect", 0), 0.05f);
        CropMediaActivity crop = Robolectric.buildActivity(CropMediaActivity.class, cut.intent).setup().get();
        idleFor(100);
        // ivScale11 picks a 1:1 frame, so the result's aspect is 1 and the layer ends up square.
        crop.findViewById(R.id.ivScale11).performClick();
        idleFor(100);
        crop.findViewById(R.id.ivDone).performClick();
        // waitFor is used because the crop screen may finish only after later work.
        waitFor(crop::isFinishing);
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(1f, result.getFloatExtra("aspect", 0), 0.05f);
        shadowOf(editor).receiveResult(cut.intent, Activity.RESULT_OK, result);
        idle();
        panel.findViewById(R.id.bt_done).performClick();
        idleFor(600);
        ViewGroup.LayoutParams params = picture.getLayoutParams();
        assertEquals(params.width, params.height);
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(element.mediaPath).getPixel(10, 10));
        // The cropped picture is stored outside the media folder, and its pixels stay blue.
        assertFalse(element.mediaPath.startsWith(FileUtil.mMediaPath));
    }

    @Test
    public void stickerTakesAColourAndAnotherShape() {
        BrandKitEditActivity editor = openTemplate();
        tap(editor, layer(editor, 0));
        View panel = shownPanel(editor, R.id.recycler_view_sticker);
        RecyclerView colours = panel.findViewById(R.id.recycler_view_disk);
        // The colour is picked first and then the shape. After done both must hold: type 200 with
        // the chosen colour and the first listed sticker.
        row(colours, materialPosition(colours, "#EA8496")).performClick();
        panel.findViewById(R.id.bt_sticker).performClick();
        row(panel.findViewById(R.id.recycler_view_sticker), 0).performClick();
        panel.findViewById(R.id.bt_done).performClick();
        idleFor(600);
        StickerElement element = sticker(editor, 0).stickerElement;
        assertEquals(200, element.type);
        assertEquals(Color.parseColor("#EA8496"), element.stickerColor);
        assertEquals("icon_heart.webp", element.stickerName);
    }

    @Test
    public void textTakesFontAlignmentSpacingAndCurve() {
        BrandKitEditActivity editor = openTemplate();
        StrokeTextView text = text(editor);
        tap(editor, layer(editor, 3));
        View panel = shownPanel(editor, R.id.font_recycle);
        RecyclerView fonts = panel.findViewById(R.id.font_recycle);
        // Rows are found by name, so the test does not depend on the order of the font list.
        row(fonts, fontPosition(fonts, "serif_regular")).performClick();

        panel.findViewById(R.id.bt_align).performClick();
        panel.findViewById(R.id.bt_text_left).performClick();
        drag(panel.findViewById(R.id.word_space_seek_bar), 50);
        drag(panel.findViewById(R.id.line_space_seek_bar), 20);
        View curve = panel.findViewById(R.id.seek_bar_arc);
        // A touch at the right edge of the arc bar is expected to set the curve to its maximum,
        // 100; curvedTextTakesNoShadow touches the left edge to get -100.
        touch(curve, curve.getWidth(), curve.getHeight() / 2f);
        panel.findViewById(R.id.bt_done).performClick();
        idleFor(600);

        TextElement element = text.getTextElement();
        assertEquals("serif_regular", element.fontName);
        assertEquals("left", element.textAlignment);
        // Masking with START checks that the start bits are set, whatever vertical gravity is
        // combined with them.
        assertEquals(Gravity.START, text.getGravity() & Gravity.START);
        // These are what the editor makes of the two drags: word spacing progress 50 gives 3.25,
        // and line spacing progress 20 gives 10.
        assertEquals(3.25f, element.wordSpacing, 0.01f);
        assertEquals(10f, element.lineSpacing, 0.01f);
        assertEquals(100, element.curve);
    }

    @Test
    public void textTakesColourOutlineAndShadow() {
        BrandKitEditActivity editor = openTemplate();
        StrokeTextView text = text(editor);
        tap(editor, layer(editor, 3));
        View panel = shownPanel(editor, R.id.font_recycle);
        panel.findViewById(R.id.bt_disk).performClick();
        RecyclerView colours = panel.findViewById(R.id.recycler_view_disk);
        row(colours, materialPosition(colours, "#F8A6B5")).performClick();

        panel.findViewById(R.id.bt_stroke).performClick();
        // 40 dp is one item width of ScrollPickerView. On a strip of that kind, a tap without
        // movement selects round(offset / itemWidth + 40 dp / itemWidth), the item one past the
        // centre.
        View picker = panel.findViewById(R.id.picker_horizontal_stroke);
        // the swatch right of the centre one
        touch(picker, picker.getWidth() / 2f + MeasureUtil.dp2px(40), picker.getHeight() / 2f);
        // The outline colour is read before the shadow is switched on, and it must not be fully
        // transparent.
        int outline = text.getTextElement().outlineColor;
        panel.findViewById(R.id.bt_shadow).performClick();
        panel.findViewById(R.id.bt_done).performClick();
        idleFor(600);

        TextElement element = text.getTextElement();
        // 8 and 4 are the sizes the test expects the editor to give the outline and the shadow
        // when they are switched on without a drag.
        assertEquals(0, element.textType);
        assertEquals(Color.parseColor("#F8A6B5"), element.textColor);
        assertTrue(element.hasOutline);
        assertEquals(8f, element.outlineSize, 0.01f);
        assertNotEquals(0, Color.alpha(outline));
        assertTrue(element.hasShadow);
        assertEquals(4f, element.shadowSize, 0.01f);
    }

    @Test
    public void undoAndRedoStepThroughPanelEditsAndWholeEdits() {
        BrandKitEditActivity editor = openTemplate();
        StrokeTextView text = text(editor);
        String font = text.getTextElement().fontName;
        tap(editor, layer(editor, 3));
        View panel = shownPanel(editor, R.id.font_recycle);
        RecyclerView fonts = panel.findViewById(R.id.font_recycle);
        row(fonts, fontPosition(fonts, "serif_regular")).performClick();
        // inside the panel: its own steps
        editor.findViewById(R.id.bt_undo).performClick();
        assertEquals(font, text.getTextElement().fontName);
        editor.findViewById(R.id.bt_redo).performClick();
        assertEquals("serif_regular", text.getTextElement().fontName);
        panel.findViewById(R.id.bt_done).performClick();
        idleFor(600);

        View background = openBackgroundPanel(editor);
        clickBackground(background, "bg_blue.webp");
        background.findViewById(R.id.bt_done).performClick();
        idleFor(600);
        // the editor's steps: the background, then the whole text edit
        editor.findViewById(R.id.bt_undo).performClick();
        assertEquals(assetColor("background/bg_pink.webp"), backgroundPixel(editor));
        editor.findViewById(R.id.bt_undo).performClick();
        assertEquals(font, text(editor).getTextElement().fontName);
        // Redo replays the two steps in the same order.
        editor.findViewById(R.id.bt_redo).performClick();
        editor.findViewById(R.id.bt_redo).performClick();
        assertEquals("serif_regular", text(editor).getTextElement().fontName);
        assertEquals(assetColor("background/bg_blue.webp"), backgroundPixel(editor));
    }

    @Test
    public void savedDesignIsListedInMyDesignsAndReopens() throws Exception {
        BrandKitEditActivity editor = openTemplate();
        // The text's x is kept to check that the reopened design puts it back within 1 px.
        float x = layer(editor, 3).getX();
        editor.findViewById(R.id.bt_save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BrandKitSaveDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's size line and the saved picture's width both show an export at 1080 px.
        assertEquals("JPG - 1080x1080", ((TextView) dialog.findViewById(R.id.tv_size)).getText().toString());
        File[] pictures = new File(editor.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "StoryHighlightMaker").listFiles();
        assertEquals(1080, BitmapFactory.decodeFile(pictures[0].getPath()).getWidth());
        // saved again: still one design
        dialog.dismiss();
        // The second save must bring up a new dialog instance, so the dismissed one is not
        // mistaken for it.
        editor.findViewById(R.id.bt_save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof BrandKitSaveDialog);

        BrandKitActivity kit = Robolectric.buildActivity(BrandKitActivity.class).setup().get();
        idle();
        RecyclerView designs = kit.findViewById(R.id.rv_design);
        // One design is listed after two saves: saving again updates the same design.
        assertEquals(1, designs.getAdapter().getItemCount());
        row(designs, 0).performClick();
        idle();
        Intent intent = shadowOf(kit).getNextStartedActivity();
        // A saved design opens with type 1; the paid-template test opens a template with type 0.
        assertEquals(1, intent.getIntExtra("type", -1));
        // The editor is built from the recorded intent, since Robolectric does not start it.
        BrandKitEditActivity reopened = Robolectric.buildActivity(BrandKitEditActivity.class, intent).setup().get();
        idleFor(200);
        assertEquals(4, layers(reopened).getChildCount());
        assertEquals("YOUR BRAND", text(reopened).getTextElement().text);
        assertEquals(x, layer(reopened, 3).getX(), 1);
        assertTrue(sticker(reopened, 2).stickerElement.isLogo);
    }

    // ---- faults ----

    @Test
    public void lapsedPaidTemplateAsksForTheBrandKitAndSavesNothing() {
        // bk_post_2 is paid: opened as BrandKitMoreActivity opens it for a VIP who then lapsed
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandKitEditActivity.class)
                .putExtra("groupType", 0).putExtra("selectPos", 1).putExtra("type", 0);
        // The intent names group 0, position 1 and type 0, and the editor is built without going
        // through the template list.
        BrandKitEditActivity editor = Robolectric.buildActivity(BrandKitEditActivity.class, intent).setup().get();
        idleFor(200);
        editor.findViewById(R.id.bt_save).performClick();
        idle();
        // Saving a paid template starts the VIP Brand Kit screen for its category instead of
        // saving.
        Intent vip = shadowOf(editor).getNextStartedActivity();
        assertEquals(VipBrandKitActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("Instagram Post", vip.getStringExtra("categoryName"));
        assertTrue(BrandKitManager.getInstance().getBrandKitGroups().isEmpty());
        // listFiles gives null when there is no such folder, so nothing was written there.
        assertNull(new File(FileUtil.mBrandKitPath + ".work/").listFiles());
    }

    @Test
    public void cancelPutsTheLogoBackAndRecordsNothing() {
        BrandKitEditActivity editor = openTemplate();
        OKStickerView logo = layer(editor, 2);
        int width = logo.getLayoutParams().width;
        tap(editor, logo);
        View panel = shownPanel(editor, R.id.opacity_seek_bar);
        drag(panel.findViewById(R.id.opacity_seek_bar), 30);
        scrollRuler(panel.findViewById(R.id.size_scroll), 40);
        panel.findViewById(R.id.bt_cancel).performClick();
        idleFor(600);
        // Cancel must restore both the view's alpha and the element's stored alpha, and the width
        // within 2 px.
        assertEquals(1f, logo.getContentView().getAlpha(), 0.001f);
        assertEquals(1f, sticker(editor, 2).stickerElement.alpha, 0.001f);
        assertEquals(width, logo.getLayoutParams().width, 2);
        // The undo button is dimmed to 0.4 alpha, which the test reads as an empty history.
        assertEquals(0.4f, editor.findViewById(R.id.bt_undo).getAlpha(), 0.001f);
    }

    @Test
    public void curvedTextTakesNoShadow() {
        BrandKitEditActivity editor = openTemplate();
        tap(editor, layer(editor, 3));
        View panel = shownPanel(editor, R.id.font_recycle);
        panel.findViewById(R.id.bt_align).performClick();
        View curve = panel.findViewById(R.id.seek_bar_arc);
        // x = 0 is the arc bar's left edge, the minimum curve, -100.
        touch(curve, 0, curve.getHeight() / 2f);
        // The shadow button is pressed on curved text; the asserts check that the shadow stays off
        // with size 0.
        panel.findViewById(R.id.bt_shadow).performClick();
        panel.findViewById(R.id.bt_done).performClick();
        idleFor(600);
        TextElement element = text(editor).getTextElement();
        assertEquals(-100, element.curve);
        assertFalse(element.hasShadow);
        assertEquals(0f, element.shadowSize, 0.01f);
    }

    @Test
    public void aShadowSetBackToNoneLeavesTheOutlineWithoutIt() {
        BrandKitEditActivity editor = openTemplate();
        StrokeTextView text = text(editor);
        tap(editor, layer(editor, 3));
        View panel = shownPanel(editor, R.id.font_recycle);
        panel.findViewById(R.id.bt_stroke).performClick();
        // The text is rendered with the outline only, for comparison once the shadow comes and
        // goes.
        Bitmap outlined = DrawableUtil.createBitmapFromView(text);
        panel.findViewById(R.id.bt_shadow).performClick();
        assertFalse(outlined.sameAs(DrawableUtil.createBitmapFromView(text)));
        // With the shadow shown, stroke_seek_bar at 0 is expected to remove the shadow, leaving a
        // render equal pixel for pixel to the outline-only one.
        drag(panel.findViewById(R.id.stroke_seek_bar), 0);
        assertTrue(outlined.sameAs(DrawableUtil.createBitmapFromView(text)));
    }

    @Test
    public void deletedLayerComesBackWithUndo() {
        BrandKitEditActivity editor = openTemplate();
        OKStickerView slot = layer(editor, 1);
        tap(editor, slot);
        // the delete icon is the selected layer's top-left corner
        tapAt(editor, slot, OKStickerView.ICON_WIDTH / 2f, OKStickerView.ICON_WIDTH / 2f);
        // The tap on the delete corner removes the photo box. Undo brings it back at index 1 with
        // its media content.
        assertEquals(3, layers(editor).getChildCount());
        editor.findViewById(R.id.bt_undo).performClick();
        assertEquals(4, layers(editor).getChildCount());
        assertTrue(layer(editor, 1).getContentView() instanceof MediaImageView);
    }

    @Test
    public void leavingAnUnsavedTemplateLeavesNoFiles() {
        ActivityController<BrandKitEditActivity> controller = openTemplateController();
        File folder = new File(FileUtil.mBrandKitPath + ".template/");
        // Opening a template leaves one file in the template folder.
        assertEquals(1, folder.listFiles().length);
        controller.get().findViewById(R.id.bt_back).performClick();
        assertTrue(controller.get().isFinishing());
        // finish alone does not run the later lifecycle here. The controller takes the activity
        // through pause, stop and destroy before the file is expected to be gone.
        controller.pause().stop().destroy();
        assertEquals(0, folder.listFiles().length);
    }

    // ---- helpers ----

    private static void idle() {
        // Runs the tasks due now without moving the looper clock; idleFor moves the clock, so
        // delayed tasks run too.
        shadowOf(getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // At most 200 rounds of 50 ms sleep plus 50 ms of looper time, about 10 s of each. The
        // closing assert fails if the condition is still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idleFor(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling, then measuring and laying out by hand, creates the row's holder at once;
        // without this, findViewHolderForAdapterPosition could return null.
        list.scrollToPosition(position);
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Brand Kit with the first demo logo, its first category, then its first template (free).
     */
    private static BrandKitEditActivity openTemplate() {
        return openTemplateController().get();
    }

    private static ActivityController<BrandKitEditActivity> openTemplateController() {
        BrandKitActivity kit = Robolectric.buildActivity(BrandKitActivity.class).setup().get();
        idle();
        // Row 1 of rv_logo is the logo chosen; the category is the first child of ll_category.
        row(kit.findViewById(R.id.rv_logo), 1).performClick();
        idle();
        ((ViewGroup) kit.findViewById(R.id.ll_category)).getChildAt(0).performClick();
        // Each screen is built from the intent the previous one recorded, since Robolectric does
        // not launch it.
        BrandKitMoreActivity more = Robolectric.buildActivity(BrandKitMoreActivity.class, shadowOf(kit).getNextStartedActivity()).setup().get();
        idle();
        row(more.findViewById(R.id.recycler_view), 0).performClick();
        idle();
        Intent intent = shadowOf(more).getNextStartedActivity();
        // The controller is returned so that a test can drive the lifecycle itself.
        ActivityController<BrandKitEditActivity> controller = Robolectric.buildActivity(BrandKitEditActivity.class, intent).setup();
        idleFor(200);
        return controller;
    }

    private static ViewGroup layers(BrandKitEditActivity editor) {
        return editor.findViewById(R.id.level_edit_view);
    }

    private static OKStickerView layer(BrandKitEditActivity editor, int level) {
        return (OKStickerView) layers(editor).getChildAt(level);
    }

    private static StickerImageView sticker(BrandKitEditActivity editor, int level) {
        return (StickerImageView) layer(editor, level).getContentView();
    }

    private static StrokeTextView text(BrandKitEditActivity editor) {
        return (StrokeTextView) layer(editor, 3).getContentView();
    }

    /**
     * The panel (a child of rl_panel) that holds the view and is up on the screen.
     */
    private static View shownPanel(BrandKitEditActivity editor, int id) {
        ViewGroup panels = editor.findViewById(R.id.rl_panel);
        for (int i = 0; i < panels.getChildCount(); i++) {
            View panel = panels.getChildAt(i);
            // Panels off screen are moved by translationY, so the first panel holding the view at
            // 0 is the shown one.
            if (panel.findViewById(id) != null && panel.getTranslationY() == 0) {
                return panel;
            }
        }
        throw new AssertionError("no panel shown");
    }

    private static View openBackgroundPanel(BrandKitEditActivity editor) {
        editor.findViewById(R.id.bt_background).performClick();
        idleFor(600);
        return shownPanel(editor, R.id.recycler_view_bg);
    }

    private static void clickBackground(View panel, String name) {
        RecyclerView grid = panel.findViewById(R.id.recycler_view_bg);
        // Names are matched exactly against BackgroundBean.name, e.g. "bg_blue.webp", not against
        // asset paths.
        List<BackgroundBean> backgrounds = ((BackgroundAdapter) grid.getAdapter()).getDatas();
        for (int i = 0; i < backgrounds.size(); i++) {
            if (backgrounds.get(i).name.equals(name)) {
                row(grid, i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static int materialPosition(RecyclerView list, String name) {
        List<Materail> materails = ((TextColorAdapter) list.getAdapter()).getDatas();
        for (int i = 0; i < materails.size(); i++) {
            if (materails.get(i).name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static int fontPosition(RecyclerView list, String name) {
        FontAdapter adapter = (FontAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getFonts().size(); i++) {
            if (adapter.getFonts().get(i).fontName.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static int backgroundPixel(BrandKitEditActivity editor) {
        ImageView background = editor.findViewById(R.id.iv_background);
        // The cast fails if the background has no bitmap drawable, as after a colour pick.
        Bitmap bitmap = ((BitmapDrawable) background.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int assetColor(String path) {
        Bitmap bitmap = ImageUtil.getAssetsImage(path);
        // Takes the asset's centre pixel, for comparison with backgroundPixel.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * A finger tap on the centre of the view, through the window.
     */
    private static void tap(BrandKitEditActivity editor, View view) {
        tapAt(editor, view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * A finger tap on (x, y) of the (unturned) view, through the window.
     */
    private static void tapAt(BrandKitEditActivity editor, View view, float viewX, float viewY) {
        int[] location = new int[2];
        // Screen position plus the offset inside the view gives the point for the decor view, so
        // the window's own touch routing reaches whatever lies on top there.
        view.getLocationOnScreen(location);
        float x = location[0] + viewX;
        float y = location[1] + viewY;
        long now = SystemClock.uptimeMillis();
        View decor = editor.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down at the same point 50 ms later: a tap, not a drag.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The 600 ms lets any selection and panel move settle.
        idleFor(600);
    }

    /**
     * A tap at (x, y) of the view itself.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are local to the view, and the event goes straight to it, skipping its
        // parents.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * The user drags the seek bar to progress.
     */
    private static void drag(SeekBar bar, int progress) {
        // The listener is taken from the Robolectric shadow and called in the order of a real
        // drag: start, change with fromUser true, stop; no touch is simulated.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        idle();
    }

    /**
     * The user moves the ruler by ticks (right: larger values) and lets go.
     */
    private static void scrollRuler(ViewGroup ruler, int ticks) {
        // Child 0 is the HorizontalScrollView, which ScrollRulerLayout adds first.
        HorizontalScrollView scroll = (HorizontalScrollView) ruler.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // 8 dp is RulerView's tick spacing, so this moves exactly ticks ticks.
        scroll.scrollBy(ticks * MeasureUtil.dp2px(8), 0);
        // ACTION_UP starts ScrollRulerLayout's wait. 50 ms later it finds the scroll unchanged,
        // snaps, reports the value and calls onTouchUp; the 300 ms covers that.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idleFor(300);
    }

    private static String picture(Activity activity, int color, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The colour is in the file name, so pictures of different colours do not overwrite each
        // other.
        File file = new File(activity.getCacheDir(), "photo_" + color + ".png");
        ImageUtil.saveBitmapPNG(bitmap, file.getPath());
        return file.getPath();
    }

    /**
     * Answers the picture request the editor has just made.
     */
    private static void pickPhoto(BrandKitEditActivity editor, int color, int w, int h) {
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The request must be a GET_CONTENT pick. It is answered with a file Uri of a new solid
        // picture.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri photo = Uri.fromFile(new File(picture(editor, color, w, h)));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
    }
}
