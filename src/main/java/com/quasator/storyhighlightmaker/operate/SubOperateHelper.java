/*
 * Keeps undo and redo history for the editor as pairs of BaseOperate stacks, one pair per mode.
 * Each do method builds a typed record from a before value and an after value. It pushes the
 * record on the undo stack the current mode selects, drops that mode's redo stack and asks the
 * listener to refresh its buttons. undo and redo move the top record of the active pair across,
 * set its redoState flag and pass it to the OperateListener method that matches its operateType.
 * All state lives in one shared instance, so the listener, and usually init and setMode, must be
 * set before any of these calls.
 */
package com.quasator.storyhighlightmaker.operate;

import android.util.Log;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.entity.BaseElement;
import com.quasator.storyhighlightmaker.bean.entity.Template;
import com.quasator.storyhighlightmaker.operate.bean.OperateBackgroundBean;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateStickerBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateStickerColorBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateTextColorBean;
import com.quasator.storyhighlightmaker.utils.T;

import java.util.List;
import java.util.Stack;

public class SubOperateHelper {

    /**
     * Single shared instance; the constructor is private, so every caller reads and writes the
     * same stacks, mode and listener.
     */
    public static SubOperateHelper instance = new SubOperateHelper();

    private SubOperateHelper() {}

    /**
     * Selects the stack pair: 1 picks the color stacks, 2 the picker stacks, 3 the filter stacks,
     * and any other value, including the default 0, picks undos and redos. Every push, pop, empty
     * test and redo clear reads it at call time, so changing it switches which history is stepped
     * without moving any record.
     */
    public int mode;
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Main pair for modes other than 1, 2 and 3; undo pops from the first and pushes onto the
     * second, and redo does the reverse.
     */
    public Stack<BaseOperate> undos = new Stack<>();
    public Stack<BaseOperate> redos = new Stack<>();
    /**
     * Separate color, picker and filter pairs let each mode keep its own history, which
     * clearColor, clearPicker and clearFilter can empty without touching the others.
     */
    public Stack<BaseOperate> colorUndos = new Stack<>();
    public Stack<BaseOperate> colorRedos = new Stack<>();
    public Stack<BaseOperate> pickerUndos = new Stack<>();
    public Stack<BaseOperate> pickerRedos = new Stack<>();
    public Stack<BaseOperate> filterUndos = new Stack<>();
    public Stack<BaseOperate> filterRedos = new Stack<>();

    private Template template;
    /**
     * Starts a fresh session: stores the template and then empties all four pairs, whatever the
     * current mode is.
     */
    public void init(Template template) {
        this.template = template;
        clear();
    }

    /**
     * Empties every pair regardless of mode, while clearColor, clearPicker and clearFilter each
     * empty only their own pair.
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
     * Joins two string resources with ": " between them, for example an action label and an object
     * label; getString throws if either id is missing.
     */
    private String doThingStr(int doThingResId, int objectResId) {
        return MyApplication.appContext.getString(doThingResId) + ": " + MyApplication.appContext.getString(objectResId);
    }

    /**
     * Answers for the active mode only; with mode 2, for instance, a non-empty main undo stack
     * still gives true when pickerUndos is empty.
     */
    public boolean idEmptyUndo() {
        if (mode == 1) {
            return colorUndos.isEmpty();
        } else if (mode == 2) {
            return pickerUndos.isEmpty();
        } else if (mode == 3) {
            return filterUndos.isEmpty();
        }
        return undos.isEmpty();
    }

    /**
     * Mirrors idEmptyUndo for the redo side of the active pair.
     */
    public boolean idEmptyRedo() {
        if (mode == 1) {
            return colorRedos.isEmpty();
        } else if (mode == 2) {
            return pickerRedos.isEmpty();
        } else if (mode == 3) {
            return filterRedos.isEmpty();
        }
        return redos.isEmpty();
    }

    /**
     * Steps back one record in the active mode. On an empty stack it shows the No_more_undos toast
     * and returns null. Otherwise it moves the top record from undo to redo, sends an analytics
     * event, clears redoState and hands the record to the listener; the returned object is the
     * same one the listener received.
     */
    public BaseOperate undo() {
        if(idEmptyUndo()){
            T.show(R.string.No_more_undos);
            return null;
        }

        BaseOperate operate = null;
        if (mode == 1) {
            if (colorUndos.empty()) {
                return null;
            }
            // The record is pushed onto the redo side before the listener runs, so a listener that
            // checks idEmptyRedo already sees it there.
            operate = colorUndos.pop();
            colorRedos.push(operate);
        } else if (mode == 2) {
            if (pickerUndos.empty()) {
                return null;
            }
            operate = pickerUndos.pop();
            pickerRedos.push(operate);
        } else if (mode == 3) {
            if (filterUndos.empty()) {
                return null;
            }
            operate = filterUndos.pop();
            filterRedos.push(operate);
        } else {
            if(undos.empty()){
                return null;
            }
            operate = undos.pop();
            redos.push(operate);
        }

        // Sent only after a record was actually moved; an empty stack returns before this line and
        // is not reported.
        GaManager.sendEventWithVersion("功能使用_撤销_弹窗_点击撤销键", "2.4.1");

        // One listener setter serves both undo and redo, so this flag is the only thing that tells
        // the listener which direction it is applying.
        operate.redoState = false;

        Log.e("TAG", "undo: " + operate.operateType);
        // The cast follows operateType, which each subclass sets in its constructor (2 for
        // SubStickerOperate, 3 for SubStickerColorOperate, 9 for TextColorOperate). A record whose
        // type and class disagree throws ClassCastException here. A type with no case, such as 24,
        // still moves between the stacks but reaches no listener method.
        switch (operate.operateType) {
            //元素参数调整
            case 1:
                PositionOperate positionOperate = (PositionOperate) operate;
                operateListener.setPositionOperate(positionOperate);
                break;
            case 2:
                SubStickerOperate subStickerOperate = (SubStickerOperate) operate;
                operateListener.setSubStickerOperate(subStickerOperate);
                break;
            case 3:
                SubStickerColorOperate subStickerColorOperate = (SubStickerColorOperate) operate;
                operateListener.setSubStickerColorOperate(subStickerColorOperate);
                break;
            case 4:// 大小
                SizeOperate sizeOperate = (SizeOperate) operate;
                operateListener.seSizeOperate(sizeOperate);
                break;
            case 5:// 旋转
                RotateOperate rotateOperate = (RotateOperate) operate;
                operateListener.seRotateOperate(rotateOperate);
                break;
            case 6://透明度
                OpacityOperate opacityOperate = (OpacityOperate) operate;
                operateListener.seOpacityOperate(opacityOperate);
                break;

            //文字
            case 7:
                ChangeTextOperate changeTextOperate = (ChangeTextOperate) operate;
                operateListener.setChangeTextOperate(changeTextOperate);
                break;
            case 8:
                FontOperate fontOperate = (FontOperate) operate;
                operateListener.setFontOperate(fontOperate);
                break;
            case 9:// 文字颜色
                TextColorOperate textColorOperate = (TextColorOperate) operate;
                operateListener.setTextColorOperate(textColorOperate);
                break;
            case 10:// 文字对齐
                AlignmentOperate alignmentOperate = (AlignmentOperate) operate;
                operateListener.setAlignmentOperate(alignmentOperate);
                break;
            case 11:// 文字间距
                SpacingOperate spacingOperate = (SpacingOperate) operate;
                operateListener.setSpacingOperate(spacingOperate);
                break;
            case 12:// 文字行距
                LineSpacingOperate lineSpacingOperate = (LineSpacingOperate) operate;
                operateListener.setLineSpacingOperate(lineSpacingOperate);
                break;
            case 13:// 弧度
                CurveOperate curveOperate = (CurveOperate) operate;
                operateListener.setCurveOperate(curveOperate);
                break;
            case 14:// 描边
                StrokeOperate strokeOperate = (StrokeOperate) operate;
                operateListener.setStrokeOperate(strokeOperate);
                break;
            case 15:// 阴影
                ShadowOperate shadowOperate = (ShadowOperate) operate;
                operateListener.setShadowOperate(shadowOperate);
                break;
            case 16:// 描边颜色
                StrokeColorOperate strokeColorOperate = (StrokeColorOperate) operate;
                operateListener.setStrokeColorOperate(strokeColorOperate);
                break;
            case 17:// 阴影颜色
                ShadowColorOperate shadowColorOperate = (ShadowColorOperate) operate;
                operateListener.setShadowColorOperate(shadowColorOperate);
                break;

            case 18:// 背景
                BackgroundOperate backgroundOperate = (BackgroundOperate) operate;
                operateListener.setBackgroundOperate(backgroundOperate);
                break;
            case 19:// 图层
                LayerOperate layerOperate = (LayerOperate) operate;
                operateListener.setLayerOperate(layerOperate);
                break;
            default:
                break;
        }

        return operate;
    }

    /**
     * Reapplies the most recently undone record in the active mode. It shows No_more_redos and
     * returns null when that redo stack is empty. Otherwise it moves the record back onto the undo
     * side, sets redoState and dispatches it exactly as undo does.
     */
    public BaseOperate redo() {
        if(idEmptyRedo()){
            T.show(R.string.No_more_redos);
            return null;
        }
        BaseOperate operate = null;
        if (mode == 1) {
            if (colorRedos.empty()) {
                return null;
            }
            operate = colorRedos.pop();
            colorUndos.push(operate);
        } else if (mode == 2) {
            if (pickerRedos.empty()) {
                return null;
            }
            operate = pickerRedos.pop();
            pickerUndos.push(operate);
        } else if (mode == 3) {
            if (filterRedos.empty()) {
                return null;
            }
            operate = filterRedos.pop();
            filterUndos.push(operate);
        } else {
            if(redos.empty()){
                return null;
            }
            operate = redos.pop();
            undos.push(operate);
        }

        GaManager.sendEventWithVersion("功能使用_撤销_弹窗_点击重做键", "2.4.1");

        // True marks this as a reapply, as opposed to the false set by undo.
        operate.redoState = true;
        // Same dispatch table as in undo; adding an operate type means adding a case to both
        // switches and a setter to OperateListener.
        switch (operate.operateType) {
            //元素参数调整
            case 1:
                PositionOperate positionOperate = (PositionOperate) operate;
                operateListener.setPositionOperate(positionOperate);
                break;
            case 2:
                SubStickerOperate subStickerOperate = (SubStickerOperate) operate;
                operateListener.setSubStickerOperate(subStickerOperate);
                break;
            case 3:
                SubStickerColorOperate subStickerColorOperate = (SubStickerColorOperate) operate;
                operateListener.setSubStickerColorOperate(subStickerColorOperate);
                break;
            case 4:// 大小
                SizeOperate sizeOperate = (SizeOperate) operate;
                operateListener.seSizeOperate(sizeOperate);
                break;
            case 5:// 旋转
                RotateOperate rotateOperate = (RotateOperate) operate;
                operateListener.seRotateOperate(rotateOperate);
                break;
            case 6://透明度
                OpacityOperate opacityOperate = (OpacityOperate) operate;
                operateListener.seOpacityOperate(opacityOperate);
                break;

            //文字
            case 7:// 文字
                ChangeTextOperate changeTextOperate = (ChangeTextOperate) operate;
                operateListener.setChangeTextOperate(changeTextOperate);
                break;
            case 8:
                FontOperate fontOperate = (FontOperate) operate;
                operateListener.setFontOperate(fontOperate);
                break;
            case 9:// 文字颜色
                TextColorOperate textColorOperate = (TextColorOperate) operate;
                operateListener.setTextColorOperate(textColorOperate);
                break;
            case 10:// 文字对齐
                AlignmentOperate alignmentOperate = (AlignmentOperate) operate;
                operateListener.setAlignmentOperate(alignmentOperate);
                break;
            case 11:// 文字间距
                SpacingOperate spacingOperate = (SpacingOperate) operate;
                operateListener.setSpacingOperate(spacingOperate);
                break;
            case 12:// 文字行距
                LineSpacingOperate lineSpacingOperate = (LineSpacingOperate) operate;
                operateListener.setLineSpacingOperate(lineSpacingOperate);
                break;
            case 13:// 弧度
                CurveOperate curveOperate = (CurveOperate) operate;
                operateListener.setCurveOperate(curveOperate);
                break;
            case 14:// 描边
                StrokeOperate strokeOperate = (StrokeOperate) operate;
                operateListener.setStrokeOperate(strokeOperate);
                break;
            case 15:// 阴影
                ShadowOperate shadowOperate = (ShadowOperate) operate;
                operateListener.setShadowOperate(shadowOperate);
                break;
            case 16:// 描边颜色
                StrokeColorOperate strokeColorOperate = (StrokeColorOperate) operate;
                operateListener.setStrokeColorOperate(strokeColorOperate);
                break;
            case 17:// 阴影颜色
                ShadowColorOperate shadowColorOperate = (ShadowColorOperate) operate;
                operateListener.setShadowColorOperate(shadowColorOperate);
                break;

            case 18:// 背景
                BackgroundOperate backgroundOperate = (BackgroundOperate) operate;
                operateListener.setBackgroundOperate(backgroundOperate);
                break;
            case 19:// 图层
                LayerOperate layerOperate = (LayerOperate) operate;
                operateListener.setLayerOperate(layerOperate);
                break;
            default:
                break;
        }
        return operate;
    }


    /**
     * Receives every dispatched record and every button refresh. None of the calls here test it
     * for null, so it must be set before any do method records something and before undo or redo
     * gets past its empty check.
     */
    public OperateListener operateListener;

    /**
     * Pushes only onto the active mode's undo stack; the other pairs keep their contents.
     */
    private void addUndo(BaseOperate op) {
        if (mode == 1) {
            colorUndos.add(op);
        } else if (mode == 2) {
            pickerUndos.add(op);
        } else if (mode == 3) {
            filterUndos.add(op);
        } else {
            undos.add(op);
        }
    }

    /**
     * Once a new record is added, the records undone earlier in that mode can no longer be redone,
     * so only that mode's redo stack is emptied.
     */
    private void clearRedo() {
        if (mode == 1) {
            colorRedos.clear();
        } else if (mode == 2) {
            pickerRedos.clear();
        } else if (mode == 3) {
            filterRedos.clear();
        } else {
            redos.clear();
        }
    }

    //****************************** element ******************************
    //元素参数调整
    public BaseOperate doPosition(int index, int type, OperatePositionBean operate, OperatePositionBean actual) {
        // A null on either side records nothing and returns null, leaving both stacks and the
        // buttons untouched.
        if (operate == null || actual == null) {
            return null;
        }
        PositionOperate po = new PositionOperate(index, type, operate, actual);
        addUndo(po);
        clearRedo();
        // The refresh runs after both the push and the redo clear, so button state reflects both
        // changes.
        operateListener.updateBtnState();
        return po;
    }
    /**
     * operate becomes the record's old sticker bean and actual its new one, so callers pass the
     * before state first.
     */
    public BaseOperate doSubSticker(int index, OperateStickerBean operate, OperateStickerBean actual) {
        if (operate == null || actual == null) {
            return null;
        }
        SubStickerOperate po = new SubStickerOperate(index, operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }
    /**
     * As in doSubSticker, operate is stored as the old color bean and actual as the new one.
     */
    public BaseOperate doSubStickerColor(int index, OperateStickerColorBean operate, OperateStickerColorBean actual) {
        if (operate == null || actual == null) {
            return null;
        }
        SubStickerColorOperate po = new SubStickerColorOperate(index, operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }
    // 大小
    public BaseOperate doSize(int index, int type, float operate, float actual) {
        // Exact float equality: 1.5f against 1.5f returns null and records nothing, while 1.0f
        // against 1.5f records a SizeOperate. Any difference, however small, counts as a change.
        if (operate == actual) {
            return null;
        }
        SizeOperate po = new SizeOperate(index, type, operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }
    // 旋转
    public BaseOperate doRotate(int index, int type, float operate, float actual) {
        // Same exact-equality guard as doSize, so a rotation that ends where it started leaves no
        // record.
        if (operate == actual) {
            return null;
        }
        RotateOperate po = new RotateOperate(index, type, operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }
    //透明度
    public BaseOperate doOpacity(int index, int type, int operate, int actual) {
        // Integer comparison, for example 80 against 80 returns null, while 80 against 81 is
        // recorded.
        if (operate == actual) {
            return null;
        }
        OpacityOperate po = new OpacityOperate(index, type, operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }


    //********************** text ************************
    // 文字
    public BaseOperate doChangeText(int index, String operate, String actual) {
        // Unlike most do methods there is no guard here: the record is pushed, and the redo
        // history dropped, even when operate equals actual or either is null.
        ChangeTextOperate po = new ChangeTextOperate(index, operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }
    // 字体
    public BaseOperate doFont(int index, String operate, String actual) {
        // Also unguarded, so choosing the font already in use still adds an undo step.
        FontOperate po = new FontOperate(index, operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }
    // 文字颜色
    public BaseOperate doTextColor(int index, OperateTextColorBean operate, OperateTextColorBean actual) {
        // operate is stored as oldTextColorBean and actual as textColorBean, matching the
        // TextColorOperate constructor order.
        if (operate == null || actual == null) {
            return null;
        }
        TextColorOperate po = new TextColorOperate(index, operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }
    // 文字对齐
    public BaseOperate doAlignment(int index, String operate, String actual) {
        // Strings are checked only for null, not for equality, so passing the same alignment twice
        // still records a step.
        if (operate == null || actual == null) {
            return null;
        }
        AlignmentOperate po = new AlignmentOperate(index, operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }
    // 文字间距
    public BaseOperate doSpacing(int index, float operate, float actual) {
        // Float spacing uses the same exact-equality guard as doSize.
        if (operate == actual) {
            return null;
        }
        SpacingOperate po = new SpacingOperate(index, operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }
    // 文字行距
    public BaseOperate doLineSpacing(int index, float operate, float actual) {
        if (operate == actual) {
            return null;
        }
        LineSpacingOperate po = new LineSpacingOperate(index, operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }
    // 弧度
    public BaseOperate doCurve(int index, int operate, int actual) {
        // Compared as plain ints; equal values record nothing.
        if (operate == actual) {
            return null;
        }
        CurveOperate po = new CurveOperate(index, operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }
    // 描边
    public BaseOperate doStroke(int index, float operate, float actual) {
        if (operate == actual) {
            return null;
        }
        StrokeOperate po = new StrokeOperate(index, operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }
    // 阴影
    public BaseOperate doShadow(int index, float operate, float actual) {
        if (operate == actual) {
            return null;
        }
        ShadowOperate po = new ShadowOperate(index, operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }
    // 描边颜色
    public BaseOperate doStrokeColor(int index, int operate, int actual) {
        // Equal ints skip recording, as with the other numeric guards.
        if (operate == actual) {
            return null;
        }
        StrokeColorOperate po = new StrokeColorOperate(index, operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }
    // 阴影颜色
    public BaseOperate doShadowColor(int index, int operate, int actual) {
        if (operate == actual) {
            return null;
        }
        ShadowColorOperate po = new ShadowColorOperate(index, operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }

    //********************** 背景 ***********************
    //背景
    public BaseOperate doBackground(OperateBackgroundBean operate, OperateBackgroundBean actual) {
        // Takes no element index, unlike the element and text methods; only a null on either side
        // is rejected.
        if (operate == null || actual == null) {
            return null;
        }
        BackgroundOperate po = new BackgroundOperate(operate, actual);
        addUndo(po);
        clearRedo();
        operateListener.updateBtnState();
        return po;
    }

    //********************** 图层 *************************
    // 图层
    public BaseOperate doLayer(List<BaseElement> operate, List<BaseElement> actual) {
        // Lists are checked for null only, so an empty list, or two lists holding the same
        // elements, is still recorded.
        if (operate == null || actual == null) {
            return null;
        }
        LayerOperate op = new LayerOperate(operate, actual);
        addUndo(op);
        clearRedo();
        operateListener.updateBtnState();
        return op;
    }


    //********************** 操作api **********************
    public interface OperateListener {
        /**
         * Called by each do method after a record is pushed; undo and redo never call it.
         */
        void updateBtnState();
        // 元素
        void setPositionOperate(PositionOperate po);
        void setSubStickerOperate(SubStickerOperate po);
        void setSubStickerColorOperate(SubStickerColorOperate po);
        void seSizeOperate(SizeOperate so);
        void seRotateOperate(RotateOperate operate);
        void seOpacityOperate(OpacityOperate operate);

        // 文字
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

        // 背景
        void setBackgroundOperate(BackgroundOperate operate);

        // 图层
        void setLayerOperate(LayerOperate operate);

    }

}
