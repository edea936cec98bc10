/*
 * Turns a brand kit template or a saved design into a Template, shows it as layer views over a
 * background on a canvas fitted to its aspect, and keeps the views and the Template in step until
 * it is written out. Every layer is an OKStickerView in levelEditView whose content view holds its
 * element. The element's index, handed out from elementIndex, is how history steps find their
 * layer again. The child order of levelEditView is the stacking order and becomes each element's
 * level. Two shared history singletons report their replays to this activity through the
 * set…Operate callbacks, and isSubOperate picks the one that undo, redo and finished gestures use.
 * initCanvas must run before anything reads template or editScale, and syncTemplate copies the
 * views back into the template before it is serialised.
 */
package com.quasator.storyhighlightmaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.prilaren.utils.EncryptShaderUtil;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.BackgroundBean;
import com.quasator.storyhighlightmaker.bean.Materail;
import com.quasator.storyhighlightmaker.bean.MaterialGroup;
import com.quasator.storyhighlightmaker.bean.Sticker;
import com.quasator.storyhighlightmaker.bean.StickerGroup;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplate;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplateElement;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplateList;
import com.quasator.storyhighlightmaker.bean.brandkit.Location;
import com.quasator.storyhighlightmaker.bean.brandkit.Template;
import com.quasator.storyhighlightmaker.bean.entity.BaseElement;
import com.quasator.storyhighlightmaker.bean.entity.Constraints;
import com.quasator.storyhighlightmaker.bean.entity.MediaElement;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.bean.event.NudgeChangeEvent;
import com.quasator.storyhighlightmaker.dialog.BrandKitSaveDialog;
import com.quasator.storyhighlightmaker.dialog.ColorPickerHexInputDialog;
import com.quasator.storyhighlightmaker.dialog.RemovePictureDialog;
import com.quasator.storyhighlightmaker.manager.BrandKitManager;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.operate.AddStickerOperate;
import com.quasator.storyhighlightmaker.operate.AddTextOperate;
import com.quasator.storyhighlightmaker.operate.AlignmentOperate;
import com.quasator.storyhighlightmaker.operate.BackgroundOperate;
import com.quasator.storyhighlightmaker.operate.ChangeTextOperate;
import com.quasator.storyhighlightmaker.operate.CurveOperate;
import com.quasator.storyhighlightmaker.operate.DeleteStickerOperate;
import com.quasator.storyhighlightmaker.operate.DeleteTextOperate;
import com.quasator.storyhighlightmaker.operate.FontOperate;
import com.quasator.storyhighlightmaker.operate.LayerOperate;
import com.quasator.storyhighlightmaker.operate.LineSpacingOperate;
import com.quasator.storyhighlightmaker.operate.MultiDeleteOperate;
import com.quasator.storyhighlightmaker.operate.MultiDuplicateOperate;
import com.quasator.storyhighlightmaker.operate.MultiPositionOperate;
import com.quasator.storyhighlightmaker.operate.OpacityOperate;
import com.quasator.storyhighlightmaker.operate.PositionOperate;
import com.quasator.storyhighlightmaker.operate.RotateOperate;
import com.quasator.storyhighlightmaker.operate.ShadowColorOperate;
import com.quasator.storyhighlightmaker.operate.ShadowOperate;
import com.quasator.storyhighlightmaker.operate.SizeOperate;
import com.quasator.storyhighlightmaker.operate.SpacingOperate;
import com.quasator.storyhighlightmaker.operate.StickerOperate;
import com.quasator.storyhighlightmaker.operate.StrokeColorOperate;
import com.quasator.storyhighlightmaker.operate.StrokeOperate;
import com.quasator.storyhighlightmaker.operate.SubStickerColorOperate;
import com.quasator.storyhighlightmaker.operate.SubStickerOperate;
import com.quasator.storyhighlightmaker.operate.TextColorOperate;
import com.quasator.storyhighlightmaker.operate.TextOperate;
import com.quasator.storyhighlightmaker.operate.bean.OperateBackgroundBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateMediaBean;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateStickerBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateStickerColorBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateTextColorBean;
import com.quasator.storyhighlightmaker.operate.brandkit.AddMediaOperate;
import com.quasator.storyhighlightmaker.operate.brandkit.DeleteMediaOperate;
import com.quasator.storyhighlightmaker.operate.brandkit.MediaOperate;
import com.quasator.storyhighlightmaker.operate.brandkit.OperateHelper;
import com.quasator.storyhighlightmaker.operate.brandkit.SubMediaOperate;
import com.quasator.storyhighlightmaker.operate.brandkit.SubOperateHelper;
import com.quasator.storyhighlightmaker.utils.BitmapUtil;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.DrawableUtil;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.utils.ImageUtil;
import com.quasator.storyhighlightmaker.utils.KeyBoardUtil;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;
import com.quasator.storyhighlightmaker.utils.billing.Goods;
import com.quasator.storyhighlightmaker.view.MediaImageView;
import com.quasator.storyhighlightmaker.view.NewColorSelectPanel;
import com.quasator.storyhighlightmaker.view.OKStickerView;
import com.quasator.storyhighlightmaker.view.StickerImageView;
import com.quasator.storyhighlightmaker.view.StrokeTextView;
import com.quasator.storyhighlightmaker.view.brandkit.BackgroundEditPanel;
import com.quasator.storyhighlightmaker.view.brandkit.BrandkitOkStickersLayout;
import com.quasator.storyhighlightmaker.view.brandkit.LogoEditPanel;
import com.quasator.storyhighlightmaker.view.brandkit.MediaEditPanel;
import com.quasator.storyhighlightmaker.view.brandkit.StickerEditPanel;
import com.quasator.storyhighlightmaker.view.brandkit.TextColorPickerView;
import com.quasator.storyhighlightmaker.view.brandkit.TextEditPanel;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The brand kit editor. The canvas (fl_canvas) has the template's aspect: its background under
 * OKStickerView layers, each a StickerImageView (stickers and the user's logo), a MediaImageView
 * (the template's picture boxes and the user's pictures) or a StrokeTextView. Tapping a layer opens
 * its panel (LogoEditPanel, StickerEditPanel, MediaEditPanel, TextEditPanel); Background opens
 * BackgroundEditPanel and Image adds a picture through MediaEditPanel. While a panel is open its
 * edits go to SubOperateHelper and undo/redo steps through them; its Done records the whole edit in
 * OperateHelper. Colours are picked with NewColorSelectPanel, its hex keypad
 * (ColorPickerHexInputDialog) or the eyedropper (TextColorPickerView) over the canvas.
 * Save writes the design (Template JSON, cover) for My designs and the picture at the template's
 * size as a JPG.
 * <p>
 * Entries (extra "type"): 0 a brand kit template (groupType, selectPos), 1 a saved design (path =
 * its id, categoryName).
 */
public class BrandKitEditActivity extends AppCompatActivity implements OperateHelper.OperateListener,
        SubOperateHelper.OperateListener, OKStickerView.OnOperationListener, OKStickerView.TouchActionCallback,
        BackgroundEditPanel.BckgroundEditPanelCallback, LogoEditPanel.StickerEditPanelCallback,
        StickerEditPanel.StickerEditPanelCallback, MediaEditPanel.StickerEditPanelCallback,
        TextEditPanel.TextEditPanelCallback, NewColorSelectPanel.ColorSelectCallback,
        LogoEditPanel.TouchActionCallback, StickerEditPanel.TouchActionCallback, MediaEditPanel.TouchActionCallback {

    /**
     * Request codes that let onActivityResult tell the two picture picks (a background, a new
     * picture) from the two cut results (a picture crop, a logo cut).
     */
    private static final int REQUEST_ADD_BG = 1;
    private static final int REQUEST_ADD_MEDIA = 2;
    private static final int REQUEST_CROP_MEDIA = 3;
    private static final int REQUEST_CUT_LOGO = 4;

    /**
     * Sized in initCanvas to canvasW × canvasH. It holds the background and the layers, and both
     * onSave and the eyedropper draw it into bitmaps.
     */
    private FrameLayout flCanvas;
    private ImageView ivBackground;
    /**
     * Parent of every layer view. Its child order is the stacking order, and updateLevels copies
     * that order into each element's level.
     */
    private FrameLayout levelEditView;
    private BrandkitOkStickersLayout editView;
    private RelativeLayout rlPanel;
    private View llRedoUndo;
    private View btUndo;
    private View btRedo;
    /**
     * Bar holding etText. showKeyBoard shows it so the user can type a text layer's words, and
     * onTextDone takes them in.
     */
    private View llTextInput;
    private EditText etText;
    /**
     * Eyedropper overlay, visible only between showPicker and hidePicker.
     */
    private TextColorPickerView colorPickerView;

    /**
     * 0 for a new design built from a brand kit template; any other value is a saved design.
     * initCanvas and onDestroy both branch on it.
     */
    private int type;
    /**
     * Names the design's files: the JSON work_<id>, the cover cover_<id>.jpg and the folder
     * .template/work_<id>/. A new design takes the current time in milliseconds.
     */
    private String designId;
    private String categoryName;
    /**
     * The design being edited. Layers added or removed after opening reach its element lists only
     * when syncTemplate rebuilds them from the views.
     */
    private Template template;
    /**
     * Canvas size in pixels, fixed once by initCanvas and used for sizes, centring, rulers and the
     * save scale.
     */
    private int canvasW;
    private int canvasH;
    /**
     * Template pixels per canvas pixel.
     */
    private float editScale;
    /**
     * Next unused element index. Each layer made from the template, duplicated or newly added
     * takes the next one, so indexes stay unique among the layers of this session.
     */
    private int elementIndex;
    /**
     * Set only after a save has written its files. onDestroy keeps a new design's folder only when
     * this is true.
     */
    private boolean saved;

    private BackgroundEditPanel backgroundEditPanel;
    private LogoEditPanel logoEditPanel;
    private MediaEditPanel mediaEditPanel;
    private StickerEditPanel stickerEditPanel;
    private TextEditPanel textEditPanel;
    private NewColorSelectPanel colorSelectPanel;

    /**
     * True while a panel is open: its edits and undo/redo go to SubOperateHelper.
     */
    private boolean isSubOperate;
    /**
     * The layer the open panel edits; null for the background panel and a picture not yet added.
     */
    private OKStickerView current;
    /**
     * The background when the background panel opened.
     */
    private OperateBackgroundBean panelBackground;
    /**
     * The selected layer's frame when a finger went down on the canvas. onTouchUp compares it with
     * the frame afterwards to decide whether a move should be recorded.
     */
    private OperatePositionBean touchPosition;
    /**
     * The value a panel control had when a drag on it started, for the undo record.
     */
    private float touchDownValue;
    /**
     * The canvas without the eyedropper, read by the eyedropper.
     */
    private Bitmap pickerBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_kit_edit);
        flCanvas = findViewById(R.id.fl_canvas);
        ivBackground = findViewById(R.id.iv_background);
        levelEditView = findViewById(R.id.level_edit_view);
        editView = findViewById(R.id.edit_view);
        rlPanel = findViewById(R.id.rl_panel);
        llRedoUndo = findViewById(R.id.ll_redo_undo);
        btUndo = findViewById(R.id.bt_undo);
        btRedo = findViewById(R.id.bt_redo);
        llTextInput = findViewById(R.id.ll_text_input);
        etText = findViewById(R.id.et_text);
        colorPickerView = findViewById(R.id.color_picker_view);

        // Read here because initCanvas, which runs later, branches on it.
        type = getIntent().getIntExtra("type", 0);
        // Both history singletons report replays to this activity. onDestroy clears them only if
        // they still point here.
        OperateHelper.instance.operateListener = this;
        SubOperateHelper.instance.operateListener = this;

        editView.setLevelEditView(levelEditView);
        findViewById(R.id.bt_back).setOnClickListener(v -> finish());
        findViewById(R.id.bt_save).setOnClickListener(v -> onSave());
        findViewById(R.id.bt_background).setOnClickListener(v -> showBackgroundPanel());
        findViewById(R.id.bt_media).setOnClickListener(v -> addMedia());
        btUndo.setOnClickListener(v -> undo());
        btRedo.setOnClickListener(v -> redo());
        findViewById(R.id.bt_text_done).setOnClickListener(v -> onTextDone());
        // Posted so that initCanvas runs after rl_grand has been laid out and its width and height
        // are known.
        findViewById(R.id.rl_grand).post(this::initCanvas);
    }

    //****************************** the template ******************************

    private void initCanvas() {
        // Builds or loads the template, fits the canvas into rl_grand less 16 dp on each side,
        // then starts both histories on the template and draws it.
        BrandKitTemplate brandKitTemplate = null;
        // A new design: the template picked by group and position in the configured list. The
        // design gets a fresh id and the group's category name.
        if (type == 0) {
            BrandKitTemplateList list = ConfigManager.getInstance().getBrandKitTemplateByGroup(getIntent().getIntExtra("groupType", 0));
            brandKitTemplate = list.brandKitTemplates.get(getIntent().getIntExtra("selectPos", 0));
            categoryName = list.categoryName;
            designId = String.valueOf(System.currentTimeMillis());
        } else {
            // A saved design: the JSON that onSave wrote is read back by its id.
            designId = getIntent().getStringExtra("path");
            categoryName = getIntent().getStringExtra("categoryName");
            template = ConfigManager.getInstance().getBrandKitTemplateForJson(FileUtil.mBrandKitPath + ".work/work_" + designId);
            // A design saved without a folder path gets the same folder a new design would use.
            if (template.templatePath == null) {
                template.templatePath = FileUtil.mBrandKitPath + ".template/work_" + designId + "/";
            }
        }
        float width = type == 0 ? brandKitTemplate.width : template.width;
        float height = type == 0 ? brandKitTemplate.height : template.height;
        View grand = findViewById(R.id.rl_grand);
        int margin = MeasureUtil.dp2px(16);
        float roomW = grand.getWidth() - margin * 2;
        float roomH = grand.getHeight() - margin * 2;
        // The canvas takes the largest size with the template's aspect that fits the room. For a
        // 1080×1920 template in a 1000×1600 room, min(1000, 1600·1080/1920 = 900) is 900. canvasH
        // is then 900·1920/1080 = 1600, and editScale is 1080/900 = 1.2.
        canvasW = (int) Math.min(roomW, roomH * width / height);
        canvasH = (int) (canvasW * height / width);
        editScale = width / canvasW;
        ViewGroup.LayoutParams params = flCanvas.getLayoutParams();
        params.width = canvasW;
        params.height = canvasH;
        flCanvas.setLayoutParams(params);
        // Converted only after editScale is known, because frame and the text font sizes divide by
        // it.
        if (type == 0) {
            template = fromBrandKitTemplate(brandKitTemplate);
        }
        // Both histories start from the same template before any layer exists.
        OperateHelper.instance.init(template);
        SubOperateHelper.instance.init(template);
        showTemplate();
    }

    /**
     * The template as a design: its pictures, its stickers, the user's logo and its texts on top,
     * as BrandKitMoreActivity draws the covers. Boxes in template pixels become layer frames on
     * the canvas.
     */
    private Template fromBrandKitTemplate(BrandKitTemplate bt) {
        // Converts the template into a design. Nothing is drawn here; showTemplate makes the views
        // from the lists filled below.
        Template t = new Template();
        t.width = bt.width;
        t.height = bt.height;
        t.isFree = bt.isFree;
        // Stored so that a later opening on a canvas of another size can rescale the frames (ratio
        // in showTemplate).
        t.editScale = editScale;
        t.templatePath = FileUtil.mBrandKitPath + ".template/work_" + designId + "/";
        // The folder receives the placeholders and the logo copy. onDestroy deletes it if the
        // design is never saved.
        FileUtil.checkDir(t.templatePath);
        // A background image name wins over a colour, and the name is switched to its .webp
        // resource. With neither an image nor a colour, the background is white.
        if (!TextUtils.isEmpty(bt.bgImageName)) {
            t.backgroundType = 107;
            t.background = bt.bgImageName.replace(".png", ".webp").replace(".jpg", ".webp");
        } else {
            t.backgroundType = 106;
            t.backgroundColor = TextUtils.isEmpty(bt.bgColor) ? Color.WHITE : Color.parseColor(bt.bgColor);
        }
        t.stickerElements = new ArrayList<>();
        t.textElements = new ArrayList<>();
        t.mediaElements = new ArrayList<>();
        // Levels count up in the order layers are made: pictures and stickers as listed, then the
        // logo, then all texts, so texts end up on top.
        int level = 0;
        if (bt.elements != null) {
            for (BrandKitTemplateElement be : bt.elements) {
                // First pass: everything but text. Entries without constraints are skipped in both
                // passes.
                if (be.constraints == null || "text".equalsIgnoreCase(be.resourceType)) {
                    continue;
                }
                // Resource names are looked up by their .webp form, whatever the template's
                // extension was.
                String image = be.imageName.replace(".png", ".webp").replace(".jpg", ".webp");
                if ("picturebox".equalsIgnoreCase(be.resourceType)) {
                    // an empty picture slot shows its placeholder until the user puts a picture in
                    MediaElement m = new MediaElement();
                    // Each placeholder is stored as placeholder_<level>.png in the design folder.
                    // It is read from the assets first, otherwise from the downloaded resource
                    // path, and if neither loads no file is written.
                    m.imagePath = t.templatePath + "placeholder_" + level + ".png";
                    Bitmap placeholder = ImageUtil.getAssetsImage("brandkit/placeholder/" + image);
                    if (placeholder == null) {
                        placeholder = BitmapUtil.compressBitmap(ResManager.getInstance().brandKitPlaceHolderPath(image).getPath());
                    }
                    if (placeholder != null) {
                        ImageUtil.saveBitmapPNG(placeholder, m.imagePath);
                    }
                    // The aspect is taken from the box, not from the placeholder image.
                    m.aspect = be.constraints.width / be.constraints.height;
                    m.roration = be.rotateAngle;
                    m.constraints = frame(be.constraints);
                    m.level = level++;
                    t.mediaElements.add(m);
                } else {
                    StickerElement s = new StickerElement();
                    s.stickerName = image;
                    s.stickerGroup = stickerGroupOf(image);
                    // 202 is the plain sticker. A material name makes it 201, which
                    // createStickerView draws with that material. A decoration with a colour
                    // becomes 200 with stickerColor; this check comes last, so it overrides a
                    // material.
                    s.type = 202;
                    if (!TextUtils.isEmpty(be.materialName)) {
                        s.type = 201;
                        s.materialName = be.materialName;
                        s.materialGroup = materialGroupOf(be.materialName);
                    }
                    if ("decoration".equalsIgnoreCase(be.resourceType) && !TextUtils.isEmpty(be.colorStr)) {
                        s.type = 200;
                        s.stickerColor = Color.parseColor(be.colorStr);
                    }
                    s.aspect = be.constraints.width / be.constraints.height;
                    s.roration = be.rotateAngle;
                    s.constraints = frame(be.constraints);
                    s.level = level++;
                    t.stickerElements.add(s);
                }
            }
        }
        // The logo is added only when the template has both a logo file and a box for it. The file
        // is copied into the design folder so the design keeps its own copy.
        if (!TextUtils.isEmpty(bt.logoImagePath) && bt.logoLocation != null) {
            StickerElement logo = new StickerElement();
            logo.isLogo = true;
            logo.type = 202;
            logo.stickerName = t.templatePath + "logo.png";
            FileUtil.copyFile(bt.logoImagePath, logo.stickerName);
            // Like the other layers, the logo takes its aspect from its box.
            logo.aspect = bt.logoLocation.width / bt.logoLocation.height;
            logo.constraints = frame(bt.logoLocation);
            logo.level = level++;
            t.stickerElements.add(logo);
        }
        // Second pass: texts only, so every text lies above every picture, sticker and the logo.
        if (bt.elements != null) {
            for (BrandKitTemplateElement be : bt.elements) {
                if (be.constraints == null || !"text".equalsIgnoreCase(be.resourceType)) {
                    continue;
                }
                TextElement e = new TextElement();
                // A material makes the text material-filled (textType 1). A colour read afterwards
                // sets it back to a plain colour fill (textType 0).
                if (!TextUtils.isEmpty(be.materialName)) {
                    e.textType = 1;
                    e.fontFx = be.materialName;
                    e.materialGroup = materialGroupOf(be.materialName);
                }
                if (be.curveRadian != 0f) {
                    // Converts radians to the editor's curve value at 50 per π. A curve of π/2
                    // gives 25, and π gives 50.
                    e.curve = (int) ((be.curveRadian / Math.PI) * 50f);
                }
                if (!TextUtils.isEmpty(be.colorStr)) {
                    e.textType = 0;
                    e.textColor = Color.parseColor(be.colorStr);
                }
                e.roration = be.rotateAngle;
                e.fontName = be.fontName;
                e.text = be.placeHolder;
                // A missing alignment defaults to centre.
                e.textAlignment = TextUtils.isEmpty(be.textAlignment) ? "center" : be.textAlignment;
                // The template's word spacing is halved for the text view.
                e.wordSpacing = be.wordSpacing / 2;
                e.lineSpacing = be.lineSpacing;
                // curved text starts at the box height and shrinks to fit (adjustSize)
                e.fontSize = DensityUtil.px2sp(be.constraints.height / editScale);
                e.constraints = frame(be.constraints);
                e.level = level++;
                t.textElements.add(e);
            }
        }
        return t;
    }

    /**
     * The layer frame (icons included) on the canvas of a box in template pixels.
     */
    private Constraints frame(Location location) {
        // The box is scaled to canvas pixels, then grown by the icon margin, so the frame starts
        // CONTENT_EDGE_DISTANCE above and left of the content and is ICON_WIDTH larger. At
        // editScale 1.2, a box at left 120 with width 600 gives x = 100 − CONTENT_EDGE_DISTANCE
        // and w = 500 + ICON_WIDTH.
        Constraints c = new Constraints();
        c.x = (int) (location.left / editScale) - OKStickerView.CONTENT_EDGE_DISTANCE;
        c.y = (int) (location.top / editScale) - OKStickerView.CONTENT_EDGE_DISTANCE;
        c.w = (int) (location.width / editScale) + OKStickerView.ICON_WIDTH;
        c.h = (int) (location.height / editScale) + OKStickerView.ICON_WIDTH;
        return c;
    }

    private static String stickerGroupOf(String name) {
        // Linear search through every configured group for the first sticker with exactly this
        // name; null when none matches.
        for (StickerGroup group : ConfigManager.getInstance().getElementGroup()) {
            for (Sticker sticker : ConfigManager.getInstance().getElementByGroup(group.category)) {
                if (sticker.name.equals(name)) {
                    return group.category;
                }
            }
        }
        return null;
    }

    private static String materialGroupOf(String name) {
        // Same search over the material groups; null when no material has this name.
        for (MaterialGroup group : ConfigManager.getInstance().getMaterailGroup()) {
            for (Materail materail : ConfigManager.getInstance().getMaterailByGroup(group.category)) {
                if (materail.name.equals(name)) {
                    return group.category;
                }
            }
        }
        return null;
    }

    /**
     * Puts the background and the layers on the canvas, in the order of their levels.
     */
    private void showTemplate() {
        // Draws the background first, then makes every layer view and restacks the views by their
        // saved levels.
        showBackground();
        // Frames were saved at template.editScale, and ratio rescales them to this canvas. A
        // design saved at 1.2 and opened at 1.5 gives 0.8, so the content shrinks to 80 %. A
        // template without a saved scale keeps ratio 1.
        float ratio = template.editScale > 0 ? template.editScale / editScale : 1;
        List<OKStickerView> views = new ArrayList<>();
        if (template.stickerElements != null) {
            for (StickerElement e : template.stickerElements) {
                // Indexes are handed out afresh on every opening, replacing any saved ones, so
                // they are only unique within this session.
                e.index = elementIndex++;
                views.add(createStickerView(e, frameOf(e.constraints, ratio), e.roration));
            }
        }
        if (template.mediaElements != null) {
            for (MediaElement e : template.mediaElements) {
                e.index = elementIndex++;
                views.add(createMediaView(e, frameOf(e.constraints, ratio), e.roration));
            }
        }
        if (template.textElements != null) {
            for (TextElement e : template.textElements) {
                e.index = elementIndex++;
                views.add(createTextView(e, frameOf(e.constraints, ratio), e.roration));
            }
        }
        // The views were added grouped by kind. Sorting by saved level and bringing each to front
        // in that order restacks them lowest first, and updateLevels then renumbers the levels
        // 0..n−1.
        views.sort((a, b) -> Integer.compare(elementOf(a).level, elementOf(b).level));
        for (OKStickerView v : views) {
            v.bringToFront();
        }
        updateLevels();
        updateBtnState();
    }

    /**
     * A saved frame on this canvas: its content is scaled by ratio, the icons keep their size.
     */
    private static OperatePositionBean frameOf(Constraints c, float ratio) {
        // Only the content part is scaled: its top-left (x + edge) and its size (w − ICON_WIDTH)
        // are multiplied by ratio, and the margins are added back unscaled. With ratio 0.8 and a
        // content 500 wide, x' = (x + edge)·0.8 − edge and w' = 400 + ICON_WIDTH. The index is 0
        // because the bean only places the view.
        int edge = OKStickerView.CONTENT_EDGE_DISTANCE;
        return new OperatePositionBean(0, (c.x + edge) * ratio - edge, (c.y + edge) * ratio - edge, 0,
                (int) ((c.w - OKStickerView.ICON_WIDTH) * ratio) + OKStickerView.ICON_WIDTH,
                (int) ((c.h - OKStickerView.ICON_WIDTH) * ratio) + OKStickerView.ICON_WIDTH);
    }

    private OperateBackgroundBean backgroundBean() {
        // Snapshot of the template's background for the histories. The paid flag and the group
        // come from the config for the current background name.
        return new OperateBackgroundBean(template.backgroundType, template.backgroundColor,
                !ConfigManager.getInstance().isBackgroundBeanFree(template.background), template.background,
                ConfigManager.getInstance().findBackgroundGroup(template.background));
    }

    private void applyBackground(OperateBackgroundBean bean) {
        // Writes a snapshot back and redraws it without recording anything. Cancels and replays
        // use this.
        template.backgroundType = bean.type;
        template.backgroundColor = bean.color;
        template.background = bean.backgroundName;
        showBackground();
    }

    /**
     * A change made in the background panel, recorded in its history.
     */
    private void changeBackground(int backgroundType, int color, String background) {
        // The old snapshot is taken before the fields change, so the recorded panel step holds
        // both sides.
        OperateBackgroundBean old = backgroundBean();
        template.backgroundType = backgroundType;
        template.backgroundColor = color;
        template.background = background;
        showBackground();
        SubOperateHelper.instance.doBackground(old, backgroundBean());
    }

    /**
     * 105 a user picture, 107 a background of the app, 106 a colour.
     */
    private void showBackground() {
        Bitmap bitmap = null;
        // A user picture loads from its file path. An app background comes from the assets,
        // otherwise from its downloaded path.
        if (template.backgroundType == 105) {
            bitmap = BitmapUtil.compressBitmap(template.background);
        } else if (template.backgroundType == 107) {
            bitmap = EncryptShaderUtil.instance.getImageFromAsset("background/" + template.background);
            if (bitmap == null) {
                bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().bgPath(template.background).getPath());
            }
        }
        // If no picture loaded, the image view is cleared so only the colour below shows.
        if (bitmap != null) {
            ivBackground.setImageBitmap(bitmap);
        } else {
            ivBackground.setImageDrawable(null);
        }
        // The view's colour is the template colour only for 106. Otherwise it is white behind the
        // picture, including when the picture failed to load.
        ivBackground.setBackgroundColor(template.backgroundType == 106 ? template.backgroundColor : Color.WHITE);
    }

    /**
     * The background as the background panel lists it; null for a colour or a user picture.
     */
    private BackgroundBean currentBackground() {
        // Only an app background can be matched against the panel's list.
        if (template.backgroundType != 107) {
            return null;
        }
        // Searches only the group the config reports for this name; null if the name isn't found
        // there.
        for (BackgroundBean bean : ConfigManager.getInstance().getBgByGroup(ConfigManager.getInstance().findBackgroundGroup(template.background))) {
            if (bean.name.equals(template.background)) {
                return bean;
            }
        }
        return null;
    }

    //****************************** layers ******************************

    private static Bitmap loadSticker(StickerElement e) {
        // The logo is a plain file in the design folder. Other stickers come from the assets,
        // otherwise from their downloaded path, and the result is null if neither exists.
        if (e.isLogo) {
            return BitmapUtil.compressBitmap(e.stickerName);
        }
        Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + e.stickerName);
        if (bitmap == null) {
            bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().stickerPath(e.stickerName).getPath());
        }
        return bitmap;
    }

    private static Bitmap loadMaterial(String name) {
        // No name means no material bitmap.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("materail/" + name);
        if (bitmap == null) {
            bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().materailPath(name).getPath());
        }
        return bitmap;
    }

    private OKStickerView createStickerView(StickerElement e, OperatePositionBean p, float rotation) {
        // Only type 201 gets a material bitmap; every other type is drawn without one.
        StickerImageView content = new StickerImageView(this, loadSticker(e), e.type == 201 ? loadMaterial(e.materialName) : null);
        content.stickerElement = e;
        content.setAlpha(e.alpha);
        return addLayer(content, OKStickerView.STICKER, p, rotation);
    }

    private OKStickerView createMediaView(MediaElement e, OperatePositionBean p, float rotation) {
        MediaImageView content = new MediaImageView(this);
        content.mediaElement = e;
        content.setAlpha(e.alpha);
        // A user picture (mediaPath) wins; an empty slot shows its placeholder image.
        content.setImageBitmap(BitmapUtil.compressBitmap(TextUtils.isEmpty(e.mediaPath) ? e.imagePath : e.mediaPath));
        return addLayer(content, OKStickerView.MEDIA, p, rotation);
    }

    private OKStickerView createTextView(TextElement e, OperatePositionBean p, float rotation) {
        StrokeTextView content = new StrokeTextView(this);
        content.setElement(e);
        content.setAlpha(e.alpha);
        OKStickerView view = addLayer(content, OKStickerView.TEXT, p, rotation);
        // curved text fits itself once it has its size
        levelEditView.postDelayed(content::adjustSize, 100);
        return view;
    }

    /**
     * The frame size goes into the layout params, and position and rotation onto the view. The
     * view joins levelEditView last, so a new layer is always on top until something restacks it.
     */
    private OKStickerView addLayer(View content, int mode, OperatePositionBean p, float rotation) {
        OKStickerView view = new OKStickerView(this);
        view.mode = mode;
        view.setLayoutParams(new FrameLayout.LayoutParams(p.width, p.height));
        view.setX(p.x);
        view.setY(p.y);
        view.setRotation(rotation);
        view.addContentView(content);
        // This activity hears the layer's taps, icon clicks and scale/rotate gestures, and its
        // touch down/up.
        view.setOperationListener(this);
        view.setTouchCallback(this);
        levelEditView.addView(view);
        return view;
    }

    /**
     * Anything whose content is neither a sticker nor a picture is taken to be text.
     */
    private static BaseElement elementOf(OKStickerView view) {
        View content = view.getContentView();
        if (content instanceof StickerImageView) {
            return ((StickerImageView) content).stickerElement;
        } else if (content instanceof MediaImageView) {
            return ((MediaImageView) content).mediaElement;
        }
        return ((StrokeTextView) content).getTextElement();
    }

    /**
     * Linear search over the layers by element index; null when no layer has it.
     */
    private OKStickerView findView(int index) {
        for (int i = 0; i < levelEditView.getChildCount(); i++) {
            OKStickerView view = (OKStickerView) levelEditView.getChildAt(i);
            if (elementOf(view).index == index) {
                return view;
            }
        }
        return null;
    }

    /**
     * Expects a text layer with this index to exist.
     */
    private StrokeTextView textAt(int index) {
        return (StrokeTextView) findView(index).getContentView();
    }

    /**
     * Returns the elements bottom to top. Delete steps keep this list so that undo can rebuild the
     * stacking.
     */
    private ArrayList<BaseElement> getElements() {
        ArrayList<BaseElement> elements = new ArrayList<>();
        for (int i = 0; i < levelEditView.getChildCount(); i++) {
            elements.add(elementOf((OKStickerView) levelEditView.getChildAt(i)));
        }
        return elements;
    }

    /**
     * Makes each element's level equal to its view's position among levelEditView's children, 0 at
     * the bottom.
     */
    private void updateLevels() {
        for (int i = 0; i < levelEditView.getChildCount(); i++) {
            elementOf((OKStickerView) levelEditView.getChildAt(i)).level = i;
        }
    }

    /**
     * Bringing each listed layer to front in turn leaves them stacked in list order, with the last
     * on top. Layers missing from the list end up below them. Levels are then renumbered.
     */
    private void reorder(List<BaseElement> elements) {
        for (BaseElement e : elements) {
            OKStickerView view = findView(e.index);
            if (view != null) {
                view.bringToFront();
            }
        }
        updateLevels();
    }

    /**
     * The layer's frame from its layout params, which are exact even before the next layout.
     */
    private OperatePositionBean positionOf(OKStickerView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return new OperatePositionBean(elementOf(view).index, view.getX(), view.getY(), view.getRotation(), params.width, params.height);
    }

    /**
     * Width and height go through the layout params, while position and rotation are set on the
     * view directly.
     */
    private void applyPosition(OKStickerView view, float x, float y, float rotation, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
        view.setX(x);
        view.setY(y);
        view.setRotation(rotation);
        view.resetLocation();
    }

    private void applyPosition(OperatePositionBean p) {
        OKStickerView view = findView(p.index);
        if (view != null) {
            applyPosition(view, p.x, p.y, p.rotation, p.width, p.height);
        }
    }

    private OKStickerView restoreLayer(BaseElement e, OperatePositionBean p) {
        // The new layer gets its own copy of the element, so later edits on the canvas don't
        // change the element a history step holds. The copy keeps the recorded index.
        BaseElement copy = copyOf(e);
        if (copy instanceof StickerElement) {
            return createStickerView((StickerElement) copy, p, p.rotation);
        } else if (copy instanceof MediaElement) {
            return createMediaView((MediaElement) copy, p, p.rotation);
        }
        return createTextView((TextElement) copy, p, p.rotation);
    }

    /**
     * Levels are renumbered even when no layer had the index.
     */
    private void removeLayer(int index) {
        OKStickerView view = findView(index);
        if (view != null) {
            levelEditView.removeView(view);
        }
        updateLevels();
    }

    /**
     * copy(target) writes the source's fields into target, so each branch fills a fresh element of
     * the same kind. Anything else is treated as text.
     */
    private static BaseElement copyOf(BaseElement e) {
        if (e instanceof StickerElement) {
            StickerElement copy = new StickerElement();
            ((StickerElement) e).copy(copy);
            return copy;
        } else if (e instanceof MediaElement) {
            MediaElement copy = new MediaElement();
            ((MediaElement) e).copy(copy);
            return copy;
        }
        TextElement copy = new TextElement();
        ((TextElement) e).copy(copy);
        return copy;
    }

    /**
     * The sticker's look (shape, colour or material, opacity) from its element.
     */
    private void refreshSticker(OKStickerView view) {
        // Reloads the shape and, for type 201 only, the material from the element, then reapplies
        // its opacity. Call it after any change to the sticker's element.
        StickerImageView content = (StickerImageView) view.getContentView();
        content.setSticker(loadSticker(content.stickerElement));
        content.setMaterial(content.stickerElement.type == 201 ? loadMaterial(content.stickerElement.materialName) : null);
        content.setAlpha(content.stickerElement.alpha);
    }

    /**
     * Shows the user picture, or the placeholder while there is none, and reapplies the opacity.
     */
    private void refreshMedia(OKStickerView view) {
        MediaImageView content = (MediaImageView) view.getContentView();
        MediaElement e = content.mediaElement;
        content.setImageBitmap(BitmapUtil.compressBitmap(TextUtils.isEmpty(e.mediaPath) ? e.imagePath : e.mediaPath));
        content.setAlpha(e.alpha);
        // Reapplies the layer's current border and icon state after the image has changed.
        view.setShowBorderAndIcon(view.isShowBorderAndIcon());
    }

    /**
     * Gives the layer's content the aspect (width over height), keeping its width and centre.
     */
    private void fitAspect(OKStickerView view, float aspect) {
        // The content height follows from the content width. A width of 300 + ICON_WIDTH with
        // aspect 2 gives a content 150 high. The frame moves down by half the height lost, 75 for
        // a content that was 300 high, so the centre stays put.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int h = (int) ((params.width - OKStickerView.ICON_WIDTH) / aspect) + OKStickerView.ICON_WIDTH;
        applyPosition(view, view.getX(), view.getY() + (params.height - h) / 2f, view.getRotation(), params.width, h);
    }

    /**
     * A layer's size as the size ruler shows it: its content against 60 % of the canvas width
     * (a tall content against its height's share).
     */
    private float getViewSize(OKStickerView view) {
        // With canvasW 900 the reference is 540 px. A square content 270 wide gives 270/540 = 0.5.
        // A content 135×270 (aspect 0.5) gives 135/(540·0.5) = 0.5 as well, which is its height
        // measured against 540.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        float w = params.width - OKStickerView.ICON_WIDTH;
        float aspect = w / (params.height - OKStickerView.ICON_WIDTH);
        return w / (canvasW * 0.6f * Math.min(aspect, 1));
    }

    private void setViewSize(OKStickerView view, float size) {
        // Scales by the ratio of the wanted ruler size to the current one; going from 0.5 to 0.75
        // scales by 1.5.
        view.scale(size / getViewSize(view));
    }

    /**
     * The rotation as the rotation ruler shows it, -180..180.
     */
    private static int rulerRotation(OKStickerView view) {
        // The rotation is rounded, taken modulo 360 and folded above 180: 270 gives −90 and 450
        // gives 90. Negative rotations keep their sign after %.
        int rotation = Math.round(view.getRotation()) % 360;
        return rotation > 180 ? rotation - 360 : rotation;
    }

    //****************************** select, move, delete, duplicate ******************************

    private void selectLayer(OKStickerView selected) {
        // Only the given layer shows its border and icons; null hides them on every layer.
        for (int i = 0; i < levelEditView.getChildCount(); i++) {
            OKStickerView view = (OKStickerView) levelEditView.getChildAt(i);
            view.setShowBorderAndIcon(view == selected);
        }
    }

    /**
     * A tap on a layer opens its panel; while a panel is open the other layers wait for its Done
     * or Cancel.
     */
    @Override
    public void onStickerClick(OKStickerView sticker) {
        // Ignored while a panel is open, so a second layer can't take over the open panel's
        // history.
        if (isSubOperate) {
            return;
        }
        current = sticker;
        selectLayer(sticker);
        // The panel opens with the layer's current ruler size and rotation.
        float size = getViewSize(sticker);
        int rotation = rulerRotation(sticker);
        BaseElement e = elementOf(sticker);
        if (sticker.mode == OKStickerView.MEDIA) {
            // A tapped picture layer already exists, so its Done records an edit rather than an
            // add.
            newMedia = false;
            mediaPanel().showMediaEditPanel(sticker, size, rotation);
            mediaEditPanel.showAdjust();
        } else if (sticker.mode == OKStickerView.TEXT) {
            textPanel().showTextEditPanel(sticker, size, rotation, false);
        } else if (((StickerElement) e).isLogo) {
            logoPanel().showLogoEditPanel(sticker, size, rotation);
        } else {
            stickerPanel().showStickerEditPanel(sticker, size, rotation, false);
        }
    }

    @Override
    public void onStickerDoubleClick(OKStickerView sticker) {
    }

    /**
     * The add icon of an empty picture slot: its panel, to choose the picture.
     */
    @Override
    public void onAddStickerClick(OKStickerView sticker) {
        onStickerClick(sticker);
    }

    /**
     * Only the open panel's layer shows its icons: delete drops the panel's edit and the layer.
     */
    @Override
    public void onDeleteClick(OKStickerView sticker) {
        // Acts only on the open panel's layer, and only if the panel actually closed. With delete,
        // the panel's pending edit is not recorded.
        if (sticker != current || !hidePanel(true)) {
            return;
        }
        onPanelHide();
        // The stacking before removal is kept so that an undo puts the layer back at its level.
        List<BaseElement> before = getElements();
        BaseElement e = elementOf(sticker);
        OperatePositionBean position = positionOf(sticker);
        levelEditView.removeView(sticker);
        updateLevels();
        // Each kind of layer records its own delete step with its element and frame.
        if (e instanceof StickerElement) {
            OperateHelper.instance.doDeleteSticker(false, (StickerElement) e, position, before);
        } else if (e instanceof MediaElement) {
            OperateHelper.instance.doDeleteMedia((MediaElement) e, position, before);
        } else {
            OperateHelper.instance.doDeleteText((TextElement) e, position, before);
        }
    }

    /**
     * The panel's edit is done, then the layer is copied half an icon down and right, on top of
     * the others.
     */
    @Override
    public void onDuplicateClick(OKStickerView sticker) {
        // hidePanel(false) finishes the panel's edit first, so the duplicate copies the edited
        // layer.
        if (sticker != current || !hidePanel(false)) {
            return;
        }
        onPanelHide();
        // The copy needs its own index; otherwise history steps would find the original.
        BaseElement e = copyOf(elementOf(sticker));
        e.index = elementIndex++;
        OperatePositionBean p = positionOf(sticker);
        p.x += OKStickerView.ICON_WIDTH / 2f;
        p.y += OKStickerView.ICON_WIDTH / 2f;
        // restoreLayer copies again and adds the view on top. The element read back from the new
        // view is the one recorded in the add step.
        OKStickerView copy = restoreLayer(e, p);
        e = elementOf(copy);
        updateLevels();
        if (e instanceof StickerElement) {
            OperateHelper.instance.doAddSticker((StickerElement) e, positionOf(copy), false);
        } else if (e instanceof MediaElement) {
            OperateHelper.instance.doAddMedia((MediaElement) e, positionOf(copy));
        } else {
            OperateHelper.instance.doAddText((TextElement) e, positionOf(copy));
        }
    }

    @Override
    public void onScale(OKStickerView sticker, float scale) {
        // Curved text scales its font with the frame: fontSize 40 scaled by 1.5 becomes 60. Flat
        // text is left to fit its frame.
        if (sticker.mode == OKStickerView.TEXT) {
            StrokeTextView textView = (StrokeTextView) sticker.getContentView();
            // flat text fits its frame by itself; curved text is sized by fontSize
            if (textView.getTextElement().curve != 0) {
                textView.getTextElement().fontSize *= scale;
                textView.updateCurve();
            }
        }
        // Posts the layer's new ruler size and rotation as a NudgeChangeEvent.
        EventBus.getDefault().post(new NudgeChangeEvent(getViewSize(sticker), Math.round(sticker.getRotation())));
    }

    @Override
    public void onRotate(OKStickerView sticker, float rotation) {
        // Size 0 is posted with a change that affects only the rotation.
        EventBus.getDefault().post(new NudgeChangeEvent(0, Math.round(rotation)));
    }

    @Override
    public void onTouchDown() {
        // Snapshot of the selected layer before the gesture; null when no layer is selected.
        OKStickerView view = editView.getSelectStickerView();
        touchPosition = view == null ? null : positionOf(view);
    }

    /**
     * A move, scale or rotation of the selected layer ended: recorded in the open panel's history
     * or in the editor's.
     */
    @Override
    public void onTouchUp() {
        OKStickerView view = editView.getSelectStickerView();
        OperatePositionBean old = touchPosition;
        touchPosition = null;
        // Nothing is recorded when there was no snapshot or the selection moved to another layer
        // during the gesture.
        if (view == null || old == null || old.index != elementOf(view).index) {
            return;
        }
        OperatePositionBean now = positionOf(view);
        // A tap without movement leaves the frame unchanged and records nothing.
        if (old.x == now.x && old.y == now.y && old.rotation == now.rotation && old.width == now.width && old.height == now.height) {
            return;
        }
        // While a panel is open the move joins the panel's history, so the panel's undo and Cancel
        // can take it back. Otherwise it is a step of its own in the editor's history.
        if (isSubOperate) {
            SubOperateHelper.instance.doPosition(now.index, 0, old, now);
        } else {
            OperateHelper.instance.doPosition(now.index, 0, old, now);
        }
    }

    //****************************** panels ******************************

    private int panelHeight() {
        // Every panel is made with this fixed height.
        return MeasureUtil.dp2px(252);
    }

    /**
     * A panel opens (its history starts empty, undo/redo step through it) or closes.
     */
    @Override
    public void showRedoUndo(boolean show) {
        // isSubOperate switches undo, redo and gesture recording to SubOperateHelper. Its history
        // is cleared when a panel opens, and the buttons move back to 56 dp when it closes.
        isSubOperate = show;
        if (show) {
            SubOperateHelper.instance.clear();
        } else {
            changeRedoUndoPosition(MeasureUtil.dp2px(56));
        }
        updateBtnState();
    }

    /**
     * Undo and redo sit on the open panel's top.
     */
    @Override
    public void changeRedoUndoPosition(int y) {
        // y is a bottom margin in pixels. The bar is brought to front so the panel doesn't cover
        // it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llRedoUndo.getLayoutParams();
        params.bottomMargin = y;
        llRedoUndo.setLayoutParams(params);
        llRedoUndo.bringToFront();
    }

    /**
     * Closes the open layer panel: with delete its edit is left unrecorded, else it is done (false
     * while a purchase keeps the panel open).
     */
    private boolean hidePanel(boolean delete) {
        // Closes the first open panel in this order; true when no layer panel is open.
        if (logoEditPanel != null && logoEditPanel.isShow) {
            return logoEditPanel.hideStickerEditPanel(delete);
        } else if (stickerEditPanel != null && stickerEditPanel.isShow) {
            return stickerEditPanel.hideStickerEditPanel(delete);
        } else if (mediaEditPanel != null && mediaEditPanel.isShow) {
            return mediaEditPanel.hideStickerEditPanel(delete);
        } else if (textEditPanel != null && textEditPanel.isShow) {
            return textEditPanel.hideTextEditPanel(delete);
        }
        return true;
    }

    private void onPanelHide() {
        // Clears the edited layer and every selection border, and closes the text input bar if it
        // is showing.
        current = null;
        selectLayer(null);
        hideTextInput();
    }

    @Override
    public void onStickerEditHide() {
        onPanelHide();
    }

    @Override
    public void onTextEditHide() {
        onPanelHide();
    }

    @Override
    public void onHideBgEditPanel() {
        onPanelHide();
    }

    /**
     * A purchase of one good (a paid sticker group, material group or the backgrounds).
     */
    @Override
    public void onePurchase(Goods goods) {
        // goods may be null, in which case the "good" extra is null.
        Intent intent = new Intent(this, purchaseDetailActivity.class);
        intent.putExtra("good", goods == null ? null : goods.abbreviation);
        intent.putExtra("isEnterForEdit", true);
        startActivity(intent);
    }

    @Override
    public void oneBgPurchase(Goods mBackgroundGoods) {
        onePurchase(mBackgroundGoods);
    }

    @Override
    public void oneTextPurchase(Goods goods) {
        onePurchase(goods);
    }

    @Override
    public void onClickTextFxShop() {
        Intent intent = new Intent(this, HasItemPurchaseActivity.class);
        intent.putExtra("isEnterForEdit", true);
        startActivity(intent);
    }

    @Override
    public void setOpacity(float alpha) {
        // A live change: the element and the view follow at once, but the step is recorded only
        // when the drag ends (onTouchUp with the opacity).
        elementOf(current).alpha = alpha;
        current.getContentView().setAlpha(alpha);
    }

    @Override
    public void onViewSizeChange(float size) {
        // Guarded because a picture panel opened for adding has no layer yet.
        if (current != null) {
            setViewSize(current, size);
        }
    }

    @Override
    public void onViewRotate(float rotation) {
        // Maps the ruler's −180..180 back to 0..360, so −90 becomes 270.
        current.setRotation(rotation < 0 ? rotation + 360 : rotation);
    }

    @Override
    public void onOpacitySeekChange() {
    }

    @Override
    public void onSeekChange() {
    }

    // the logo, sticker and media panels' controls: opacity (int), size (type 0) and rotation (type 1)

    @Override
    public void onTouchDown(int opacity) {
        // Drag start values of every panel control share touchDownValue as a float.
        touchDownValue = opacity;
    }

    @Override
    public void onTouchUp(int opacity) {
        // Opacity steps are recorded in 0..100 units, which seOpacityOperate divides by 100.
        SubOperateHelper.instance.doOpacity(elementOf(current).index, 0, (int) touchDownValue, opacity);
    }

    @Override
    public void onTouchDown(float value, int type) {
        touchDownValue = value;
    }

    @Override
    public void onTouchUp(float value, int type) {
        // Type 0 is the size ruler; any other type is the rotation ruler.
        if (type == 0) {
            SubOperateHelper.instance.doSize(elementOf(current).index, 0, touchDownValue, value);
        } else {
            SubOperateHelper.instance.doRotate(elementOf(current).index, 0, touchDownValue, value);
        }
    }

    /**
     * The text panel's controls. int: 0 opacity, 1 rotation, 2 curve, 3 stroke colour, 4 shadow
     * colour; float: 0 size, 1 letter spacing, 2 line spacing, 3 stroke width, 4 shadow distance.
     */
    private final TextEditPanel.TouchActionCallback textTouchCallback = new TextEditPanel.TouchActionCallback() {
        @Override
        public void onTouchDown(int value, int type) {
            touchDownValue = value;
        }

        @Override
        public void onTouchUp(int value, int type) {
            // The open text layer's index. Each control type goes to its own kind of panel step.
            int index = elementOf(current).index;
            // Int controls are stored through the float field and cast back here.
            int down = (int) touchDownValue;
            if (type == 0) {
                SubOperateHelper.instance.doOpacity(index, 0, down, value);
            } else if (type == 1) {
                SubOperateHelper.instance.doRotate(index, 0, down, value);
            } else if (type == 2) {
                SubOperateHelper.instance.doCurve(index, down, value);
            } else if (type == 3) {
                SubOperateHelper.instance.doStrokeColor(index, down, value);
            } else {
                SubOperateHelper.instance.doShadowColor(index, down, value);
            }
        }

        @Override
        public void onTouchDown(float value, int type) {
            touchDownValue = value;
        }

        @Override
        public void onTouchUp(float value, int type) {
            int index = elementOf(current).index;
            // Float controls: size, letter spacing, line spacing, stroke width, and shadow
            // distance for any other type.
            if (type == 0) {
                SubOperateHelper.instance.doSize(index, 0, touchDownValue, value);
            } else if (type == 1) {
                SubOperateHelper.instance.doSpacing(index, touchDownValue, value);
            } else if (type == 2) {
                SubOperateHelper.instance.doLineSpacing(index, touchDownValue, value);
            } else if (type == 3) {
                SubOperateHelper.instance.doStroke(index, touchDownValue, value);
            } else {
                SubOperateHelper.instance.doShadow(index, touchDownValue, value);
            }
        }
    };

    private LogoEditPanel logoPanel() {
        // Each panel is made on first use and reused afterwards. onDestroy unregisters the panels
        // that were made.
        if (logoEditPanel == null) {
            logoEditPanel = new LogoEditPanel(rlPanel, panelHeight(), this, this);
            logoEditPanel.setTouchCallback(this);
        }
        return logoEditPanel;
    }

    private StickerEditPanel stickerPanel() {
        if (stickerEditPanel == null) {
            stickerEditPanel = new StickerEditPanel(rlPanel, panelHeight(), this, this);
            stickerEditPanel.setTouchCallback(this);
        }
        return stickerEditPanel;
    }

    private MediaEditPanel mediaPanel() {
        if (mediaEditPanel == null) {
            mediaEditPanel = new MediaEditPanel(rlPanel, panelHeight(), this, this);
            mediaEditPanel.setTouchCallback(this);
        }
        return mediaEditPanel;
    }

    private TextEditPanel textPanel() {
        if (textEditPanel == null) {
            textEditPanel = new TextEditPanel(this, rlPanel, panelHeight(), this, this);
            // The text panel reports its drags to textTouchCallback, because its int and float
            // controls carry types the other panels' callbacks don't handle.
            textEditPanel.setTouchCallback(textTouchCallback);
        }
        return textEditPanel;
    }

    // ---- logo and sticker ----

    /**
     * Done of the logo or sticker panel: the whole edit as one step of the editor's history.
     */
    @Override
    public void onStickerDone(StickerElement original, OperatePositionBean position, boolean delete) {
        // Records one OperateHelper step from the state when the panel opened (original and
        // position) to the layer now. Nothing is recorded when original is null.
        if (original != null) {
            OperateHelper.instance.doSticker(original, (StickerElement) elementOf(current), position, positionOf(current));
        }
    }

    @Override
    public void onCancelSticker(StickerElement original, OperatePositionBean position) {
        if (original != null) {
            // original is written into the layer's element, then the bitmaps and the frame follow
            // it.
            original.copy((StickerElement) elementOf(current));
            refreshSticker(current);
            applyPosition(position);
        }
    }

    /**
     * The logo is cut out again (any ratio); the cut replaces it.
     */
    @Override
    public void gotoCutLogo() {
        Intent intent = new Intent(this, CropActivity.class);
        // The current file goes to CropActivity, and the cut comes back as REQUEST_CUT_LOGO.
        intent.putExtra("imagePath", ((StickerElement) elementOf(current)).stickerName);
        startActivityForResult(intent, REQUEST_CUT_LOGO);
    }

    /**
     * Another shape for the sticker; its colour or material stays.
     */
    @Override
    public void onStickerClick(Sticker sticker) {
        StickerElement e = (StickerElement) elementOf(current);
        // The before state is captured before any field changes.
        OperateStickerBean old = new OperateStickerBean(e);
        e.stickerName = sticker.name;
        e.stickerGroup = sticker.group;
        Bitmap bitmap = loadSticker(e);
        if (bitmap != null) {
            // The frame takes the new shape's ratio at the same width and centre. If the bitmap
            // doesn't load, the old ratio and frame stay.
            e.aspect = bitmap.getWidth() / (float) bitmap.getHeight();
            fitAspect(current, e.aspect);
        }
        refreshSticker(current);
        SubOperateHelper.instance.doSubSticker(e.index, old, new OperateStickerBean(e));
    }

    @Override
    public void onSelectMaterail(Materail materail) {
        StickerElement e = (StickerElement) elementOf(current);
        OperateStickerColorBean old = new OperateStickerColorBean(e);
        // Choosing a material makes the sticker type 201, so refreshSticker loads the material.
        e.type = 201;
        e.materialName = materail.name;
        e.materialGroup = materail.group;
        refreshSticker(current);
        SubOperateHelper.instance.doSubStickerColor(e.index, old, new OperateStickerColorBean(e));
    }

    @Override
    public void onSelectStickerColor(int color) {
        StickerElement e = (StickerElement) elementOf(current);
        OperateStickerColorBean old = new OperateStickerColorBean(e);
        setStickerColor(color);
        SubOperateHelper.instance.doSubStickerColor(e.index, old, new OperateStickerColorBean(e));
    }

    private void setStickerColor(int color) {
        // Used both for a picked colour and for the colour panel's live preview; it records no
        // step itself.
        StickerElement e = (StickerElement) elementOf(current);
        e.materialName = null;
        e.materialGroup = "Color";
        ((StickerImageView) current.getContentView()).setColor(color);
        refreshSticker(current);
    }

    @Override
    public void showStickerColorSelect() {
        // The panel receives the element itself, from which it can take the before state for its
        // Done or Cancel.
        colorPanel(NewColorSelectPanel.STICKER).showColorSelectPanel(NewColorSelectPanel.STICKER, elementOf(current));
    }

    // the sticker panel's shop, manager and album buttons are never bound

    @Override
    public void onClickStickShop(int type) {
    }

    @Override
    public void onClickIconManager() {
    }

    @Override
    public void onClickFilterManager() {
    }

    @Override
    public void gotoSelectIconAlbum() {
    }

    // ---- media ----

    /**
     * Whether the open media panel adds a new picture (no layer before it).
     */
    private boolean newMedia;

    /**
     * Image in the bottom bar: the media panel, to choose a picture to add.
     */
    private void addMedia() {
        // No layer exists yet: current stays null until a picture is chosen in onChangeMedia.
        // newMedia makes Done record an add.
        if (isSubOperate) {
            return;
        }
        selectLayer(null);
        current = null;
        mediaPanel().showMediaEditPanel();
        newMedia = true;
    }

    @Override
    public void onMediaDone(MediaElement element, OperatePositionBean positionBean, boolean isDelete) {
        // With no picture chosen there is no layer and nothing to record.
        if (current == null) {
            return;
        }
        MediaElement e = (MediaElement) elementOf(current);
        // A picture added in this panel is recorded as a new layer. An existing one records the
        // change from the element and frame it had when the panel opened.
        if (newMedia) {
            OperateHelper.instance.doAddMedia(e, positionOf(current));
        } else if (element != null) {
            OperateHelper.instance.doMedia(element, e, positionBean, positionOf(current));
        }
    }

    @Override
    public void onCancelMedia(MediaElement element, OperatePositionBean positionBean) {
        // A picture added in this panel is removed again; an existing one gets its old element and
        // frame back.
        if (current != null && newMedia) {
            levelEditView.removeView(current);
            updateLevels();
            current = null;
        } else if (current != null && element != null) {
            element.copy((MediaElement) elementOf(current));
            refreshMedia(current);
            applyPosition(positionBean);
        }
    }

    /**
     * The picture is cut again to any ratio; the layer takes the cut's ratio.
     */
    @Override
    public void gotoCutMedia() {
        // Only a layer that OKStickerView doesn't report as empty is cut again, starting from its
        // user picture.
        if (current != null && !current.isEmpty()) {
            cropMedia(((MediaElement) elementOf(current)).mediaPath);
        }
    }

    /**
     * A picture chosen in the media panel: a new layer (half the canvas wide), or the picture of
     * the open layer cut to its ratio.
     */
    @Override
    public void onChangeMedia(String path) {
        // With a layer open, the new picture is cropped to that layer's ratio and arrives through
        // REQUEST_CROP_MEDIA.
        if (current != null) {
            cropMedia(path);
            return;
        }
        Bitmap bitmap = BitmapUtil.compressBitmap(path);
        if (bitmap == null) {
            return;
        }
        MediaElement e = new MediaElement();
        e.index = elementIndex++;
        e.mediaPath = path;
        e.aspect = bitmap.getWidth() / (float) bitmap.getHeight();
        // The new layer is half the canvas wide and centred. With a 900×1600 canvas and aspect
        // 1.5, the content is 450×300 at (225, 650), shifted by the edge distance for the frame.
        int w = canvasW / 2;
        int h = (int) (w / e.aspect);
        OperatePositionBean p = new OperatePositionBean(e.index, (canvasW - w) / 2f - OKStickerView.CONTENT_EDGE_DISTANCE,
                (canvasH - h) / 2f - OKStickerView.CONTENT_EDGE_DISTANCE, 0, w + OKStickerView.ICON_WIDTH, h + OKStickerView.ICON_WIDTH);
        // The new layer becomes current; it is recorded only when the panel's Done arrives
        // (onMediaDone).
        current = createMediaView(e, p, 0);
        updateLevels();
        selectLayer(current);
        mediaEditPanel.showAdjust();
        mediaEditPanel.setCurrentMediaElement(e);
        mediaEditPanel.setCurrentMedia(getViewSize(current), 0);
    }

    /**
     * CropMediaActivity cuts the picture to the open layer's ratio.
     */
    private void cropMedia(String path) {
        ViewGroup.LayoutParams params = current.getLayoutParams();
        Intent intent = new Intent(this, CropMediaActivity.class);
        intent.putExtra("imagePath", path);
        // The ratio sent is the content's, the frame less its icon margin.
        intent.putExtra("aspect", (params.width - OKStickerView.ICON_WIDTH) / (float) (params.height - OKStickerView.ICON_WIDTH));
        startActivityForResult(intent, REQUEST_CROP_MEDIA);
    }

    @Override
    public void onDeleteMedia(String srcPath) {
        new RemovePictureDialog(this, srcPath, path -> {
            // Deletes the file, then reloads the panel's list of pictures.
            FileUtil.deleteFile(path);
            mediaEditPanel.initData();
        }).show();
    }

    @Override
    public void onAddMedia() {
        pickImage(REQUEST_ADD_MEDIA);
    }

    // ---- background ----

    private void showBackgroundPanel() {
        if (isSubOperate) {
            return;
        }
        selectLayer(null);
        current = null;
        if (backgroundEditPanel == null) {
            backgroundEditPanel = new BackgroundEditPanel(rlPanel, panelHeight(), this, this);
        }
        // The background at opening is kept so that Done records the whole panel session as one
        // step and Cancel can restore it.
        panelBackground = backgroundBean();
        backgroundEditPanel.setBg(null);
        backgroundEditPanel.showBackgroundPanel(currentBackground(), template.backgroundColor);
    }

    /**
     * Done of the background panel (the overloads that follow it carry nothing more).
     */
    @Override
    public void onDoneBackground() {
        // One editor step from the background at opening to the one now; the panel's own steps
        // stay in its history.
        OperateHelper.instance.doBackground(panelBackground, backgroundBean());
    }

    @Override
    public void onDoneBackground(BackgroundBean bg) {
    }

    @Override
    public void onDoneBackground(int color) {
    }

    @Override
    public void onCancelBg(BackgroundBean bg) {
        // Both cancels restore the background the panel opened with.
        applyBackground(panelBackground);
    }

    @Override
    public void onCancelBgColor(int color) {
        applyBackground(panelBackground);
    }

    @Override
    public void onBackgroundSelect(BackgroundBean bg) {
        // The colour field is kept; only the type and the name switch to the app background.
        changeBackground(107, template.backgroundColor, bg.name);
    }

    @Override
    public void onShowBgColorSelect() {
        // A separate snapshot for the colour panel, so its Done and Cancel don't touch
        // panelBackground.
        colorBackground = backgroundBean();
        colorPanel(NewColorSelectPanel.BACKGROUND).showColorSelectPanel(NewColorSelectPanel.BACKGROUND, currentBackground(), template.backgroundColor);
    }

    /**
     * The user's own picture fills the background.
     */
    @Override
    public void onChangeBg(String path) {
        // The panel is told an album picture is now in use, then the change is recorded as a panel
        // step.
        backgroundEditPanel.changBgAlbum();
        changeBackground(105, template.backgroundColor, path);
    }

    @Override
    public void onDeleteBg(String path) {
        new RemovePictureDialog(this, path, p -> {
            FileUtil.deleteFile(p);
            backgroundEditPanel.initData();
        }).show();
    }

    @Override
    public void onAddBg() {
        pickImage(REQUEST_ADD_BG);
    }

    // the background panel's shop and album entries are never bound

    @Override
    public void onClickBackGroupShop() {
    }

    @Override
    public void gotoSelectAlbumBg() {
    }

    // ---- text ----

    private StrokeTextView currentText() {
        // Expects the open layer to be text.
        return (StrokeTextView) current.getContentView();
    }

    @Override
    public void onWordSpaceChange(float wordSpace) {
        // adjustSize follows every change that can alter how the text is laid out.
        currentText().setMyLetterSpacing(wordSpace);
        currentText().adjustSize();
    }

    @Override
    public void onLineSpaceChange(float lineSpace) {
        currentText().setLineSpace(lineSpace);
        currentText().adjustSize();
    }

    @Override
    public void onTextColorChange(int color) {
        TextElement e = currentText().getTextElement();
        // Before and after colour snapshots make one panel step.
        OperateTextColorBean old = new OperateTextColorBean(e);
        setTextColor(color);
        SubOperateHelper.instance.doTextColor(e.index, old, new OperateTextColorBean(e));
    }

    private void setTextColor(int color) {
        // textType 0 together with the colour group marks a plain colour fill.
        currentText().getTextElement().textType = 0;
        currentText().getTextElement().materialGroup = "Color";
        currentText().setTextColor(color);
    }

    @Override
    public void onMaterailSelect(Materail materailConfig) {
        TextElement e = currentText().getTextElement();
        OperateTextColorBean old = new OperateTextColorBean(e);
        e.materialGroup = materailConfig.group;
        currentText().setMaterialBitmap(materailConfig.name);
        SubOperateHelper.instance.doTextColor(e.index, old, new OperateTextColorBean(e));
    }

    @Override
    public void onFontClick(String fontName) {
        // The old font name is read before the view changes it.
        String old = currentText().getTextElement().fontName;
        currentText().setTypeface(fontName);
        currentText().adjustSize();
        SubOperateHelper.instance.doFont(currentText().getTextElement().index, old, fontName);
    }

    @Override
    public void setOutlineColor(int color) {
        // Setting an outline or shadow colour or size also switches it on. These are live changes;
        // the drag callbacks or the colour panel record them.
        currentText().getTextElement().hasOutline = true;
        currentText().setStrokeColor(color);
    }

    @Override
    public void setOutlineSize(float size, boolean refresh) {
        currentText().getTextElement().hasOutline = true;
        currentText().setStrokeWidth(size);
    }

    @Override
    public void setShadowColor(int color) {
        currentText().getTextElement().hasShadow = true;
        currentText().setShadowColor(color);
    }

    @Override
    public void setShadowSize(float size, boolean refresh) {
        currentText().getTextElement().hasShadow = true;
        currentText().setShadowRadius(size);
    }

    @Override
    public void onCurveChange(int curveDegree) {
        currentText().setCurve(curveDegree);
        currentText().adjustSize();
    }

    @Override
    public void onAlignClick(String align) {
        TextElement e = currentText().getTextElement();
        // A missing alignment counts as centre, matching the default set when a template is
        // converted.
        String old = e.textAlignment == null ? "center" : e.textAlignment;
        // "left" is 0 and "right" is 2; any other value is 1.
        currentText().setAlignment("left".equals(align) ? 0 : "right".equals(align) ? 2 : 1);
        SubOperateHelper.instance.doAlignment(e.index, old, align);
    }

    @Override
    public void onCapitalClick(int capital) {
        // The old words are captured before setCapital rewrites them.
        String old = currentText().getTextElement().text;
        currentText().setCapital(capital);
        currentText().adjustSize();
        SubOperateHelper.instance.doChangeText(currentText().getTextElement().index, old, currentText().getTextElement().text);
    }

    @Override
    public void onDoneText(TextElement original, OperatePositionBean position, boolean hasChanged) {
        // Records one editor step from the text and frame at opening to the layer now; nothing
        // when original is null.
        if (original != null) {
            OperateHelper.instance.doText(original, currentText().getTextElement(), position, positionOf(current));
        }
    }

    @Override
    public void onCancel(TextElement original, OperatePositionBean position, boolean hasChanged) {
        // The open state is restored only if the panel reports a change.
        if (original != null && hasChanged) {
            currentText().resetElement(original);
            currentText().adjustSize();
            applyPosition(position);
        }
    }

    @Override
    public void showKeyBoard() {
        // The input starts from the layer's current words.
        etText.setText(currentText().getTextElement().text);
        llTextInput.setVisibility(View.VISIBLE);
        KeyBoardUtil.openKeybord(etText, this);
    }

    private void hideTextInput() {
        if (llTextInput.getVisibility() == View.VISIBLE) {
            llTextInput.setVisibility(View.GONE);
            KeyBoardUtil.closeKeybord(etText, this);
        }
    }

    private void onTextDone() {
        // Nothing is recorded when the words didn't change.
        String old = currentText().getTextElement().text;
        String text = etText.getText().toString();
        hideTextInput();
        if (!text.equals(old)) {
            currentText().setText(text);
            currentText().adjustSize();
            SubOperateHelper.instance.doChangeText(currentText().getTextElement().index, old, text);
        }
    }

    @Override
    public void showColorSelect() {
        colorPanel(NewColorSelectPanel.TEXT).showColorSelectPanel(NewColorSelectPanel.TEXT, currentText().getTextElement());
    }

    @Override
    public void showStrokeColorSelect() {
        colorPanel(NewColorSelectPanel.STROKE).showColorSelectPanel(NewColorSelectPanel.STROKE, currentText().getTextElement().outlineColor);
    }

    @Override
    public void showShadowColorSelect() {
        colorPanel(NewColorSelectPanel.SHADOW).showColorSelectPanel(NewColorSelectPanel.SHADOW, currentText().getTextElement().shadowColor);
    }

    //****************************** colours ******************************

    /**
     * What the colour panel colours: one of NewColorSelectPanel's modes.
     */
    private int colorMode;
    /**
     * The background when the colour panel opened on it.
     */
    private OperateBackgroundBean colorBackground;

    /**
     * The mode is stored here because colorSelect receives only a colour and must know what to
     * paint.
     */
    private NewColorSelectPanel colorPanel(int mode) {
        if (colorSelectPanel == null) {
            colorSelectPanel = new NewColorSelectPanel(rlPanel, panelHeight(), this);
        }
        colorMode = mode;
        return colorSelectPanel;
    }

    @Override
    public void colorSelect(int color) {
        // A live preview for every mode; the step is recorded in onSelectColorDone. A background
        // colour switches the type to 106.
        if (colorMode == NewColorSelectPanel.BACKGROUND) {
            template.backgroundType = 106;
            template.backgroundColor = color;
            showBackground();
        } else if (colorMode == NewColorSelectPanel.STICKER) {
            setStickerColor(color);
        } else if (colorMode == NewColorSelectPanel.TEXT) {
            setTextColor(color);
        } else if (colorMode == NewColorSelectPanel.STROKE) {
            setOutlineColor(color);
            // The text panel's swatch follows the preview.
            textEditPanel.setStrokeColor(color);
        } else {
            setShadowColor(color);
            textEditPanel.setShadowColor(color);
        }
    }

    @Override
    public void onColorSelectCancel() {
        hidePicker();
    }

    @Override
    public void onSelectColorDone(int color) {
        hidePicker();
    }

    @Override
    public void onSelectColorDone(BaseElement element, int mode) {
        // element is the state when the colour panel opened, and with the layer now it makes one
        // panel step. Any mode other than sticker is treated as text.
        if (mode == NewColorSelectPanel.STICKER) {
            StickerElement e = (StickerElement) elementOf(current);
            SubOperateHelper.instance.doSubStickerColor(e.index, new OperateStickerColorBean((StickerElement) element), new OperateStickerColorBean(e));
        } else {
            TextElement e = currentText().getTextElement();
            SubOperateHelper.instance.doTextColor(e.index, new OperateTextColorBean((TextElement) element), new OperateTextColorBean(e));
        }
    }

    @Override
    public void onSelectColorDone(BackgroundBean element) {
        onBackgroundColorDone();
    }

    @Override
    public void onSelectColorDone(int color, int mode) {
        if (mode == NewColorSelectPanel.BACKGROUND) {
            onBackgroundColorDone();
        } else if (mode == NewColorSelectPanel.STROKE) {
            SubOperateHelper.instance.doStrokeColor(elementOf(current).index, color, currentText().getTextElement().outlineColor);
        } else {
            SubOperateHelper.instance.doShadowColor(elementOf(current).index, color, currentText().getTextElement().shadowColor);
        }
    }

    /**
     * A colour became the background: no background of the list is in use any more.
     */
    private void onBackgroundColorDone() {
        // The panel is told no album background is in use, and the change from the snapshot of
        // onShowBgColorSelect is recorded.
        backgroundEditPanel.changBgAlbum();
        SubOperateHelper.instance.doBackground(colorBackground, backgroundBean());
    }

    @Override
    public void onCancel(BackgroundBean element) {
        // Restores the background the colour panel opened with.
        applyBackground(colorBackground);
    }

    @Override
    public void onCancel(BaseElement element, int mode) {
        if (mode == NewColorSelectPanel.STICKER) {
            ((StickerElement) element).copy((StickerElement) elementOf(current));
            refreshSticker(current);
        } else {
            currentText().resetTextColor((TextElement) element);
        }
    }

    @Override
    public void onCancel(int color, int mode) {
        if (mode == NewColorSelectPanel.BACKGROUND) {
            applyBackground(colorBackground);
        } else if (mode == NewColorSelectPanel.STROKE) {
            currentText().setStrokeColor(color);
            textEditPanel.setStrokeColor(color);
        } else {
            currentText().setShadowColor(color);
            textEditPanel.setShadowColor(color);
        }
    }

    @Override
    public void onClickBtnDye() {
        showPicker();
    }

    /**
     * The hex keypad: each valid value becomes the panel's colour.
     */
    @Override
    public void onClickColorMessage(String txt) {
        ColorPickerHexInputDialog dialog = new ColorPickerHexInputDialog(this, txt);
        dialog.mListener = new ColorPickerHexInputDialog.OnColorPickedListener() {
            @Override
            public void onColorPicked(String color) {
                // The dialog's value is prefixed with # for Color.parseColor, both when picked and
                // when cancelled.
                colorSelectPanel.setColor(Color.parseColor("#" + color));
            }

            @Override
            public void onColorCancel(String preColor) {
                colorSelectPanel.setColor(Color.parseColor("#" + preColor));
            }

            @Override
            public void onClickDty() {
                // The eyedropper replaces the keypad.
                dialog.dismiss();
                showPicker();
            }
        };
        dialog.show();
    }

    /**
     * The eyedropper over the canvas: the colour under its ring becomes the panel's colour.
     */
    private void showPicker() {
        selectLayer(null);
        // The canvas is captured with no borders showing, so no icons end up among the picked
        // colours; then the open layer's border is shown again.
        pickerBitmap = DrawableUtil.createBitmapFromView(flCanvas);
        selectLayer(current);
        colorPickerView.setVisibility(View.VISIBLE);
        colorPickerView.resetPoint();
        colorPickerView.listener = new TextColorPickerView.TextColorPickerListener() {
            @Override
            public void onTouchDown() {
            }

            @Override
            public void onTouchMove(Point point, PointF pfPoint) {
                pick(pfPoint);
            }

            @Override
            public void onTouchUp(Point point, PointF pfPoint) {
                pick(pfPoint);
            }
        };
    }

    private void pick(PointF fraction) {
        // The 0..1 fraction scales to the last pixel index: on a snapshot 901 px wide, x 0.5 reads
        // column 450.
        int color = pickerBitmap.getPixel((int) (fraction.x * (pickerBitmap.getWidth() - 1)), (int) (fraction.y * (pickerBitmap.getHeight() - 1)));
        colorPickerView.changeCurrentColor(color);
        colorSelectPanel.setColor(color);
    }

    private void hidePicker() {
        colorPickerView.setVisibility(View.GONE);
        // Dropping the listener keeps later touches from picking.
        colorPickerView.listener = null;
    }

    //****************************** pictures ******************************

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or cut changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ADD_BG || requestCode == REQUEST_ADD_MEDIA) {
            // the picked picture joins the user's pictures (media/<ms>.png), then is used
            Bitmap bitmap = data.getData() == null ? null : BitmapUtil.compressBitmap(data.getData());
            if (bitmap == null) {
                return;
            }
            // Each pick is saved as a new PNG named by the current time in milliseconds.
            FileUtil.checkDir(FileUtil.mMediaPath);
            String path = FileUtil.mMediaPath + System.currentTimeMillis() + ".png";
            ImageUtil.saveBitmapPNG(bitmap, path);
            if (requestCode == REQUEST_ADD_BG) {
                // The panel's list is reloaded first so it includes the new file, then the picture
                // is used as if it had been chosen there.
                backgroundEditPanel.initData();
                onChangeBg(path);
            } else {
                mediaEditPanel.initData();
                onChangeMedia(path);
            }
        } else if (current != null) {
            String path = keep(data.getStringExtra("imagePath"));
            // The cut's ratio, or 1 if the result carries none.
            float aspect = data.getFloatExtra("aspect", 1);
            if (requestCode == REQUEST_CROP_MEDIA) {
                MediaElement e = (MediaElement) elementOf(current);
                // Before and after snapshots make one panel step; the frame takes the cut's ratio
                // at the same width and centre.
                OperateMediaBean old = new OperateMediaBean(e);
                e.mediaPath = path;
                e.aspect = aspect;
                fitAspect(current, aspect);
                refreshMedia(current);
                SubOperateHelper.instance.doSubMedia(e.index, old, new OperateMediaBean(e));
            } else if (requestCode == REQUEST_CUT_LOGO) {
                StickerElement e = (StickerElement) elementOf(current);
                OperateStickerBean old = new OperateStickerBean(e);
                e.stickerName = path;
                e.aspect = aspect;
                fitAspect(current, aspect);
                refreshSticker(current);
                SubOperateHelper.instance.doSubSticker(e.index, old, new OperateStickerBean(e));
            }
        }
    }

    /**
     * A cut (a temporary file) is kept in the design's folder.
     */
    private String keep(String temp) {
        // The copy keeps the temporary file's name inside the design folder.
        String path = template.templatePath + new File(temp).getName();
        FileUtil.checkDir(template.templatePath);
        FileUtil.copyFile(temp, path);
        return path;
    }

    //****************************** undo and redo ******************************

    private void undo() {
        // Outside a panel the selection borders are hidden first, then the editor's history steps
        // back.
        if (isSubOperate) {
            SubOperateHelper.instance.undo();
        } else {
            selectLayer(null);
            OperateHelper.instance.undo();
        }
        updateBtnState();
    }

    private void redo() {
        if (isSubOperate) {
            SubOperateHelper.instance.redo();
        } else {
            selectLayer(null);
            OperateHelper.instance.redo();
        }
        updateBtnState();
    }

    @Override
    public void updateBtnState() {
        // A button is dimmed to 40 % when its history is empty.
        boolean canUndo = isSubOperate ? !SubOperateHelper.instance.idEmptyUndo() : !OperateHelper.instance.undos.isEmpty();
        boolean canRedo = isSubOperate ? !SubOperateHelper.instance.idEmptyRedo() : !OperateHelper.instance.redos.isEmpty();
        btUndo.setAlpha(canUndo ? 1f : 0.4f);
        btRedo.setAlpha(canRedo ? 1f : 0.4f);
    }

    @Override
    public void setPositionOperate(PositionOperate po) {
        // Redo applies the step's own frame; undo applies the frame it replaced.
        if (po.redoState) {
            OKStickerView view = findView(po.index);
            applyPosition(view, po.x, po.y, po.rotation, po.width, po.height);
        } else {
            applyPosition(po.oldPositionBean);
        }
        OKStickerView view = findView(po.index);
        // While a panel is open, the layer's size and rotation are posted again.
        if (isSubOperate && view != null) {
            EventBus.getDefault().post(new NudgeChangeEvent(getViewSize(view), Math.round(view.getRotation())));
        }
    }

    /**
     * An added layer: back on top with redo, gone with undo.
     */
    private void replayAdd(boolean redo, BaseElement e, OperatePositionBean p) {
        // Redo adds the layer back on top from a fresh copy; undo removes it by index.
        if (redo) {
            restoreLayer(e, p);
            updateLevels();
        } else {
            removeLayer(e.index);
        }
    }

    /**
     * A deleted layer: gone with redo, back at its level (elements: the order before) with undo.
     */
    private void replayDelete(boolean redo, BaseElement e, OperatePositionBean p, List<BaseElement> elements) {
        if (redo) {
            removeLayer(e.index);
        } else {
            // The layer comes back on top, then the stacking from before the delete is rebuilt.
            restoreLayer(e, p);
            reorder(elements);
        }
    }

    @Override
    public void setBackgroundOperate(BackgroundOperate operate) {
        applyBackground(operate.redoState ? operate.backgroundBean : operate.oldBackgroundBean);
    }

    @Override
    public void setLayerOperate(LayerOperate operate) {
        reorder(operate.redoState ? operate.elements : operate.oldElements);
    }

    @Override
    public void setAddStickerOperate(AddStickerOperate operate) {
        replayAdd(operate.redoState, operate.element, operate.operatePositionBean);
    }

    @Override
    public void setStickerOperate(StickerOperate operate) {
        // The recorded side is written into the layer's own element, so the history's object never
        // becomes the view's element.
        StickerElement side = operate.redoState ? operate.element : operate.oldElement;
        OKStickerView view = findView(side.index);
        side.copy(((StickerImageView) view.getContentView()).stickerElement);
        refreshSticker(view);
        applyPosition(operate.redoState ? operate.operatePositionBean : operate.oldPositionBean);
    }

    @Override
    public void setDeleteStickerOperate(DeleteStickerOperate operate) {
        replayDelete(operate.redoState, operate.element, operate.operatePositionBean, operate.elements);
    }

    @Override
    public void setTextOperate(TextOperate operate) {
        // The text view takes the recorded element's state and is refitted before its frame is
        // restored.
        TextElement side = operate.redoState ? operate.element : operate.oldElement;
        StrokeTextView textView = textAt(side.index);
        textView.resetElement(side);
        textView.adjustSize();
        applyPosition(operate.redoState ? operate.operatePositionBean : operate.oldPositionBean);
    }

    @Override
    public void setAddTextOperate(AddTextOperate operate) {
        replayAdd(operate.redoState, operate.element, operate.operatePositionBean);
    }

    @Override
    public void setDeleteTextOperate(DeleteTextOperate operate) {
        replayDelete(operate.redoState, operate.element, operate.operatePositionBean, operate.elements);
    }

    /**
     * The brand kit editor has no multi-selection, so these three are never recorded.
     */
    @Override
    public void setMultiPositionOperate(MultiPositionOperate operate) {
    }

    @Override
    public void setMultiDuplicateOperate(MultiDuplicateOperate operate) {
    }

    @Override
    public void setMultiDeleteOperate(MultiDeleteOperate operate) {
    }

    @Override
    public void setAddMediaOperate(AddMediaOperate operate) {
        replayAdd(operate.redoState, operate.element, operate.operatePositionBean);
    }

    @Override
    public void setMediaOperate(MediaOperate operate) {
        MediaElement side = operate.redoState ? operate.element : operate.oldElement;
        OKStickerView view = findView(side.index);
        side.copy(((MediaImageView) view.getContentView()).mediaElement);
        refreshMedia(view);
        applyPosition(operate.redoState ? operate.operatePositionBean : operate.oldPositionBean);
    }

    @Override
    public void setDeleteMediaOperate(DeleteMediaOperate operate) {
        replayDelete(operate.redoState, operate.element, operate.operatePositionBean, operate.elements);
    }

    // the open panel's history: each step is applied and shown in the panel

    @Override
    public void setSubStickerColorOperate(SubStickerColorOperate po) {
        // The recorded colour or material goes into the element, and the sticker panel's selection
        // follows.
        OKStickerView view = findView(po.index);
        StickerElement e = (StickerElement) elementOf(view);
        OperateStickerColorBean bean = po.redoState ? po.stickerColorBean : po.oldStickerColorBean;
        e.type = bean.type;
        e.stickerColor = bean.color;
        e.materialName = bean.materialName;
        e.materialGroup = bean.materialGroup;
        refreshSticker(view);
        stickerPanel().setSelectColor(bean);
    }

    @Override
    public void setSubStickerOperate(SubStickerOperate po) {
        OKStickerView view = findView(po.index);
        StickerElement e = (StickerElement) elementOf(view);
        OperateStickerBean bean = po.redoState ? po.operateStickerBean : po.oldStickerBean;
        e.stickerName = bean.stickerName;
        e.stickerGroup = bean.stickerGroup;
        e.type = bean.type;
        e.stickerColor = bean.color;
        e.materialName = bean.materialName;
        e.materialGroup = bean.materialGroup;
        // The frame is refitted only when the ratio differs, so an unchanged shape keeps its
        // frame.
        if (e.aspect != bean.aspect) {
            e.aspect = bean.aspect;
            fitAspect(view, bean.aspect);
        }
        refreshSticker(view);
        if (!e.isLogo) {
            // The logo panel has no shape list to update.
            stickerPanel().setStickerName(e.stickerName, e.stickerGroup);
        }
    }

    @Override
    public void setSubMediaOperate(SubMediaOperate operate) {
        OKStickerView view = findView(operate.index);
        MediaElement e = (MediaElement) elementOf(view);
        OperateMediaBean bean = operate.redoState ? operate.operateStickerBean : operate.oldStickerBean;
        e.mediaPath = bean.mediaPath;
        e.aspect = bean.aspect;
        fitAspect(view, bean.aspect);
        refreshMedia(view);
    }

    @Override
    public void seSizeOperate(SizeOperate so) {
        OKStickerView view = findView(so.index);
        // Resizes to the recorded ruler size and posts the result.
        setViewSize(view, so.redoState ? so.size : so.oldSize);
        EventBus.getDefault().post(new NudgeChangeEvent(getViewSize(view), Math.round(view.getRotation())));
    }

    @Override
    public void seRotateOperate(RotateOperate operate) {
        OKStickerView view = findView(operate.index);
        float rotate = operate.redoState ? operate.rotate : operate.oldRotate;
        // Negative ruler values map back into 0..360.
        view.setRotation(rotate < 0 ? rotate + 360 : rotate);
        EventBus.getDefault().post(new NudgeChangeEvent(0, Math.round(view.getRotation())));
    }

    @Override
    public void seOpacityOperate(OpacityOperate operate) {
        OKStickerView view = findView(operate.index);
        int opacity = operate.redoState ? operate.opacity : operate.oldOpacity;
        // Opacity steps are 0..100: 40 becomes alpha 0.4.
        elementOf(view).alpha = opacity / 100f;
        view.getContentView().setAlpha(opacity / 100f);
        // Only the open panel's slider follows.
        if (logoEditPanel != null && logoEditPanel.isShow) {
            logoEditPanel.setOpacity(opacity);
        } else if (stickerEditPanel != null && stickerEditPanel.isShow) {
            stickerEditPanel.setOpacity(opacity);
        } else if (mediaEditPanel != null && mediaEditPanel.isShow) {
            mediaEditPanel.setOpacity(opacity);
        } else if (textEditPanel != null && textEditPanel.isShow) {
            textEditPanel.setOpacity(opacity);
        }
    }

    @Override
    public void setChangeTextOperate(ChangeTextOperate operate) {
        StrokeTextView textView = textAt(operate.index);
        textView.setText(operate.redoState ? operate.text : operate.oldText);
        textView.adjustSize();
    }

    @Override
    public void setFontOperate(FontOperate operate) {
        StrokeTextView textView = textAt(operate.index);
        textView.setTypeface(operate.redoState ? operate.font : operate.oldFont);
        textView.adjustSize();
        // The font list follows the font the text now has.
        textPanel().selectFont(textView.getTextElement().fontName);
    }

    @Override
    public void setTextColorOperate(TextColorOperate operate) {
        StrokeTextView textView = textAt(operate.index);
        OperateTextColorBean bean = operate.redoState ? operate.textColorBean : operate.oldTextColorBean;
        textView.getTextElement().materialGroup = bean.materialGroup;
        // A bean of type 1 is a material fill; any other type is a colour.
        if (bean.type == 1) {
            textView.setMaterialBitmap(bean.materialName);
        } else {
            textView.getTextElement().textType = 0;
            textView.setTextColor(bean.color);
        }
        textPanel().setSelectColor(bean);
    }

    @Override
    public void setAlignmentOperate(AlignmentOperate operate) {
        String alignment = operate.redoState ? operate.alignment : operate.oldAlignment;
        textAt(operate.index).setAlignment("left".equals(alignment) ? 0 : "right".equals(alignment) ? 2 : 1);
        textPanel().setAlignment(alignment);
    }

    @Override
    public void setSpacingOperate(SpacingOperate operate) {
        float spacing = operate.redoState ? operate.spacing : operate.oldSpacing;
        textAt(operate.index).setMyLetterSpacing(spacing);
        textAt(operate.index).adjustSize();
        textPanel().setWordSpacing(spacing);
    }

    @Override
    public void setLineSpacingOperate(LineSpacingOperate operate) {
        float lineSpacing = operate.redoState ? operate.lineSpacing : operate.oldLineSpacing;
        textAt(operate.index).setLineSpace(lineSpacing);
        textAt(operate.index).adjustSize();
        textPanel().setLineSpacing(lineSpacing);
    }

    @Override
    public void setCurveOperate(CurveOperate operate) {
        int curve = operate.redoState ? operate.curve : operate.oldCurve;
        textAt(operate.index).setCurve(curve);
        textAt(operate.index).adjustSize();
        textPanel().setCurve(curve);
    }

    @Override
    public void setStrokeOperate(StrokeOperate operate) {
        float stroke = operate.redoState ? operate.strokeSize : operate.oldStroke;
        textAt(operate.index).setStrokeWidth(stroke);
        textPanel().setStrokeSize(stroke);
    }

    @Override
    public void setShadowOperate(ShadowOperate operate) {
        float shadow = operate.redoState ? operate.shadowSize : operate.oldShadow;
        textAt(operate.index).setShadowRadius(shadow);
        textPanel().setShadowSize(shadow);
    }

    @Override
    public void setStrokeColorOperate(StrokeColorOperate operate) {
        int color = operate.redoState ? operate.strokeColor : operate.oldColor;
        textAt(operate.index).setStrokeColor(color);
        textPanel().setStrokeColor(color);
    }

    @Override
    public void setShadowColorOperate(ShadowColorOperate operate) {
        int color = operate.redoState ? operate.shadowColor : operate.oldColor;
        textAt(operate.index).setShadowColor(color);
        textPanel().setShadowColor(color);
    }

    //****************************** save ******************************

    /**
     * Writes the layers (frames, levels, rotation) into the template.
     */
    private void syncTemplate() {
        // The canvas scale is saved with the frames so frameOf can rescale them on another canvas.
        template.editScale = editScale;
        template.stickerElements = new ArrayList<>();
        template.textElements = new ArrayList<>();
        template.mediaElements = new ArrayList<>();
        // Levels are renumbered from the current stacking before they are written.
        updateLevels();
        for (int i = 0; i < levelEditView.getChildCount(); i++) {
            OKStickerView view = (OKStickerView) levelEditView.getChildAt(i);
            BaseElement e = elementOf(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            Constraints c = new Constraints();
            // Frames are saved in canvas pixels with the icon margins included, as frame and
            // frameOf expect.
            c.x = (int) view.getX();
            c.y = (int) view.getY();
            c.w = params.width;
            c.h = params.height;
            if (e instanceof StickerElement) {
                ((StickerElement) e).constraints = c;
                ((StickerElement) e).roration = view.getRotation();
                template.stickerElements.add((StickerElement) e);
            } else if (e instanceof MediaElement) {
                ((MediaElement) e).constraints = c;
                ((MediaElement) e).roration = view.getRotation();
                template.mediaElements.add((MediaElement) e);
            } else {
                ((TextElement) e).constraints = c;
                ((TextElement) e).roration = view.getRotation();
                template.textElements.add((TextElement) e);
            }
        }
    }

    /**
     * A paid template needs the brand kit purchase; then the design is kept for My designs (its
     * JSON, its cover, its group entry) and saved at the template's size as a JPG.
     */
    private void onSave() {
        // Not while a panel is open, since its edit isn't finished.
        if (isSubOperate) {
            return;
        }
        // A paid template leads to VipBrandKitActivity instead of saving.
        if (VipManager.getInstance().isVipTemplate(template)) {
            Intent intent = new Intent(this, VipBrandKitActivity.class);
            intent.putExtra("mode", "BrandKit");
            intent.putExtra("categoryName", categoryName);
            startActivity(intent);
            return;
        }
        // Borders are turned off so that neither the picture nor the cover shows them.
        selectLayer(null);
        syncTemplate();
        int w = (int) template.width;
        int h = (int) template.height;
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // Drawing the canvas view scaled up gives a picture at the template's size: 1080×1920 from
        // a 900×1600 canvas scales by 1.2 both ways.
        canvas.scale(w / (float) canvasW, h / (float) canvasH);
        flCanvas.draw(canvas);
        // The cover is the canvas at its on-screen size.
        Bitmap cover = DrawableUtil.createBitmapFromView(flCanvas);
        // The JSON and both bitmaps are made on the UI thread; only the file writes run in the
        // background.
        String json = new Gson().toJson(template);
        File exportDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "StoryHighlightMaker");
        ThreadHelper.runBackground(() -> {
            FileUtil.checkDir(FileUtil.mBrandKitPath + ".work/");
            FileUtil.checkDir(FileUtil.mBrandKitPath + ".cover/");
            FileUtil.writeStringToFile(json, FileUtil.mBrandKitPath + ".work/work_" + designId);
            ImageUtil.saveBitmap(cover, FileUtil.mBrandKitPath + ".cover/cover_" + designId + ".jpg");
            FileUtil.checkDir(exportDir.getPath());
            ImageUtil.saveBitmap(picture, new File(exportDir, "BrandKit_" + System.currentTimeMillis() + ".jpg").getPath());
            // The full-size picture is needed only for the export.
            picture.recycle();
            ThreadHelper.runOnUIThread(() -> {
                saved = true;
                // read the groups before adding, so the file keeps the other designs
                BrandKitManager.getInstance().getBrandKitGroups();
                BrandKitManager.getInstance().addProject(categoryName, designId, designId);
                // The dialog is skipped if the activity is closing by the time the writes finish.
                if (!isFinishing() && !isDestroyed()) {
                    new BrandKitSaveDialog(this, w, h).show();
                }
            });
        });
    }

    //****************************** lifecycle ******************************

    @Override
    public void onBackPressed() {
        // Back closes the topmost thing first: the text input, then the colour panel with its
        // eyedropper, then any open panel through its Cancel. It leaves only when nothing is open.
        if (llTextInput.getVisibility() == View.VISIBLE) {
            hideTextInput();
        } else if (colorSelectPanel != null && colorSelectPanel.isShow) {
            colorSelectPanel.hideColorSelectPanel();
            hidePicker();
        } else if (backgroundEditPanel != null && backgroundEditPanel.isShow) {
            backgroundEditPanel.onCancel();
        } else if (logoEditPanel != null && logoEditPanel.isShow) {
            logoEditPanel.onCancel();
        } else if (stickerEditPanel != null && stickerEditPanel.isShow) {
            stickerEditPanel.onCancel();
        } else if (mediaEditPanel != null && mediaEditPanel.isShow) {
            mediaEditPanel.onCancel();
        } else if (textEditPanel != null && textEditPanel.isShow) {
            textEditPanel.onCancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every panel that was made is unregistered.
        if (backgroundEditPanel != null) {
            backgroundEditPanel.unRegisterEvent();
        }
        if (logoEditPanel != null) {
            logoEditPanel.unRegisterEvent();
        }
        if (mediaEditPanel != null) {
            mediaEditPanel.unRegisterEvent();
        }
        if (stickerEditPanel != null) {
            stickerEditPanel.unRegisterEvent();
        }
        if (textEditPanel != null) {
            textEditPanel.unRegisterEvent();
        }
        // Cleared only if they still point here, so another editor's registration stays.
        if (OperateHelper.instance.operateListener == this) {
            OperateHelper.instance.operateListener = null;
        }
        if (SubOperateHelper.instance.operateListener == this) {
            SubOperateHelper.instance.operateListener = null;
        }
        // a template opened and left unsaved leaves no files
        if (type == 0 && !saved && template != null) {
            FileUtil.delete(template.templatePath);
        }
    }
}
