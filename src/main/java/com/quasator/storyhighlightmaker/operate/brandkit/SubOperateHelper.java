/*
 * Keeps the editor's undo and redo history as four pairs of stacks, one pair per mode, all held by
 * one shared instance. setMode picks the pair that every later call uses, and any mode value other
 * than color, picker or filter falls back to the main pair. Each do method builds an operate
 * object holding an old and a new value, pushes it onto the current undo stack and empties the
 * current redo stack. undo and redo move the top operate from one stack of the pair to the other,
 * set its redoState to show the direction and pass it to the registered OperateListener according
 * to its operateType.
 */
package com.quasator.storyhighlightmaker.operate.brandkit;

import android.util.Log;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.brandkit.Template;
import com.quasator.storyhighlightmaker.bean.entity.BaseElement;
import com.quasator.storyhighlightmaker.operate.AlignmentOperate;
import com.quasator.storyhighlightmaker.operate.BackgroundOperate;
import com.quasator.storyhighlightmaker.operate.BaseOperate;
import com.quasator.storyhighlightmaker.operate.ChangeTextOperate;
import com.quasator.storyhighlightmaker.operate.CurveOperate;
import com.quasator.storyhighlightmaker.operate.FontOperate;
import com.quasator.storyhighlightmaker.operate.LayerOperate;
import com.quasator.storyhighlightmaker.operate.LineSpacingOperate;
import com.quasator.storyhighlightmaker.operate.OpacityOperate;
import com.quasator.storyhighlightmaker.operate.PositionOperate;
import com.quasator.storyhighlightmaker.operate.RotateOperate;
import com.quasator.storyhighlightmaker.operate.ShadowColorOperate;
import com.quasator.storyhighlightmaker.operate.ShadowOperate;
import com.quasator.storyhighlightmaker.operate.SizeOperate;
import com.quasator.storyhighlightmaker.operate.SpacingOperate;
import com.quasator.storyhighlightmaker.operate.StrokeColorOperate;
import com.quasator.storyhighlightmaker.operate.StrokeOperate;
import com.quasator.storyhighlightmaker.operate.SubStickerColorOperate;
import com.quasator.storyhighlightmaker.operate.SubStickerOperate;
import com.quasator.storyhighlightmaker.operate.TextColorOperate;
import com.quasator.storyhighlightmaker.operate.bean.OperateBackgroundBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateMediaBean;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateStickerBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateStickerColorBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateTextColorBean;
import com.quasator.storyhighlightmaker.utils.T;

import java.util.List;
import java.util.Stack;

public class SubOperateHelper {
    /**
     * This is the single shared instance, and the constructor is private, so every caller reads
     * and writes the same stacks and the same mode.
     */
    public static SubOperateHelper instance = new SubOperateHelper();
    /**
     * The main pair is used when mode is MODE_UNDO or holds any value that matches none of the
     * other three mode constants.
     */
    public Stack<BaseOperate> undos = new Stack<>();
    public Stack<BaseOperate> redos = new Stack<>();
    /**
     * Each of the three further pairs is chosen by its own mode constant, and clearColor,
     * clearPicker or clearFilter can empty it without touching the other pairs.
     */
    public Stack<BaseOperate> colorUndos = new Stack<>();
    public Stack<BaseOperate> colorRedos = new Stack<>();
    public Stack<BaseOperate> pickerUndos = new Stack<>();
    public Stack<BaseOperate> pickerRedos = new Stack<>();
    public Stack<BaseOperate> filterUndos = new Stack<>();
    public Stack<BaseOperate> filterRedos = new Stack<>();
    /**
     * This listener receives every undone or redone operate, plus a button refresh after each
     * recorded action. It must be set before undo, redo or any do method gets past its early
     * return, because those paths call it without a null check.
     */
    public OperateListener operateListener;
    public static final int MODE_UNDO = 0;
    public static final int MODE_COLOR = 1;
    public static final int MODE_PICKER = 2;
    public static final int MODE_FILTER = 3;
    /**
     * The mode starts as MODE_UNDO and keeps whatever value setMode last gave it.
     */
    public int mode = MODE_UNDO;

    /**
     * This only changes which pair later calls use. The stacks of the mode left behind keep their
     * contents, so switching back picks up that history where it was.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    private Template template;

    private SubOperateHelper() {
    }

    /**
     * Stores the template and then empties all eight stacks, so no history from an earlier session
     * carries over into this one.
     */
    public void init(Template template) {
        this.template = template;
        clear();
    }

    /**
     * Empties every pair, whatever the current mode is.
     */
    public void clear() {
        undos.clear();
        redos.clear();

        clearColor();
        clearPicker();
        clearFilter();
    }

    public void clearColor() {
        colorRedos.clear();
        colorUndos.clear();
    }

    public void clearPicker() {
        pickerUndos.clear();
        pickerRedos.clear();
    }

    public void clearFilter() {
        filterRedos.clear();
        filterUndos.clear();
    }

    /**
     * Builds a label from the first string resource, a colon and a space, then the second string
     * resource. Both ids must name real string resources, or getString throws.
     */
    private String doThingStr(int doThingResId, int objectResId) {
        return MyApplication.appContext.getString(doThingResId) + ": " + MyApplication.appContext.getString(objectResId);
    }

    /**
     * Answers for the stack of the current mode only, so the same history can read as empty in one
     * mode and not in another.
     */
    public boolean idEmptyUndo() {
        if (mode == MODE_COLOR) {
            return colorUndos.isEmpty();
        } else if (mode == MODE_PICKER) {
            return pickerUndos.isEmpty();
        } else if (mode == MODE_FILTER) {
            return filterUndos.isEmpty();
        }
        return undos.isEmpty();
    }

    /**
     * Uses the same mode selection as idEmptyUndo, applied to the redo stacks.
     */
    public boolean idEmptyRedo() {
        if (mode == MODE_COLOR) {
            return colorRedos.isEmpty();
        } else if (mode == MODE_PICKER) {
            return pickerRedos.isEmpty();
        } else if (mode == MODE_FILTER) {
            return filterRedos.isEmpty();
        }
        return redos.isEmpty();
    }

    /**
     * 撤销
     *
     * @return 参数变更
     */
    public BaseOperate undo() {
        // When the stack is empty, the user sees a toast, the listener is not called and null is
        // returned, so callers must handle a null result.
        if (idEmptyUndo()) {
            T.show(R.string.No_more_undos);
            return null;
        }
        BaseOperate operate;
        // Pops from the mode's undo stack and pushes onto its redo stack, so the same object can
        // be redone later. For example, in MODE_COLOR with colorUndos [A, B], undo leaves
        // colorUndos [A] and colorRedos [B].
        if (mode == MODE_COLOR) {
            if (colorUndos.empty()) {
                return null;
            }
            operate = colorUndos.pop();
            colorRedos.push(operate);
        } else if (mode == MODE_PICKER) {
            if (pickerUndos.empty()) {
                return null;
            }
            operate = pickerUndos.pop();
            pickerRedos.push(operate);
        } else if (mode == MODE_FILTER) {
            if (filterUndos.empty()) {
                return null;
            }
            operate = filterUndos.pop();
            filterRedos.push(operate);
        } else {
            if (undos.empty()) {
                return null;
            }
            operate = undos.pop();
            redos.push(operate);
        }
        // Records an analytics event for the undo tap before the listener is notified.
        GaManager.sendEventWithVersion("\u529f\u80fd\u4f7f\u7528_\u64a4\u9500_\u5f39\u7a97_\u70b9\u51fb\u64a4\u9500\u952e", "2.4.1");
        // false marks an undo. redo sets true on the same object and then calls the same set
        // method, so this flag is the only way the listener can tell which way to apply it.
        operate.redoState = false;
        Log.e("TAG", "undo: "+operate.operateType );
        // Dispatches by operateType, and each case casts, so an operate whose class does not match
        // its type number throws ClassCastException. An operate whose type has no case here has
        // still been moved between stacks and is still returned, but the listener is never told
        // about it.
        switch (operate.operateType) {
            case 1:
                PositionOperate positionOperate = (PositionOperate) operate;
                operateListener.setPositionOperate(positionOperate);
                break;
            case 19:
                LayerOperate layerOperate = (LayerOperate) operate;
                operateListener.setLayerOperate(layerOperate);
                break;
            case 2:
                SubStickerOperate subStickerOperate = (SubStickerOperate) operate;
                operateListener.setSubStickerOperate(subStickerOperate);
                break;
            // 32 is the type that SubMediaOperate sets in its constructor.
            case 32:
                SubMediaOperate subMediaOperate = (SubMediaOperate) operate;
                operateListener.setSubMediaOperate(subMediaOperate);
                break;
            case 3:
                SubStickerColorOperate subStickerColorOperate = (SubStickerColorOperate) operate;
                operateListener.setSubStickerColorOperate(subStickerColorOperate);
                break;
            case 4:
                SizeOperate sizeOperate = (SizeOperate) operate;
                operateListener.seSizeOperate(sizeOperate);
                break;
            case 5:
                RotateOperate rotateOperate = (RotateOperate) operate;
                operateListener.seRotateOperate(rotateOperate);
                break;
            case 6:
                OpacityOperate opacityOperate = (OpacityOperate) operate;
                operateListener.seOpacityOperate(opacityOperate);
                break;
            case 7:
                ChangeTextOperate changeTextOperate = (ChangeTextOperate) operate;
                operateListener.setChangeTextOperate(changeTextOperate);
                break;
            case 8:
                FontOperate fontOperate = (FontOperate) operate;
                operateListener.setFontOperate(fontOperate);
                break;
            case 9:
                TextColorOperate textColorOperate = (TextColorOperate) operate;
                operateListener.setTextColorOperate(textColorOperate);
                break;
            case 10:
                AlignmentOperate alignmentOperate = (AlignmentOperate) operate;
                operateListener.setAlignmentOperate(alignmentOperate);
                break;
            case 11:
                SpacingOperate spacingOperate = (SpacingOperate) operate;
                operateListener.setSpacingOperate(spacingOperate);
                break;
            case 12:
                LineSpacingOperate lineSpacingOperate = (LineSpacingOperate) operate;
                operateListener.setLineSpacingOperate(lineSpacingOperate);
                break;
            case 13:
                CurveOperate curveOperate = (CurveOperate) operate;
                operateListener.setCurveOperate(curveOperate);
                break;
            case 14:
                StrokeOperate strokeOperate = (StrokeOperate) operate;
                operateListener.setStrokeOperate(strokeOperate);
                break;
            case 15:
                ShadowOperate shadowOperate = (ShadowOperate) operate;
                operateListener.setShadowOperate(shadowOperate);
                break;
            case 16:
                StrokeColorOperate strokeColorOperate = (StrokeColorOperate) operate;
                operateListener.setStrokeColorOperate(strokeColorOperate);
                break;
            case 17:
                ShadowColorOperate shadowColorOperate = (ShadowColorOperate) operate;
                operateListener.setShadowColorOperate(shadowColorOperate);
                break;
            case 18:
                BackgroundOperate backgroundOperate = (BackgroundOperate) operate;
                operateListener.setBackgroundOperate(backgroundOperate);
                break;
        }
        // Returns the same object that now sits on top of the redo stack, after the listener has
        // handled it.
        return operate;
    }

    /**
     * 重做
     */
    public BaseOperate redo() {
        // Mirrors undo: an empty redo stack gives a toast and returns null.
        if (idEmptyRedo()) {
            T.show(R.string.No_more_redos);
            return null;
        }
        BaseOperate operate;
        // Moves the top redo operate back onto the undo stack. Continuing the color example, a
        // redo after that undo restores colorUndos to [A, B] and leaves colorRedos empty.
        if (mode == MODE_COLOR) {
            if (colorRedos.empty()) {
                return null;
            }
            operate = colorRedos.pop();
            colorUndos.push(operate);
        } else if (mode == MODE_PICKER) {
            if (pickerRedos.empty()) {
                return null;
            }
            operate = pickerRedos.pop();
            pickerUndos.push(operate);
        }else if (mode == MODE_FILTER) {
            if (filterRedos.empty()) {
                return null;
            }
            operate = filterRedos.pop();
            filterUndos.push(operate);
        } else {
            if (redos.empty()) {
                return null;
            }
            operate = redos.pop();
            undos.push(operate);
        }
        GaManager.sendEventWithVersion("\u529f\u80fd\u4f7f\u7528_\u64a4\u9500_\u5f39\u7a97_\u70b9\u51fb\u91cd\u505a\u952e", "2.4.1");
        // true marks a redo. The dispatch below is the same as in undo, so this flag is the only
        // difference the listener sees.
        operate.redoState = true;
        // This maps types to listener methods in the same way as the switch in undo. A new operate
        // type needs a case in both switches and a method in OperateListener.
        switch (operate.operateType) {
            case 1:
                PositionOperate positionOperate = (PositionOperate) operate;
                operateListener.setPositionOperate(positionOperate);
                break;
            case 19:
                LayerOperate layerOperate = (LayerOperate) operate;
                operateListener.setLayerOperate(layerOperate);
                break;
            case 2:
                SubStickerOperate subStickerOperate = (SubStickerOperate) operate;
                operateListener.setSubStickerOperate(subStickerOperate);
                break;
                case 32:
                    SubMediaOperate subMediaOperate = (SubMediaOperate) operate;
                    operateListener.setSubMediaOperate(subMediaOperate);
                    break;
            case 3:
                SubStickerColorOperate subStickerColorOperate = (SubStickerColorOperate) operate;
                operateListener.setSubStickerColorOperate(subStickerColorOperate);
                break;
            case 4:
                SizeOperate sizeOperate = (SizeOperate) operate;
                operateListener.seSizeOperate(sizeOperate);
                break;
            case 5:
                RotateOperate rotateOperate = (RotateOperate) operate;
                operateListener.seRotateOperate(rotateOperate);
                break;
            case 6:
                OpacityOperate opacityOperate = (OpacityOperate) operate;
                operateListener.seOpacityOperate(opacityOperate);
                break;
            case 7:
                ChangeTextOperate changeTextOperate = (ChangeTextOperate) operate;
                operateListener.setChangeTextOperate(changeTextOperate);
                break;
            case 8:
                FontOperate fontOperate = (FontOperate) operate;
                operateListener.setFontOperate(fontOperate);
                break;
            case 9:
                TextColorOperate textColorOperate = (TextColorOperate) operate;
                operateListener.setTextColorOperate(textColorOperate);
                break;
            case 10:
                AlignmentOperate alignmentOperate = (AlignmentOperate) operate;
                operateListener.setAlignmentOperate(alignmentOperate);
                break;
            case 11:
                SpacingOperate spacingOperate = (SpacingOperate) operate;
                operateListener.setSpacingOperate(spacingOperate);
                break;
            case 12:
                LineSpacingOperate lineSpacingOperate = (LineSpacingOperate) operate;
                operateListener.setLineSpacingOperate(lineSpacingOperate);
                break;
            case 13:
                CurveOperate curveOperate = (CurveOperate) operate;
                operateListener.setCurveOperate(curveOperate);
                break;
            case 14:
                StrokeOperate strokeOperate = (StrokeOperate) operate;
                operateListener.setStrokeOperate(strokeOperate);
                break;
            case 15:
                ShadowOperate shadowOperate = (ShadowOperate) operate;
                operateListener.setShadowOperate(shadowOperate);
                break;
            case 16:
                StrokeColorOperate strokeColorOperate = (StrokeColorOperate) operate;
                operateListener.setStrokeColorOperate(strokeColorOperate);
                break;
            case 17:
                ShadowColorOperate shadowColorOperate = (ShadowColorOperate) operate;
                operateListener.setShadowColorOperate(shadowColorOperate);
                break;
            case 18:
                BackgroundOperate backgroundOperate = (BackgroundOperate) operate;
                operateListener.setBackgroundOperate(backgroundOperate);
                break;
        }
        return operate;
    }

    /**
     * Puts the operate on top of the undo stack chosen by the current mode, because Stack.add
     * appends at the same end that push uses.
     */
    private void addUndo(BaseOperate operate) {
        if (mode == MODE_COLOR) {
            colorUndos.add(operate);
        } else if (mode == MODE_PICKER) {
            pickerUndos.add(operate);
        } else if (mode == MODE_FILTER) {
            filterUndos.add(operate);
        } else {
            undos.add(operate);
        }
    }

    /**
     * Every do method calls this right after addUndo, because a new action makes the pending redos
     * of that mode invalid. Only the redo stack of the current mode is dropped.
     */
    private void clearRedo() {
        if (mode == MODE_COLOR) {
            colorRedos.clear();
        } else if (mode == MODE_PICKER) {
            pickerRedos.clear();
        } else if (mode == MODE_FILTER) {
            filterRedos.clear();
        } else {
            redos.clear();
        }
    }

    /**
     * 位置变更操作
     *
     * @param index    element index
     * @param lastBean oldPositionBean
     * @param newBean  newPositionBean
     */
    public BaseOperate doPosition(int index, int zIndex, OperatePositionBean lastBean, OperatePositionBean newBean) {
        // If either bean is null, nothing is recorded, the redo stack is left as it was and null
        // is returned.
        if (lastBean == null || newBean == null) {
            return null;
        }
        // The steps are: record the operate, drop the mode's redo history, then ask the listener
        // to refresh the buttons. Every do method that records something follows this same order.
        PositionOperate positionOperate = new PositionOperate(index, zIndex, lastBean, newBean);
        addUndo(positionOperate);
        clearRedo();
        operateListener.updateBtnState();
        return positionOperate;
    }

    /**
     * 背景
     */
    public BaseOperate doBackground(OperateBackgroundBean lastBean, OperateBackgroundBean newBean) {
        // Unlike the element methods, this takes no element index. If either bean is null, nothing
        // is recorded.
        if (lastBean != null && newBean != null) {
            BackgroundOperate backgroundOperate = new BackgroundOperate(lastBean, newBean);
            addUndo(backgroundOperate);
            clearRedo();
            operateListener.updateBtnState();
            return backgroundOperate;
        }
        return null;
    }

    /**
     * Takes the whole element lists from before and after the change, and records nothing if
     * either list is null.
     */
    public BaseOperate doLayer(List<BaseElement> lastElements, List<BaseElement> newElements) {
        if (lastElements != null && newElements != null) {
            LayerOperate layerOperate = new LayerOperate(lastElements, newElements);
            addUndo(layerOperate);
            clearRedo();
            operateListener.updateBtnState();
            return layerOperate;
        }

        return null;
    }

    /**
     * 贴纸
     */
    public BaseOperate doSubSticker(int index, OperateStickerBean lastStickerBean, OperateStickerBean newStickerBean) {
        // Records a sticker change at an element index, and records nothing if either bean is
        // null.
        if (lastStickerBean == null || newStickerBean == null) {
            return null;
        }
        SubStickerOperate subStickerOperate = new SubStickerOperate(index, lastStickerBean, newStickerBean);
        addUndo(subStickerOperate);
        clearRedo();
        operateListener.updateBtnState();
        return subStickerOperate;
    }
    /**
     * This is the media counterpart of doSubSticker. It produces the type 32 operate that undo and
     * redo route to setSubMediaOperate.
     */
    public BaseOperate doSubMedia(int index, OperateMediaBean lastMediaBean, OperateMediaBean newMediaBean) {
        if (lastMediaBean == null || newMediaBean == null) {
            return null;
        }
        SubMediaOperate subMediaOperate = new SubMediaOperate(index, lastMediaBean, newMediaBean);
        addUndo(subMediaOperate);
        clearRedo();
        operateListener.updateBtnState();
        return subMediaOperate;
    }

    /**
     * SubSticker color
     */
    public BaseOperate doSubStickerColor(int index, OperateStickerColorBean lastColorBean, OperateStickerColorBean newColorBean) {
        // Records nothing if either color bean is null, and otherwise follows the same
        // record-then-clear order.
        if (lastColorBean == null || newColorBean == null) {
            return null;
        }
        SubStickerColorOperate subStickerColorOperate = new SubStickerColorOperate(index, lastColorBean, newColorBean);
        addUndo(subStickerColorOperate);
        clearRedo();
        operateListener.updateBtnState();
        return subStickerColorOperate;
    }

    /**
     * 调整元素大小
     */
    public BaseOperate doSize(int index, int zIndex, float last, float operate) {
        // Equal values mean nothing changed, so nothing is pushed and the redo stack survives. For
        // example, doSize(2, 0, 1.0f, 1.5f) pushes a SizeOperate and clears the redos, while
        // doSize(2, 0, 1.5f, 1.5f) returns null. The comparison is exact float equality.
        if (last == operate) {
            return null;
        }
        SizeOperate sizeOperate = new SizeOperate(index, zIndex, last, operate);
        addUndo(sizeOperate);
        clearRedo();
        operateListener.updateBtnState();
        return sizeOperate;
    }

    /**
     * 调整旋转角度
     */
    public BaseOperate doRotate(int index, int zIndex, float last, float operate) {
        // Rotation uses the same exact-equality rule, so a drag that ends on its starting angle
        // records nothing.
        if (last == operate) {
            return null;
        }
        RotateOperate rotateOperate = new RotateOperate(index, zIndex, last, operate);
        addUndo(rotateOperate);
        clearRedo();
        operateListener.updateBtnState();
        return rotateOperate;
    }

    /**
     * 调整透明度
     */
    public BaseOperate doOpacity(int index, int zIndex, int last, int operate) {
        // Opacity follows the same no-change rule with int values. For example, going from 80 to
        // 80 records nothing.
        if (last == operate) {
            return null;
        }
        OpacityOperate opacityOperate = new OpacityOperate(index, zIndex, last, operate);
        addUndo(opacityOperate);
        clearRedo();
        operateListener.updateBtnState();
        return opacityOperate;
    }

    /**
     * 更改文字
     */
    public BaseOperate doChangeText(int index, String last, String operate) {
        // There is no equality or null check here, so an edit that leaves the text the same is
        // still recorded and still clears the redo stack.
        ChangeTextOperate changeTextOperate = new ChangeTextOperate(index, last, operate);
        addUndo(changeTextOperate);
        clearRedo();
        operateListener.updateBtnState();
        return changeTextOperate;
    }

    /**
     * 更改字体
     */
    public BaseOperate doFont(int index, String last, String operate) {
        // Like doChangeText, this records the font change without any check, even when the font
        // names are null.
        FontOperate fontOperate = new FontOperate(index, last, operate);
        addUndo(fontOperate);
        clearRedo();
        operateListener.updateBtnState();
        return fontOperate;
    }

    /**
     * 更改文字颜色
     */
    public BaseOperate doTextColor(int index, OperateTextColorBean last, OperateTextColorBean operate) {
        // Records nothing if either color bean is null.
        if (last == null || operate == null) {
            return null;
        }
        TextColorOperate textColorOperate = new TextColorOperate(index, last, operate);
        addUndo(textColorOperate);
        clearRedo();
        operateListener.updateBtnState();
        return textColorOperate;
    }

    /**
     * 更改对齐方式
     */
    public BaseOperate doAlignment(int index, String last, String operate) {
        // Only null is rejected, so equal alignment strings are still recorded.
        if (last == null || operate == null) {
            return null;
        }
        AlignmentOperate alignmentOperate = new AlignmentOperate(index, last, operate);
        addUndo(alignmentOperate);
        clearRedo();
        operateListener.updateBtnState();
        return alignmentOperate;
    }

    /**
     * 调整字间距
     */
    public BaseOperate doSpacing(int index, float last, float operate) {
        // Skips recording when the letter spacing value has not changed.
        if (last == operate) {
            return null;
        }
        SpacingOperate spacingOperate = new SpacingOperate(index, last, operate);
        addUndo(spacingOperate);
        clearRedo();
        operateListener.updateBtnState();
        return spacingOperate;
    }

    /**
     * 调整行间距
     */
    public BaseOperate doLineSpacing(int index, float last, float operate) {
        // Skips recording when the line spacing value has not changed.
        if (last == operate) {
            return null;
        }
        LineSpacingOperate lineSpacingOperate = new LineSpacingOperate(index, last, operate);
        addUndo(lineSpacingOperate);
        clearRedo();
        operateListener.updateBtnState();
        return lineSpacingOperate;
    }

    /**
     * 曲度
     */
    public BaseOperate doCurve(int index, int last, int operate) {
        // The curve values are ints, so only an identical value counts as no change.
        if (last == operate) {
            return null;
        }
        CurveOperate curveOperate = new CurveOperate(index, last, operate);
        addUndo(curveOperate);
        clearRedo();
        operateListener.updateBtnState();
        return curveOperate;
    }

    /**
     * 调整描边大小
     */
    public BaseOperate doStroke(int index, float last, float operate) {
        // Skips recording when the stroke size has not changed.
        if (last == operate) {
            return null;
        }
        StrokeOperate strokeOperate = new StrokeOperate(index, last, operate);
        addUndo(strokeOperate);
        clearRedo();
        operateListener.updateBtnState();
        return strokeOperate;
    }

    /**
     * 调整阴影
     */
    public BaseOperate doShadow(int index, float last, float operate) {
        // Skips recording when the shadow value has not changed.
        if (last == operate) {
            return null;
        }
        ShadowOperate shadowOperate = new ShadowOperate(index, last, operate);
        addUndo(shadowOperate);
        clearRedo();
        operateListener.updateBtnState();
        return shadowOperate;
    }


    /**
     * 调整描边颜色
     */
    public BaseOperate doStrokeColor(int index, int last, int operate) {
        // Colors are compared as ints, so only an identical color value counts as no change.
        if (last == operate) {
            return null;
        }
        StrokeColorOperate strokeColorOperate = new StrokeColorOperate(index, last, operate);
        addUndo(strokeColorOperate);
        clearRedo();
        operateListener.updateBtnState();
        return strokeColorOperate;
    }

    /**
     * 调整阴影颜色
     */
    public BaseOperate doShadowColor(int index, int last, int operate) {
        // Uses the same int comparison as doStrokeColor.
        if (last == operate) {
            return null;
        }
        ShadowColorOperate shadowColorOperate = new ShadowColorOperate(index, last, operate);
        addUndo(shadowColorOperate);
        clearRedo();
        operateListener.updateBtnState();
        return shadowColorOperate;
    }


    /**
     * This is the callback the editor implements. undo and redo pass each operate to at most one
     * set method, chosen by operateType, and the do methods call updateBtnState after recording.
     */
    public interface OperateListener {
        void setPositionOperate(PositionOperate operate);

        void setSubStickerColorOperate(SubStickerColorOperate operate);

        void setSubStickerOperate(SubStickerOperate operate);

        void seSizeOperate(SizeOperate operate);

        void seRotateOperate(RotateOperate operate);

        void seOpacityOperate(OpacityOperate operate);

        void setChangeTextOperate(ChangeTextOperate operate);

        void setFontOperate(FontOperate operate);

        void setTextColorOperate(TextColorOperate operate);

        void setAlignmentOperate(AlignmentOperate operate);

        void setSpacingOperate(SpacingOperate operate);

        void setLineSpacingOperate(LineSpacingOperate operate);

        void setCurveOperate(CurveOperate operate);

        void setStrokeOperate(StrokeOperate operate);

        void setShadowOperate(ShadowOperate operate);

        void setStrokeColorOperate(StrokeColorOperate operate);

        void setShadowColorOperate(ShadowColorOperate operate);

        void setBackgroundOperate(BackgroundOperate operate);

        void setLayerOperate(LayerOperate operate);

        /**
         * Each do method calls this after it records an operate. undo and redo in this class do
         * not call it.
         */
        void updateBtnState();
        /**
         * Receives type 32 operates from both undo and redo.
         */
        void setSubMediaOperate(SubMediaOperate operate);
    }
}
