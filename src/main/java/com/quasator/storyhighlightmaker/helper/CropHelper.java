/*
 * Keeps a last-in-first-out history of crop states so crops can be undone one at a time. Each
 * updateCrop call pushes a snapshot of the applied matrix and crop rectangle, and undo pops the
 * newest one and hands it to cropOperateListener, which has to be set before undo runs on a
 * non-empty history.
 */
package com.quasator.storyhighlightmaker.helper;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.Stack;

public class CropHelper {

    private static final String TAG = "CropHelper";

    Stack<CropOperate> undos = new Stack<>();

    /**
     * One shared instance, so the history persists across callers until release clears it.
     */
    public static CropHelper instance = new CropHelper();

    public CropOperateListener cropOperateListener;

    /**
     * 裁剪时更新裁剪状态信息
     * 已应用到图片的matrix
     *
     * @param backgroudMatrix
     * @param cropedRect
     */
    public void updateCrop(Matrix backgroudMatrix, RectF cropedRect) {
        //创建裁剪操作
        CropOperate cropOperate = new CropOperate(backgroudMatrix, cropedRect);
        //增加到undo列表
        undos.add(cropOperate);
    }

    /**
     * 裁剪时更新裁剪状态信息
     * 已应用到图片的matrix
     *
     * @param backgroudMatrix
     * @param cropedRect
     * @param aspectId
     */
    public void updateCrop(Matrix backgroudMatrix, RectF cropedRect, int aspectId) {
        //创建裁剪操作
        CropOperate cropOperate = new CropOperate(backgroudMatrix, cropedRect, aspectId);
        //增加到undo列表
        undos.add(cropOperate);
    }

    /**
     * 撤销
     * 更新图片的matrix和cropRect
     */
    public void undo() {
        // Undo on an empty history does nothing.
        if (undos.isEmpty()) {
            return;
        }
        //弹出undos列表
        CropOperate cropOperate = undos.pop();
        //应用撤销
        cropOperateListener.undo(cropOperate);
    }

    /**
     * 释放
     * 清空空间
     */
    public void release() {
        undos.clear();
    }

    /**
     * 裁剪状态变化监听
     */
    public interface CropOperateListener {
        /**
         * 应用加载裁剪
         *
         * @param cropOperate
         */
        void undo(CropOperate cropOperate);

    }
}
