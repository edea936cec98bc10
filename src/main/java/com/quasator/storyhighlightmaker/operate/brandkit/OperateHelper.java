/*
 * Keeps the editor's undo and redo history as two stacks of BaseOperate records. Each do* method
 * wraps the caller's before and after state in a typed record, pushes it on undos, empties redos
 * and asks the listener to refresh its buttons. undo() and redo() move the top record between the
 * stacks, set its redoState flag and hand it, chosen by its numeric operateType, to the matching
 * OperateListener callback. operateListener must be set before any of these run, and init()
 * empties both stacks when a template is opened.
 */
package com.quasator.storyhighlightmaker.operate.brandkit;

import android.util.Log;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.brandkit.Template;
import com.quasator.storyhighlightmaker.bean.entity.BaseElement;
import com.quasator.storyhighlightmaker.bean.entity.MediaElement;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.operate.AddStickerOperate;
import com.quasator.storyhighlightmaker.operate.AddTextOperate;
import com.quasator.storyhighlightmaker.operate.BackgroundOperate;
import com.quasator.storyhighlightmaker.operate.BaseOperate;
import com.quasator.storyhighlightmaker.operate.DeleteStickerOperate;
import com.quasator.storyhighlightmaker.operate.DeleteTextOperate;
import com.quasator.storyhighlightmaker.operate.LayerOperate;
import com.quasator.storyhighlightmaker.operate.MultiDeleteOperate;
import com.quasator.storyhighlightmaker.operate.MultiDuplicateOperate;
import com.quasator.storyhighlightmaker.operate.MultiPositionOperate;
import com.quasator.storyhighlightmaker.operate.PositionOperate;
import com.quasator.storyhighlightmaker.operate.StickerOperate;
import com.quasator.storyhighlightmaker.operate.TextOperate;
import com.quasator.storyhighlightmaker.operate.bean.OperateBackgroundBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateHelperPositionBean;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;
import com.quasator.storyhighlightmaker.utils.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class OperateHelper {

    /**
     * Single shared instance; the constructor is private, so every caller works on this one
     * history.
     */
    public static OperateHelper instance = new OperateHelper();

    /**
     * undos holds recorded actions with the newest on top and redos holds undone ones. Example:
     * after doPosition (A) and doBackground (B), undo() gives undos [A] and redos [B]; a following
     * doLayer (C) gives undos [A, C] and an empty redos, so B can no longer be redone.
     */
    public Stack<BaseOperate> undos = new Stack<>();
    public Stack<BaseOperate> redos = new Stack<>();

    /**
     * Dereferenced without a null check in every do* method and in undo()/redo() when the stack
     * isn't empty, so it must be assigned first or those calls throw NullPointerException.
     */
    public OperateListener operateListener;

    private Template template;

    private OperateHelper(){}

    /**
     * Opening a template discards both histories, so undo can't reach records made for the
     * previous one.
     */
    public void init(Template template) {
        this.template = template;
        clear();
    }

    /**
     * Empties both stacks without calling updateBtnState, so the listener's buttons are not
     * refreshed here.
     */
    public void clear() {
        undos.clear();
        redos.clear();
    }

    private String doThingStr(int doThingResId, int objectResId) {
        return MyApplication.appContext.getString(doThingResId) + ": " + MyApplication.appContext.getString(objectResId);
    }

    /**
     * Returns the record that was undone, or null after showing a "no more undos" message when the
     * stack is empty. redoState is set to false here and to true in redo() on the same record,
     * letting one callback per type tell the two directions apart.
     */
    public BaseOperate undo() {
        if (undos.isEmpty()) {
            T.show(R.string.No_more_undos);
            return null;
        }
        // Sends an analytics event tagged with a version string on each undo that has something to
        // undo.
        GaManager.sendEventWithVersion("功能使用_撤销_全局_点击撤销键", "2.4.1");
        // The record moves to redos before dispatch, so both stacks are already updated when the
        // listener runs.
        BaseOperate operate =  undos.pop();
        redos.add(operate);
        operate.redoState = false;
        // Logs each undone record's type under the tag "TAG".
        Log.e("TAG", "undo: " + operate.operateType );
        // Each case casts to the record class for that type, such as 29 for AddMediaOperate; a
        // record whose type doesn't match its class would throw ClassCastException. A type with no
        // case here, such as 2 to 17, still moves to redos but is not handed to the listener.
        switch (operate.operateType) {
            case 1:
                PositionOperate positionOperate = (PositionOperate) operate;
                operateListener.setPositionOperate(positionOperate);
                break;
            case 18:
                BackgroundOperate backgroundOperate = (BackgroundOperate) operate;
                operateListener.setBackgroundOperate(backgroundOperate);
                break;
            case 19:
                LayerOperate layerOperate = (LayerOperate) operate;
                operateListener.setLayerOperate(layerOperate);
                break;
            case 20:
                AddStickerOperate addStickerOperate = (AddStickerOperate) operate;
                operateListener.setAddStickerOperate(addStickerOperate);
                break;
            case 21:
                StickerOperate stickerOperate = (StickerOperate) operate;
                operateListener.setStickerOperate(stickerOperate);
                break;
            case 22:
                DeleteStickerOperate deleteStickerOperate = (DeleteStickerOperate) operate;
                operateListener.setDeleteStickerOperate(deleteStickerOperate);
                break;
            case 23:
                AddTextOperate addTextOperate = (AddTextOperate) operate;
                operateListener.setAddTextOperate(addTextOperate);
                break;
            case 24:
                TextOperate textOperate = (TextOperate) operate;
                operateListener.setTextOperate(textOperate);
                break;
            case 25:
                DeleteTextOperate deleteTextOperate = (DeleteTextOperate) operate;
                operateListener.setDeleteTextOperate(deleteTextOperate);
                break;
            case 26:
                // Types 26 to 28 are the multi-selection records, each carrying lists of elements
                // or placements.
                MultiPositionOperate multiPositionOperate = (MultiPositionOperate) operate;
                operateListener.setMultiPositionOperate(multiPositionOperate);
                break;
            case 27:
                MultiDuplicateOperate multiDuplicateOperate = (MultiDuplicateOperate) operate;
                operateListener.setMultiDuplicateOperate(multiDuplicateOperate);
                break;
            case 28:
                MultiDeleteOperate multiDeleteOperate = (MultiDeleteOperate) operate;
                operateListener.setMultiDeleteOperate(multiDeleteOperate);
                break;

            // Types 29 to 31 are the media records, whose constructors set these values.
            case 29:
                AddMediaOperate addMediaOperate = (AddMediaOperate) operate;
                operateListener.setAddMediaOperate(addMediaOperate);
                break;
            case 30:
                MediaOperate mediaOperate = (MediaOperate) operate;
                operateListener.setMediaOperate(mediaOperate);
                break;
            case 31:
                DeleteMediaOperate deleteMediaOperate = (DeleteMediaOperate) operate;
                operateListener.setDeleteMediaOperate(deleteMediaOperate);
                break;
        }

        return operate;
    }

    /**
     * Mirror of undo(): pops from redos onto undos, sets redoState to true and dispatches through
     * the same type switch; returns null after a "no more redos" message when redos is empty.
     */
    public BaseOperate redo() {
        if (redos.isEmpty()) {
            T.show(R.string.No_more_redos);
            return null;
        }
        GaManager.sendEventWithVersion("功能使用_撤销_全局_点击重做键", "2.4.1");

        BaseOperate operate =  redos.pop();
        // undo() uses add and this uses push; on a Stack both append to the top, so the order
        // matches.
        undos.push(operate);
        operate.redoState = true;
        // Same cases as in undo(); a new record type needs a case in both switches and a callback
        // in OperateListener.
        switch (operate.operateType) {
            case 1:
                PositionOperate positionOperate = (PositionOperate) operate;
                operateListener.setPositionOperate(positionOperate);
                break;
            case 18:
                BackgroundOperate backgroundOperate = (BackgroundOperate) operate;
                operateListener.setBackgroundOperate(backgroundOperate);
                break;
            case 19:
                LayerOperate layerOperate = (LayerOperate) operate;
                operateListener.setLayerOperate(layerOperate);
                break;
            case 20:
                AddStickerOperate addStickerOperate = (AddStickerOperate) operate;
                operateListener.setAddStickerOperate(addStickerOperate);
                break;
            case 21:
                StickerOperate stickerOperate = (StickerOperate) operate;
                operateListener.setStickerOperate(stickerOperate);
                break;
            case 22:
                DeleteStickerOperate deleteStickerOperate = (DeleteStickerOperate) operate;
                operateListener.setDeleteStickerOperate(deleteStickerOperate);
                break;
            case 23:
                AddTextOperate addTextOperate = (AddTextOperate) operate;
                operateListener.setAddTextOperate(addTextOperate);
                break;
            case 24:
                TextOperate textOperate = (TextOperate) operate;
                operateListener.setTextOperate(textOperate);
                break;
            case 25:
                DeleteTextOperate deleteTextOperate = (DeleteTextOperate) operate;
                operateListener.setDeleteTextOperate(deleteTextOperate);
                break;
            case 26:
                MultiPositionOperate multiPositionOperate = (MultiPositionOperate) operate;
                operateListener.setMultiPositionOperate(multiPositionOperate);
                break;
            case 27:
                MultiDuplicateOperate multiDuplicateOperate = (MultiDuplicateOperate) operate;
                operateListener.setMultiDuplicateOperate(multiDuplicateOperate);
                break;
            case 28:
                MultiDeleteOperate multiDeleteOperate = (MultiDeleteOperate) operate;
                operateListener.setMultiDeleteOperate(multiDeleteOperate);
                break;

            case 29:
                AddMediaOperate addMediaOperate = (AddMediaOperate) operate;
                operateListener.setAddMediaOperate(addMediaOperate);
                break;
            case 30:
                MediaOperate mediaOperate = (MediaOperate) operate;
                operateListener.setMediaOperate(mediaOperate);
                break;
            case 31:
                DeleteMediaOperate deleteMediaOperate = (DeleteMediaOperate) operate;
                operateListener.setDeleteMediaOperate(deleteMediaOperate);
                break;
        }
        return operate;
    }


    /**
     * 通用
     */
    public BaseOperate doPosition(int index, int mode, OperatePositionBean oldPositionBean, OperatePositionBean operatePositionBean) {
        // Returns null and records nothing when either placement is missing, leaving both stacks
        // and the buttons as they were.
        if (oldPositionBean == null || operatePositionBean == null) {
            return null;
        }
        BaseOperate operate = new PositionOperate(index, mode, oldPositionBean, operatePositionBean);
        undos.add(operate);
        // A new action empties redos because the undone records no longer follow from the current
        // state; every do* method below repeats this add, clear and refresh sequence.
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     *  背景
     */
    public BaseOperate doBackground(OperateBackgroundBean oldBackgroundBean, OperateBackgroundBean backgroundBean) {
        // Nothing is recorded unless both the old and the new background are given.
        if (oldBackgroundBean == null || backgroundBean == null) {
            return null;
        }

        BaseOperate operate = new BackgroundOperate(oldBackgroundBean, backgroundBean);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     *  图层
     */
    public BaseOperate doLayer(List<BaseElement> oldElements, List<BaseElement> elements) {
        // Both layer lists must be non-null; they are handed to LayerOperate as given.
        if (oldElements == null || elements== null) {
            return null;
        }

        BaseOperate operate = new LayerOperate(oldElements, elements);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }
    /**
     *  贴纸
     */
    public BaseOperate doAddSticker(StickerElement stickerElement, OperatePositionBean operatePositionBean, boolean isSelectFrame) {
        // isSelectFrame is passed to the record unchanged alongside the element and its placement.
        if (stickerElement == null || operatePositionBean == null) {
            return null;
        }

        BaseOperate operate = new AddStickerOperate(stickerElement, operatePositionBean, isSelectFrame);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }
    public BaseOperate doSticker(StickerElement oldStickerElement, StickerElement stickerElement, OperatePositionBean oldPositionBean, OperatePositionBean operatePositionBean) {
        // Unlike the add and delete variants there is no null check: any of the four arguments may
        // be null and a record is always pushed.
        BaseOperate operate = new StickerOperate( oldStickerElement, stickerElement, oldPositionBean, operatePositionBean);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }
    public BaseOperate doDeleteSticker(boolean isSelectFrame, StickerElement stickerElement, OperatePositionBean operatePositionBean, List<BaseElement> elements) {
        // Only the element and the list are checked; a null placement is still recorded.
        if (stickerElement == null || elements == null) {
            return null;
        }

        BaseOperate operate = new DeleteStickerOperate(isSelectFrame, stickerElement,  operatePositionBean, elements);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     *  文字
     */
    public BaseOperate doAddText(TextElement textElement, OperatePositionBean operatePositionBean) {
        // Both the text element and its placement are required, as for stickers and media.
        if (textElement == null  || operatePositionBean == null) {
            return null;
        }

        BaseOperate operate = new AddTextOperate(textElement, operatePositionBean);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    // 文字
    public BaseOperate doText(TextElement oldTextElement, TextElement textElement, OperatePositionBean oldPositionBean, OperatePositionBean newPositionBean) {
        // No null check, as in doSticker; the record is pushed whatever the arguments are.
        BaseOperate operate = new TextOperate(oldTextElement, textElement, oldPositionBean, newPositionBean);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    // 文字
    public BaseOperate doDeleteText(TextElement textElement, OperatePositionBean postionBean, List<BaseElement> elements) {
        // Only the element and the list are checked; postionBean may be null.
        if (textElement == null || elements == null) {
            return null;
        }

        BaseOperate operate = new DeleteTextOperate(textElement, postionBean, elements);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }


    public BaseOperate doMultiPosition(int mode, OperateHelperPositionBean oldHelperPositionBean, OperateHelperPositionBean helperPositionBean, ArrayList<OperatePositionBean> oldPositionBeans, ArrayList<OperatePositionBean> operatePositionBeans) {
        // Only the helper view placements are checked; the per-element placement lists may be null
        // and are passed through as they are.
        if (oldHelperPositionBean == null || helperPositionBean == null) {
            return null;
        }

        BaseOperate operate = new MultiPositionOperate(mode, oldHelperPositionBean, helperPositionBean, oldPositionBeans, operatePositionBeans);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    public BaseOperate doMultiDuplicate(ArrayList<BaseElement> oldElements, ArrayList<BaseElement> newElements, ArrayList<BaseElement> duplicateElements, ArrayList<OperatePositionBean> operatePositionBeans) {
        // All four lists must be non-null, or nothing is recorded.
        if (oldElements == null || newElements == null ||duplicateElements == null || operatePositionBeans == null) {
            return null;
        }

        BaseOperate operate = new MultiDuplicateOperate(oldElements, newElements, duplicateElements, operatePositionBeans);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }


    public BaseOperate doMultiDelete(ArrayList<BaseElement> oldElements, ArrayList<BaseElement> newElements, ArrayList<BaseElement> deleteElements, ArrayList<OperatePositionBean> operatePositionBeans) {
        // Same all-or-nothing check as doMultiDuplicate.
        if (oldElements == null || newElements == null ||deleteElements == null || operatePositionBeans == null) {
            return null;
        }

        BaseOperate operate = new MultiDeleteOperate(oldElements, newElements, deleteElements, operatePositionBeans);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * 图片
     */
    public BaseOperate doAddMedia(MediaElement mediaElement, OperatePositionBean operatePositionBean) {
        // Both the element and its placement are required; AddMediaOperate then copies the
        // element.
        if (mediaElement == null  || operatePositionBean == null) {
            return null;
        }

        BaseOperate operate = new AddMediaOperate(mediaElement, operatePositionBean);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }
    public BaseOperate doMedia(MediaElement oldMediaElement, MediaElement mediaElement, OperatePositionBean oldPositionBean, OperatePositionBean newPositionBean) {
        // No null check here; MediaOperate itself leaves a null element unset instead of copying
        // it.
        BaseOperate operate = new MediaOperate(oldMediaElement, mediaElement, oldPositionBean, newPositionBean);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }
    public BaseOperate doDeleteMedia(MediaElement mediaElement, OperatePositionBean postionBean, List<BaseElement> elements) {
        // Only the element and the list are checked; DeleteMediaOperate copies the list.
        if (mediaElement == null || elements == null) {
            return null;
        }

        BaseOperate operate = new DeleteMediaOperate(mediaElement, postionBean, elements);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Implemented by the editor: each set* method receives a record from undo() or redo() with
     * redoState already set, and updateBtnState is called after each recorded action.
     */
    public interface OperateListener {
        /**
         * Called by the do* methods only; undo() and redo() don't call it.
         */
        void updateBtnState();

        void setPositionOperate(PositionOperate operate);
        void setBackgroundOperate(BackgroundOperate operate);
        void setLayerOperate(LayerOperate operate);

        void setAddStickerOperate(AddStickerOperate operate);
        void setStickerOperate(StickerOperate operate);
        void setDeleteStickerOperate(DeleteStickerOperate operate);

        void setTextOperate(TextOperate operate);
        void setAddTextOperate(AddTextOperate operate);
        void setDeleteTextOperate(DeleteTextOperate operate);

        void setMultiPositionOperate(MultiPositionOperate operate);
        void setMultiDuplicateOperate(MultiDuplicateOperate operate);
        void setMultiDeleteOperate(MultiDeleteOperate operate);

        void setAddMediaOperate(AddMediaOperate operate);
        void setMediaOperate(MediaOperate operate);
        void setDeleteMediaOperate(DeleteMediaOperate operate);
    }
}
