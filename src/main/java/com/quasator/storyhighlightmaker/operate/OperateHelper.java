/*
 * Keeps one shared undo/redo history for the editor. Each do* method wraps an edit in a
 * BaseOperate subclass, pushes it onto undos, empties redos and asks the listener to refresh its
 * buttons. undo() and redo() move the top operation between the two stacks and set its redoState.
 * They then cast it by operateType and pass it to the matching OperateListener setter.
 * operateListener is dereferenced without a null check, so it has to be assigned before any
 * recording or any undo/redo that reaches a listener call. init() stores the template and empties
 * both stacks.
 */
package com.quasator.storyhighlightmaker.operate;

import android.util.Log;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.entity.BaseElement;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.Template;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.operate.bean.OperateBackgroundBean;
import com.quasator.storyhighlightmaker.operate.bean.OperateHelperPositionBean;
import com.quasator.storyhighlightmaker.operate.bean.OperatePositionBean;
import com.quasator.storyhighlightmaker.utils.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class OperateHelper {
    private OperateHelper() {}
    /**
     * Eagerly created sole instance; the private constructor stops other instances, so all callers
     * share the same two stacks.
     */
    public static OperateHelper instance = new OperateHelper();

    /**
     * The top of the stack is the most recent edit, and undo() pops from here.
     */
    public Stack<BaseOperate> undos = new Stack<>();//储存所有操作过的对象
    /**
     * Filled only by undo() and emptied by clear() and every successful do* call, so an undone
     * edit can be redone only until a new edit is recorded.
     */
    public Stack<BaseOperate> redos = new Stack<>();//储存撤销的对象


    public OperateListener operateListener;
    private Template template;

    /**
     * Clearing here means history recorded against a previous template cannot be undone or redone
     * once a new template is set.
     */
    public void init(Template template) {
        this.template = template;
        clear();
    }
    public void clear() {
        undos.clear();
        redos.clear();
    }

    /**
     * Joins two string resources as "action: object"; for example, resources reading "Delete" and
     * "Sticker" give "Delete: Sticker". Both ids must exist, or getString throws
     * Resources.NotFoundException.
     */
    private String doThingStr(int doThingResId, int objectResId) {
        return MyApplication.appContext.getString(doThingResId) + ": " + MyApplication.appContext.getString(objectResId);
    }

    /**
     * Returns null and shows a toast when there is nothing to undo; otherwise returns the
     * operation that was undone.
     */
    public BaseOperate undo() {
        if (undos.isEmpty()) {
            T.show(R.string.No_more_undos);
            return null;
        }
        // The analytics event is sent only when an operation is actually undone, not on the
        // empty-stack path.
        GaManager.sendEventWithVersion("功能使用_撤销_全局_点击撤销键", "2.4.1");
        BaseOperate baseOperate = undos.pop();
        // Moving the operation to redos, rather than dropping it, is what makes redo() possible.
        redos.add(baseOperate);
        // redoState is set before dispatch, so the listener receives the operation already marked
        // as an undo (false) rather than a redo (true).
        baseOperate.redoState = false;
        Log.e("TAG", "undo: " + baseOperate.operateType );
        // Codes 18 to 28 map one-to-one onto the listener setters. Any other code, such as
        // PositionOperate's 1 or SizeOperate's 4, matches no case, so the operation still changes
        // stacks but no listener is called. A class whose operateType disagrees with its real type
        // throws ClassCastException at the cast.
        switch (baseOperate.operateType) {
            case 20:
                AddStickerOperate addStickerOperate = (AddStickerOperate) baseOperate;
                operateListener.setAddStickerOperate(addStickerOperate);
                break;
            case 21:
                StickerOperate stickerOperate = (StickerOperate) baseOperate;
                operateListener.setStickerOperate(stickerOperate);
                break;
            case 22:
                DeleteStickerOperate deleteStickerOperate = (DeleteStickerOperate) baseOperate;
                operateListener.setDeleteStickerOperate(deleteStickerOperate);
                break;
            case 23:
                AddTextOperate addTextOperate = (AddTextOperate) baseOperate;
                operateListener.setAddTextOperate(addTextOperate);
                break;
            case 24:
                TextOperate textOperate = (TextOperate) baseOperate;
                operateListener.setTextOperate(textOperate);
                break;
            case 25:
                DeleteTextOperate deleteTextOperate = (DeleteTextOperate) baseOperate;
                operateListener.setDeleteTextOperate(deleteTextOperate);
                break;
            case 18:
                BackgroundOperate backgroundOperate = (BackgroundOperate) baseOperate;
                operateListener.setBackgroundOperate(backgroundOperate);
                break;

            case 19:
                LayerOperate layerOperate = (LayerOperate) baseOperate;
                operateListener.setLayerOperate(layerOperate);
                break;

            case 26:
                MultiPositionOperate multiPositionOperate = (MultiPositionOperate) baseOperate;
                operateListener.setMultiPositionOperate(multiPositionOperate);
                break;

            case 27:
                MultiDuplicateOperate multiDuplicateOperate = (MultiDuplicateOperate) baseOperate;
                operateListener.setMultiDuplicateOperate(multiDuplicateOperate);
                break;

            case 28:
                MultiDeleteOperate multiDeleteOperate = (MultiDeleteOperate) baseOperate;
                operateListener.setMultiDeleteOperate(multiDeleteOperate);
                break;

        }
        // The operation is returned even when no case matched, so a non-null result does not mean
        // the listener applied anything.
        return baseOperate;
    }

    /**
     * Mirror of undo(): returns null with a toast when redos is empty; otherwise returns the
     * redone operation.
     */
    public BaseOperate redo() {
        if (redos.isEmpty()) {
            T.show(R.string.No_more_redos);
            return null;
        }
        GaManager.sendEventWithVersion("功能使用_撤销_全局_点击重做键", "2.4.1");
        BaseOperate baseOperate = redos.pop();
        // Pushing back onto undos lets the same operation be undone again, so one object can cycle
        // between the stacks any number of times.
        undos.push(baseOperate);
        // true tells the listener to apply the new state, the opposite of undo's false.
        baseOperate.redoState = true;


        switch (baseOperate.operateType) {
            case 20:
                AddStickerOperate addStickerOperate = (AddStickerOperate) baseOperate;
                operateListener.setAddStickerOperate(addStickerOperate);
                break;
            case 21:
                StickerOperate stickerOperate = (StickerOperate) baseOperate;
                operateListener.setStickerOperate(stickerOperate);
                break;
            case 22:
                DeleteStickerOperate deleteStickerOperate = (DeleteStickerOperate) baseOperate;
                operateListener.setDeleteStickerOperate(deleteStickerOperate);
                break;
            case 23:
                AddTextOperate addTextOperate = (AddTextOperate) baseOperate;
                operateListener.setAddTextOperate(addTextOperate);
                break;
            case 24:
                TextOperate textOperate = (TextOperate) baseOperate;
                operateListener.setTextOperate(textOperate);
                break;
            case 25:
                DeleteTextOperate deleteTextOperate = (DeleteTextOperate) baseOperate;
                operateListener.setDeleteTextOperate(deleteTextOperate);
                break;
            case 18:
                BackgroundOperate backgroundOperate = (BackgroundOperate) baseOperate;
                operateListener.setBackgroundOperate(backgroundOperate);
                break;

            case 19:
                LayerOperate layerOperate = (LayerOperate) baseOperate;
                operateListener.setLayerOperate(layerOperate);
                break;

            case 26:
                MultiPositionOperate multiPositionOperate = (MultiPositionOperate) baseOperate;
                operateListener.setMultiPositionOperate(multiPositionOperate);
                break;

            case 27:
                MultiDuplicateOperate multiDuplicateOperate = (MultiDuplicateOperate) baseOperate;
                operateListener.setMultiDuplicateOperate(multiDuplicateOperate);
                break;

            case 28:
                MultiDeleteOperate multiDeleteOperate = (MultiDeleteOperate) baseOperate;
                operateListener.setMultiDeleteOperate(multiDeleteOperate);
                break;

        }
        return baseOperate;
    }

    /**
     * Returns null and records nothing if either bean is null; the other recorders with guards
     * follow the same pattern.
     */
    public BaseOperate doBackground(OperateBackgroundBean oldBackgroundBean, OperateBackgroundBean newBackgroundBean) {
        if (oldBackgroundBean == null || newBackgroundBean == null) {
            return null;
        }
        BackgroundOperate backgroundOperate = new BackgroundOperate(oldBackgroundBean, newBackgroundBean);
        undos.add(backgroundOperate);
        // Recording a new edit discards the redo branch. For example, with undos [A, B], undo
        // gives undos [A] and redos [B]; recording C then gives undos [A, C] and an empty redos,
        // so B is gone.
        redos.clear();
        operateListener.updateBtnState();
        return backgroundOperate;
    }

    public BaseOperate doLayer(List<BaseElement> oldBaseElements, List<BaseElement> newBaseElements) {
        if (oldBaseElements == null || newBaseElements == null) {
            return null;
        }
        LayerOperate layerOperate = new LayerOperate(oldBaseElements, newBaseElements);
        undos.add(layerOperate);
        redos.clear();
        operateListener.updateBtnState();
        return layerOperate;
    }

    public BaseOperate doAddSticker(StickerElement stickerElement, OperatePositionBean positionBean, boolean isFrame) {
        if (stickerElement == null || positionBean == null) {
            return null;
        }
        AddStickerOperate addStickerOperate = new AddStickerOperate(stickerElement, positionBean, isFrame);
        undos.add(addStickerOperate);
        redos.clear();
        operateListener.updateBtnState();
        return addStickerOperate;
    }

    /**
     * Has no null guard: null elements or beans are recorded as they are, and StickerOperate
     * leaves the matching field null.
     */
    public BaseOperate doSticker(StickerElement oldStickerElement, StickerElement newStickerElement, OperatePositionBean oldPositionBean, OperatePositionBean newPositionBean) {
        StickerOperate stickerOperate = new StickerOperate(oldStickerElement, newStickerElement, oldPositionBean, newPositionBean);
        undos.add(stickerOperate);
        redos.clear();
        operateListener.updateBtnState();
        return stickerOperate;
    }

    /**
     * Only the sticker and the list are checked; positionBean may be null and is passed through as
     * it is.
     */
    public BaseOperate doDeleteSticker(boolean isFrame, StickerElement stickerElement, OperatePositionBean positionBean, List<BaseElement> baseElements) {
        if (stickerElement == null || baseElements == null) {
            return null;
        }
        DeleteStickerOperate deleteStickerOperate = new DeleteStickerOperate(isFrame, stickerElement, positionBean, baseElements);
        undos.add(deleteStickerOperate);
        redos.clear();
        operateListener.updateBtnState();
        return deleteStickerOperate;
    }

    public BaseOperate doAddText(TextElement textElement, OperatePositionBean positionBean) {
        if (textElement == null || positionBean == null) {
            return null;
        }
        AddTextOperate addTextOperate = new AddTextOperate(textElement, positionBean);
        undos.add(addTextOperate);
        redos.clear();
        operateListener.updateBtnState();
        return addTextOperate;
    }

    /**
     * Like doSticker, has no null guard, so an operation is always recorded and returned.
     */
    public BaseOperate doText(TextElement oldTextElement, TextElement newTextElement, OperatePositionBean oldPositionBean, OperatePositionBean newPositionBean) {
        TextOperate textOperate = new TextOperate(oldTextElement, newTextElement, oldPositionBean, newPositionBean);
        undos.add(textOperate);
        redos.clear();
        operateListener.updateBtnState();
        return textOperate;
    }

    /**
     * Only textElement and baseElements are checked; a null positionBean is still recorded.
     */
    public BaseOperate doDeleteText(TextElement textElement, OperatePositionBean positionBean, List<BaseElement> baseElements) {
        if (textElement == null || baseElements == null) {
            return null;
        }
        DeleteTextOperate deleteTextOperate = new DeleteTextOperate(textElement, positionBean, baseElements);
        undos.add(deleteTextOperate);
        redos.clear();
        operateListener.updateBtnState();
        return deleteTextOperate;
    }

    /**
     * Only the two helper beans are checked; oldPositionBeans and positionBeans may be null.
     */
    public BaseOperate doMultiPosition(int mode, OperateHelperPositionBean oldHelperPositionBean, OperateHelperPositionBean helperPositionBean, ArrayList<OperatePositionBean> oldPositionBeans, ArrayList<OperatePositionBean> positionBeans) {
        if (oldHelperPositionBean == null || helperPositionBean == null){
            return null;
        }
        MultiPositionOperate operate = new MultiPositionOperate(mode, oldHelperPositionBean, helperPositionBean, oldPositionBeans, positionBeans);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * All four lists must be non-null, or nothing is recorded and null is returned; doMultiDelete
     * below uses the same rule.
     */
    public BaseOperate doMultiDuplicate(ArrayList<BaseElement> oldBaseElements, ArrayList<BaseElement> newBaseElements, ArrayList<BaseElement> addBaseElementList, ArrayList<OperatePositionBean> parameters) {
        if (oldBaseElements == null || newBaseElements == null || addBaseElementList == null || parameters == null){
            return null;
        }
        MultiDuplicateOperate operate = new MultiDuplicateOperate(oldBaseElements, newBaseElements, addBaseElementList, parameters);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    public BaseOperate doMultiDelete(ArrayList<BaseElement> oldBaseElements, ArrayList<BaseElement> newBaseElements, ArrayList<BaseElement> deleteBaseElements, ArrayList<OperatePositionBean> parameters) {
        if (oldBaseElements == null || newBaseElements == null || deleteBaseElements == null || parameters == null){
            return null;
        }
        MultiDeleteOperate operate = new MultiDeleteOperate(oldBaseElements, newBaseElements, deleteBaseElements, parameters);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }


    /**
     * Receives each undone or redone operation through the setter for its type, and implements the
     * actual change to the canvas state.
     */
    public interface OperateListener {
        /**
         * Called after every successful do* recording, so the UI can re-check whether undos and
         * redos are empty.
         */
        void updateBtnState();


        void setBackgroundOperate(BackgroundOperate backgroundOperate);

        void setLayerOperate(LayerOperate layerOperate);

        void setAddStickerOperate(AddStickerOperate addStickerOperate);

        void setStickerOperate(StickerOperate stickerOperate);

        void setDeleteStickerOperate(DeleteStickerOperate deleteStickerOperate);

        void setAddTextOperate(AddTextOperate addTextOperate);

        void setTextOperate(TextOperate textOperate);

        void setDeleteTextOperate(DeleteTextOperate deleteTextOperate);

        void setMultiPositionOperate(MultiPositionOperate multiPositionOperate);

        void setMultiDuplicateOperate(MultiDuplicateOperate multiDuplicateOperate);

        void setMultiDeleteOperate(MultiDeleteOperate multiDeleteOperate);
    }

}
