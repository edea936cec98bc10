/*
 * Runs the editor screen from load to save. onCreate binds the views, subscribes to EventBus and
 * makes this activity the listener of both history singletons, then posts initCanvas, because the
 * canvas size comes from rlContent's measured size. initCanvas sizes the canvas and loads the
 * template; when files are missing, showTemplate waits for onImageDownload. Layers are found
 * through a scan of levelEditView by their element's index, and updateLevels sets each element's
 * level to its child position there. Each user change records an old and a new state; undo and
 * redo come back through the set…Operate callbacks, which apply the side that redoState chooses.
 */
package com.quasator.storyhighlightmaker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.prilaren.share.ShareBuilder;
import com.prilaren.utils.EncryptShaderUtil;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.BackgroundBean;
import com.quasator.storyhighlightmaker.bean.Content;
import com.quasator.storyhighlightmaker.bean.ExportSize;
import com.quasator.storyhighlightmaker.bean.HomeStoryCover;
import com.quasator.storyhighlightmaker.bean.Materail;
import com.quasator.storyhighlightmaker.bean.Sticker;
import com.quasator.storyhighlightmaker.bean.UserWorkUnit;
import com.quasator.storyhighlightmaker.bean.entity.BaseElement;
import com.quasator.storyhighlightmaker.bean.entity.Constraints;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.Template;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.bean.event.ImageDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.NudgeChangeEvent;
import com.quasator.storyhighlightmaker.dialog.CdnErrorDialog;
import com.quasator.storyhighlightmaker.dialog.ColorPickerHexInputDialog;
import com.quasator.storyhighlightmaker.dialog.EditTutorialDialog;
import com.quasator.storyhighlightmaker.dialog.IconManagerDialog;
import com.quasator.storyhighlightmaker.dialog.RemovePictureDialog;
import com.quasator.storyhighlightmaker.dialog.SaveDialog;
import com.quasator.storyhighlightmaker.dialog.TutorialDialog;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ImageConfig;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.SandboxUserWorkManager;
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
import com.quasator.storyhighlightmaker.operate.OperateHelper;
import com.quasator.storyhighlightmaker.operate.PositionOperate;
import com.quasator.storyhighlightmaker.operate.RotateOperate;
import com.quasator.storyhighlightmaker.operate.ShadowColorOperate;
import com.quasator.storyhighlightmaker.operate.ShadowOperate;
import com.quasator.storyhighlightmaker.operate.SizeOperate;
import com.quasator.storyhighlightmaker.operate.SpacingOperate;
import com.quasator.storyhighlightmaker.operate.StickerOperate;
import com.quasator.storyhighlightmaker.operate.StrokeColorOperate;
import com.quasator.storyhighlightmaker.operate.StrokeOperate;
import com.quasator.storyhighlightmaker.operate.SubOperateHelper;
import com.quasator.storyhighlightmaker.operate.SubStickerColorOperate;
import com.quasator.storyhighlightmaker.operate.SubStickerOperate;
import com.quasator.storyhighlightmaker.operate.TextColorOperate;
import com.quasator.storyhighlightmaker.operate.TextOperate;
import com.quasator.storyhighlightmaker.operate.bean.OperateBackgroundBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateHelperPositionBean;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateStickerBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateStickerColorBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateTextColorBean;
import com.quasator.storyhighlightmaker.utils.BitmapUtil;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.DrawableUtil;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.utils.ImageUtil;
import com.quasator.storyhighlightmaker.utils.KeyBoardUtil;
import com.quasator.storyhighlightmaker.utils.MathUtil;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;
import com.quasator.storyhighlightmaker.utils.ToastUtil;
import com.quasator.storyhighlightmaker.utils.TypefaceCache;
import com.quasator.storyhighlightmaker.utils.billing.Goods;
import com.quasator.storyhighlightmaker.utils.billing.GoodsConfig;
import com.quasator.storyhighlightmaker.view.ColorPickerPanel;
import com.quasator.storyhighlightmaker.view.ColorSelectPanel;
import com.quasator.storyhighlightmaker.view.ExportPreviewView;
import com.quasator.storyhighlightmaker.view.NewColorSelectPanel;
import com.quasator.storyhighlightmaker.view.OKStickerHelperView;
import com.quasator.storyhighlightmaker.view.OKStickerView;
import com.quasator.storyhighlightmaker.view.OkStickersLayout;
import com.quasator.storyhighlightmaker.view.SocialSavePanel;
import com.quasator.storyhighlightmaker.view.StickerEditPanel;
import com.quasator.storyhighlightmaker.view.StickerFilterPanel;
import com.quasator.storyhighlightmaker.view.StickerImageView;
import com.quasator.storyhighlightmaker.view.StrokeTextView;
import com.quasator.storyhighlightmaker.view.TextColorPickerView;
import com.quasator.storyhighlightmaker.view.TouchEventView;
import com.quasator.storyhighlightmaker.view.UnderLineEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

/**
 * The story editor. The canvas is a 9:16 OkStickersLayout (editViewW x editViewH): the template's
 * background under a layer of OKStickerViews, each holding a StickerImageView or a StrokeTextView,
 * plus one OKStickerHelperView that carries a multi-selection. Every change is recorded in
 * OperateHelper (the editor's history) or SubOperateHelper (a panel's history); this activity is
 * the listener of both and applies each undo and redo to the canvas. Save shows SocialSavePanel;
 * its sizes are written as image files and the work (template JSON and cover) is kept for My works.
 * <p>
 * Entries (extra "type"): 0 a home cover or logo (groupType, selectPos), 1 a saved work
 * (templatePath, workId), 2 a blank canvas for a bought good (goodName), on a background of the
 * app if given (background), 3 a generated logo (templatePath).
 */
public class EditActivity extends AppCompatActivity implements OperateHelper.OperateListener, SubOperateHelper.OperateListener,
        OKStickerView.OnOperationListener, OKStickerView.TouchActionCallback,
        SocialSavePanel.PanelListener, StickerEditPanel.StickerEditPanelCallback, StickerEditPanel.TouchActionCallback,
        StickerFilterPanel.IconStickerCallBack, NewColorSelectPanel.ColorSelectCallback, ColorPickerPanel.ColorSelectCallback,
        ColorSelectPanel.ColorSelectCallback {

    /**
     * The canvas in px, and 1242 / editViewW: the scale of saved works and exports.
     */
    public static int editViewW;
    public static int editViewH;
    /**
     * Static, so every EditActivity that lays out its canvas overwrites it. All three values are
     * zero until the first initCanvas has run.
     */
    public static float editScale;
    /**
     * The size (sp) of a new text; texts keep between 0.1 and 5 times it.
     */
    public static float defaultTextSize;

    @BindView(R.id.rl_content)
    RelativeLayout rlContent;
    /**
     * Answers getSelectStickerView for the whole activity. initCanvas gives it the helper view and
     * sizes it to the canvas.
     */
    @BindView(R.id.edit_view)
    OkStickersLayout editView;
    @BindView(R.id.iv_background)
    ImageView ivBackground;
    /**
     * Holds only OKStickerViews, and many methods cast each child to that type. Its child order is
     * the layer order, bottom first.
     */
    @BindView(R.id.level_edit_view)
    FrameLayout levelEditView;
    /**
     * Covers the canvas only in multi mode, where switchMultiMode makes it visible. Its touch
     * listener draws the selection rectangle.
     */
    @BindView(R.id.touch_event_view)
    TouchEventView touchEventView;
    @BindView(R.id.ll_text_input)
    LinearLayout llTextInput;
    @BindView(R.id.et_text)
    UnderLineEditText etText;
    @BindView(R.id.bt_undo)
    TextView btUndo;
    @BindView(R.id.bt_redo)
    TextView btRedo;
    @BindView(R.id.bt_multi)
    TextView btMulti;
    /**
     * The parent of the bottom panels.
     */
    @BindView(R.id.rl_panel)
    RelativeLayout rlPanel;

    private Unbinder unbinder;
    /**
     * Entry kind from the intent, 0 to 3. loadTemplate and initCanvas branch on it.
     */
    private int type;
    private String templatePath;
    /**
     * 0 until the first save, which sets it to the current time in ms. That number then names the
     * work's JSON file, its cover and its template folder.
     */
    private long workId;
    private String goodName;
    /**
     * Set only for entry 0. onImageDownload uses it to rebuild a content-based cover once its
     * sticker files are on the device.
     */
    private HomeStoryCover cover;
    private Template template;
    /**
     * The next free element index: every layer's element has its own.
     */
    private int elementIndex;
    /**
     * True while a panel with its own history is open: undo and redo then go to SubOperateHelper.
     */
    private boolean isSubOperate;
    /**
     * The pending download. It is non-null only between downloadMissing starting it and
     * onImageDownload seeing it finish.
     */
    private ImageConfig imageConfig;

    /**
     * Created in initCanvas, so it is null before the first layout; cancelMulti checks for that.
     */
    private OKStickerHelperView stickerHelperView;
    /**
     * The layers of the current multi-selection, in the order they were collected. cancelMulti
     * empties it.
     */
    private final List<OKStickerView> multiViews = new ArrayList<>();
    /**
     * Frames of the helper and of each selected layer when a helper gesture starts. onMultiTouchUp
     * compares the layer frames pairwise against the new ones.
     */
    private OperateHelperPositionBean multiHelperPosition;
    private ArrayList<OperatePositionBean> multiPositions;

    /**
     * Snapshot from onTouchDown: a copy of the selected element and its frame, used as the old
     * side of the record that onTouchUp makes.
     */
    private BaseElement touchElement;
    private OperatePositionBean touchPosition;
    /**
     * The text layer that the input bar edits. It is non-null exactly while showTextInput's bar is
     * shown.
     */
    private OKStickerView textInputView;

    private SocialSavePanel socialSavePanel;
    private EditTutorialDialog editTutorialDialog;
    private SaveDialog saveDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        unbinder = ButterKnife.bind(this);
        // Needed for onImageDownload; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        type = getIntent().getIntExtra("type", 0);
        templatePath = getIntent().getStringExtra("templatePath");
        workId = getIntent().getLongExtra("workId", 0);
        goodName = getIntent().getStringExtra("goodName");

        // Both history singletons call back into this activity. onDestroy releases them only if
        // they still point here, so a newer editor keeps its hold.
        OperateHelper.instance.operateListener = this;
        SubOperateHelper.instance.operateListener = this;

        editView.setLevelEditView(levelEditView);
        // A tap on no layer deselects; the layout stays unclickable so that touches it does not
        // take still reach the selected layer.
        editView.setOnClickListener(v -> cancelSelect());
        editView.setClickable(false);
        touchEventView.setOnTouchListener(multiSelectTouch);
        // rlContent has no size until it is laid out; post runs initCanvas after that, so every
        // canvas computation waits for it.
        rlContent.post(this::initCanvas);
        initPanelTools();
    }

    //****************************** canvas ******************************

    private void initCanvas() {
        // Fits the largest 9:16 area into the content box. For example, a 1080 x 1600 box gives
        // min(1600, 1920) = 1600 high and (int)(1600 * 9 / 16) = 900 wide.
        editViewH = Math.min(rlContent.getHeight(), (int) (rlContent.getWidth() * 16f / 9f));
        editViewW = (int) (editViewH * 9f / 16f);
        // 1242 px is the width that works are stored at (exports decode items at 1242 x 2208). A
        // 900 px canvas gives a scale of 1.38.
        editScale = 1242f / editViewW;
        // A tenth of the canvas width, converted to sp: 90 px on a 900 px canvas.
        defaultTextSize = DensityUtil.px2sp(editViewW / 10f);
        ViewGroup.LayoutParams params = editView.getLayoutParams();
        params.width = editViewW;
        params.height = editViewH;
        editView.setLayoutParams(params);

        stickerHelperView = new OKStickerHelperView(this);
        // A placeholder square of half the canvas width; showHelper resizes it to each selection.
        stickerHelperView.setLayoutParams(new FrameLayout.LayoutParams(editViewW / 2, editViewW / 2));
        // Inserted at touchEventView's index, which puts it just under that overlay in drawing
        // order.
        editView.addView(stickerHelperView, editView.indexOfChild(touchEventView));
        stickerHelperView.setOperationListener(helperListener);
        stickerHelperView.setTouchCallback(helperTouchCallback);
        stickerHelperView.setShowBorderAndIcon(false);
        editView.setStickerHelperView(stickerHelperView);

        // Type 2 opens the sticker panel on the bought pack right after loading, even while
        // downloads are still running.
        loadTemplate();
        if (type == 2 && goodName != null) {
            useGoods(goodName);
        }
    }

    private void loadTemplate() {
        if (type == 0) {
            int groupType = getIntent().getIntExtra("groupType", 0);
            int selectPos = getIntent().getIntExtra("selectPos", 0);
            // groupType and selectPos index the home lists directly; an out-of-range extra throws.
            cover = ConfigManager.getInstance().getHomeTemplateList().get(groupType).templates.get(selectPos);
            // A cover with a templateId reads a stored logo JSON; templateId 0 builds a template
            // from the cover's own content.
            template = cover.templateId != 0
                    ? ConfigManager.getInstance().getTemplateJson("logo" + cover.templateId + ".json")
                    : coverTemplate(cover.content);
        } else if (type == 1 || type == 3) {
            template = ConfigManager.getInstance().getTemplateForJson(templatePath);
        }
        // Type 2 never sets a template, so it always gets this blank one. The other types reach
        // this only when their lookup gave null.
        if (template == null) {
            template = new Template();
            template.backgroundType = 106;
            template.backgroundColor = Color.WHITE;
            // The blank canvas uses this canvas's scale, so showTemplate's ratio is 1 and nothing
            // is rescaled.
            template.editScale = editScale;
            if (getIntent().hasExtra("background")) {
                template.backgroundType = 107;
                template.background = getIntent().getStringExtra("background");
            }
        }
        // Both histories start from this template before any layer exists.
        OperateHelper.instance.init(template);
        SubOperateHelper.instance.init(template);
        // When files are missing, showing waits for onImageDownload, which calls showTemplate once
        // the download ends.
        if (!downloadMissing()) {
            showTemplate();
        }
    }

    /**
     * A home cover's content as a template: a frame sticker, a sticker and a text placed by their
     * centres (fractions of the canvas) and widths (fractions of its width).
     */
    private Template coverTemplate(Content content) {
        Template t = new Template();
        t.editScale = editScale;
        if (!TextUtils.isEmpty(content.background)) {
            t.backgroundType = 107;
            t.background = content.background;
        } else {
            t.backgroundType = 106;
            // Color.parseColor throws IllegalArgumentException on a malformed colour string.
            t.backgroundColor = TextUtils.isEmpty(content.bgColor) ? Color.WHITE : Color.parseColor(content.bgColor);
        }
        t.stickerElements = new ArrayList<>();
        t.textElements = new ArrayList<>();
        if (!TextUtils.isEmpty(content.circleSticker)) {
            t.stickerElements.add(coverSticker(content.circleSticker, content.circleStickerGroup, content.circleCenter, content.circlePercentage,
                    content.circleRotateAngle, content.circleMaterail, content.circleMaterailGroup, content.circleColor));
        }
        if (!TextUtils.isEmpty(content.sticker)) {
            t.stickerElements.add(coverSticker(content.sticker, content.stickerGroup, content.stickerCenter, content.stickerPercentage,
                    content.stickerRotateAngle, content.stickerMaterail, content.materailGroup, content.stickerColor));
        }
        if (!TextUtils.isEmpty(content.text)) {
            TextElement e = new TextElement();
            e.text = content.text;
            e.fontName = content.fontName;
            // textSize is in 1242-wide px. Dividing by editScale gives canvas px, then sp: 124.2
            // at a scale of 1.38 is 90 canvas px.
            e.fontSize = DensityUtil.px2sp(content.textSize / editScale);
            e.textAlignment = "center";
            e.roration = content.textRotateAngle;
            if (!TextUtils.isEmpty(content.textMaterail)) {
                e.textType = 1;
                e.fontFx = content.textMaterail;
                e.materialGroup = content.textMaterailGroup;
            } else {
                e.textColor = TextUtils.isEmpty(content.textColor) ? Color.WHITE : Color.parseColor(content.textColor);
            }
            // The frame is measured with the text's own font and size: its width and line height,
            // each widened by a fifth plus 1 px, then frame adds the icon margin.
            TextPaint paint = new TextPaint();
            paint.setTypeface(TypefaceCache.getInstance().getFont(e.fontName));
            paint.setTextSize(DensityUtil.sp2px(e.fontSize));
            float[] center = parseCenter(content.textCenter);
            // Centre fractions times the canvas size: 0.5 and 0.3 on 900 x 1600 put the centre at
            // 450, 480.
            e.constraints = frame(center[0] * editViewW, center[1] * editViewH,
                    (int) (paint.measureText(e.text) * 1.2f) + 1, (int) (paint.getFontSpacing() * 1.2f) + 1);
            t.textElements.add(e);
        }
        return t;
    }

    private StickerElement coverSticker(String name, String group, String center, float percentage, float rotation,
                                        String material, String materialGroup, String color) {
        StickerElement e = new StickerElement();
        e.stickerName = name;
        e.stickerGroup = group;
        e.roration = rotation;
        // A material wins over a colour, and a sticker with neither gets 202.
        if (!TextUtils.isEmpty(material)) {
            e.type = 201;
            e.materialName = material;
            e.materialGroup = materialGroup;
        } else if (!TextUtils.isEmpty(color)) {
            e.type = 200;
            e.stickerColor = Color.parseColor(color);
        } else {
            e.type = 202;
        }
        // The bitmap is read only for its aspect. A file that is not there yet gives aspect 1,
        // which is why onImageDownload rebuilds the cover after a successful download.
        Bitmap bitmap = loadSticker(e);
        e.aspect = bitmap == null ? 1 : bitmap.getWidth() / (float) bitmap.getHeight();
        float[] centerXY = parseCenter(center);
        // For example, percentage 0.5 on a 900 px canvas gives w 450, and aspect 1.5 then gives h
        // 300.
        int w = (int) (percentage * editViewW);
        e.constraints = frame(centerXY[0] * editViewW, centerXY[1] * editViewH, w, (int) (w / e.aspect));
        return e;
    }

    /**
     * "{x, y}" as two numbers; the canvas centre when it is missing.
     */
    private static float[] parseCenter(String center) {
        if (TextUtils.isEmpty(center)) {
            return new float[]{0.5f, 0.5f};
        }
        // For example, "{0.5, 0.3}" gives 0.5 and 0.3. A string without a comma throws
        // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
        String[] xy = center.replace("{", "").replace("}", "").split(",");
        return new float[]{Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim())};
    }

    /**
     * The layer frame (icons included) of a content of w x h centred on (cx, cy).
     */
    private static Constraints frame(float cx, float cy, int w, int h) {
        Constraints c = new Constraints();
        // The content gets one ICON_WIDTH added to each dimension. The frame is then centred by
        // subtracting half of it, truncated to int.
        c.w = w + OKStickerView.ICON_WIDTH;
        c.h = h + OKStickerView.ICON_WIDTH;
        c.x = (int) (cx - c.w / 2f);
        c.y = (int) (cy - c.h / 2f);
        return c;
    }

    /**
     * Downloads what the template needs and is not on the device; true while that runs.
     */
    private boolean downloadMissing() {
        ImageConfig config = new ImageConfig();
        config.stickerNames = new ArrayList<>();
        config.materailNames = new ArrayList<>();
        config.fontNames = new ArrayList<>();
        ResManager res = ResManager.getInstance();
        // Only app backgrounds (107) are downloadable; colour and own-picture backgrounds are
        // never requested.
        if (template.backgroundType == 107 && res.bgState(template.background) != DownloadState.SUCCESS) {
            config.bgName = template.background;
        }
        if (template.stickerElements != null) {
            for (StickerElement e : template.stickerElements) {
                // User pictures are local file paths and are never requested. Materials are
                // checked for type 201 stickers only, and text materials for textType 1 only.
                if (!isUserPicture(e) && res.stickerState(e.stickerName, e.stickerGroup) != DownloadState.SUCCESS) {
                    config.stickerNames.add(e.stickerName);
                }
                if (e.type == 201 && !TextUtils.isEmpty(e.materialName) && res.materailState(e.materialName) != DownloadState.SUCCESS) {
                    config.materailNames.add(e.materialName);
                }
            }
        }
        if (template.textElements != null) {
            for (TextElement e : template.textElements) {
                if (!TextUtils.isEmpty(e.fontName) && res.fontState(e.fontName) != DownloadState.SUCCESS) {
                    config.fontNames.add(e.fontName);
                }
                if (e.textType == 1 && !TextUtils.isEmpty(e.fontFx) && res.materailState(e.fontFx) != DownloadState.SUCCESS) {
                    config.materailNames.add(e.fontFx);
                }
            }
        }
        // Nothing is missing, so the caller shows the template at once.
        if (config.bgName == null && config.stickerNames.isEmpty() && config.materailNames.isEmpty() && config.fontNames.isEmpty()) {
            return false;
        }
        // Kept so that onImageDownload can pick this download's events out of others by identity.
        imageConfig = config;
        res.downloadImage(config);
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageDownload(ImageDownloadEvent event) {
        // Ignores events for other configs and progress events (ING); only a finished success or
        // failure goes on.
        if (imageConfig == null || event.target != imageConfig || imageConfig.downloadState == DownloadState.ING) {
            return;
        }
        boolean failed = imageConfig.downloadState == DownloadState.FAIL;
        // Cleared first, so any later event for the same config is ignored.
        imageConfig = null;
        // A failure still shows the template after the error dialog, with whatever files are on
        // the device.
        if (failed) {
            new CdnErrorDialog(this).show();
        } else if (cover != null && cover.templateId == 0) {
            // the stickers' shapes are known now
            template = coverTemplate(cover.content);
        }
        showTemplate();
    }

    /**
     * Puts the template's background and elements on the canvas, in the order of their levels.
     */
    private void showTemplate() {
        // Rebuilds the canvas from scratch. Indices are renumbered from 0, stickers first and then
        // texts, so indices from an earlier showTemplate no longer apply.
        levelEditView.removeAllViews();
        elementIndex = 0;
        showBackground();
        // Rescales frames that were saved on a canvas of another size. Saved at 1.38 and shown on
        // a 1000 px canvas (scale 1.242), the ratio is about 1.11. A missing or non-positive saved
        // scale counts as the same canvas.
        float ratio = template.editScale > 0 ? template.editScale / editScale : 1;
        List<OKStickerView> views = new ArrayList<>();
        if (template.stickerElements != null) {
            for (StickerElement e : template.stickerElements) {
                // Elements without a frame get no layer, so syncTemplate leaves them out of the
                // next save.
                if (e.constraints != null) {
                    e.index = elementIndex++;
                    float[] f = frameOf(e.constraints, ratio);
                    views.add(createStickerView(e, f[0], f[1], (int) f[2], (int) f[3], e.roration));
                }
            }
        }
        if (template.textElements != null) {
            for (TextElement e : template.textElements) {
                if (e.constraints != null) {
                    e.index = elementIndex++;
                    float[] f = frameOf(e.constraints, ratio);
                    views.add(createTextView(e, f[0], f[1], (int) f[2], (int) f[3], e.roration));
                }
            }
        }
        // Placed levels first, by level; then the others as they came.
        views.sort((a, b) -> Integer.compare(levelKey(elementOf(a)), levelKey(elementOf(b))));
        // Bringing each layer to the front in ascending order leaves the last one on top.
        for (OKStickerView v : views) {
            v.bringToFront();
        }
        // Renumbers levels 0 to n-1 by child order, closing any gaps in the saved levels.
        updateLevels();
        updateBtnState();
    }

    private static int levelKey(BaseElement e) {
        // A negative level sorts after every placed one.
        return e.level < 0 ? Integer.MAX_VALUE : e.level;
    }

    /**
     * A saved frame (edit-view px of the canvas it was saved on) on this canvas: its content is
     * scaled by ratio, the icons keep their size.
     */
    private static float[] frameOf(Constraints c, float ratio) {
        int edge = OKStickerView.CONTENT_EDGE_DISTANCE;
        // The content's corner (frame plus CONTENT_EDGE_DISTANCE) is scaled, then the edge is
        // taken off again. With ratio 2, a corner at 100 moves to 200, and a content width of 400
        // becomes 800 before the icon width is added back.
        return new float[]{(c.x + edge) * ratio - edge, (c.y + edge) * ratio - edge,
                (int) ((c.w - OKStickerView.ICON_WIDTH) * ratio) + OKStickerView.ICON_WIDTH,
                (int) ((c.h - OKStickerView.ICON_WIDTH) * ratio) + OKStickerView.ICON_WIDTH};
    }

    private void showBackground() {
        Bitmap bitmap = loadBackground();
        if (bitmap != null) {
            // With a picture, the view's colour is made transparent so that only the bitmap shows.
            ivBackground.setBackgroundColor(Color.TRANSPARENT);
            ivBackground.setImageBitmap(bitmap);
        } else {
            ivBackground.setImageDrawable(null);
            // Type 106 shows its colour. A picture type whose file did not load falls back to
            // white.
            ivBackground.setBackgroundColor(template.backgroundType == 106 ? template.backgroundColor : Color.WHITE);
        }
    }

    /**
     * The background picture (105 a user image file, 107 a background of the app); null for a
     * colour (106).
     */
    private Bitmap loadBackground() {
        if (template.backgroundType == 105 && !TextUtils.isEmpty(template.background)) {
            return BitmapUtil.compressBitmap(template.background);
        } else if (template.backgroundType == 107 && !TextUtils.isEmpty(template.background)) {
            // App backgrounds are looked for among the bundled assets first, then in the download
            // folder, as stickers and materials are.
            Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("background/" + template.background);
            if (bitmap == null) {
                bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().bgPath(template.background).getPath());
            }
            return bitmap;
        }
        return null;
    }

    /**
     * A user's own picture (album) or logo: its stickerName is a file path.
     */
    private static boolean isUserPicture(StickerElement e) {
        return e.isLogo || "Album".equalsIgnoreCase(e.stickerGroup);
    }

    private static Bitmap loadSticker(StickerElement e) {
        if (isUserPicture(e)) {
            // User files are read from their path directly, with no asset lookup.
            return EncryptShaderUtil.instance.getImageFromFullPath(e.stickerName);
        }
        Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + e.stickerName);
        if (bitmap == null) {
            bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().stickerPath(e.stickerName).getPath());
        }
        return bitmap;
    }

    private static Bitmap loadMaterial(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("materail/" + name);
        if (bitmap == null) {
            bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().materailPath(name).getPath());
        }
        return bitmap;
    }

    /**
     * A sticker layer; x, y, w, h are the OKStickerView frame (icons included).
     */
    private OKStickerView createStickerView(StickerElement e, float x, float y, int w, int h, float rotation) {
        // Only a type 201 sticker gets a material bitmap. Either loader can return null when a
        // file is missing.
        StickerImageView content = new StickerImageView(this, loadSticker(e), e.type == 201 ? loadMaterial(e.materialName) : null);
        content.stickerElement = e;
        content.setAlpha(e.alpha);
        return addLayer(content, OKStickerView.STICKER, x, y, w, h, rotation);
    }

    private OKStickerView createTextView(TextElement e, float x, float y, int w, int h, float rotation) {
        StrokeTextView content = new StrokeTextView(this);
        content.setElement(e);
        content.setAlpha(e.alpha);
        OKStickerView view = addLayer(content, OKStickerView.TEXT, x, y, w, h, rotation);
        // curved text fits itself once it has its size
        levelEditView.postDelayed(content::adjustSize, 100);
        return view;
    }

    private OKStickerView createLayer(BaseElement e, float x, float y, int w, int h, float rotation) {
        // Anything that is not a StickerElement is cast to TextElement.
        return e instanceof StickerElement ? createStickerView((StickerElement) e, x, y, w, h, rotation)
                : createTextView((TextElement) e, x, y, w, h, rotation);
    }

    private OKStickerView addLayer(View content, int mode, float x, float y, int w, int h, float rotation) {
        OKStickerView view = new OKStickerView(this);
        view.mode = mode;
        // The size lives in the layout params, and x, y and rotation in view properties.
        // positionOf and applyPosition read and write exactly these.
        view.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        view.setX(x);
        view.setY(y);
        view.setRotation(rotation);
        view.addContentView(content);
        view.setOperationListener(this);
        view.setTouchCallback(this);
        // Added last, so a new layer sits on top. Callers renumber with updateLevels or reorder.
        levelEditView.addView(view);
        return view;
    }

    private static BaseElement elementOf(OKStickerView view) {
        View content = view.getContentView();
        if (content instanceof StickerImageView) {
            return ((StickerImageView) content).stickerElement;
        }
        // Any content that is not a StickerImageView is taken to be a StrokeTextView.
        return ((StrokeTextView) content).getTextElement();
    }

    private OKStickerView findView(int index) {
        // Linear scan by element index; returns null when no layer has that index. reorder and
        // removeLayer allow for the null.
        for (int i = 0; i < levelEditView.getChildCount(); i++) {
            OKStickerView view = (OKStickerView) levelEditView.getChildAt(i);
            if (elementOf(view).index == index) {
                return view;
            }
        }
        return null;
    }

    private StrokeTextView textAt(int index) {
        return (StrokeTextView) findView(index).getContentView();
    }

    /**
     * The elements from the bottom layer to the top one.
     */
    private ArrayList<BaseElement> getElements() {
        ArrayList<BaseElement> elements = new ArrayList<>();
        for (int i = 0; i < levelEditView.getChildCount(); i++) {
            elements.add(elementOf((OKStickerView) levelEditView.getChildAt(i)));
        }
        return elements;
    }

    private void updateLevels() {
        for (int i = 0; i < levelEditView.getChildCount(); i++) {
            // Level equals child position, bottom 0. Called after adds, removes and reorders so
            // the saved levels follow the canvas.
            elementOf((OKStickerView) levelEditView.getChildAt(i)).level = i;
        }
    }

    /**
     * Puts the layers in the order of the elements (bottom first).
     */
    private void reorder(List<BaseElement> elements) {
        // Bringing each to the front in list order rebuilds the stack with the list's last element
        // on top. Elements with no layer are skipped.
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

    private ArrayList<OperatePositionBean> positionsOf(List<OKStickerView> views) {
        ArrayList<OperatePositionBean> positions = new ArrayList<>();
        for (OKStickerView view : views) {
            positions.add(positionOf(view));
        }
        return positions;
    }

    private static boolean samePosition(OperatePositionBean a, OperatePositionBean b) {
        // Exact float comparison, so any change, even a sub-pixel one, counts as a move.
        return a.x == b.x && a.y == b.y && a.rotation == b.rotation && a.width == b.width && a.height == b.height;
    }

    private void applyPosition(OperatePositionBean p) {
        OKStickerView view = findView(p.index);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = p.width;
        params.height = p.height;
        view.setLayoutParams(params);
        view.setX(p.x);
        view.setY(p.y);
        view.setRotation(p.rotation);
        view.resetLocation();
    }

    /**
     * Puts an element back on the canvas with its frame; the layer gets a copy, so the record
     * keeps its own.
     */
    private OKStickerView restoreLayer(BaseElement e, OperatePositionBean p) {
        return createLayer(copyOf(e), p.x, p.y, p.width, p.height, p.rotation);
    }

    private void removeLayer(int index) {
        OKStickerView view = findView(index);
        if (view != null) {
            levelEditView.removeView(view);
        }
        updateLevels();
    }

    /**
     * The sticker's look (shape, colour or material, opacity) from its element.
     */
    private void refreshSticker(OKStickerView view) {
        StickerImageView content = (StickerImageView) view.getContentView();
        content.setSticker(loadSticker(content.stickerElement));
        content.setMaterial(content.stickerElement.type == 201 ? loadMaterial(content.stickerElement.materialName) : null);
        content.setAlpha(content.stickerElement.alpha);
    }

    /**
     * A layer's size as the size ruler shows it: its content against 60 % of the canvas width
     * (a tall content against its height's share), 0.1 to 5.
     */
    private float getViewSize(OKStickerView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        float w = params.width - OKStickerView.ICON_WIDTH;
        float aspect = w / (params.height - OKStickerView.ICON_WIDTH);
        // Content width over 60 % of the canvas width, times aspect for tall content. On a 900 px
        // canvas, 540 x 270 gives 540 / 540 = 1.0, and 270 x 540 gives 270 / (540 * 0.5) = 1.0, so
        // a tall layer is measured by its height.
        return w / (editViewW * 0.6f * Math.min(aspect, 1));
    }

    private void setViewSize(OKStickerView view, float size) {
        // Scales by the ratio of the wanted size to the current one: going from 1.0 to 1.5 calls
        // scale(1.5).
        view.scale(size / getViewSize(view));
    }

    //****************************** select, move, delete, duplicate ******************************

    private void selectLayer(OKStickerView selected) {
        for (int i = 0; i < levelEditView.getChildCount(); i++) {
            OKStickerView view = (OKStickerView) levelEditView.getChildAt(i);
            // null hides every layer's border and icons.
            view.setShowBorderAndIcon(view == selected);
        }
    }

    private void cancelSelect() {
        selectLayer(null);
        cancelMulti();
        hideTextInput();
    }

    @Override
    public void onStickerClick(OKStickerView sticker) {
        // Read before cancelMulti and selectLayer change it: a tap on an already selected layer
        // opens its editor, while a first tap only selects.
        boolean wasSelected = sticker.isShowBorderAndIcon();
        cancelMulti();
        selectLayer(sticker);
        if (wasSelected && sticker.mode == OKStickerView.TEXT) {
            showTextInput(sticker);
        } else if (wasSelected && sticker.mode == OKStickerView.STICKER && !isSubOperate) {
            showStickerPanel(sticker);
        }
    }

    @Override
    public void onStickerDoubleClick(OKStickerView sticker) {
        if (sticker.mode == OKStickerView.TEXT) {
            showTextInput(sticker);
        } else if (!isSubOperate) {
            showStickerPanel(sticker);
        }
    }

    @Override
    public void onDeleteClick(OKStickerView sticker) {
        BaseElement e = elementOf(sticker);
        if (e instanceof StickerElement && isUserPicture((StickerElement) e)) {
            // A user picture asks for confirmation first; the dialog's callback does the delete.
            new RemovePictureDialog(this, ((StickerElement) e).stickerName, path -> deleteLayer(sticker)).show();
        } else {
            deleteLayer(sticker);
        }
    }

    private void deleteLayer(OKStickerView view) {
        // The order before removal is kept so that undo can put the layer back at its old level.
        List<BaseElement> before = getElements();
        BaseElement e = elementOf(view);
        OperatePositionBean position = positionOf(view);
        // Closes the text bar if it was editing this layer, so the bar never points at a removed
        // view.
        if (view == textInputView) {
            hideTextInput();
        }
        levelEditView.removeView(view);
        updateLevels();
        if (e instanceof StickerElement) {
            StickerElement se = (StickerElement) e;
            // isFrame chooses the frame kind of sticker record from the sticker's group.
            OperateHelper.instance.doDeleteSticker(ConfigManager.getInstance().isFrame(se.stickerGroup), se, position, before);
        } else {
            OperateHelper.instance.doDeleteText((TextElement) e, position, before);
        }
    }

    @Override
    public void onDuplicateClick(OKStickerView sticker) {
        OKStickerView copy = duplicateLayer(sticker);
        selectLayer(copy);
        BaseElement e = elementOf(copy);
        if (e instanceof StickerElement) {
            StickerElement se = (StickerElement) e;
            OperateHelper.instance.doAddSticker(se, positionOf(copy), ConfigManager.getInstance().isFrame(se.stickerGroup));
        } else {
            OperateHelper.instance.doAddText((TextElement) e, positionOf(copy));
        }
    }

    /**
     * A copy of the layer, half an icon down and right, on top of the others.
     */
    private OKStickerView duplicateLayer(OKStickerView view) {
        BaseElement element = copyOf(elementOf(view));
        // A fresh index keeps findView unambiguous between the original and the copy.
        element.index = elementIndex++;
        OperatePositionBean p = positionOf(view);
        // The copy is shifted by half an icon width on both axes and has the same size and
        // rotation. Added last, it lands on top.
        float offset = OKStickerView.ICON_WIDTH / 2f;
        OKStickerView copy = createLayer(element, p.x + offset, p.y + offset, p.width, p.height, p.rotation);
        updateLevels();
        return copy;
    }

    @Override
    public void onAddStickerClick(OKStickerView sticker) {
        // only media layers, which the story editor does not have, show the add icon
    }

    @Override
    public void onScale(OKStickerView sticker, float scale) {
        if (sticker.mode == OKStickerView.TEXT) {
            StrokeTextView textView = (StrokeTextView) sticker.getContentView();
            // flat text fits its frame by itself; curved text is sized by fontSize
            if (textView.getTextElement().curve != 0) {
                // For example, a pinch of 1.2 on a 40 sp curved text makes it 48 sp before
                // updateCurve redraws it.
                textView.getTextElement().fontSize *= scale;
                textView.updateCurve();
            }
        }
    }

    @Override
    public void onRotate(OKStickerView sticker, float rotation) {
    }

    /**
     * A gesture starts on the selected layer: its state before, for the undo record.
     */
    @Override
    public void onTouchDown() {
        OKStickerView view = editView.getSelectStickerView();
        if (view == null) {
            return;
        }
        touchElement = copyOf(elementOf(view));
        touchPosition = positionOf(view);
    }

    /**
     * A move, scale or rotation of the selected layer ended (also called after a tap selected a
     * layer, when nothing moved).
     */
    @Override
    public void onTouchUp() {
        OKStickerView view = editView.getSelectStickerView();
        OperatePositionBean old = touchPosition;
        touchPosition = null;
        // Skips when no start was recorded, or when the selected layer is no longer the one the
        // gesture started on.
        if (view == null || old == null || old.index != elementOf(view).index) {
            return;
        }
        OperatePositionBean now = positionOf(view);
        // A plain tap leaves the frame unchanged and records nothing.
        if (samePosition(old, now)) {
            return;
        }
        BaseElement e = elementOf(view);
        // Keeps an open sticker panel's rulers in step with the gesture.
        updateStickerPanel(view);
        if (isSubOperate) {
            // Inside a panel, the move goes to the panel's history, which is cleared when the
            // panel closes.
            SubOperateHelper.instance.doPosition(e.index, 0, old, now);
        } else if (e instanceof StickerElement) {
            OperateHelper.instance.doSticker((StickerElement) touchElement, (StickerElement) e, old, now);
        } else {
            OperateHelper.instance.doText((TextElement) touchElement, (TextElement) e, old, now);
        }
    }

    private static BaseElement copyOf(BaseElement e) {
        // Copies through the element's own copy(into) method; anything that is not a sticker is
        // treated as text.
        if (e instanceof StickerElement) {
            StickerElement copy = new StickerElement();
            ((StickerElement) e).copy(copy);
            return copy;
        }
        TextElement copy = new TextElement();
        ((TextElement) e).copy(copy);
        return copy;
    }

    //****************************** text ******************************

    private void addText() {
        cancelSelect();
        TextElement e = new TextElement();
        // A new text starts with hasHint set and no text of its own.
        e.hasHint = true;
        e.fontSize = defaultTextSize;
        e.textColor = Color.BLACK;
        e.textAlignment = "center";
        e.index = elementIndex++;
        // On a 900 px canvas the content box is 540 x 135, plus the icon margin, centred on the
        // canvas.
        int w = (int) (editViewW * 0.6f) + OKStickerView.ICON_WIDTH;
        int h = (int) (editViewW * 0.15f) + OKStickerView.ICON_WIDTH;
        OKStickerView view = createTextView(e, (editViewW - w) / 2f, (editViewH - h) / 2f, w, h, 0);
        updateLevels();
        selectLayer(view);
        // Recorded after placement, so the add record has the real frame.
        OperateHelper.instance.doAddText(e, positionOf(view));
    }

    private void showTextInput(OKStickerView view) {
        textInputView = view;
        etText.setText(((StrokeTextView) view.getContentView()).getTextElement().text);
        llTextInput.setVisibility(View.VISIBLE);
        KeyBoardUtil.openKeybord(etText, this);
    }

    private void hideTextInput() {
        // Guarded so the keyboard is closed only when the bar was open.
        if (textInputView != null) {
            textInputView = null;
            llTextInput.setVisibility(View.GONE);
            KeyBoardUtil.closeKeybord(etText, this);
        }
    }

    private void onTextDone() {
        // Read before hideTextInput clears textInputView.
        OKStickerView view = textInputView;
        hideTextInput();
        StrokeTextView textView = (StrokeTextView) view.getContentView();
        String text = etText.getText().toString();
        // Unchanged text records nothing.
        if (text.equals(textView.getTextElement().text)) {
            return;
        }
        // The copy keeps the old state, because setText below works on the layer's live element.
        TextElement old = (TextElement) copyOf(textView.getTextElement());
        textView.setText(text);
        textView.adjustSize();
        OperatePositionBean position = positionOf(view);
        // Both sides get the frame read after adjustSize, so undo changes only the text.
        OperateHelper.instance.doText(old, textView.getTextElement(), position, position);
    }

    //****************************** multi-select ******************************

    private void switchMultiMode() {
        // The overlay's current visibility decides the direction of the toggle.
        boolean on = touchEventView.getVisibility() != View.VISIBLE;
        // Any selection is dropped on both entering and leaving multi mode.
        cancelSelect();
        touchEventView.setVisibility(on ? View.VISIBLE : View.GONE);
        btMulti.setSelected(on);
        if (on) {
            ToastUtil.showMessageShort(getString(R.string.editor_multi_tip));
        }
    }

    /**
     * In multi mode a drag spans a rectangle; the layers whose centres lie in it are selected.
     */
    private final View.OnTouchListener multiSelectTouch = (v, event) -> {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchEventView.isShow = true;
                touchEventView.onActionDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                touchEventView.onActionMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                RectF rect = touchEventView.getRect();
                touchEventView.isShow = false;
                // Leaves multi mode first. cancelSelect inside it empties multiViews, so the new
                // selection starts empty.
                switchMultiMode();
                for (int i = 0; i < levelEditView.getChildCount(); i++) {
                    OKStickerView view = (OKStickerView) levelEditView.getChildAt(i);
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    // Only the centre of each layer's unrotated frame is tested against the
                    // rectangle.
                    if (rect.contains(view.getX() + params.width / 2f, view.getY() + params.height / 2f)) {
                        multiViews.add(view);
                    }
                }
                if (!multiViews.isEmpty()) {
                    showHelper();
                }
                break;
        }
        // Consumes every event, so the layers underneath get no touches while the rectangle is
        // drawn.
        return true;
    };

    /**
     * The helper box around the selected layers' contents.
     */
    private void showHelper() {
        // Accumulates the union of the contents' turned bounds, starting from an inverted box.
        float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
        for (OKStickerView view : multiViews) {
            RectF bounds = contentBounds(view);
            l = Math.min(l, bounds.left);
            t = Math.min(t, bounds.top);
            r = Math.max(r, bounds.right);
            b = Math.max(b, bounds.bottom);
        }
        ViewGroup.LayoutParams params = stickerHelperView.getLayoutParams();
        // For example, contents spanning x 100 to 400 and y 200 to 500 give a 300 x 300 helper
        // plus its icon width. The helper is placed so that its content area starts at 100, 200.
        params.width = (int) (r - l) + OKStickerHelperView.ICON_WIDTH;
        params.height = (int) (b - t) + OKStickerHelperView.ICON_WIDTH;
        stickerHelperView.setLayoutParams(params);
        stickerHelperView.setX(l - OKStickerHelperView.CONTENT_EDGE_DISTANCE);
        stickerHelperView.setY(t - OKStickerHelperView.CONTENT_EDGE_DISTANCE);
        stickerHelperView.resetLocation();
        stickerHelperView.setShowBorderAndIcon(true);
    }

    /**
     * The layer's content on the canvas, turned with the layer.
     */
    private static RectF contentBounds(OKStickerView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int edge = OKStickerView.CONTENT_EDGE_DISTANCE;
        RectF bounds = new RectF(view.getX() + edge, view.getY() + edge, view.getX() + params.width - edge, view.getY() + params.height - edge);
        Matrix matrix = new Matrix();
        matrix.setRotate(view.getRotation(), bounds.centerX(), bounds.centerY());
        // mapRect gives the axis-aligned box of the turned rectangle, so a 100 x 50 content turned
        // 90° yields 50 x 100.
        matrix.mapRect(bounds);
        return bounds;
    }

    private void cancelMulti() {
        multiViews.clear();
        multiPositions = null;
        // The helper exists only after initCanvas, and cancelSelect can run before that.
        if (stickerHelperView != null) {
            stickerHelperView.setShowBorderAndIcon(false);
        }
    }

    private OperateHelperPositionBean helperPosition() {
        OperateHelperPositionBean bean = new OperateHelperPositionBean(stickerHelperView);
        bean.width = stickerHelperView.getLayoutParams().width;
        bean.height = stickerHelperView.getLayoutParams().height;
        return bean;
    }

    /**
     * Scales the box and its layers about the box's centre.
     */
    private float exactMultiW;
    private float exactMultiH;

    /**
     * exactMultiW and exactMultiH hold the unrounded box size from the last step and are reused
     * while they still round to the box. This stops rounding from building up: box 100 at 1.005
     * gives 100.5 (shown as 101), and the next step starts from 100.5, not 101.
     */
    private void multiScale(float scale) {
        ViewGroup.LayoutParams params = stickerHelperView.getLayoutParams();
        int boxW = params.width - OKStickerHelperView.ICON_WIDTH;
        int boxH = params.height - OKStickerHelperView.ICON_WIDTH;
        boolean keepExact = Math.round(exactMultiW) == boxW && Math.round(exactMultiH) == boxH;
        float targetW = (keepExact ? exactMultiW : boxW) * scale;
        float targetH = (keepExact ? exactMultiH : boxH) * scale;
        int w = Math.round(targetW);
        int h = Math.round(targetH);
        // A box under 1 px is refused, so the selection cannot collapse to nothing.
        if (w < 1 || h < 1) {
            return;
        }
        exactMultiW = targetW;
        exactMultiH = targetH;
        // The centre is taken before resizing, so the box grows or shrinks about the same point.
        float cx = stickerHelperView.getX() + params.width / 2f;
        float cy = stickerHelperView.getY() + params.height / 2f;
        params.width = w + OKStickerHelperView.ICON_WIDTH;
        params.height = h + OKStickerHelperView.ICON_WIDTH;
        stickerHelperView.setLayoutParams(params);
        stickerHelperView.setX(cx - params.width / 2f);
        stickerHelperView.setY(cy - params.height / 2f);
        stickerHelperView.resetLocation();
        for (OKStickerView view : multiViews) {
            ViewGroup.LayoutParams p = view.getLayoutParams();
            // Each layer's centre moves away from the box centre by the scale: a centre 50 px to
            // the right moves to 75 px at 1.5.
            float vx = cx + (view.getX() + p.width / 2f - cx) * scale;
            float vy = cy + (view.getY() + p.height / 2f - cy) * scale;
            // Re-centring reads p's width and height after scale has run.
            view.scale(scale);
            view.setX(vx - p.width / 2f);
            view.setY(vy - p.height / 2f);
        }
    }

    private void multiDelete() {
        ArrayList<BaseElement> old = getElements();
        ArrayList<BaseElement> deleted = new ArrayList<>();
        ArrayList<OperatePositionBean> positions = positionsOf(multiViews);
        for (OKStickerView view : multiViews) {
            deleted.add(elementOf(view));
            levelEditView.removeView(view);
        }
        updateLevels();
        cancelMulti();
        // Records the order before and after, plus the removed elements and their frames in
        // selection order; undo restores from these.
        OperateHelper.instance.doMultiDelete(old, getElements(), deleted, positions);
    }

    /**
     * Copies of the selected layers, which become the selection.
     */
    private void multiDuplicate() {
        ArrayList<BaseElement> old = getElements();
        List<OKStickerView> copies = new ArrayList<>();
        ArrayList<BaseElement> added = new ArrayList<>();
        for (OKStickerView view : multiViews) {
            OKStickerView copy = duplicateLayer(view);
            copies.add(copy);
            added.add(elementOf(copy));
        }
        // Recorded while multiViews still holds the originals. Afterwards cancelMulti empties the
        // list and the copies become the selection.
        OperateHelper.instance.doMultiDuplicate(old, getElements(), added, positionsOf(copies));
        cancelMulti();
        multiViews.addAll(copies);
        showHelper();
    }

    private final OKStickerHelperView.OnOperationListener helperListener = new OKStickerHelperView.OnOperationListener() {
        @Override
        public void onDeleteClick(OKStickerHelperView sticker) {
            multiDelete();
        }

        @Override
        public void onDuplicateClick(OKStickerHelperView sticker) {
            multiDuplicate();
        }

        @Override
        public void onMove(OKStickerHelperView sticker, float dx, float dy) {
        }

        @Override
        public void onMove(float dx, float dy) {
            // Each selected layer follows the helper's drag by the same delta.
            for (OKStickerView view : multiViews) {
                view.setX(view.getX() + dx);
                view.setY(view.getY() + dy);
            }
        }

        @Override
        public void onScale(OKStickerHelperView sticker, float scale) {
            multiScale(scale);
        }

        @Override
        public void onStickerClick(OKStickerHelperView sticker) {
        }

        @Override
        public void onCancelSelect() {
            cancelMulti();
        }

        @Override
        public void onStickerDoubleClick(OKStickerHelperView sticker) {
        }

        @Override
        public void onHideLayerList() {
        }

        @Override
        public void onTouchUp() {
        }

        @Override
        public void onStickerExtraClick(OKStickerHelperView sticker) {
        }
    };

    private final OKStickerHelperView.TouchActionCallback helperTouchCallback = new OKStickerHelperView.TouchActionCallback() {
        @Override
        public void onMultiTouchDown() {
            // Taken at the start of every helper gesture, as the old side of a possible record.
            multiHelperPosition = helperPosition();
            multiPositions = positionsOf(multiViews);
        }

        @Override
        public void onMultiTouchUp() {
            ArrayList<OperatePositionBean> old = multiPositions;
            multiPositions = null;
            if (old == null || multiViews.isEmpty()) {
                return;
            }
            ArrayList<OperatePositionBean> now = positionsOf(multiViews);
            // Both lists come from multiViews in the same order and so compare pairwise. The first
            // difference records a single step for the whole set.
            for (int i = 0; i < now.size(); i++) {
                if (!samePosition(old.get(i), now.get(i))) {
                    OperateHelper.instance.doMultiPosition(0, multiHelperPosition, helperPosition(), old, now);
                    return;
                }
            }
        }
    };

    //****************************** undo and redo ******************************

    private void undo() {
        // The selection is dropped first, because the step may remove or rebuild the selected
        // layer.
        cancelSelect();
        if (isSubOperate) {
            SubOperateHelper.instance.undo();
        } else {
            OperateHelper.instance.undo();
        }
        updateBtnState();
    }

    private void redo() {
        cancelSelect();
        if (isSubOperate) {
            SubOperateHelper.instance.redo();
        } else {
            OperateHelper.instance.redo();
        }
        updateBtnState();
    }

    @Override
    public void updateBtnState() {
        // Follows whichever history undo and redo would use at this moment.
        boolean canUndo = isSubOperate ? !SubOperateHelper.instance.idEmptyUndo() : !OperateHelper.instance.undos.isEmpty();
        boolean canRedo = isSubOperate ? !SubOperateHelper.instance.idEmptyRedo() : !OperateHelper.instance.redos.isEmpty();
        // Unavailable steps are dimmed to 40 % rather than disabled.
        btUndo.setAlpha(canUndo ? 1f : 0.4f);
        btRedo.setAlpha(canRedo ? 1f : 0.4f);
    }

    @Override
    public void setBackgroundOperate(BackgroundOperate operate) {
        // redoState true applies the new side and false the old one. Every set…Operate below
        // follows the same rule.
        applyBackground(operate.redoState ? operate.backgroundBean : operate.oldBackgroundBean);
    }

    private void applyBackground(OperateBackgroundBean bean) {
        template.backgroundType = bean.type;
        template.backgroundColor = bean.color;
        template.background = bean.backgroundName;
        showBackground();
    }

    @Override
    public void setLayerOperate(LayerOperate operate) {
        reorder(operate.redoState ? operate.elements : operate.oldElements);
    }

    @Override
    public void setAddStickerOperate(AddStickerOperate operate) {
        if (operate.redoState) {
            // Redo recreates the layer from a copy of the stored element; the new layer lands on
            // top.
            restoreLayer(operate.element, operate.operatePositionBean);
            updateLevels();
        } else {
            removeLayer(operate.element.index);
        }
    }

    @Override
    public void setStickerOperate(StickerOperate operate) {
        StickerElement side = operate.redoState ? operate.element : operate.oldElement;
        OKStickerView view = findView(side.index);
        // The record's element is copied into the live one, so the record stays separate from the
        // layer.
        side.copy(((StickerImageView) view.getContentView()).stickerElement);
        refreshSticker(view);
        applyPosition(operate.redoState ? operate.operatePositionBean : operate.oldPositionBean);
    }

    @Override
    public void setDeleteStickerOperate(DeleteStickerOperate operate) {
        if (operate.redoState) {
            removeLayer(operate.element.index);
        } else {
            restoreLayer(operate.element, operate.operatePositionBean);
            // Reordering with the order saved before the delete puts the restored layer back at
            // its level.
            reorder(operate.elements);
        }
    }

    @Override
    public void setAddTextOperate(AddTextOperate operate) {
        if (operate.redoState) {
            restoreLayer(operate.element, operate.operatePositionBean);
            updateLevels();
        } else {
            removeLayer(operate.element.index);
        }
    }

    @Override
    public void setTextOperate(TextOperate operate) {
        TextElement side = operate.redoState ? operate.element : operate.oldElement;
        StrokeTextView textView = textAt(side.index);
        // The layer's text element is reset to the record's side, then its size and frame are
        // restored.
        textView.resetElement(side);
        textView.adjustSize();
        applyPosition(operate.redoState ? operate.operatePositionBean : operate.oldPositionBean);
    }

    @Override
    public void setDeleteTextOperate(DeleteTextOperate operate) {
        if (operate.redoState) {
            removeLayer(operate.element.index);
        } else {
            restoreLayer(operate.element, operate.operatePositionBean);
            reorder(operate.elements);
        }
    }

    @Override
    public void setMultiPositionOperate(MultiPositionOperate operate) {
        for (OperatePositionBean p : operate.redoState ? operate.positionBeans : operate.oldPositionBeans) {
            applyPosition(p);
        }
    }

    @Override
    public void setMultiDuplicateOperate(MultiDuplicateOperate operate) {
        if (operate.redoState) {
            for (int i = 0; i < operate.duplicateElements.size(); i++) {
                restoreLayer(operate.duplicateElements.get(i), operate.operatePositionBeans.get(i));
            }
            // Restoring the order saved after the duplicate puts the copies back at their levels.
            reorder(operate.elements);
        } else {
            for (BaseElement e : operate.duplicateElements) {
                removeLayer(e.index);
            }
        }
    }

    @Override
    public void setMultiDeleteOperate(MultiDeleteOperate operate) {
        if (operate.redoState) {
            for (BaseElement e : operate.deleteElements) {
                removeLayer(e.index);
            }
        } else {
            for (int i = 0; i < operate.deleteElements.size(); i++) {
                restoreLayer(operate.deleteElements.get(i), operate.operatePositionBeans.get(i));
            }
            // The pre-delete order puts every restored layer back at its level.
            reorder(operate.oldElements);
        }
    }

    @Override
    public void setPositionOperate(PositionOperate po) {
        // The redo side is stored as separate fields, so a bean is built from them.
        applyPosition(po.redoState ? new OperatePositionBean(po.index, po.x, po.y, po.rotation, po.width, po.height) : po.oldPositionBean);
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
        e.aspect = bean.aspect;
        e.materialName = bean.materialName;
        e.materialGroup = bean.materialGroup;
        refreshSticker(view);
        // An open sticker panel is told the restored sticker name so it shows the right choice.
        if (stickerEditPanel != null && stickerEditPanel.isShow) {
            stickerEditPanel.setStickerName(e.stickerName, e.stickerGroup);
        }
    }

    @Override
    public void setSubStickerColorOperate(SubStickerColorOperate po) {
        OKStickerView view = findView(po.index);
        StickerElement e = (StickerElement) elementOf(view);
        OperateStickerColorBean bean = po.redoState ? po.stickerColorBean : po.oldStickerColorBean;
        e.type = bean.type;
        e.stickerColor = bean.color;
        e.materialName = bean.materialName;
        e.materialGroup = bean.materialGroup;
        refreshSticker(view);
        if (stickerEditPanel != null && stickerEditPanel.isShow) {
            stickerEditPanel.setSelectColor(bean);
        }
    }

    @Override
    public void seSizeOperate(SizeOperate so) {
        setViewSize(findView(so.index), so.redoState ? so.size : so.oldSize);
        updateStickerPanel(findView(so.index));
    }

    @Override
    public void seRotateOperate(RotateOperate operate) {
        findView(operate.index).setRotation(operate.redoState ? operate.rotate : operate.oldRotate);
        updateStickerPanel(findView(operate.index));
    }

    @Override
    public void seOpacityOperate(OpacityOperate operate) {
        OKStickerView view = findView(operate.index);
        // Opacity is stored as 0 to 100, so 40 becomes an alpha of 0.4.
        float alpha = (operate.redoState ? operate.opacity : operate.oldOpacity) / 100f;
        elementOf(view).alpha = alpha;
        view.getContentView().setAlpha(alpha);
        updateStickerPanel(view);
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
    }

    @Override
    public void setTextColorOperate(TextColorOperate operate) {
        StrokeTextView textView = textAt(operate.index);
        OperateTextColorBean bean = operate.redoState ? operate.textColorBean : operate.oldTextColorBean;
        textView.getTextElement().materialGroup = bean.materialGroup;
        // Type 1 is a material fill. Otherwise textType is set back to 0 before the colour is
        // applied.
        if (bean.type == 1) {
            textView.setMaterialBitmap(bean.materialName);
        } else {
            textView.getTextElement().textType = 0;
            textView.setTextColor(bean.color);
        }
    }

    @Override
    public void setAlignmentOperate(AlignmentOperate operate) {
        String alignment = operate.redoState ? operate.alignment : operate.oldAlignment;
        // "left" maps to 0 and "right" to 2; anything else, null included, maps to 1.
        textAt(operate.index).setAlignment("left".equals(alignment) ? 0 : "right".equals(alignment) ? 2 : 1);
    }

    @Override
    public void setSpacingOperate(SpacingOperate operate) {
        textAt(operate.index).setMyLetterSpacing(operate.redoState ? operate.spacing : operate.oldSpacing);
    }

    @Override
    public void setLineSpacingOperate(LineSpacingOperate operate) {
        textAt(operate.index).setLineSpace(operate.redoState ? operate.lineSpacing : operate.oldLineSpacing);
    }

    @Override
    public void setCurveOperate(CurveOperate operate) {
        StrokeTextView textView = textAt(operate.index);
        textView.setCurve(operate.redoState ? operate.curve : operate.oldCurve);
        textView.adjustSize();
    }

    @Override
    public void setStrokeOperate(StrokeOperate operate) {
        textAt(operate.index).setStrokeWidth(operate.redoState ? operate.strokeSize : operate.oldStroke);
    }

    @Override
    public void setShadowOperate(ShadowOperate operate) {
        textAt(operate.index).setShadowRadius(operate.redoState ? operate.shadowSize : operate.oldShadow);
    }

    @Override
    public void setStrokeColorOperate(StrokeColorOperate operate) {
        textAt(operate.index).setStrokeColor(operate.redoState ? operate.strokeColor : operate.oldColor);
    }

    @Override
    public void setShadowColorOperate(ShadowColorOperate operate) {
        textAt(operate.index).setShadowColor(operate.redoState ? operate.shadowColor : operate.oldColor);
    }

    //****************************** save and export ******************************

    private String workJsonPath() {
        // Keyed by workId, so saving the same work again overwrites its files.
        return FileUtil.mStoryPath + ".work/work_" + workId;
    }

    private String workCoverPath() {
        return FileUtil.mStoryPath + ".cover/cover_" + workId + ".jpg";
    }

    /**
     * Writes the canvas' elements (frames, levels, rotation) into the template.
     */
    private void syncTemplate() {
        template.editScale = editScale;
        // The lists are rebuilt from the layers, so only elements on the canvas are saved, in
        // bottom-to-top order.
        template.stickerElements = new ArrayList<>();
        template.textElements = new ArrayList<>();
        updateLevels();
        for (int i = 0; i < levelEditView.getChildCount(); i++) {
            OKStickerView view = (OKStickerView) levelEditView.getChildAt(i);
            BaseElement e = elementOf(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            Constraints c = new Constraints();
            // Frames are stored as int px of this canvas. editScale, set above, lets showTemplate
            // rescale them on another canvas.
            c.x = (int) view.getX();
            c.y = (int) view.getY();
            c.w = params.width;
            c.h = params.height;
            if (e instanceof StickerElement) {
                ((StickerElement) e).constraints = c;
                ((StickerElement) e).roration = view.getRotation();
                template.stickerElements.add((StickerElement) e);
            } else {
                ((TextElement) e).constraints = c;
                ((TextElement) e).roration = view.getRotation();
                template.textElements.add((TextElement) e);
            }
        }
    }

    /**
     * The layers without the background, cut to where they are, saved as the template's
     * allItemsPath; returns that part as fractions of the canvas.
     */
    private MathUtil.Rect saveItemsPicture() {
        RectF bounds = new RectF();
        for (int i = 0; i < levelEditView.getChildCount(); i++) {
            bounds.union(contentBounds((OKStickerView) levelEditView.getChildAt(i)));
        }
        // The whole canvas is used when there are no layers, when every layer lies off the canvas,
        // or when the visible part is under 1 px.
        if (!bounds.intersect(0, 0, editViewW, editViewH) || bounds.width() < 1 || bounds.height() < 1) {
            bounds.set(0, 0, editViewW, editViewH);
        }
        Bitmap all = Bitmap.createBitmap(editViewW, editViewH, Bitmap.Config.ARGB_8888);
        // Only levelEditView is drawn, so the background is not in this picture.
        levelEditView.draw(new Canvas(all));
        Bitmap items = Bitmap.createBitmap(all, (int) bounds.left, (int) bounds.top, (int) bounds.width(), (int) bounds.height());
        template.templatePath = FileUtil.mStoryPath + ".template/work_" + workId + "/";
        FileUtil.checkDir(template.templatePath);
        template.allItemsPath = template.templatePath + "items.png";
        ImageUtil.saveBitmapPNG(items, template.allItemsPath);
        // For example, bounds of 90 to 810 by 160 to 1440 on a 900 x 1600 canvas give 0.1, 0.1,
        // 0.8, 0.8.
        return new MathUtil.Rect(bounds.left / editViewW, bounds.top / editViewH, bounds.width() / editViewW, bounds.height() / editViewH);
    }

    private void onSave() {
        cancelSelect();
        // The first save gets its id here; later saves keep it and overwrite the same work.
        if (workId == 0) {
            workId = System.currentTimeMillis();
        }
        syncTemplate();
        MathUtil.Rect rect = saveItemsPicture();
        if (socialSavePanel == null) {
            socialSavePanel = new SocialSavePanel(rlPanel, this, this);
        }
        socialSavePanel.setTemplate(template);
        socialSavePanel.setRect(rect);
        socialSavePanel.showSavePanel();
    }

    @Override
    public void onHideSocialSave() {
    }

    /**
     * Paid sizes and paid resources need VIP; then the work is saved for My works and each chosen
     * size is written as an image file.
     */
    @Override
    public void onSocialSave(List<ExportSize> sizes, MathUtil.Rect rect) {
        boolean paidSize = false;
        for (ExportSize size : sizes) {
            // A single paid size makes the whole save need VIP.
            paidSize |= !size.free;
        }
        if (!VipManager.getInstance().isVip() && (paidSize || VipManager.getInstance().isVipTemplate(template))) {
            startActivity(new Intent(this, HasItemPurchaseActivity.class));
            return;
        }
        // The chosen sizes are copied into a new list for the background task.
        List<ExportSize> chosen = new ArrayList<>(sizes);
        saveDialog = new SaveDialog(this);
        saveDialog.show();
        // The cover, background, colour and JSON are all taken on the main thread before the
        // background task starts.
        Bitmap coverBitmap = DrawableUtil.createBitmapFromView(editView);
        Bitmap background = loadBackground();
        int backgroundColor = template.backgroundType == 106 ? template.backgroundColor : Color.WHITE;
        String json = new Gson().toJson(template);
        File exportDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "StoryHighlightMaker");
        ThreadHelper.runBackground(() -> {
            FileUtil.writeStringToFile(json, workJsonPath());
            FileUtil.checkDir(FileUtil.mStoryPath + ".cover/");
            ImageUtil.saveBitmap(coverBitmap, workCoverPath());
            // The items picture is decoded at its share of 1242 x 2208: a fraction of 0.8 gives
            // about 993 x 1766.
            Bitmap items = BitmapUtil.decodeBitmapFromFd(template.allItemsPath, (int) (rect.width * 1242), (int) (rect.height * 2208));
            FileUtil.checkDir(exportDir.getPath());
            List<String> files = new ArrayList<>();
            long time = System.currentTimeMillis();
            for (ExportSize size : chosen) {
                Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                ExportPreviewView.compose(new Canvas(bitmap), size.width, size.height, background, backgroundColor, items, rect);
                // Spaces in the size name become underscores, and every file of this save shares
                // one timestamp.
                String path = new File(exportDir, size.name.replace(" ", "_") + "_" + time + ".jpg").getPath();
                ImageUtil.saveBitmap(bitmap, path);
                // Each bitmap is recycled once written, so only one export bitmap is held at a
                // time.
                bitmap.recycle();
                files.add(path);
            }
            // The work list and the dialogs are handled back on the UI thread.
            ThreadHelper.runOnUIThread(() -> onSaved(files));
        });
    }

    private void onSaved(List<String> files) {
        UserWorkUnit unit = new UserWorkUnit();
        unit.id = workId;
        unit.projectJson = workJsonPath();
        unit.cover = workCoverPath();
        unit.saveDate = System.currentTimeMillis();
        List<UserWorkUnit> works = SandboxUserWorkManager.getInstance().getUserWorks();
        // Any entry with this id is replaced, and the work moves to the front.
        works.removeIf(work -> work.id == workId);
        works.add(0, unit);
        SandboxUserWorkManager.getInstance().saveUserWorks();
        // The work list is saved even when the activity is already gone; only the UI steps are
        // skipped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        saveDialog.dismiss();
        socialSavePanel.hideSavePanel();
        // Sharing uses the first written file, which requires at least one chosen size.
        new TutorialDialog(this, () -> new ShareBuilder(this).shareImage(files.get(0))).show();
    }

    //****************************** panels: stickers, colours, image import ******************************

    private static final int REQUEST_PICK_ICON = 2001;
    private static final int REQUEST_PICK_BACKGROUND = 2002;
    private static final int REQUEST_CROP_ICON = 2003;
    private static final int REQUEST_CROP_BACKGROUND = 2004;
    private static final int REQUEST_PURCHASE = 1001;

    /**
     * The picker shows its pictures through Glide.
     */
    private static final ImageEngine PICKER_IMAGES = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            // Every variant loads the url with Glide into the plain ImageView.
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }
    };

    private StickerEditPanel stickerEditPanel;
    private StickerFilterPanel stickerFilterPanel;
    private NewColorSelectPanel newColorSelectPanel;
    private ColorPickerPanel colorPickerPanel;
    private ColorSelectPanel colorSelectPanel;
    private TextColorPickerView textColorPickerView;
    /**
     * The sticker layer the sticker panels work on (null until a new sticker is picked), its frame
     * when the panel opened (or the new sticker was placed), and its sticker when the filter opened.
     */
    private OKStickerView panelLayer;
    private OperatePositionBean panelPosition;
    private StickerElement filterElement;
    /**
     * Values at the start of a slider drag, used as the old side of the panel's record.
     */
    private int touchOpacity;
    private float touchValue;
    /**
     * What the open colour panel colours (a mode of NewColorSelectPanel/ColorPickerPanel: 1 sticker,
     * 2 text, 3 background, 4 shadow, 5 stroke), its layer, and the layer's element and the
     * background as they were when the panel opened.
     */
    private int colorMode;
    private OKStickerView colorLayer;
    private BaseElement colorElement;
    private OperateBackgroundBean colorBackground;
    /**
     * The canvas as the eyedropper picks from it.
     */
    private Bitmap pickerBitmap;

    private void initPanelTools() {
        findViewById(R.id.bt_add_sticker).setOnClickListener(v -> showStickerPanel(null));
        findViewById(R.id.bt_background).setOnClickListener(v -> openPicker(REQUEST_PICK_BACKGROUND));
        findViewById(R.id.bt_color).setOnClickListener(v -> showNewColorPanel(fillMode(), editView.getSelectStickerView()));
        findViewById(R.id.bt_palette).setOnClickListener(v -> showPalette(fillMode(), editView.getSelectStickerView()));
        findViewById(R.id.bt_stroke).setOnClickListener(v -> {
            // Stroke and shadow apply only to a selected text; with anything else the button does
            // nothing.
            if (fillMode() == NewColorSelectPanel.TEXT) {
                showNewColorPanel(NewColorSelectPanel.STROKE, editView.getSelectStickerView());
            }
        });
        findViewById(R.id.bt_shadow).setOnClickListener(v -> {
            if (fillMode() == NewColorSelectPanel.TEXT) {
                showNewColorPanel(NewColorSelectPanel.SHADOW, editView.getSelectStickerView());
            }
        });
        textColorPickerView = findViewById(R.id.text_color_picker);
        // Eyedropper moves and lifts go to pickColor.
        textColorPickerView.listener = pickerListener;
    }

    /**
     * The selected layer's fill, or the background when none is selected.
     */
    private int fillMode() {
        OKStickerView view = editView.getSelectStickerView();
        if (view == null) {
            return NewColorSelectPanel.BACKGROUND;
        }
        return view.mode == OKStickerView.TEXT ? NewColorSelectPanel.TEXT : NewColorSelectPanel.STICKER;
    }

    /**
     * Opens the sticker panel for a sticker layer, or with null for a new sticker.
     */
    private void showStickerPanel(OKStickerView view) {
        if (view == null) {
            cancelSelect();
        }
        if (stickerEditPanel == null) {
            stickerEditPanel = new StickerEditPanel(rlPanel, MeasureUtil.dp2px(252), this, this);
            stickerEditPanel.setTouchCallback(this);
        }
        // Opening the panel switches undo and redo to a freshly cleared panel history.
        isSubOperate = true;
        SubOperateHelper.instance.clear();
        updateBtnState();
        panelLayer = view;
        // The starting frame lets onStickerDone tell a moved sticker from an unmoved one, and lets
        // Cancel put it back.
        panelPosition = view == null ? null : positionOf(view);
        if (view == null) {
            stickerEditPanel.showStickerEditPanel(null, true, false);
        } else {
            stickerEditPanel.showStickerEditPanel(view, getViewSize(view), rulerRotation(view), false);
        }
    }

    /**
     * The layer's rotation as the rotation ruler shows it, -180..180.
     */
    private static int rulerRotation(OKStickerView view) {
        // For example, -190° rounds to -190, % keeps -190, and +360 gives 170; 270° stays 270,
        // which is over 180, so it becomes -90.
        int rotation = Math.round(view.getRotation()) % 360;
        if (rotation < 0) {
            rotation += 360;
        }
        return rotation > 180 ? rotation - 360 : rotation;
    }

    /**
     * Keeps the open sticker panel's rulers and opacity on the layer after a gesture or an undo.
     */
    private void updateStickerPanel(OKStickerView view) {
        if (stickerEditPanel != null && stickerEditPanel.isShow && view == panelLayer && view != null) {
            stickerEditPanel.setOpacity(Math.round(elementOf(view).alpha * 100));
            // The rulers are updated through an EventBus event rather than a direct call.
            EventBus.getDefault().post(new NudgeChangeEvent(getViewSize(view), Math.round(view.getRotation())));
        }
    }

    /**
     * A picked sticker (or album picture: group "Album", the file as its name) becomes a new layer
     * in the middle of the canvas, or the new shape of the layer the panel works on.
     */
    private void applySticker(String name, String group) {
        if (panelLayer == null) {
            StickerElement e = new StickerElement();
            e.stickerName = name;
            e.stickerGroup = group;
            e.type = 202;
            e.alpha = 1f;
            e.index = elementIndex++;
            Bitmap bitmap = loadSticker(e);
            e.aspect = bitmap == null ? 1 : bitmap.getWidth() / (float) bitmap.getHeight();
            // The longer side is 60 % of the canvas width: aspect 2 on 900 px gives 540 x 270, and
            // aspect 0.5 gives 270 x 540.
            int w = (int) (editViewW * 0.6f * Math.min(e.aspect, 1));
            Constraints c = frame(editViewW / 2f, editViewH / 2f, w, (int) (w / e.aspect));
            panelLayer = createStickerView(e, c.x, c.y, c.w, c.h, 0);
            // The new sticker's frame becomes the panel's start frame. It is recorded only on
            // Done, as an add.
            panelPosition = positionOf(panelLayer);
            updateLevels();
            selectLayer(panelLayer);
            stickerEditPanel.setCurrentStickerElement(e);
        } else {
            StickerElement e = (StickerElement) elementOf(panelLayer);
            OperateStickerBean old = new OperateStickerBean(e);
            e.stickerName = name;
            e.stickerGroup = group;
            // Groups in stickerNMGroup and album pictures drop any colour or material and become
            // 202; other groups keep their fill.
            if (ConfigManager.getInstance().stickerNMGroup.contains(group) || "Album".equals(group)) {
                e.type = 202;
                e.materialName = null;
                e.materialGroup = null;
            }
            Bitmap bitmap = loadSticker(e);
            // If the new bitmap cannot be read, the old aspect stays.
            if (bitmap != null) {
                e.aspect = bitmap.getWidth() / (float) bitmap.getHeight();
            }
            refreshSticker(panelLayer);
            // The change is recorded in the panel history, which the panel's undo and redo use.
            SubOperateHelper.instance.doSubSticker(e.index, old, new OperateStickerBean(e));
        }
    }

    private void applyStickerColor(int type, int color, String materialName, String materialGroup) {
        // Without a layer (no sticker picked yet) a colour has nothing to apply to.
        if (panelLayer == null) {
            return;
        }
        StickerElement e = (StickerElement) elementOf(panelLayer);
        OperateStickerColorBean old = new OperateStickerColorBean(e);
        e.type = type;
        e.stickerColor = color;
        e.materialName = materialName;
        e.materialGroup = materialGroup;
        refreshSticker(panelLayer);
        SubOperateHelper.instance.doSubStickerColor(e.index, old, new OperateStickerColorBean(e));
    }

    @Override
    public void onStickerClick(Sticker sticker) {
        applySticker(sticker.name, sticker.group);
    }

    @Override
    public void onClickSticker(Sticker sticker) {
        applySticker(sticker.name, sticker.group);
    }

    /**
     * Done: a new sticker is recorded as added, a changed one as changed.
     */
    @Override
    public void onStickerDone(StickerElement element, OperatePositionBean operatePositionBean, boolean isFromVip) {
        if (panelLayer == null) {
            return;
        }
        StickerElement now = (StickerElement) copyOf(elementOf(panelLayer));
        OperatePositionBean position = positionOf(panelLayer);
        // A null element means the panel was opened for a new sticker.
        if (element == null) {
            OperateHelper.instance.doAddSticker(now, position, ConfigManager.getInstance().isFrame(now.stickerGroup));
        } else if (!new Gson().toJson(element).equals(new Gson().toJson(now)) || !samePosition(panelPosition, position)) {
            OperateHelper.instance.doSticker(element, now, panelPosition, position);
        }
    }

    /**
     * Cancel (and the filter's Clear All): a new sticker goes, a changed one gets back its element
     * and frame.
     */
    @Override
    public void onCancelSticker(StickerElement stickerElement) {
        if (panelLayer == null) {
            return;
        }
        if (stickerElement == null) {
            // A new sticker that is cancelled is removed and never recorded.
            levelEditView.removeView(panelLayer);
            updateLevels();
            panelLayer = null;
            return;
        }
        // The saved element is copied into the live one; the frame goes back to where the panel
        // started.
        stickerElement.copy((StickerElement) elementOf(panelLayer));
        refreshSticker(panelLayer);
        applyPosition(panelPosition);
    }

    @Override
    public void onStickerEditHide() {
        panelLayer = null;
        isSubOperate = false;
        // The panel history is cleared on closing, and undo and redo return to the main history.
        SubOperateHelper.instance.clear();
        updateBtnState();
    }

    @Override
    public void onViewSizeChange(float sizeScale) {
        // a size within half a ruler step is the size the layer has
        if (panelLayer != null && Math.abs(getViewSize(panelLayer) - sizeScale) >= 0.005f) {
            setViewSize(panelLayer, sizeScale);
        }
    }

    @Override
    public void onViewRotate(float rotation) {
        if (panelLayer != null) {
            panelLayer.setRotation(rotation);
        }
    }

    @Override
    public void setOpacity(float opacity) {
        if (panelLayer != null) {
            elementOf(panelLayer).alpha = opacity;
            panelLayer.getContentView().setAlpha(opacity);
        }
    }

    @Override
    public void onOpacitySeekChange() {
        // the opacity drag is recorded through onTouchUp(int)
    }

    @Override
    public void onSelectMaterail(Materail color) {
        applyStickerColor(201, 0, color.name, color.group);
    }

    @Override
    public void onSelectStickerColor(int color) {
        applyStickerColor(200, color, null, null);
    }

    @Override
    public void showStickerColorSelect() {
        if (panelLayer != null) {
            showNewColorPanel(NewColorSelectPanel.STICKER, panelLayer);
        }
    }

    @Override
    public void onClickFilterManager() {
        if (stickerFilterPanel == null) {
            stickerFilterPanel = new StickerFilterPanel(rlPanel, MeasureUtil.dp2px(550), this, this);
        }
        // The filter's starting sticker, put back by hideFilterPanel when it is cancelled.
        filterElement = panelLayer == null ? null : (StickerElement) copyOf(elementOf(panelLayer));
        stickerFilterPanel.showStickerIconPanel(panelLayer);
    }

    /**
     * Back from the filter to the sticker panel; Cancel (undo) puts back the sticker the filter
     * started with.
     */
    @Override
    public void hideFilterPanel(String stickerGroup, boolean undo) {
        if (undo) {
            onCancelSticker(filterElement);
        }
        // Reopens the sticker panel on the same layer, showing its current sticker name.
        stickerEditPanel.showStickerEditPanel(panelLayer, false, true);
        if (panelLayer != null) {
            StickerElement e = (StickerElement) elementOf(panelLayer);
            stickerEditPanel.setStickerName(e.stickerName, e.stickerGroup);
        }
    }

    @Override
    public void onGaSaveSticker(List<String> scenarios, List<String> styles) {
        // analytics of the filter only
    }

    @Override
    public void onClickIconManager() {
        IconManagerDialog dialog = new IconManagerDialog(this);
        // Sticker groups are reloaded when the dialog closes.
        dialog.setOnDismissListener(d -> stickerEditPanel.updataStickerGroup());
        dialog.show();
    }

    @Override
    public void gotoSelectIconAlbum() {
        openPicker(REQUEST_PICK_ICON);
    }

    @Override
    public void colorPurchase(Goods goods) {
        toPurchase(goods);
    }

    @Override
    public void onePurchase(Goods goods) {
        toPurchase(goods);
    }

    @Override
    public void onFilterPurchase(Goods goods) {
        toPurchase(goods);
    }

    /**
     * The good's own page; a purchase comes back in onActivityResult.
     */
    private void toPurchase(Goods goods) {
        Intent intent = new Intent(this, purchaseDetailActivity.class);
        intent.putExtra("good", goods.abbreviation);
        intent.putExtra("isEnterForEdit", true);
        // The purchase result is handled under REQUEST_PURCHASE and read as "goodName".
        startActivityForResult(intent, REQUEST_PURCHASE);
    }

    /**
     * The shop of all items; type (1000 stickers, 1003 materials) is the request code.
     */
    @Override
    public void onClickStickShop(int type) {
        Intent intent = new Intent(this, HasItemPurchaseActivity.class);
        intent.putExtra("isEnterForEdit", true);
        startActivityForResult(intent, type);
    }

    @Override
    public void showRedoUndo(boolean show) {
        // undo and redo stay in the top bar
    }

    @Override
    public void changeRedoUndoPosition(int redoUndoY) {
        // undo and redo stay in the top bar
    }

    @Override
    public void onTouchDown(int opacity) {
        touchOpacity = opacity;
    }

    @Override
    public void onTouchUp(int opacity) {
        if (panelLayer != null) {
            // The opacity drag becomes a single record in the panel history, from its start value
            // to its end value.
            SubOperateHelper.instance.doOpacity(elementOf(panelLayer).index, 0, touchOpacity, opacity);
        }
    }

    @Override
    public void onTouchDown(float value, int kind) {
        touchValue = value;
    }

    /**
     * kind 0 the size ruler, 1 the rotation ruler.
     */
    @Override
    public void onTouchUp(float value, int kind) {
        if (panelLayer == null) {
            return;
        }
        int index = elementOf(panelLayer).index;
        if (kind == 0) {
            // Size and rotation drags are each recorded as a single step, from the value at
            // touch-down.
            SubOperateHelper.instance.doSize(index, 0, touchValue, value);
        } else {
            SubOperateHelper.instance.doRotate(index, 0, touchValue, value);
        }
    }

    //****** colours ******

    private OperateBackgroundBean backgroundBean() {
        // The background's current state as a history bean, used for both sides of background
        // records.
        return new OperateBackgroundBean(template.backgroundType, template.backgroundColor, false, template.background, null);
    }

    /**
     * The background as a BackgroundBean of the app (107); null for a colour or an own picture.
     */
    private BackgroundBean appBackground() {
        if (template.backgroundType != 107) {
            return null;
        }
        BackgroundBean bean = new BackgroundBean();
        bean.name = template.background;
        bean.group = ConfigManager.getInstance().findBackgroundGroup(template.background);
        return bean;
    }

    private void openColor(int mode, OKStickerView layer) {
        colorMode = mode;
        colorLayer = layer;
        // Snapshot for recordColor and restoreColor. The background is saved even in layer modes.
        colorElement = layer == null ? null : copyOf(elementOf(layer));
        colorBackground = backgroundBean();
    }

    private int currentColor() {
        if (colorMode == NewColorSelectPanel.BACKGROUND) {
            return template.backgroundType == 106 ? template.backgroundColor : Color.WHITE;
        }
        BaseElement e = elementOf(colorLayer);
        if (e instanceof StickerElement) {
            // A sticker without a plain colour starts the panel at black.
            return ((StickerElement) e).type == 200 ? ((StickerElement) e).stickerColor : Color.BLACK;
        }
        TextElement t = (TextElement) e;
        return colorMode == NewColorSelectPanel.STROKE ? t.outlineColor : colorMode == NewColorSelectPanel.SHADOW ? t.shadowColor : t.textColor;
    }

    private void showNewColorPanel(int mode, OKStickerView layer) {
        if (newColorSelectPanel == null) {
            newColorSelectPanel = new NewColorSelectPanel(rlPanel, MeasureUtil.dp2px(252), this);
        }
        openColor(mode, layer);
        // Sticker and text modes get the element, background mode gets the app background and
        // colour, and stroke and shadow get only a colour.
        if (mode == NewColorSelectPanel.STICKER || mode == NewColorSelectPanel.TEXT) {
            newColorSelectPanel.showColorSelectPanel(mode, elementOf(layer));
        } else if (mode == NewColorSelectPanel.BACKGROUND) {
            newColorSelectPanel.showColorSelectPanel(mode, appBackground(), currentColor());
        } else {
            newColorSelectPanel.showColorSelectPanel(mode, currentColor());
        }
    }

    private void showPalette(int mode, OKStickerView layer) {
        if (colorSelectPanel == null) {
            colorSelectPanel = new ColorSelectPanel(rlPanel, MeasureUtil.dp2px(222), this);
        }
        openColor(mode, layer);
        colorSelectPanel.showColorSelectPanel(0);
        colorSelectPanel.setColor(currentColor());
    }

    /**
     * The eyedropper: a ring over the canvas picks the colour under it for the same target.
     */
    private void showColorPicker() {
        if (colorPickerPanel == null) {
            colorPickerPanel = new ColorPickerPanel(this, rlPanel, this);
        }
        // Borders are hidden so they are not in the eyedropper's snapshot.
        selectLayer(null);
        pickerBitmap = DrawableUtil.createBitmapFromView(editView);
        ViewGroup.LayoutParams params = textColorPickerView.getLayoutParams();
        params.width = editViewW;
        params.height = editViewH;
        textColorPickerView.setLayoutParams(params);
        textColorPickerView.setVisibility(View.VISIBLE);
        // the ring starts in the middle of the canvas, in the target's colour
        textColorPickerView.curPoint = new Point(editViewW / 2, editViewH / 2);
        // The ring starts in the target's current colour until a pixel is picked.
        textColorPickerView.changeCurrentColor(currentColor());
        if (colorMode == ColorPickerPanel.STICKER || colorMode == ColorPickerPanel.TEXT) {
            colorPickerPanel.showColorPickerEditPanel(colorMode, elementOf(colorLayer));
        } else if (colorMode == ColorPickerPanel.BACKGROUND) {
            colorPickerPanel.showColorPickerEditPanel(colorMode, appBackground(), currentColor());
        } else {
            colorPickerPanel.showColorPickerEditPanel(colorMode, currentColor());
        }
    }

    private final TextColorPickerView.TextColorPickerListener pickerListener = new TextColorPickerView.TextColorPickerListener() {
        @Override
        public void onTouchMove(Point point, PointF pointF) {
            pickColor(pointF);
        }

        @Override
        public void onTouchDown() {
        }

        @Override
        public void onTouchUp(Point point, PointF pointF) {
            pickColor(pointF);
        }
    };

    private void pickColor(PointF at) {
        // The point is treated as a fraction of the view and clamped so that 1.0 maps to the last
        // pixel. For example, 0.5 on a 900 px wide bitmap reads x 450.
        int x = Math.min((int) (at.x * pickerBitmap.getWidth()), pickerBitmap.getWidth() - 1);
        int y = Math.min((int) (at.y * pickerBitmap.getHeight()), pickerBitmap.getHeight() - 1);
        int color = pickerBitmap.getPixel(x, y);
        textColorPickerView.changeCurrentColor(color);
        colorPickerPanel.setSelectColor(color);
        // Every move applies the colour live; recordColor or restoreColor settles it when the
        // panel closes.
        applyColor(color);
    }

    /**
     * Puts a colour on the target: a sticker's fill, a text's colour, stroke or shadow (given a
     * visible width first), or the background.
     */
    private void applyColor(int color) {
        if (colorMode == NewColorSelectPanel.BACKGROUND) {
            template.backgroundType = 106;
            template.backgroundColor = color;
            showBackground();
        } else if (colorMode == NewColorSelectPanel.STICKER) {
            StickerElement e = (StickerElement) elementOf(colorLayer);
            // A plain colour clears any material before the fill is set.
            e.materialName = null;
            e.materialGroup = null;
            ((StickerImageView) colorLayer.getContentView()).setColor(color);
        } else {
            StrokeTextView textView = (StrokeTextView) colorLayer.getContentView();
            if (colorMode == NewColorSelectPanel.TEXT) {
                textView.getTextElement().textType = 0;
                textView.setTextColor(color);
            } else if (colorMode == NewColorSelectPanel.STROKE) {
                // A stroke of 1 or less is first set to 8, and a shadow of 1 or less to 4.
                if (textView.getTextElement().outlineSize <= 1) {
                    textView.setStrokeWidth(8);
                }
                textView.setStrokeColor(color);
            } else {
                if (textView.getTextElement().shadowSize <= 1) {
                    textView.setShadowRadius(4);
                }
                textView.setShadowColor(color);
            }
        }
    }

    /**
     * Done: the change from the opening state becomes one step of the history (of the sticker
     * panel while it is open).
     */
    private void recordColor() {
        if (colorMode == NewColorSelectPanel.BACKGROUND) {
            OperateBackgroundBean now = backgroundBean();
            // Records only when type, colour or name changed.
            if (now.type != colorBackground.type || now.color != colorBackground.color || !TextUtils.equals(now.backgroundName, colorBackground.backgroundName)) {
                OperateHelper.instance.doBackground(colorBackground, now);
            }
            return;
        }
        BaseElement now = copyOf(elementOf(colorLayer));
        // Unchanged elements, compared as JSON, record nothing.
        if (new Gson().toJson(now).equals(new Gson().toJson(colorElement))) {
            return;
        }
        OperatePositionBean position = positionOf(colorLayer);
        // A sticker being edited in the sticker panel goes to that panel's history. Otherwise the
        // main history gets a change with an unchanged frame.
        if (now instanceof StickerElement && colorLayer == panelLayer && isSubOperate) {
            SubOperateHelper.instance.doSubStickerColor(now.index, new OperateStickerColorBean((StickerElement) colorElement), new OperateStickerColorBean((StickerElement) now));
        } else if (now instanceof StickerElement) {
            OperateHelper.instance.doSticker((StickerElement) colorElement, (StickerElement) now, position, position);
        } else {
            OperateHelper.instance.doText((TextElement) colorElement, (TextElement) now, position, position);
        }
    }

    /**
     * Cancel: the target as it was when the panel opened.
     */
    private void restoreColor() {
        if (colorMode == NewColorSelectPanel.BACKGROUND) {
            applyBackground(colorBackground);
        } else if (colorElement instanceof StickerElement) {
            ((StickerElement) colorElement).copy((StickerElement) elementOf(colorLayer));
            refreshSticker(colorLayer);
        } else {
            ((StrokeTextView) colorLayer.getContentView()).resetElement((TextElement) copyOf(colorElement));
        }
    }

    @Override
    public void colorSelect(int color) {
        applyColor(color);
    }

    @Override
    public void onColorSelectCancel() {
        // the mode's onCancel puts the target back
    }

    @Override
    public void onSelectColorDone(int color) {
        // the colour is on the target already; the mode's done records it
    }

    @Override
    public void onSelectColorDone(BaseElement element, int mode) {
        recordColor();
    }

    @Override
    public void onSelectColorDone(BackgroundBean element) {
        recordColor();
    }

    @Override
    public void onSelectColorDone(int color, int mode) {
        recordColor();
    }

    @Override
    public void onCancel(BackgroundBean element) {
        restoreColor();
    }

    @Override
    public void onCancel(BaseElement element, int mode) {
        restoreColor();
    }

    @Override
    public void onCancel(int color, int mode) {
        restoreColor();
    }

    @Override
    public void onClickBtnDye() {
        newColorSelectPanel.hideColorSelectPanel();
        showColorPicker();
    }

    /**
     * The hex keypad for the colour of the HSV panel.
     */
    @Override
    public void onClickColorMessage(String txt) {
        ColorPickerHexInputDialog dialog = new ColorPickerHexInputDialog(this, txt);
        dialog.mListener = new ColorPickerHexInputDialog.OnColorPickedListener() {
            @Override
            public void onColorPicked(String color) {
                // The dialog gives hex digits without "#"; parseColor throws on a malformed
                // string.
                newColorSelectPanel.setColor(Color.parseColor("#" + color));
            }

            @Override
            public void onColorCancel(String preColor) {
                newColorSelectPanel.setColor(Color.parseColor("#" + preColor));
            }

            @Override
            public void onClickDty() {
                onClickBtnDye();
            }
        };
        dialog.show();
    }

    @Override
    public void onDone(int color) {
        // the picked colour is on the target already; the mode's done records it
    }

    @Override
    public void onEditHide(int mode) {
        textColorPickerView.setVisibility(View.GONE);
    }

    @Override
    public void onColorPickerCancel() {
        // the mode's onCancel puts the target back
    }

    @Override
    public void onColorPickerDone(BaseElement originalElement, int mode) {
        recordColor();
    }

    @Override
    public void onColorPickerDone(BackgroundBean originalElement) {
        recordColor();
    }

    @Override
    public void onColorPickerDone(int originalColor, int mode) {
        recordColor();
    }

    /**
     * The palette's Done.
     */
    @Override
    public void onDone() {
        recordColor();
    }

    //****** image import ******

    private void openPicker(int requestCode) {
        // A single image, with no camera; a pick returns at once.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(PICKER_IMAGES)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .isSingleDirectReturn(true)
                .forResult(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_ICON:
            case REQUEST_PICK_BACKGROUND:
                List<LocalMedia> media = PictureSelector.obtainMultipleResult(data);
                if (media.isEmpty()) {
                    return;
                }
                LocalMedia picked = media.get(0);
                // When FileUtil.isSandbox() is true or the media has no real path, the picker's
                // path is used; otherwise the real path.
                String path = FileUtil.isSandbox() || TextUtils.isEmpty(picked.getRealPath()) ? picked.getPath() : picked.getRealPath();
                Intent crop = new Intent(this, requestCode == REQUEST_PICK_ICON ? CropActivity.class : CropBackgroundActivity.class);
                crop.putExtra("imagePath", path);
                startActivityForResult(crop, requestCode == REQUEST_PICK_ICON ? REQUEST_CROP_ICON : REQUEST_CROP_BACKGROUND);
                break;
            case REQUEST_CROP_ICON:
                // The cropped file becomes a new sticker layer, or the new shape of the layer open
                // in the panel.
                applySticker(data.getStringExtra("imagePath"), "Album");
                stickerEditPanel.setStickerName("", "Album");
                break;
            case REQUEST_CROP_BACKGROUND:
                // An own-picture background is recorded as a single history step.
                OperateBackgroundBean old = backgroundBean();
                template.backgroundType = 105;
                template.background = data.getStringExtra("imagePath");
                showBackground();
                OperateHelper.instance.doBackground(old, backgroundBean());
                break;
            case REQUEST_PURCHASE:
            // The purchase page and both shop codes hand their good to useGoods.
            case 1000:
            case 1003:
                useGoods(data.getStringExtra("goodName"));
                break;
        }
    }

    /**
     * A bought pack put to use in the sticker panel: a sticker pack shows its group and takes its
     * first sticker, a material pack shows its group.
     */
    private void useGoods(String goodName) {
        Goods goods = GoodsConfig.get(goodName);
        // Only icon and frame goods apply: 0 for an icon pack and 1 for a frame pack.
        if (goods == null || !("icon".equals(goods.type) || "frame".equals(goods.type))) {
            return;
        }
        if (stickerEditPanel == null || !stickerEditPanel.isShow) {
            showStickerPanel(null);
        }
        stickerEditPanel.forGoodsUse("icon".equals(goods.type) ? 0 : 1, goods.abbreviation, null);
    }

    /**
     * Back closes the open panel as its Cancel does; true if there was one.
     */
    private boolean cancelPanels() {
        // Checked from the top panel down: filter, eyedropper, colour panels, then the sticker
        // panel. Each Back closes only one.
        if (stickerFilterPanel != null && stickerFilterPanel.isShow) {
            stickerFilterPanel.hideStickerIconPanel(true, true);
        } else if (colorPickerPanel != null && colorPickerPanel.isShow) {
            colorPickerPanel.hideEditPanel();
            colorPickerPanel.onCancel();
        } else if (newColorSelectPanel != null && newColorSelectPanel.isShow) {
            newColorSelectPanel.hideColorSelectPanel();
            restoreColor();
        } else if (colorSelectPanel != null && colorSelectPanel.isShow) {
            colorSelectPanel.hideColorSelectPanel();
            restoreColor();
        } else if (stickerEditPanel != null && stickerEditPanel.isShow) {
            stickerEditPanel.onCancel();
        } else {
            return false;
        }
        return true;
    }

    //****************************** buttons and lifecycle ******************************

    @OnClick({R.id.bt_back, R.id.bt_help, R.id.bt_undo, R.id.bt_redo, R.id.bt_save, R.id.bt_add_text, R.id.bt_multi, R.id.bt_text_done})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_help:
                editTutorialDialog = new EditTutorialDialog(this);
                editTutorialDialog.show();
                break;
            case R.id.bt_undo:
                undo();
                break;
            case R.id.bt_redo:
                redo();
                break;
            case R.id.bt_save:
                onSave();
                break;
            case R.id.bt_add_text:
                addText();
                break;
            case R.id.bt_multi:
                switchMultiMode();
                break;
            case R.id.bt_text_done:
                onTextDone();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (cancelPanels()) {
            return;
        }
        // With no panel open, Back closes the save panel, then the text bar, and only then leaves.
        if (socialSavePanel != null && socialSavePanel.isShow) {
            socialSavePanel.hideSavePanel();
        } else if (textInputView != null) {
            hideTextInput();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (editTutorialDialog != null && editTutorialDialog.isShowing()) {
            editTutorialDialog.resumePlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (editTutorialDialog != null && editTutorialDialog.isShowing()) {
            editTutorialDialog.pausePlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Panels that subscribed to events are unregistered too.
        EventBus.getDefault().unregister(this);
        if (socialSavePanel != null) {
            socialSavePanel.unRegisterEvent();
        }
        if (stickerEditPanel != null) {
            stickerEditPanel.unRegisterEvent();
        }
        if (stickerFilterPanel != null) {
            stickerFilterPanel.unRegisterEvent();
        }
        // Releases the history singletons only if another editor has not taken them since.
        if (OperateHelper.instance.operateListener == this) {
            OperateHelper.instance.operateListener = null;
        }
        if (SubOperateHelper.instance.operateListener == this) {
            SubOperateHelper.instance.operateListener = null;
        }
        // Unbinds last, so the calls above still had the bound views.
        unbinder.unbind();
    }
}
