/*
 * Drives a bottom sheet that edits one text sticker. The constructor inflates the panel into the
 * parent RelativeLayout, finds every control and wires the font grid, the color and material
 * grids, the stroke and shadow color picker, the spacing, curve, stroke and opacity sliders and
 * the size and rotation rulers. showTextEditPanel loads a sticker's TextElement into these fields
 * and controls, keeps a copy of it when existing text is opened, and slides the panel up. User
 * input becomes TextEditPanelCallback calls, and the start and end values of drags also go to
 * TouchActionCallback. Done and cancel slide the panel down and report the snapshot, the position
 * bean and whether anything changed. EventBus handlers refresh list cells after downloads and sync
 * size and rotation; the registration made in the constructor must be undone with unRegister or
 * unRegisterEvent.
 */
package com.quasator.storyhighlightmaker.view.brandkit;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.CenterLayoutManager;
import com.quasator.storyhighlightmaker.adapter.FontAdapter;
import com.quasator.storyhighlightmaker.adapter.GroupAdapter;
import com.quasator.storyhighlightmaker.adapter.TextColorAdapter;
import com.quasator.storyhighlightmaker.bean.Font;
import com.quasator.storyhighlightmaker.bean.ItemType;
import com.quasator.storyhighlightmaker.bean.Materail;
import com.quasator.storyhighlightmaker.bean.MaterialGroup;
import com.quasator.storyhighlightmaker.bean.entity.MaterailConfig;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.bean.event.FontDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.MaterailDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.NudgeChangeEvent;
import com.quasator.storyhighlightmaker.bean.event.ThumbnailDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ThumbnailDownloadConfig;
import com.quasator.storyhighlightmaker.listener.ItemClickListener;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateTextColorBean;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.utils.SystemUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;
import com.quasator.storyhighlightmaker.utils.ToastUtil;
import com.quasator.storyhighlightmaker.utils.billing.Goods;
import com.quasator.storyhighlightmaker.utils.billing.GoodsConfig;
import com.quasator.storyhighlightmaker.view.OKStickerView;
import com.quasator.storyhighlightmaker.view.PanelRecyclerView;
import com.quasator.storyhighlightmaker.view.StrokeTextView;
import com.quasator.storyhighlightmaker.view.SymmetrySeekBar;
import com.quasator.storyhighlightmaker.view.ruler.RulerView;
import com.quasator.storyhighlightmaker.view.ruler.ScrollRulerLayout;
import com.quasator.storyhighlightmaker.view.ruler.ScrollSelected;
import com.quasator.storyhighlightmaker.view.scroll.ColorScrollPicker;
import com.quasator.storyhighlightmaker.view.scroll.ScrollPickerView;
import com.sea.snaprecycleview.PageIndicatorHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the single click listener for the toolbar, alignment, capitalization, done, cancel,
 * keyboard and shop buttons. It is also the item listener for the font, material and
 * material-group adapters, so every tap arrives at onClick or itemClick.
 */
public class TextEditPanel implements View.OnClickListener, ItemClickListener {

    /**
     * Upper bounds for the spacing sliders, which treat progress as a percentage of them: a line
     * spacing of 10 shows as progress 10 / 50 * 100 = 20, and progress 30 on the word slider gives
     * 30 / 100 * 6.5 = 1.95. Both are public, static and non-final, so a change made anywhere
     * affects every panel.
     */
    public static int MAX_LINE_SPACE = 50;
    public static float MAX_WORD_SPACE = 6.5f;
    private static final String TAG = "TextEditPanel";


    private Context context;
    private Activity activity;
    private RelativeLayout panelView;


    private TextEditPanelCallback callback;
    private RelativeLayout parentView;
    private HorizontalScrollView scrollView;
    private LinearLayout btContainer;
    private RelativeLayout rlTop;
    private ImageView btDone;
    private ImageView btCancel;
    private ImageView btAlign;
    private ImageView btText;
    private ImageView btDisk;
    private ImageView btIconColor;
    private ColorScrollPicker colorScrollPicker;
    private ImageView btStroke;
    private ImageView btShadow;
    private View btTextUnderLine;
    private View btDiskUnderLine;
    private View btAlignUnderLine;
    private View btStrokeUnderLine;
    private View btShadowUnderLine;
    private View btAdjustUnderLine;
    private TextView tvStroke;
    private TextView tvCurve;
    private TextView tvStrokeColor;
    private TextView tvStrokeSize;
    private TextView tvOpacity;
    private TextView tvSize;
    private TextView tvRotate;
    private SeekBar seekBarStroke;
    private SeekBar seekBarOpacity;
    private ImageView btAdjust;
    private ImageView btKeyBoard;
    private RelativeLayout rlAlign;
    private RelativeLayout rlStroke;
    private RelativeLayout rlAdjust;
    private ImageView btAlignLeft;
    private ImageView btAlignRight;
    private ImageView btAlignCenter;
    private ImageView btCapital1;
    private ImageView btCapital2;
    private ImageView btCapital3;
    private FrameLayout flDisk;
    private PanelRecyclerView recyclerViewDisk;
    private RecyclerView recycleDiskGroup;
    /**
     * Colors shown in the stroke and shadow picker: a copy of the Color group without its first
     * entry. A color not in the list is inserted at index 0 by setStrokeColor, setShadowColor,
     * onStroke and onShadow, so the list can grow while the panel lives. Every name must parse
     * with Color.parseColor, which throws on anything else.
     */
    private List<Materail> colors;




    private int mColor = Color.parseColor("#000000");
    public boolean isShow = false;
    private TextColorAdapter textColorAdapter;
    private GroupAdapter diskGroupAdapter;
    /**
     * 存放分组名
     */
    private List<String> materialGroups = new ArrayList<>();
    private int diskLastCurrent = 0;
    private boolean diskScroll = true;
    /**
     * Material group of the last text color or material chosen. itemClick, the material download
     * handler and showTextEditPanel set it, and showTextEditPanel uses it to select that group's
     * tab again.
     */
    public String materailGroup;
    private RelativeLayout relativeLayoutFontSpot;


    // region--------------------------字体选择相关----------------------------
    private PanelRecyclerView fontRecycle;
    /**
     * Created once by getPanelRecyclerCallBack and shared by the font grid and the material grid,
     * so dragging either list resizes the same panel.
     */
    private PanelRecyclerView.TouchCallBack touchCallBack;
    private FontAdapter fontAdapter;
    private List<Font> fonts;
    // endregion--------------------------字体选择相关----------------------------

    private SeekBar seekBarWordSpace, seekBarLineSpace;
    private PageIndicatorHelper pageIndicatorHelperFont;
    private boolean toastCurve, toastShadow;
    private SymmetrySeekBar curveSeekBar;
    /**
     * Layout manager of the group strip, kept so selectMaterailGroup can smooth-scroll a group tab
     * into view.
     */
    private CenterLayoutManager centerLayoutManager;

    /**
     * Receives the value before and after each slider, ruler or color drag; when it is null
     * nothing is reported.
     */
    private TouchActionCallback touchCallback;
    private RelativeLayout shopBtn;
    /**
     * Index in colors of the stroke or shadow color last applied, or -1 before any. The picker's
     * selection handler skips a position equal to it, so picking the same swatch again sends no
     * callback.
     */
    int current = -1;

    /**
     * Current spacing values in the units the callback receives. Slider drags, the setters and
     * showTextEditPanel set them, and onDone compares them.
     */
    public float wordSpacing, lineSpacing;
    /**
     * Set by nearly every user edit and cleared by showTextEditPanel; onCancel passes it to the
     * callback as the changed flag.
     */
    private boolean hasChange;
    /**
     * Curve in the range -100 to 100, shown on the symmetric seek bar at (100 + curve) / 200.
     */
    public int curveDegree;
    /**
     * Each flag lets its analytics event fire only on the first change after showTextEditPanel
     * clears it.
     */
    private boolean changeCurve, changeSize, changeOpacity, changeRotation;
    /**
     * Whether the element already has an outline or a shadow. When false, the first visit to that
     * tab applies a default size and sets the flag to true.
     */
    private boolean hasStroke, hasShadow;
    /**
     * Opacity is a whole percent from 0 to 100, and the colors are ARGB ints matched against the
     * picker list. On the shared slider, strokeSize shows as progress times 5 and shadowSize as
     * times 10.
     */
    private int opacity, shadowColor, strokeColor;
    private float strokeSize, shadowSize;


    /**
     * Every change the panel makes goes out through these methods, and the panel holds no
     * reference to the sticker view after showTextEditPanel. setOpacity receives a fraction from 0
     * to 1. The boolean on setOutlineSize and setShadowSize is true for slider drags and false
     * when a tab applies its default.
     */
    public interface TextEditPanelCallback {
        void onWordSpaceChange(float wordSpace);
        void onLineSpaceChange(float lineSpace);
        void onTextColorChange(int color);
        void onFontClick(String fontName);
        void setOutlineColor(int color);
        void setOutlineSize(float size, boolean refresh);
        void setShadowColor(int color);
        void setShadowSize(float size, boolean refresh);
        void setOpacity(float opacity);
        void onCurveChange(int curveDegree);
        /**
         * Called when a drag on the curve, spacing, stroke or opacity slider ends and when the
         * color picker finishes scrolling.
         */
        void onSeekChange();
        void onAlignClick(String align);
        void onCapitalClick(int capital);
        /**
         * onDoneText gets the snapshot taken when existing text was opened, or null for new text.
         * The position bean it gets is likewise null for new text.
         */
        void onDoneText(TextElement currentTextElement, OperatePositionBean operatePositionBean,
                        boolean hasChanged);
        void onCancel(TextElement currentTextElement, OperatePositionBean bean,
                      boolean hasChanged);
        /**
         * Receives the panel's height in pixels each time it changes, including every frame of the
         * resize, collapse, expand and slide-in animations.
         */
        void changeRedoUndoPosition(int height);
        void onTextEditHide();
        void showRedoUndo(boolean show);
        void showKeyBoard();
        /**
         * onViewSizeChange receives a scale, 1.5 for the ruler value 150, and onViewRotate
         * receives whole degrees from the rotation ruler.
         */
        void onViewSizeChange(float size);
        void onViewRotate(float rotate);
        /**
         * showColorSelect is raised by the custom color entry in the Color grid.
         * showStrokeColorSelect and showShadowColorSelect are raised by the custom-color icon,
         * depending on which tab is open.
         */
        void showColorSelect();
        void showStrokeColorSelect();
        void showShadowColorSelect();
        /**
         * Applies a non-color material picked in the grid, finished by a download, or chosen
         * through forResourceUse.
         */
        void onMaterailSelect(Materail materailConfig);
        void onClickTextFxShop();
        /**
         * 购买一项内容
         * @param goods
         */
        void oneTextPurchase(Goods goods);
    }

    /**
     * Rulers for scale (10 to 500 percent) and rotation (-180 to 180 degrees), configured in
     * initScroller.
     */
    private final ScrollRulerLayout sizeScrollView, rotateScrollView;
    /**
     * Position of the sticker when existing text was opened. showTextEditPanel builds it, and
     * onDoneText and onCancel hand it back; it is null for new text and after onDone.
     */
    private OperatePositionBean operatePositionBean;

    /**
     * The int and float overloads carry different values under the same type codes. The int
     * overload gets opacity (0), rotation (1), curve (2), stroke color (3) and shadow color (4).
     * The float overload gets size (0), word spacing (1), line spacing (2), stroke width (3) and
     * shadow distance (4).
     */
    public interface TouchActionCallback {
        void onTouchDown(int opacity, int type);
        void onTouchUp(int opacity, int type);
        void onTouchDown(float size, int type);
        void onTouchUp(float size, int type);
    }

    /**
     * touch down info: 0设置不透明度, 1设置字间距, 2设置行间距, 3设置描边宽度, 4设置阴影距离
     * @param callback
     */
    public void setTouchCallback(TouchActionCallback callback) {
        this.touchCallback = callback;
    }

    /**
     * Stores a whole percent and mirrors it on the opacity slider and its label, so 60 shows
     * "60%". No callback fires, because the slider listener reacts only to user drags.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        if (seekBarOpacity != null) {
            seekBarOpacity.setProgress(opacity);
        }
        if (tvOpacity != null) {
            tvOpacity.setText(opacity + "%");
        }
    }
    /**
     * Stores the spacing and moves the slider without notifying the callback, since the listener
     * ignores changes that are not from the user. A spacing of 3.25 gives 3.25 / 6.5 * 100 = 50;
     * the int cast truncates, so 3.3 (50.77) shows as 50.
     */
    public void setWordSpacing(float wordSpace) {
        this.wordSpacing = wordSpace;
        float progress = wordSpace / MAX_WORD_SPACE * 100f;
        if (seekBarWordSpace != null) {
            seekBarWordSpace.setProgress((int) progress);
        }
    }
    /**
     * Uses the same mapping against MAX_LINE_SPACE: 10 becomes progress 20, and 12.7 becomes 25.4,
     * which is truncated to 25.
     */
    public void setLineSpacing(float lineSpace) {
        this.lineSpacing = lineSpace;
        float progress = lineSpace / MAX_LINE_SPACE * 100;
        if (seekBarLineSpace != null) {
            seekBarLineSpace.setProgress((int) progress);
        }
    }
    /**
     * When the curve bar is absent, nothing happens and even the field is not stored. Otherwise
     * -100..100 maps to 0..1: curve 50 gives (100 + 50) / 200 = 0.75, and curve -100 gives 0.
     */
    public void setCurve(int curveDegree) {
        if (curveSeekBar != null) {
            this.curveDegree = curveDegree;
            tvCurve.setText("" + curveDegree);
            float progress = (100f + curveDegree) / 200;
            curveSeekBar.setPercent(progress);
        }
    }
    /**
     * Stroke and shadow share one slider and label, so these are updated only while the stroke tab
     * is selected. Otherwise only the field changes and onStroke shows it later. Size 8 shows as 8
     * * 5 = 40, and 2.5 shows as 12.
     */
    public void setStrokeSize(float size) {
        this.strokeSize = size;
        if (btStroke != null && btStroke.isSelected()) {
            int progress = (int) (strokeSize * 5f);
            if (tvStrokeSize != null) {
                tvStrokeSize.setText("" + progress);
            }
            if (seekBarStroke != null) {
                seekBarStroke.setProgress(progress);
            }
        }
    }
    /**
     * A nonzero shadow disables the curve bar and zero enables it again, which keeps curve and
     * shadow exclusive. The shared slider is updated only while the shadow tab is selected: size 4
     * shows as 40, and 1.55 shows as 15 after truncation.
     */
    public void setShadowSize(float size) {
        this.shadowSize = size;
        if (curveSeekBar != null) {
            if (size != 0) {
                curveSeekBar.setEnabled(false);
            } else {
                curveSeekBar.setEnabled(true);
            }
        }
        if (btShadow != null && btShadow.isSelected()) {
            int progress = (int) (shadowSize * 10);
            if (tvStrokeSize != null) {
                tvStrokeSize.setText("" + progress);
            }
            if (seekBarStroke != null) {
                seekBarStroke.setProgress(progress);
            }
        }
    }
    /**
     * Clears all three buttons first, so any value other than left, center or right leaves none
     * selected. selectAlign instead leaves the buttons untouched in that case.
     */
    public void setAlignment(String align) {
        this.btAlignLeft.setSelected(false);
        this.btAlignCenter.setSelected(false);
        this.btAlignRight.setSelected(false);
        if ("left".equals(align)) {
            this.btAlignLeft.setSelected(true);
        } else if ("center".equals(align)) {
            this.btAlignCenter.setSelected(true);
        } else if ("right".equals(align)) {
            this.btAlignRight.setSelected(true);
        }
    }

    /**
     * Sets visibility directly, without the slide animation that show and hide use.
     */
    public void setVisibility(int visibility) {
        if (panelView != null) {
            panelView.setVisibility(visibility);
        }
    }

    /**
     * True when no snapshot is held, which is the case for new text and after onDone has run.
     */
    public boolean getBrandNew() {
        return originalElement == null;
    }

    private TextElement originalElement;
    /**
     * Keeps its own copy, so later edits to the passed element do not alter the snapshot. A null
     * argument leaves any earlier snapshot in place.
     */
    public void setOriginalElement(TextElement originalElement) {
        if(originalElement != null) {
            this.originalElement = new TextElement();
            originalElement.copy(this.originalElement);
        }
    }

    /**
     * Finger Y, relative to the top bar, at the start of a top-bar drag and at the latest move. An
     * mPosY of 0 means no start has been recorded.
     */
    private float mPosY, mCurPosY;

    /**
     * Sticker scale as a fraction (1.0 is 100 percent) and rotation in whole degrees, shown on the
     * rulers. showTextEditPanel, the ruler listeners and updateNudgePanel set them.
     */
    private float curSize;
    private int curRotation;

    /**
     * The panel is inflated without a parent and added to parentView, which must be a
     * RelativeLayout because the panel's layout params are cast to that type. panelHeight sets the
     * starting height; showTextEditPanel later resets it to 252 dp.
     */
    public TextEditPanel(Activity activity, RelativeLayout parentView, int panelHeight,
                       TextEditPanelCallback callback, Context context) {
        // Registration comes first and lasts until unRegister or unRegisterEvent is called. All
        // handlers except the VIP one return early while isShow is false.
        EventBus.getDefault().register(this);
        this.callback = callback;
        this.activity = activity;
        this.parentView = parentView;
        this.context = context;
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_brandkit_text,
                null, false);
        // The panel must be added before getLayoutParams is read, because a view inflated without
        // a parent has no layout params. Adding it first also lets the two spacing seek bars be
        // found through parentView.
        parentView.addView(panelView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = panelHeight;
        panelView.setLayoutParams(params);
        panelView.setY(0);
        // A click listener makes the panel clickable, so taps on its empty areas are consumed by
        // it. For those taps onClick matches none of its cases.
        panelView.setOnClickListener(this);

        scrollView = panelView.findViewById(R.id.scroll_view);
        btContainer = panelView.findViewById(R.id.bt_container);
        rlTop = panelView.findViewById(R.id.rl_top);
        btDone = panelView.findViewById(R.id.bt_done);
        btCancel = panelView.findViewById(R.id.bt_cancel);
        btAlign = panelView.findViewById(R.id.bt_align);
        btText = panelView.findViewById(R.id.bt_text);
        // The font tab starts selected, matching the visible font grid and its underline.
        btText.setSelected(true);
        btDisk = panelView.findViewById(R.id.bt_disk);
        btIconColor = panelView.findViewById(R.id.iv_icon_color);
        colorScrollPicker = panelView.findViewById(R.id.picker_horizontal_stroke);
        btStroke = panelView.findViewById(R.id.bt_stroke);
        btShadow = panelView.findViewById(R.id.bt_shadow);
        btTextUnderLine = panelView.findViewById(R.id.bt_text_underline);
        btDiskUnderLine = panelView.findViewById(R.id.bt_disk_underline);
        btAlignUnderLine = panelView.findViewById(R.id.bt_align_underline);
        btStrokeUnderLine = panelView.findViewById(R.id.bt_stroke_underline);
        btShadowUnderLine = panelView.findViewById(R.id.bt_shadow_underline);
        btAdjustUnderLine = panelView.findViewById(R.id.bt_adjust_underline);
        btTextUnderLine.setVisibility(View.VISIBLE);
        tvStroke = panelView.findViewById(R.id.tvStroke);
        tvCurve = panelView.findViewById(R.id.tvCurveDegree);
        tvStrokeColor = panelView.findViewById(R.id.tvStrokeColor);
        tvStrokeSize = panelView.findViewById(R.id.tvStrokeSize);
        tvOpacity = panelView.findViewById(R.id.tvOpacity);
        tvSize = panelView.findViewById(R.id.tvSize);
        tvRotate = panelView.findViewById(R.id.tvRotate);
        seekBarStroke = panelView.findViewById(R.id.stroke_seek_bar);
        seekBarOpacity = panelView.findViewById(R.id.opacity_seek_bar);
        btAdjust = panelView.findViewById(R.id.bt_adjust);
        btKeyBoard = panelView.findViewById(R.id.bt_keyb);
        rlAlign = panelView.findViewById(R.id.rl_align);
        rlStroke = panelView.findViewById(R.id.rl_stroke);
        rlAdjust = panelView.findViewById(R.id.rl_adjust);

        btAlignLeft = panelView.findViewById(R.id.bt_text_left);
        btAlignRight = panelView.findViewById(R.id.bt_text_right);
        btAlignCenter = panelView.findViewById(R.id.bt_text_center);
        btCapital1 = panelView.findViewById(R.id.bt_text_capital1);
        btCapital2 = panelView.findViewById(R.id.bt_text_capital2);
        btCapital3 = panelView.findViewById(R.id.bt_text_capital3);
        flDisk = panelView.findViewById(R.id.fl_disk);
        recyclerViewDisk = panelView.findViewById(R.id.recycler_view_disk);
        recycleDiskGroup = panelView.findViewById(R.id.recycle_disk_group);
        relativeLayoutFontSpot = panelView.findViewById(R.id.rl_font_spot);
        // These two are searched from parentView rather than panelView. The search also reaches
        // inside the panel, because the panel was added above.
        seekBarWordSpace = parentView.findViewById(R.id.word_space_seek_bar);
        seekBarLineSpace = parentView.findViewById(R.id.line_space_seek_bar);
        shopBtn = panelView.findViewById(R.id.rl_shop_btn);
        curveSeekBar = panelView.findViewById(R.id.seek_bar_arc);
        sizeScrollView = panelView.findViewById(R.id.size_scroll);
        rotateScrollView = panelView.findViewById(R.id.rotate_scroll);



        btAlign.setOnClickListener(this);
        btText.setOnClickListener(this);
        btDisk.setOnClickListener(this);
        btStroke.setOnClickListener(this);
        btShadow.setOnClickListener(this);
        btAdjust.setOnClickListener(this);
        btIconColor.setOnClickListener(this);
        btAlignLeft.setOnClickListener(this);
        btCapital1.setOnClickListener(this);
        btCapital2.setOnClickListener(this);
        btCapital3.setOnClickListener(this);
        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btAlignRight.setOnClickListener(this);
        btAlignCenter.setOnClickListener(this);
        btKeyBoard.setOnClickListener(this);
        shopBtn.setOnClickListener(this);

        fontRecycle = panelView.findViewById(R.id.font_recycle);
        // The lists are built before the rulers. All of them read from ConfigManager
        // synchronously, and initTextColorList needs at least one material group.
        initFontList();
        initTextColorList();
        initStrokeColorList();
        initScroller();
        // setSplitTrack(false) draws the track unbroken under the thumb; the method exists from
        // API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBarWordSpace.setSplitTrack(false);
            seekBarLineSpace.setSplitTrack(false);
            seekBarStroke.setSplitTrack(false);
            seekBarOpacity.setSplitTrack(false);
        }

        // The curve bar reports a percent from 0 to 1 and is disabled while a shadow is set; see
        // setShadowSize.
        curveSeekBar.setOnStateChangeListener(new SymmetrySeekBar.OnStateChangeListener() {
            @Override
            public void OnStateChange(float percent) {
                // Curve and shadow are exclusive, so with any shadow distance the change is
                // ignored entirely.
                if (shadowSize != 0) {
                    return;
                }
                hasChange = true;
                // Maps 0..1 back to -100..100: percent 0.75 gives 0.75 * 200 - 100 = 50. The int
                // cast truncates toward zero, so 0.253 gives -49.
                curveDegree = (int) (percent * 200 - 100);
                tvCurve.setText("" + curveDegree);
                if (callback != null)
                    callback.onCurveChange(curveDegree);
                if (!changeCurve) {
                    changeCurve = true;
                    GaManager.sendEventWithVersion("功能使用_文字_排版_调节弯曲", "2.3.3");
                }
            }

            @Override
            public void onTouchDown() {
                Log.e(TAG, "onTouchDown: " + curveDegree);
                if (touchCallback != null) {
                    // Sends the curve through the int overload with type 2, the same code the
                    // float overload uses for line spacing.
                    touchCallback.onTouchDown(curveDegree, 2);
                }
            }

            @Override
            public void onStopTrackingTouch(float v) {
                Log.e(TAG, "onTouchDown1: " + curveDegree);
                toastCurve = false;
                if (touchCallback != null) {
                    touchCallback.onTouchUp(curveDegree, 2);
                }
                if (callback != null)
                    callback.onSeekChange();
            }

            @Override
            public void onToast() {
                ToastUtil.showMessageShort(context.getString(R.string.toast_curve));
            }
        });


        // Only user drags are acted on. The setters and showTextEditPanel call setProgress, and
        // those calls must not reach the callback or mark the text changed.
        seekBarWordSpace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    hasChange = true;
                    // Progress 40 gives 40 / 100 * 6.5 = 2.6. The float cast on progress keeps the
                    // division from being integer division.
                    wordSpacing = (float) progress / 100 * MAX_WORD_SPACE;
                    if (callback != null) {
                        callback.onWordSpaceChange(wordSpacing);
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (touchCallback != null) {
                    touchCallback.onTouchDown(wordSpacing, 1);
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.onSeekChange();
                }
                if (touchCallback != null) {
                    touchCallback.onTouchUp(wordSpacing, 1);
                }
            }
        });
        seekBarLineSpace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    hasChange = true;
                    // Progress 30 gives 30 / 100 * 50 = 15.
                    lineSpacing = (float) progress / 100 * TextEditPanel.MAX_LINE_SPACE;
                    if (callback != null) {
                        callback.onLineSpaceChange(lineSpacing);
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (touchCallback != null) {
                    touchCallback.onTouchDown(lineSpacing, 2);
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null)
                    callback.onSeekChange();
                if (touchCallback != null) {
                    touchCallback.onTouchUp(lineSpacing, 2);
                }
            }
        });

        // 40 is the progress for both defaults: stroke 8 at five steps per unit and shadow 4 at
        // ten steps per unit.
        seekBarStroke.setProgress(40);
        seekBarStroke.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    hasChange = true;
                    // The label shows the raw progress, not the size.
                    tvStrokeSize.setText("" + progress);
                    // One slider serves both tabs, and the selected tab button decides which value
                    // it edits. With neither selected, only the label and hasChange change.
                    // Progress 25 means a stroke of 25 / 5 = 5.0, or a shadow of 25 / 10 = 2.5.
                    if (btStroke.isSelected()) {
                        strokeSize = (float) progress / 5f;
                        if (callback != null)
                            callback.setOutlineSize(strokeSize, true);
                    } else if (btShadow.isSelected()) {
                        // A curved text takes no shadow, so the drag is ignored while the element
                        // has a curve.
                        if (currentTextElement != null && currentTextElement.curve != 0) {
                            return;
                        }
                        shadowSize = (float) progress / 10;
                        if (callback != null)
                            callback.setShadowSize(shadowSize, true);
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (btStroke.isSelected()) {
                    if (touchCallback != null) {
                        touchCallback.onTouchDown(strokeSize, 3);
                    }
                } else if (btShadow.isSelected()) {
                    if (currentTextElement != null && currentTextElement.curve != 0) {
                        return;
                    }
                    if (touchCallback != null) {
                        touchCallback.onTouchDown(shadowSize, 4);
                    }
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The early return covers both tabs. While the element has a curve, ending a
                // stroke or a shadow drag sends neither onSeekChange nor a touch-up.
                if (currentTextElement != null && currentTextElement.curve != 0) {
                    return;
                }
                hasChange = true;
                if (callback != null)
                    callback.onSeekChange();
                // Ending a shadow drag at a nonzero distance disables the curve bar, and dragging
                // back to 0 enables it again.
                if (btShadow.isSelected()) {
                    if (seekBar.getProgress() != 0) {
                        curveSeekBar.setEnabled(false);
                    } else {
                        curveSeekBar.setEnabled(true);
                    }
                    if (touchCallback != null) {
                        touchCallback.onTouchUp(shadowSize, 4);
                    }
                } else {
                    if (touchCallback != null) {
                        touchCallback.onTouchUp(strokeSize, 3);
                    }
                }
            }
        });
        // Starts fully opaque. showTextEditPanel only stores opacity; onAdjust is what moves this
        // slider to it.
        seekBarOpacity.setProgress(100);
        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    hasChange = true;
                    tvOpacity.setText(progress + "%");
                    // opacity stays a whole percent while the callback gets a fraction, so
                    // progress 75 sends 0.75.
                    opacity = progress;
                    if (callback != null)
                        callback.setOpacity((float) progress / 100);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (touchCallback != null) {
                    touchCallback.onTouchDown(opacity, 0);
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null){
                    callback.onSeekChange();
                }
                if (touchCallback != null) {
                    touchCallback.onTouchUp(opacity, 0);
                }

                if (!changeOpacity) {
                    changeOpacity = true;
                    GaManager.sendEventWithVersion("功能使用_文字_调节_透明度", "2.3.4");
                }
            }
        });

        // Dragging the top bar resizes the panel. Returning true keeps the bar receiving the rest
        // of the gesture after ACTION_DOWN.
        rlTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // Takes the current point as the start when no down was recorded, for
                        // example after ACTION_UP reset mPosY to 0.
                        if (mPosY == 0) {
                            mPosY = event.getY();
                        }
                        mCurPosY = event.getY();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        // The height grows as the finger moves up: with mPosY 100 and a current Y
                        // of 70, it grows by 30 px. The delta is measured from the down point, not
                        // from the previous move, and is applied to the height that earlier moves
                        // already changed.
                        params.height = (int) (params.height - (mCurPosY - mPosY));
                        // Clamped to 252..550 dp, the same bounds that the list drag callbacks and
                        // the collapse and expand animations use.
                        if (params.height < MeasureUtil.dp2px(252)) {
                            params.height = MeasureUtil.dp2px(252);
                        } else if (params.height > MeasureUtil.dp2px(550)) {
                            params.height = MeasureUtil.dp2px(550);
                        }

                        if (callback != null) {
                            // The caller gets the clamped height before the layout is updated.
                            callback.changeRedoUndoPosition(params.height);
                        }
                        panelView.setLayoutParams(params);
                    }

                    break;
                    case MotionEvent.ACTION_UP:
                        // Clears the start so the next gesture begins fresh.
                        mPosY = 0;
                        break;
                }

                return true;
            }
        });
    }


    /**
     * 用户点击列表项
     * @param pos
     * @param itemType
     */
    @Override
    public void itemClick(int pos, ItemType itemType) {
        // A font tap passes the name of fonts[pos]. A material tap collapses the panel and then
        // sets a plain color, opens the custom color picker or applies a material, using pos as an
        // index into the adapter's current data. A group tap switches the material grid.
        if (itemType == ItemType.FONT) {
            hasChange = true;
            if (callback != null) {
                callback.onFontClick(fonts.get(pos).fontName);
            }
        } else if (itemType == ItemType.TEXT_MATERAIL) { // 点击到了贴纸特效列表(包括纯色)
            hasChange = true;
            pickUpPanel();
            // Remembered so the group can be selected again when the panel is next shown.
            materailGroup = textColorAdapter.getDatas().get(pos).group;
            if (callback != null) {
                // In the Color group each name is a color string, except the entry named
                // icon_color.webp, which opens the caller's color picker instead. Color.parseColor
                // throws for any other name that is not a color.
                if (textColorAdapter.getDatas().get(pos).group.equals("Color")) {
                    if ("icon_color.webp".equals(textColorAdapter.getDatas().get(pos).name)) {
                        callback.showColorSelect();
                    } else {
                        callback.onTextColorChange(Color.parseColor(textColorAdapter.getDatas().get(pos).name));
                    }
                } else {
                    callback.onMaterailSelect(textColorAdapter.getDatas().get(pos));
                }
            }
        } else if (itemType == ItemType.MATERAIL_GROUP) {
            selectMaterailGroup(pos);
        }
    }

    /**
     * Both rulers report selections as strings. The size ruler's values are percents and are
     * divided by 100, so "150" becomes a scale of 1.5.
     */
    private void initScroller() {
        sizeScrollView.setScrollSelected(new ScrollSelected() {
            @Override
            public void selected(String itemNum) {
                if (itemNum != null) {
                    hasChange = true;
                    // A selection equal to the current size is ignored, so setCurrentItem in
                    // updateSizeUi does not come back as a change; hasChange is still set.
                    if (callback != null && curSize != Float.parseFloat(itemNum) / 100) {
                        callback.onViewSizeChange(Float.parseFloat(itemNum) / 100);
                        curSize = Float.parseFloat(itemNum) / 100;
                        if (tvSize != null) {
                            tvSize.setText(itemNum + "%");
                        }
                        if (!changeSize) {
                            changeSize = true;
                            GaManager.sendEventWithVersion("功能使用_文字_调节_大小", "2.3.4");
                        }
                        Log.e("NudgeEditPanel", "curSize: " + curSize);
                    }
                }
            }
        });
        // 10 to 500 percent in steps of 1, which is a scale of 0.1 to 5.0; the ruler starts at
        // 100.
        sizeScrollView.setScope(10, 500, 1);
        sizeScrollView.setCurrentItem(String.valueOf(100));

        sizeScrollView.setTouchCallback(new RulerView.TouchActionCallback() {
            @Override
            public void onTouchDown() {
                if (touchCallback != null) {
                    touchCallback.onTouchDown(curSize, 0);
                }
            }

            @Override
            public void onTouchUp() {
                if (touchCallback != null) {
                    touchCallback.onTouchUp(curSize, 0);
                }
            }
        });

        rotateScrollView.setScrollSelected(new ScrollSelected() {
            @Override
            public void selected(String itemNum) {
                // hasChange is set before the null check, so even a null selection counts as a
                // change.
                hasChange = true;
                if (itemNum != null) {
                    // As with size, an equal rotation is ignored, so updateRotationUi does not
                    // trigger a callback.
                    if (callback != null && curRotation != Integer.parseInt(itemNum)) {
                        callback.onViewRotate(Integer.parseInt(itemNum));
                        curRotation = Integer.parseInt(itemNum);
                        if (tvRotate != null) {
                            tvRotate.setText(itemNum + "°");
                        }
                        if (!changeRotation) {
                            changeRotation = true;
                            GaManager.sendEventWithVersion("功能使用_文字_调节_角度", "2.3.4");
                        }
                    }
                    Log.e("NudgeEditPanel", "curRotate: " + itemNum);
                }
            }
        });
        // Whole degrees from -180 to 180; updateNudgePanel folds larger angles into this range.
        rotateScrollView.setScope(-180, 180, 1);
        rotateScrollView.setCurrentItem(String.valueOf(0));

        rotateScrollView.setTouchCallback(new RulerView.TouchActionCallback() {
            @Override
            public void onTouchDown() {
                if (touchCallback != null) {
                    // Rotation is an int, so it goes through the int overload with type 1, while
                    // size above uses the float overload with type 0.
                    touchCallback.onTouchDown(curRotation, 1);
                }
            }

            @Override
            public void onTouchUp() {
                if (touchCallback != null) {
                    touchCallback.onTouchUp(curRotation, 1);
                }
            }
        });

    }


    /**
     * 初始化字体/贴纸的选择列表
     */
    private void initTextColorList() {
        // Rebuilds the group names from ConfigManager and then shows the first group's materials
        // in a six-column grid. get(0) needs at least one group; an empty list throws here.
        materialGroups.clear();
        List<MaterialGroup> groups = ConfigManager.getInstance().getMaterailGroup();
        for (MaterialGroup group : groups) {
            materialGroups.add(group.category);
        }
        diskGroupAdapter = new GroupAdapter(2, materialGroups, context);
        diskGroupAdapter.setItemClickListener(this);
        recycleDiskGroup.setHasFixedSize(true);
        centerLayoutManager = new CenterLayoutManager(MyApplication.appContext, RecyclerView.HORIZONTAL, false);
        recycleDiskGroup.setLayoutManager(centerLayoutManager);
        recycleDiskGroup.setAdapter(diskGroupAdapter);

        List<Materail> materailByGroup = ConfigManager.getInstance().getMaterailByGroup(materialGroups.get(0));
         textColorAdapter = new TextColorAdapter(materailByGroup);
        textColorAdapter.setItemClickListener(this, context);
        recyclerViewDisk.setLayoutManager(new GridLayoutManager(context, 6));
        recyclerViewDisk.setAdapter(textColorAdapter);
        // This grid shares the panel-resize callback with the font grid.
        recyclerViewDisk.setCallBack(getPanelRecyclerCallBack());

    }

    /**
     * 初始化描边/阴影颜色列表
     */
    private void initStrokeColorList() {
        // Fills the stroke and shadow picker from the Color group. The list is copied before
        // remove(0), so the list ConfigManager returned is left as it was. An empty group throws
        // at remove(0).
        List<Materail> colors = ConfigManager.getInstance().getMaterailByGroup2("Color");
        this.colors = new ArrayList<>(colors);
        this.colors.remove(0);
        this.colorScrollPicker.setData(this.colors);
        this.colorScrollPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView view, int position) {
                // Ignores the current position and positions out of range. With neither tab
                // selected, or on the shadow tab with a curved element, nothing is applied and
                // current stays the same.
                if (TextEditPanel.this.colors != null && current != position && position >= 0 && position < TextEditPanel.this.colors.size()) {
                    hasChange = true;
                    if (callback != null) {
                        // Parsed before the tab is checked. Every name in colors must be a color
                        // string; entries added by this class are formatted as #RRGGBB.
                        int color = Color.parseColor(TextEditPanel.this.colors.get(position).name);
                        if (btStroke.isSelected()) {
                            strokeColor = color;
                            callback.setOutlineColor(color);
                            current = position;
                        } else if (btShadow.isSelected()) {
                            if (currentTextElement != null && currentTextElement.curve != 0) {
                                return;
                            }
                            shadowColor = color;
                            callback.setShadowColor(color);
                            current = position;
                        }
                    }
                }
            }

            // Called when the picker stops. It sends the color that is now current as the touch-up
            // value, with type 3 or 4.
            @Override
            public void onScrolled() {
                if (callback != null){
                    callback.onSeekChange();
                }
                if (btStroke != null && btStroke.isSelected()) {
                    if (touchCallback != null) {
                        touchCallback.onTouchUp(strokeColor, 3);
                    }
                } else if (btShadow != null && btShadow.isSelected()){
                    if (touchCallback != null) {
                        touchCallback.onTouchUp(shadowColor, 4);
                    }
                }
            }

            @Override
            public void onTouchDown() {
                if (btStroke != null && btStroke.isSelected()) {
                    if (touchCallback != null) {
                        touchCallback.onTouchDown(strokeColor, 3);
                    }
                } else if (btShadow != null && btShadow.isSelected()){
                    if (touchCallback != null) {
                        touchCallback.onTouchDown(shadowColor, 4);
                    }
                }
            }
        });
    }

    private TextElement currentTextElement;

    /**
     * The element whose curve the shadow guards check and whose material hideTextEditPanel checks
     * for a VIP lock; showTextEditPanel sets it.
     */
    public void setCurrentTextElement(TextElement currentTextElement) {
        this.currentTextElement = currentTextElement;
    }

    /**
     * 初始化字体列表
     */
    private void initFontList() {
        // The fonts come from ConfigManager. itemClick, the download handler and showTextEditPanel
        // all index this same list.
        fonts = ConfigManager.getInstance().getFonts();
        fontAdapter = new FontAdapter(fonts, context);
        fontAdapter.setItemClickListener(this);
        fontRecycle.setAdapter(fontAdapter);

        fontRecycle.setHasFixedSize(true);
        fontRecycle.setLayoutManager(new GridLayoutManager(context, 6));
        fontRecycle.setAdapter(fontAdapter);
        fontRecycle.setCallBack(getPanelRecyclerCallBack());

    }

    /**
     * Lazily creates the one callback both grids use. The y values it receives are drag deltas: a
     * positive y shrinks the panel and a negative y grows it.
     */
    private PanelRecyclerView.TouchCallBack getPanelRecyclerCallBack() {
        if (touchCallBack == null) {
            touchCallBack = new PanelRecyclerView.TouchCallBack() {
                @Override
                public boolean closeCallBack(float y) {
                    // Shrinks only while the panel is taller than 252 dp and returns true when it
                    // resized, false at the minimum height. A y of 40 takes 40 px off, clamped at
                    // 252 dp.
                    if (panelView.getHeight() > MeasureUtil.dp2px(252)) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        params.height = (int) (params.height + -y);

                        if (params.height < MeasureUtil.dp2px(252)) {
                            params.height = MeasureUtil.dp2px(252);
                        }

                        if (callback != null) {
                            callback.changeRedoUndoPosition(params.height);
                        }

                        panelView.setLayoutParams(params);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean showCallBack(float y) {
                    // Mirror image of closeCallBack: grows while below 550 dp, so a y of -40 adds
                    // 40 px, clamped at 550 dp.
                    if (panelView.getHeight() < MeasureUtil.dp2px(550)) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        params.height = (int) (params.height + -y);

                        if (params.height > MeasureUtil.dp2px(550)) {
                            params.height = MeasureUtil.dp2px(550);
                        }

                        if (callback != null) {
                            callback.changeRedoUndoPosition(params.height);
                        }

                        panelView.setLayoutParams(params);
                        return true;
                    }
                    return false;
                }

                @Override
                public void pickUp() {
                    pickUpPanel();
                }

                @Override
                public boolean expand() {
                    // Returns whether an animation started, which is false when the panel is
                    // already at 550 dp.
                    return expandPanel();
                }

                @Override
                public boolean actionUp() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                    // On release, a height between 440 dp and 550 dp is animated to the full 550
                    // dp, and one between 212 dp and 320 dp back to 252 dp, and the touch is
                    // reported as handled. Other heights stay where the finger left them.
                    if (params.height > MeasureUtil.dp2px(440) && params.height < MeasureUtil.dp2px(550)) {
                        expandPanel();
                        return true;
                    } else if (params.height > MeasureUtil.dp2px(212) && params.height < MeasureUtil.dp2px(320)) {
                        pickUpPanel();
                        return true;
                    }
                    return false;
                }
            };
        }
        return touchCallBack;
    }


    /**
     * Animates the height down to 252 dp and reports each frame to changeRedoUndoPosition. A panel
     * already at or below that height is left alone.
     */
    public void pickUpPanel() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        final float height = params.height;
        final float deltaHeight = params.height - MeasureUtil.dp2px(252);
        if (deltaHeight <= 0) return;

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
        // The duration is half a millisecond per pixel. On a screen where 252 dp is 756 px, a 1000
        // px panel shrinks by 244 px in 122 ms.
        valueAnimator.setDuration((long) deltaHeight / 2);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                // Interpolates from the height captured at the start, so a drag during the
                // animation is overwritten by the next frame.
                params.height = (int) (height - deltaHeight * value);
                if (callback != null) {
                    callback.changeRedoUndoPosition(params.height);
                }
                panelView.setLayoutParams(params);
            }
        });
        valueAnimator.start();
    }

    /**
     * Animates up to 550 dp at the same half millisecond per pixel. Returns false without
     * animating when the panel is already there, and the expand callback passes that result on.
     */
    private boolean expandPanel() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        final float height = params.height;
        final float deltaHeight = MeasureUtil.dp2px(550) - params.height;
        if (deltaHeight <= 0) return false;

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
        valueAnimator.setDuration((long) deltaHeight / 2);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                params.height = (int) (height + deltaHeight * value);
                if (callback != null) {
                    callback.changeRedoUndoPosition(params.height);
                }
                panelView.setLayoutParams(params);
            }
        });
        valueAnimator.start();
        return true;
    }


    @Override
    public void onClick(View v) {
        // When the tapped view is one of the toolbar tabs inside btContainer, it is first scrolled
        // to the middle. Other buttons give -1 and skip this.
        int i = findViewPosition(v);
        if (i != -1) {
            selectChildViewToCenter(i);
        }

        switch (v.getId()) {
            // -----------------------上方工具栏-----------------------
            case R.id.rl_shop_btn: { //文字商店
                GaManager.sendEvent("单项弹窗_点击商店页icon");
                if (callback != null) {
                    callback.onClickTextFxShop();
                }
                break;
            }
            case R.id.bt_text: { //调出文字选择面板
                GaManager.sendEventWithVersion("功能使用_文字_单击文字资源", "2.2.5");
                // Each tab case makes exactly one underline visible, selects one tab and shows one
                // content area. The color grid frame is set INVISIBLE rather than GONE, so it
                // keeps its place in the layout.
                btTextUnderLine.setVisibility(View.VISIBLE);
                btDiskUnderLine.setVisibility(View.GONE);
                btAlignUnderLine.setVisibility(View.GONE);
                btStrokeUnderLine.setVisibility(View.GONE);
                btShadowUnderLine.setVisibility(View.GONE);
                btAdjustUnderLine.setVisibility(View.GONE);
                btText.setSelected(true);
                btAlign.setSelected(false);
                btDisk.setSelected(false);
                btKeyBoard.setSelected(false);
                btShadow.setSelected(false);
                btStroke.setSelected(false);
                btAdjust.setSelected(false);
                rlStroke.setVisibility(View.GONE);
                rlAdjust.setVisibility(View.GONE);
                fontRecycle.setVisibility(View.VISIBLE);
                rlAlign.setVisibility(View.GONE);
                flDisk.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.bt_align: {
                GaManager.sendEventWithVersion("功能使用_文字_单击排版", "2.2.5");
                btTextUnderLine.setVisibility(View.GONE);
                btDiskUnderLine.setVisibility(View.GONE);
                btAlignUnderLine.setVisibility(View.VISIBLE);
                btStrokeUnderLine.setVisibility(View.GONE);
                btShadowUnderLine.setVisibility(View.GONE);
                btAdjustUnderLine.setVisibility(View.GONE);
                btText.setSelected(false);
                btAlign.setSelected(true);
                btDisk.setSelected(false);
                btKeyBoard.setSelected(false);
                btShadow.setSelected(false);
                btStroke.setSelected(false);
                btAdjust.setSelected(false);
                rlStroke.setVisibility(View.GONE);
                rlAdjust.setVisibility(View.GONE);
                fontRecycle.setVisibility(View.GONE);
                rlAlign.setVisibility(View.VISIBLE);
                flDisk.setVisibility(View.INVISIBLE);
                // Runs 100 ms later and reads currentTextElement at that time. A null element
                // resets the bar to 0.5, which is curve 0.
                btAlign.postDelayed(() -> {
                    if (this.curveSeekBar != null && this.tvCurve != null) {

                        if (currentTextElement == null) {
                            curveSeekBar.setPercent(0.5f);
                            tvCurve.setText("0");
                        } else {
                            tvCurve.setText("" + currentTextElement.curve);
                            float percent = (100f + currentTextElement.curve) / 200;
                            curveSeekBar.setPercent(percent);
                        }
                    }
                }, 100);
                // Opening the layout tab collapses the panel to its minimum height, as the stroke,
                // shadow and adjust tabs do; the font and color tabs keep the current height.
                pickUpPanel();
                break;
            }
            case R.id.bt_disk: {
                GaManager.sendEventWithVersion("功能使用_文字_单击颜色", "2.2.5");
                btTextUnderLine.setVisibility(View.GONE);
                btDiskUnderLine.setVisibility(View.VISIBLE);
                btAlignUnderLine.setVisibility(View.GONE);
                btStrokeUnderLine.setVisibility(View.GONE);
                btShadowUnderLine.setVisibility(View.GONE);
                btAdjustUnderLine.setVisibility(View.GONE);
                btText.setSelected(false);
                btAlign.setSelected(false);
                btDisk.setSelected(true);
                btKeyBoard.setSelected(false);
                btShadow.setSelected(false);
                btStroke.setSelected(false);
                btAdjust.setSelected(false);
                rlStroke.setVisibility(View.GONE);
                rlAdjust.setVisibility(View.GONE);
                fontRecycle.setVisibility(View.GONE);
                rlAlign.setVisibility(View.GONE);
                flDisk.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.iv_icon_color: {
                if (this.callback != null) {
                    // The custom-color icon opens the picker for whichever of stroke or shadow is
                    // selected; on other tabs it does nothing.
                    if (btStroke.isSelected()) {
                        this.callback.showStrokeColorSelect();
                    } else if (btShadow.isSelected()) {
                        this.callback.showShadowColorSelect();
                    }
                }
                break;
            }
            case R.id.bt_stroke: {
                // Tapping the open stroke tab again returns at once. It sends no analytics event
                // and does not re-sync the picker or the slider.
                if (btStroke.isSelected()) {
                    return;
                }
                GaManager.sendEventWithVersion("功能使用_文字_单击描边", "2.2.5");
                onStroke();
                break;
            }
            case R.id.bt_shadow: {
                if (btShadow.isSelected()) {
                    return;
                }
                GaManager.sendEventWithVersion("功能使用_文字_单击阴影", "2.2.5");
                onShadow();
                break;
            }
            case R.id.bt_adjust: {
                if (btAdjust.isSelected()) {
                    return;
                }
                GaManager.sendEventWithVersion("功能使用_文字_调节", "2.3.4");
                onAdjust();
                break;
            }
            case R.id.bt_keyb: {
                // Collapses the panel before asking the caller to show the keyboard.
                pickUpPanel();
                if (this.callback != null) {
                    callback.showKeyBoard();
                }
                break;
            }
            // -----------------------排版调节工具项-----------------------
            case R.id.bt_text_capital1: {
                // Capitalization modes 1 to 3 go straight to the callback; the buttons' selected
                // state is not changed here.
                if (this.callback != null) {
                    callback.onCapitalClick(1);
                }
                break;
            }
            case R.id.bt_text_capital2: {
                if (this.callback != null) {
                    callback.onCapitalClick(2);
                }
                break;
            }
            case R.id.bt_text_capital3: {
                if (this.callback != null) {
                    callback.onCapitalClick(3);
                }
                break;
            }
            case R.id.bt_text_left: {
                // The alignment buttons update their own selection at once, then pass the same
                // strings that setAlignment and selectAlign accept.
                this.btAlignLeft.setSelected(true);
                this.btAlignCenter.setSelected(false);
                this.btAlignRight.setSelected(false);
                if (this.callback != null) {
                    this.callback.onAlignClick("left");
                }
                break;
            }
            case R.id.bt_text_center: {
                this.btAlignLeft.setSelected(false);
                this.btAlignCenter.setSelected(true);
                this.btAlignRight.setSelected(false);
                if (this.callback != null) {
                    this.callback.onAlignClick("center");
                }
                break;
            }
            case R.id.bt_text_right: {
                this.btAlignLeft.setSelected(false);
                this.btAlignCenter.setSelected(false);
                this.btAlignRight.setSelected(true);
                if (this.callback != null) {
                    this.callback.onAlignClick("right");
                }
                break;
            }
            // -----------------------排版确认/取消-----------------------
            case R.id.bt_done: {
                // A false result means a locked VIP material stopped the close and a purchase was
                // requested. The panel then stays open and onTextEditHide is not called.
                boolean hidden = hideTextEditPanel(false);
                if(!hidden) {
                    return;
                }

                if (callback != null) {
                    callback.onTextEditHide();
                }
                break;
            }
            case R.id.bt_cancel: {
                // onCancel calls onTextEditHide itself, so nothing more is needed here.
                onCancel();
                break;
            }
        }
    }



    /**
     * Returns the index of the view among btContainer's direct children. Returns -1 when it is not
     * one of them or when either container is missing.
     */
    private int findViewPosition(View view) {
        if (btContainer == null || scrollView == null) {
            return -1;
        }
        int childCount = btContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = btContainer.getChildAt(i);
            if (view == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scrolls so the child's center lines up with the middle of a strip as wide as the screen
     * minus 100 dp. With a left of 600, a width of 120, a 1080 px screen and 100 dp as 300 px, the
     * target is 600 + 60 - (1080 - 300) / 2 = 270.
     */
    private void selectChildViewToCenter(int childIndex) {
        if (btContainer == null || scrollView == null) {
            return;
        }
        int childCount = btContainer.getChildCount();
        if (childIndex < 0 || childIndex >= childCount) {
            return;
        }
        View childAt = btContainer.getChildAt(childIndex);
        int x = childAt.getLeft() + (childAt.getMeasuredWidth() / 2) -
                ((MeasureUtil.screenWidth() - MeasureUtil.dp2px(100)) / 2);
        scrollToPosition(x, 0);
    }


    /**
     * 将滚动的区域设置到某个位置
     * @param x
     * @param y
     */
    public void scrollToPosition(int x, int y) {
        // Animates both scroll axes together over 200 ms; the toolbar only ever passes y = 0.
        if(scrollView == null) {
            return;
        }
        ObjectAnimator  scrollX = ObjectAnimator.ofInt(scrollView, "scrollX", x);
        ObjectAnimator scrollY = ObjectAnimator.ofInt(scrollView, "scrollY", y);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playTogether(scrollX, scrollY);
        set.start();
    }

    /*
     * 点击完成
     */
    public void onDone() {
        // Reports the edit as finished. changed is true for new text, and for existing text when
        // any compared property differs from the snapshot. Afterward the snapshot and the position
        // bean are cleared, so getBrandNew returns true until the next show.
        boolean changed = false;
         // With no saved original, the text is new, so it always counts as changed. Analytics then
         // compare against the defaults the code uses elsewhere: white colors, shadow 4, stroke 8,
         // and zero spacing and curve.
         if(originalElement == null) {
             changed = true;
             if (hasShadow && shadowColor != Color.WHITE){
                 GaManager.sendEventWithVersion("功能使用_文字_阴影_调节颜色", "2.2.5");
             }
             if (hasShadow && shadowSize != 4f){
                 GaManager.sendEventWithVersion("功能使用_文字_阴影_调节距离", "2.2.5");
             }
             if (hasStroke && strokeColor != Color.WHITE){
                 GaManager.sendEventWithVersion("功能使用_文字_描边_调节颜色", "2.2.5");
             }
             if (hasStroke && strokeSize != 8f){
                 GaManager.sendEventWithVersion("功能使用_文字_描边_调节宽度", "2.2.5");
             }
             if (wordSpacing != 0) {
                 GaManager.sendEventWithVersion("功能使用_文字_排版_更改了字母间距", "2.2.5");
             }
             if (lineSpacing != 0){
                 GaManager.sendEventWithVersion("功能使用_文字_排版_更改了行间距", "2.2.5");
             }
             if (curveDegree != 0){
                 GaManager.sendEventWithVersion("功能使用_文字_排版_更改了行间距", "2.2.5");
             }
             if (currentTextElement != null && currentTextElement.curve != 0) {
                 // A curve magnitude over 50 sends an extra analytics event on top of the general
                 // curve event.
                 if (Math.abs(currentTextElement.curve) > 50) {
                     GaManager.sendEventWithVersion("功能使用_文字_排版_更改了弯曲度_大于180度", "2.3.3");
                 }
                 GaManager.sendEventWithVersion("功能使用_文字_排版_更改了弯曲度", "2.3.3");
             }
         } else {
             // Compares field by field against the snapshot. Only shadow, stroke, spacing and
             // curve take part, so changed reflects those properties alone.
             if (shadowColor != originalElement.shadowColor) {
                 GaManager.sendEventWithVersion("功能使用_文字_阴影_调节颜色", "2.2.5");
                 changed = true;
             }
             if (shadowSize != originalElement.shadowSize) {
                 GaManager.sendEventWithVersion("功能使用_文字_阴影_调节距离", "2.2.5");
                 changed = true;
             }
             if (strokeColor != originalElement.outlineColor) {
                 GaManager.sendEventWithVersion("功能使用_文字_描边_调节颜色", "2.2.5");
                 changed = true;
             }
             if (strokeSize != originalElement.outlineSize) {
                 GaManager.sendEventWithVersion("功能使用_文字_描边_调节宽度", "2.2.5");
                 changed = true;
             }
             if (wordSpacing != originalElement.wordSpacing){
                 GaManager.sendEventWithVersion("功能使用_文字_排版_更改了字母间距", "2.2.5");
                 changed = true;
             }
             if (lineSpacing != originalElement.lineSpacing){
                 GaManager.sendEventWithVersion("功能使用_文字_排版_更改了行间距", "2.2.5");
                 changed = true;
             }
             if (currentTextElement != null && currentTextElement.curve != originalElement.curve) {
                 if (Math.abs(currentTextElement.curve) > 50) {
                     GaManager.sendEventWithVersion("功能使用_文字_排版_更改了弯曲度_大于180度", "2.3.3");
                 }
                 GaManager.sendEventWithVersion("功能使用_文字_排版_更改了弯曲度", "2.3.3");
                 changed = true;
             }
         }
        if (callback != null) {
            callback.onDoneText(originalElement, operatePositionBean, changed);
        }
        // Cleared after the callback, so a second onDone in the same session treats the text as
        // new.
        originalElement = null;
        operatePositionBean = null;
    }

    /**
     * Stores the color and, only while the stroke tab is open, moves the picker to it. A color not
     * in the list gets a new swatch at the front. Matching compares ints from Color.parseColor,
     * which gives #RRGGBB names full alpha.
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
        if (btStroke != null && btStroke.isSelected()) {
            if (colors != null) {
                int i = -1;
                for (Materail materailConfig : colors) {
                    if (Color.parseColor(materailConfig.name) == color) {
                        i = colors.indexOf(materailConfig);
                        break;
                    }
                }
                if (i != -1) {
                    current = i;
                    colorScrollPicker.setSelectedPosition(i);
                } else {
                    Materail materailConfig = new Materail();
                    // Formats the low 24 bits as #RRGGBB and drops the alpha, so 0x80123456
                    // becomes #123456.
                    materailConfig.name = String.format("#%06X", (0xFFFFFF & color));
                    materailConfig.group = "Color";
                    materailConfig.free = true;
                    colors.add(0, materailConfig);
                    current = 0;
                    // A new swatch is selected with updatePosition, while an existing entry uses
                    // setSelectedPosition.
                    colorScrollPicker.updatePosition(this.current);
                }
            }
        }
    }

    /**
     * Same lookup and insert as setStrokeColor, but guarded by the shadow tab instead.
     */
    public void setShadowColor(int color) {
        shadowColor = color;
        if (btShadow != null && btShadow.isSelected()) {
            if (colors != null) {
                int i = -1;
                for (Materail materailConfig : colors) {
                    if (Color.parseColor(materailConfig.name) == color) {
                        i = colors.indexOf(materailConfig);
                        break;
                    }
                }
                if (i != -1) {
                    current = i;
                    colorScrollPicker.setSelectedPosition(current);
                } else {
                    Materail materailConfig = new Materail();
                    materailConfig.name = String.format("#%06X", (0xFFFFFF & color));
                    materailConfig.group = "Color";
                    materailConfig.free = true;
                    colors.add(0, materailConfig);
                    current = 0;
                    colorScrollPicker.updatePosition(this.current);
                }
            }
        }
    }

    /**
     * Opens the stroke tab. It syncs the shared picker and slider to the stroke values, applying
     * stroke size 8 (progress 40) the first time, then shows the stroke controls and collapses the
     * panel. Opening the tab alone sets hasChange.
     */
    private void onStroke() {
        hasChange = true;
        btTextUnderLine.setVisibility(View.GONE);
        btDiskUnderLine.setVisibility(View.GONE);
        btAlignUnderLine.setVisibility(View.GONE);
        btStrokeUnderLine.setVisibility(View.VISIBLE);
        btShadowUnderLine.setVisibility(View.GONE);
        btAdjustUnderLine.setVisibility(View.GONE);
        if (colors != null) {
            int i = -1;
            for (Materail materailConfig : colors) {
                if (Color.parseColor(materailConfig.name) == this.strokeColor) {
                    i = colors.indexOf(materailConfig);
                    break;
                }
            }
            if (i != -1) {
                current = i;
                colorScrollPicker.setSelectedPosition(i);
            } else {
                Materail materailConfig = new Materail();
                materailConfig.name = String.format("#%06X", (0xFFFFFF & strokeColor));
                materailConfig.group = "Color";
                materailConfig.free = true;
                colors.add(0, materailConfig);
                current = 0;
                colorScrollPicker.updatePosition(current);
            }
        }
        if (hasStroke) {
            int progress = (int) (strokeSize * 5);
            tvStrokeSize.setText("" + progress);
            this.seekBarStroke.setProgress(progress);
        } else {
            hasStroke = true;
            strokeSize = 8;
            // 40 is the default size of 8 times 5, so the label and slider match the value sent to
            // setOutlineSize.
            tvStrokeSize.setText(""+40);
            this.seekBarStroke.setProgress(40);
            if (callback != null)
                callback.setOutlineSize(8, false);
        }
        btText.setSelected(false);
        btAlign.setSelected(false);
        btDisk.setSelected(false);
        btKeyBoard.setSelected(false);
        btAdjust.setSelected(false);
        btShadow.setSelected(false);
        btStroke.setSelected(true);

        this.tvStroke.setText(context.getString(R.string.Stroke_Width));
        this.tvStrokeColor.setText(context.getString(R.string.Stroke_Color));
        this.rlStroke.setVisibility(View.VISIBLE);
        this.rlAdjust.setVisibility(View.GONE);
        this.fontRecycle.setVisibility(View.GONE);
        this.rlAlign.setVisibility(View.GONE);
        this.flDisk.setVisibility(View.INVISIBLE);
        pickUpPanel();
    }

    /**
     * Refuses with a toast when the element is curved. Otherwise it does what onStroke does for
     * the shadow, with a default distance of 4 (progress 40), and disables the curve bar as soon
     * as the tab opens.
     */
    private void onShadow() {
        if (currentTextElement != null && currentTextElement.curve != 0) {
            ToastUtil.showMessageShort(context.getString(R.string.toast_shadow));
            return;
        }
        hasChange = true;
        btTextUnderLine.setVisibility(View.GONE);
        btDiskUnderLine.setVisibility(View.GONE);
        btAlignUnderLine.setVisibility(View.GONE);
        btStrokeUnderLine.setVisibility(View.GONE);
        btShadowUnderLine.setVisibility(View.VISIBLE);
        btAdjustUnderLine.setVisibility(View.GONE);
        // Disabled even while the distance is still 0. It is enabled again only by a shadow drag
        // ending at 0, by setShadowSize(0), or by showTextEditPanel for an element without a
        // shadow.
        curveSeekBar.setEnabled(false);

        if (colors != null) {
            int i = -1;
            for (Materail c : colors) {
                if (Color.parseColor(c.name) == this.shadowColor) {
                    i = colors.indexOf(c);
                    break;
                }
            }
            if (i != -1) {
                current = i;
                colorScrollPicker.setSelectedPosition(i);
            } else {
                Materail materailConfig = new Materail();
                materailConfig.name = String.format("#%06X", (0xFFFFFF & shadowColor));
                materailConfig.group = "Color";
                materailConfig.free = true;
                colors.add(0, materailConfig);
                current = 0;
                colorScrollPicker.updatePosition(current);
            }
        }

        if (hasShadow) {
            int progress = (int) (shadowSize * 10);
            tvStrokeSize.setText("" + progress);
            seekBarStroke.setProgress(progress);
        } else {
            hasShadow = true;
            shadowSize = 4;
            tvStrokeSize.setText(""+40);
            seekBarStroke.setProgress(40);
            if (callback != null)
                callback.setShadowSize(4, false);
        }
        btText.setSelected(false);
        btAlign.setSelected(false);
        btDisk.setSelected(false);
        btKeyBoard.setSelected(false);
        btAdjust.setSelected(false);
        btShadow.setSelected(true);
        btStroke.setSelected(false);
        this.tvStroke.setText(context.getString(R.string.Shadow_Position));
        this.tvStrokeColor.setText(context.getString(R.string.Shadow_Color));
        this.rlStroke.setVisibility(View.VISIBLE);
        this.rlAdjust.setVisibility(View.GONE);
        this.fontRecycle.setVisibility(View.GONE);
        this.rlAlign.setVisibility(View.GONE);
        this.flDisk.setVisibility(View.INVISIBLE);
        pickUpPanel();
    }

    /**
     * Pushes the stored size, rotation and opacity into the rulers, labels and slider before
     * showing the adjust controls. showTextEditPanel sets those fields without moving these
     * controls.
     */
    private void onAdjust() {
        updateSizeUi();
        updateRotationUi();

        tvOpacity.setText(opacity + "%");
        seekBarOpacity.setProgress(opacity);
        btTextUnderLine.setVisibility(View.GONE);
        btDiskUnderLine.setVisibility(View.GONE);
        btAlignUnderLine.setVisibility(View.GONE);
        btStrokeUnderLine.setVisibility(View.GONE);
        btShadowUnderLine.setVisibility(View.GONE);
        btAdjustUnderLine.setVisibility(View.VISIBLE);
        btText.setSelected(false);
        btAlign.setSelected(false);
        btDisk.setSelected(false);
        btKeyBoard.setSelected(false);
        btShadow.setSelected(false);
        btStroke.setSelected(false);
        btAdjust.setSelected(true);
        rlAdjust.setVisibility(View.VISIBLE);
        rlStroke.setVisibility(View.GONE);
        fontRecycle.setVisibility(View.GONE);
        rlAlign.setVisibility(View.GONE);
        flDisk.setVisibility(View.INVISIBLE);
        pickUpPanel();
    }

    /**
     * Slides the panel down by its own height over 500 ms and hands the snapshot, the position
     * bean and hasChange to the caller. Unlike onDone, it does not clear the snapshot.
     */
    public void onCancel() {
        isShow = false;
        // Moves from 0 down by the current height, which puts the bottom-aligned panel just below
        // the parent's bottom edge.
        ObjectAnimator translation = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(0), panelView.getHeight());
        translation.setDuration(500);
        translation.start();
        if (this.callback != null) {
            callback.onCancel(originalElement, operatePositionBean, hasChange);
            callback.showRedoUndo(false);
            callback.onTextEditHide();
        }
    }

    /**
     * Clamps the scale to 0..5 before showing it as a whole percent: 1.234 shows as 123, and 7 is
     * cut to 5 and shows as 500. Scales below 0.1 fall outside the range given to setScope.
     */
    public void updateSizeUi() {
        if (this.curSize < 0.0f) {
            this.curSize = 0.0f;
        } else if (this.curSize > 5.0f) {
            this.curSize = 5.0f;
        }
        sizeScrollView.setCurrentItem(String.valueOf(Math.round(this.curSize * 100.0f)));
        tvSize.setText(String.valueOf(Math.round(this.curSize * 100.0f)) + "%");
    }

    /**
     * Shows the rotation as given; updateNudgePanel folds it into -180..180 first.
     */
    public void updateRotationUi() {
        tvRotate.setText(curRotation + "°");
        rotateScrollView.setCurrentItem(String.valueOf(this.curRotation));
    }

    /**
     * Restores a color or material selection from an operation record. The group is selected on a
     * later main-thread pass. Type 1 looks up the material by name, and type 0 looks up a color by
     * its decimal int text, the same form showTextEditPanel uses.
     */
    public void setSelectColor(OperateTextColorBean tb) {
        if (!TextUtils.isEmpty(tb.materialGroup)) {
            int groupPos = diskGroupAdapter.selectGroup(tb.materialGroup);
            recyclerViewDisk.post(() -> {
                selectMaterailGroup(groupPos);
            });
        }
        if (tb.type == 1 && !TextUtils.isEmpty(tb.materialName)) {
            int select = textColorAdapter.selectMaterial(tb.materialName);
            if (select != -1) {
                recyclerViewDisk.scrollToPosition(select);
            }
        } else if (tb.type == 0) {
            int select = textColorAdapter.selectTextColor(String.valueOf(tb.color));
            if (select != -1) {
                recyclerViewDisk.scrollToPosition(select);
            }
        }
    }


    /**
     * A color of 0 counts as unset and leaves mColor unchanged.
     */
    private void selectTextColor(int textColor) {
        if (textColor == 0) {
            return;
        } else {
            this.mColor = textColor;
        }

    }

    /**
     * With deleteTextElement false, a text whose material is in a VIP group that is still locked
     * causes a purchase request and returns false, leaving the panel open; otherwise onDone runs.
     * With true, onDone is skipped, so nothing is reported for a deleted text. In both cases the
     * panel then slides down over 500 ms and true is returned.
     */
    public boolean hideTextEditPanel(boolean deleteTextElement) {
        if(!deleteTextElement) {
            if(currentTextElement != null && !TextUtils.isEmpty(currentTextElement.materialGroup) &&
                    !TextUtils.isEmpty(currentTextElement.fontFx)) {
                if(ConfigManager.getInstance().isVipMaterial(currentTextElement.materialGroup,
                        currentTextElement.fontFx)) {
                    // An unlocked group falls through to onDone.
                    if(VipManager.getInstance().isUnlock(currentTextElement.materialGroup)) {

                    } else {
                        // 没有解锁
                        if(callback != null) {
                            callback.oneTextPurchase(GoodsConfig.get(currentTextElement.materialGroup));
                        }
                        return false;
                    }
                }
            }

            onDone();
        }

        Log.e("TextEditPanel", "showTextEditPanel: 1111" + materailGroup);
        isShow = false;
        if(callback != null) {
            callback.showRedoUndo(false);
        }
        ObjectAnimator translation = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(0), panelView.getHeight());
        translation.setDuration(500);
        translation.start();
        return true;
    }

    /**
     * Marks the font in the grid by name; the list is not scrolled.
     */
    public void selectFont(String selectFont) {
        if (this.fontAdapter != null) {
            fontAdapter.setSelectFont(selectFont);
        }
    }

    /**
     * Unlike setAlignment, an unknown value leaves the current selection as it was.
     */
    private void selectAlign(String textAlignment) {
        if ("left".equals(textAlignment)) {
            this.btAlignLeft.setSelected(true);
            this.btAlignCenter.setSelected(false);
            this.btAlignRight.setSelected(false);
        } else if ("center".equals(textAlignment)) {
            this.btAlignLeft.setSelected(false);
            this.btAlignCenter.setSelected(true);
            this.btAlignRight.setSelected(false);
        } else if ("right".equals(textAlignment)) {
            this.btAlignLeft.setSelected(false);
            this.btAlignCenter.setSelected(false);
            this.btAlignRight.setSelected(true);
        }
    }

    /**
     * 0 leaves the buttons unchanged, and so does any value above 3.
     */
    private void selectCapital(int textCapital) {
        switch (textCapital) {
            case 0:
                return;
            case 1:
                this.btCapital1.setSelected(true);
                this.btCapital2.setSelected(false);
                this.btCapital3.setSelected(false);
                break;
            case 2:
                this.btCapital1.setSelected(false);
                this.btCapital2.setSelected(true);
                this.btCapital3.setSelected(false);
                break;
            case 3:
                this.btCapital1.setSelected(false);
                this.btCapital2.setSelected(false);
                this.btCapital3.setSelected(true);
                break;
        }
    }

    /**
     * 销毁资源
     */
    public void unRegisterEvent() {
        // Call this once the panel is discarded, because the constructor registered it with
        // EventBus.
        EventBus.getDefault().unregister(this);
    }

    /**
     * After a purchase, type 1 finds the group by name, switches the grid to it and, 300 ms later,
     * has the adapter select its first item; a group not in the list returns early. Type 0 only
     * sets hasChange.
     */
    public void forGoodSuccess(int type, String groupName, String itemName) {
        hasChange = true;
        if (type == 0) { //购买字体成功

        } else if (type == 1) { //购买材料成功
            int materialGroupPos = -1;

            if (this.materialGroups != null) {
                for (int index = 0; index < this.materialGroups.size(); index++) {
                    if (this.materialGroups.get(index).equals(groupName)) {
                        materialGroupPos = index;
                        break;
                    }
                }
            }

            if (materialGroupPos == -1) return;

            selectMaterailGroup(materialGroupPos);
            itemClick(materialGroupPos, ItemType.MATERAIL_GROUP);

            ThreadHelper.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if(textColorAdapter != null){
                        textColorAdapter.onfirstItem();
                        textColorAdapter.notifyDataSetChanged();
                    }
                }
            }, 300);
        }
    }


    /**
     * 界面上的一些资源使用到了
     * @param type
     * @param groupName
     * @param itemName
     */
    public void forResourceUse(int type, String groupName, String itemName) {
        // Applies a resource chosen elsewhere. A font name is matched case-insensitively, and 300
        // ms later the grid selects and scrolls to it, or gets -1 when none matched. A material
        // needs its group to exist; it is applied at once through onMaterailSelect, and the group
        // and selection are shown 300 ms later.
        hasChange = true;
        if (type == 0) { //使用字体
            int index = -1;
            final List<Font> fontNameLis = this.fonts;
            if(fontNameLis != null && fontNameLis.size() > 0) {
                for (Font fontBean : fontNameLis) {
                    if(itemName.equalsIgnoreCase(fontBean.fontName)){
                        index = fontNameLis.indexOf(fontBean);
                        break;
                    }
                }
            }

            final int finalPos = index;
            ThreadHelper.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if(fontAdapter != null){
                        fontAdapter.setSelectPos(finalPos);
                        fontRecycle.scrollToPosition(finalPos);
                    }
                }
            }, 300);
        } else if (type == 1) { //使用素材
            int materialGroupPos = -1;

            List<MaterialGroup> materialGroup = ConfigManager.getInstance().getMaterailGroup();
            if(materialGroup != null) {
                for(int i = 0; i < materialGroup.size(); i ++) {
                    if (materialGroup.get(i).category.equals(groupName)) {
                        materialGroupPos = i;
                        break;
                    }
                }
            }

            if(materialGroupPos == -1) {
                return;
            }

            int index = -1;
            final List<Materail> materails = ConfigManager.getInstance().getMaterailByGroup2(groupName);
            if(materails != null && materails.size() > 0) {
                for (Materail materail : materails) {
                    // The item name carries no extension while material names end in .webp, so
                    // itemName "star" matches a material named star.webp.
                    if(itemName.equalsIgnoreCase(materail.name.replace(".webp", ""))){
                        index = materails.indexOf(materail);
                        if(callback != null) {
                            callback.onMaterailSelect(materail); //应用素材
                        }
                        break;
                    }
                }
            }
            final int finalIndex = materialGroupPos;
            final int finalPos = index;

            ThreadHelper.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    selectMaterailGroup(finalIndex);
                    if(textColorAdapter != null){
                        textColorAdapter.setSelectPos(finalPos);
                    }
                }
            }, 300);
        }
    }

    /**
     * 点击选择材料分组
     * @param groupPos
     */
    private void selectMaterailGroup(int groupPos) {
        // A negative position falls back to the first group, and the position must be below the
        // number of groups. The tab strip scrolls smoothly to the group and the grid gets that
        // group's materials.
        int i = groupPos < 0 ? 0 : groupPos;
        centerLayoutManager.smoothScrollToPosition(recycleDiskGroup, new RecyclerView.State(), i);
        Log.e(TAG, "selectMaterailGroup: " + i);
        diskGroupAdapter.setSelectPos(i);

        //点击一项素材
        List<Materail> byGroup = ConfigManager.getInstance().getMaterailByGroup2(materialGroups.get(i));
        textColorAdapter.setDatas(byGroup);
        textColorAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the group tabs on any VIP state change, whether or not the panel is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFont(VipStateChangeEvent evnet) {
        if (diskGroupAdapter != null) {
            diskGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the main thread and only while the panel is shown. A successful download counts only
     * if the font file exists. The downloaded flag stops a repeated event from applying the font
     * twice, and the font is applied only if it is the one last clicked. A failure shows a toast
     * only when there is no network.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(FontDownloadEvent evnet) {
        if (!isShow) return;
        Font font = (Font) evnet.target;
        int index = fonts.indexOf(font);
        if (fontAdapter != null) {
            if (font.downloadState == DownloadState.SUCCESS) {
                File file = new File(ResManager.getInstance().fontPath(font.fontName).getPath());
                if (!file.exists()) {
                    Log.e("TAG", "onReceiveDownloadEvent: " + font.fontName);
                    return;
                }
                if (font.downloaded) return;
                font.downloaded = true;
                String name = font.fontName;
                if (name.equals(fontAdapter.getClickName())) {
                    fontAdapter.setSelectFont(name);
                    hasChange = true;
                    if (callback != null) {
                        callback.onFontClick(name);
                    }
                }
            } else if (font.downloadState == DownloadState.FAIL) {
                if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                    ToastUtil.showMessageShort("Network Error");
                }
            }
            fontAdapter.notifyItemChanged(index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNudgePanel(NudgeChangeEvent evnet) {
        if (!isShow) {
            return;
        }
        Log.e("NudgeEdit", "updateNudgePanel: " + evnet.size);
        if (evnet.size != 0) {
            // Rounded to two decimals: 1.23456 becomes round(123.456) / 100 = 1.23. A size of 0 is
            // ignored and leaves the ruler alone.
            this.curSize = (float) (Math.round(evnet.size*100)) / 100;
            updateSizeUi();
        }
        // Folds angles above 180 into the ruler's range: 270 becomes -90, while 180 stays 180.
        if (evnet.rotation > 180) {
            curRotation = evnet.rotation - 360;
        } else {
            curRotation = evnet.rotation;
        }
        updateRotationUi();
    }

    /**
     * Same as unRegisterEvent.
     */
    public void unRegister() {
        EventBus.getDefault().unregister(this);
    }


    /**
     * Material counterpart of the font download handler. It checks the file by the owner's name
     * and marks the config downloaded once. If the filename is the item last clicked, it selects
     * that item and applies it the same way itemClick does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(MaterailDownloadEvent evnet) {
        if (!isShow) return;
        MaterailConfig config = (MaterailConfig) evnet.target;
        if (textColorAdapter != null){
            if (config.downloadState == DownloadState.SUCCESS) {
                File file = new File(ResManager.getInstance().materailPath(config.owner.name).getPath());
                if (!file.exists()) {
                    Log.e("TAG", "onReceiveDownloadEvent: " + config.filename);
                    return;
                }
                if (config.downloaded) return;
                config.downloaded = true;
                hasChange = true;
                String name = config.filename;
                if (name.equals(textColorAdapter.getClickName())) {
                    textColorAdapter.setSelectName(name);
                    materailGroup = config.owner.group;
                    Log.e("TextEditPanel", "showTextEditPanel: 1111" + materailGroup);
                    if (callback != null) {
                        if (materailGroup.equals("Color")) {
                            if ("icon_color.webp".equals(config.owner.name)) {
                                callback.showColorSelect();
                            } else {
                                callback.onTextColorChange(Color.parseColor(config.owner.name));
                            }
                        } else {
                            callback.onMaterailSelect(config.owner);
                        }
                    }
                }
            } else if (config.downloadState == DownloadState.FAIL) {
                if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                    ToastUtil.showMessageShort("Network Error");
                }
            }
            textColorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the per-session flags, sets the height to 252 dp and slides the panel up over 500 ms.
     * The sticker's content view must be a StrokeTextView. When it holds a TextElement, every
     * field and control is loaded from it, and unless brandNew is set, a copy becomes the snapshot
     * and a position bean is recorded.
     */
    public void showTextEditPanel(OKStickerView targetStickerView, float viewScale, int viewRotate, boolean brandNew) {
        Log.e("TextEditPanel", "showTextEditPanel: ");

        toastCurve = false;
        toastShadow = false;
        hasChange = false;
        // Scale is rounded to two decimals the same way updateNudgePanel does, so 0.987 becomes
        // 0.99.
        curSize = (float) (Math.round(viewScale*100)) / 100;
        curRotation = viewRotate;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.height = MeasureUtil.dp2px(252);
        panelView.setLayoutParams(params);

        // Starts 252 dp below, the height just set, so the panel slides in by exactly its own
        // height.
        ObjectAnimator translation = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                DensityUtil.dp2px(252), DensityUtil.dp2px(0));
        translation.setDuration(500);
        translation.start();

        if(callback != null) {
            callback.showRedoUndo(true);
        }
        translation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Reports how much of the panel is on screen: 0 at the start value of 252 dp, and
                // the full 252 dp at the end.
                int shownHeight = (int) (MeasureUtil.dp2px(252) - value);
                if (callback != null) {
                    callback.changeRedoUndoPosition(shownHeight);
                }
            }
        });
        this.isShow = true;
        changeCurve = false;
        changeOpacity = false;
        changeSize = false;
        changeRotation = false;

        parentView.bringChildToFront(panelView);

        StrokeTextView strokeTextView = (StrokeTextView) (targetStickerView.getContentView());

        TextElement textElement = strokeTextView.getTextElement();
        // The previous snapshot is dropped before deciding whether to take a new one.
        originalElement = null;

        if (curveSeekBar != null && textElement==null) {
            curveSeekBar.setPercent(0.5f);
            tvCurve.setText("0");
        }

        if(textElement != null) {
            setCurrentTextElement(textElement);
            selectAlign(textElement.textAlignment);
            selectFont(textElement.fontName);

            // alpha is a fraction from 0 to 1 and the panel keeps a whole percent, so 0.5 becomes
            // 50; the cast truncates.
            this.opacity = (int) (textElement.alpha * 100);
            this.curveDegree = textElement.curve;
            this.wordSpacing = textElement.wordSpacing;
            this.lineSpacing = textElement.lineSpacing;
            this.strokeColor = textElement.outlineColor;
            this.shadowColor = textElement.shadowColor;
            this.strokeSize = textElement.outlineSize;
            this.shadowSize = textElement.shadowSize;
            this.hasStroke = textElement.hasOutline;
            this.hasShadow = textElement.hasShadow;
            // Keeps curve and shadow exclusive from the start.
            if (shadowSize != 0){
                curveSeekBar.setEnabled(false);
            }else{
                curveSeekBar.setEnabled(true);
            }

            selectTextColor(textElement.textColor);
            materailGroup = textElement.materialGroup;
            // New text selects the font tab and records no position. Existing text gets a copy as
            // the snapshot that onDone compares and both onDone and onCancel report.
            if(brandNew) { //新建文字
                btText.callOnClick();
                operatePositionBean = null;
            } else {
                operatePositionBean  = new OperatePositionBean(targetStickerView);
                originalElement = new TextElement();
                textElement.copy(originalElement);
            }

            // textType 1 matches the grid by the fontFx name. textType 0 matches by the text color
            // as decimal text and then posts a switch to the first group.
            if (textElement.textType == 1 && !TextUtils.isEmpty(textElement.fontFx)) {
                int select = textColorAdapter.selectTextColor(textElement.fontFx);
                if (select != -1) {
                    recyclerViewDisk.scrollToPosition(select);
                }
            } else if (textElement.textType == 0) {
                int select = textColorAdapter.selectTextColor(String.valueOf(textElement.textColor));
                if (select != -1) {
                    recyclerViewDisk.scrollToPosition(select);
                }
                recycleDiskGroup.post(() -> {
                    selectMaterailGroup(0);
                });
            }

            int snapPosition = -1;
            // Finds the first font whose name equals the element's, so the font grid can scroll to
            // it.
            if (snapPosition == -1 && !TextUtils.isEmpty(textElement.fontName)) {
                for (int i = 0; i < fonts.size(); i++) {
                    if (fonts.get(i) != null && !TextUtils.isEmpty(fonts.get(i).fontName) &&
                            fonts.get(i).fontName.equals(textElement.fontName)) {
                        snapPosition = i;
                        break;
                    }
                }
            }

            if (snapPosition != -1) {
                fontRecycle.scrollToPosition(snapPosition);
            }

            // Same mappings as setWordSpacing and setLineSpacing, applied without storing the
            // fields again.
            float progress = textElement.wordSpacing / MAX_WORD_SPACE * 100f;
            if (seekBarWordSpace != null) {
                seekBarWordSpace.setProgress((int) progress);
            }
            progress = textElement.lineSpacing / MAX_LINE_SPACE * 100;
            if (seekBarLineSpace != null) {
                seekBarLineSpace.setProgress((int) progress);
            }

            if (curveSeekBar != null) {
                tvCurve.setText(textElement.curve + "");
                float percent = (100f + textElement.curve) / 200;
                curveSeekBar.setPercent(percent);
            }

            // The font tab is selected again, so whenever a TextElement is present the panel opens
            // on fonts.
            btText.callOnClick();
            // A remembered group is selected again on a later main-thread pass.
            if(!TextUtils.isEmpty(materailGroup)) {
                int groupPos = diskGroupAdapter.selectGroup(materailGroup);
                recyclerViewDisk.post(() -> {
                    selectMaterailGroup(groupPos);
                });

            }
        }
    }

    /**
     * Runs only while the panel is shown. Type 2 refreshes the matching font cell and type 4 the
     * matching material cell, both with payload 1, and type 5 redraws the group tabs; other types
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event) {
        if (!isShow) {
            return;
        }
        ThumbnailDownloadConfig downConfig = (ThumbnailDownloadConfig) event.target;
        if (!(downConfig.type == 2 || downConfig.type==4 || downConfig.type==5)) {
            return;
        }
        if (downConfig.type == 2) {
            // 刷新字体封面
            if (fontAdapter != null) {
                if (downConfig.filename != null) {
                    int fontIndex = getFontIndex(downConfig.filename);
                    fontAdapter.notifyItemChanged(fontIndex, 1);
                    Log.e("ThumbnailDownloadEvent", "onReloadFilm111: " + downConfig.filename + " " + fontIndex);
                }
            }
        } else if (downConfig.type == 4) {
            // 刷新文字贴图材料封面
            if (textColorAdapter != null) {
                if (downConfig.filename != null) {
                    int materailIndex = getMaterailIndex(downConfig.filename);
                    textColorAdapter.notifyItemChanged(materailIndex, 1);
                }
            }
        } else {
            if (diskGroupAdapter != null) {
                diskGroupAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Font thumbnails are named after the font plus .png, so Serif.png matches the font Serif; the
     * result is -1 when nothing matches.
     */
    private int getFontIndex(String filename) {
        if (filename == null || fontAdapter == null) {
            return -1;
        }
        List<Font> datas = fontAdapter.getFonts();
        if (datas == null) {
            return -1;
        }
        for (Font data : datas) {
            if (filename.equals(data.fontName + ".png")) {
                return datas.indexOf(data);
            }
        }
        return -1;
    }


    /**
     * Material thumbnails must match a material name exactly, including its extension; the result
     * is -1 when nothing matches.
     */
    private int getMaterailIndex(String filename) {
        if (filename == null || textColorAdapter == null) {
            return -1;
        }
        List<Materail> datas = textColorAdapter.getDatas();
        if (datas == null) {
            return -1;
        }
        for (Materail data : datas) {
            if (filename.equals(data.name)) {
                return datas.indexOf(data);
            }
        }
        return -1;
    }


}
