/*
 * Records one crop step for undo: the image matrix, the crop rectangle and an aspect id.
 */
package com.quasator.storyhighlightmaker.helper;

import android.graphics.Matrix;
import android.graphics.RectF;

public class CropOperate {
    //应用到图片的matrix记录
    public Matrix matrix;
    //当前剪裁框的rectF信息
    public RectF croppedRect;
    //比例id
    public int aspectId;


    CropOperate(Matrix matrix, RectF croppedRect) {
        // Copies into a new matrix so later edits to the caller's matrix don't change this record;
        // a null matrix leaves the identity. The rectangle is stored as given.
        this.matrix = new Matrix();
        if (matrix != null) {
            this.matrix.set(matrix);
        }
        this.croppedRect = croppedRect;
    }

    CropOperate(Matrix matrix, RectF croppedRect, int aspectId) {
        this.matrix = new Matrix();
        if (matrix != null) {
            this.matrix.set(matrix);
        }
        this.croppedRect = croppedRect;
        this.aspectId = aspectId;
    }
}
