/*
 * Loads a picture from a file path or content URI, shows it scaled to fit its own aspect ratio,
 * and lets the user drag and pinch the picture under a fixed 9:16 crop frame. A transparent
 * overlay passes every touch to the crop view, whose listener moves one shared Matrix that is
 * applied to the image view. When a touch ends, the matrix is shifted so the frame's corners fall
 * back inside the picture. Each touch-down saves the matrix and frame with CropHelper, whose undo
 * callback restores them. Done maps the frame back through the inverse matrix, crops the source on
 * a background thread, saves a PNG and returns its path as the "imagePath" extra.
 */
package com.quasator.storyhighlightmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.edmodo.cropper.CropImageView;
import com.prilaren.googleanalysis.GaManager;
import com.luck.picture.lib.PictureSelectorActivity;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.helper.CropHelper;
import com.quasator.storyhighlightmaker.helper.CropOperate;
import com.quasator.storyhighlightmaker.utils.BitmapUtil;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.utils.ImageUtil;
import com.quasator.storyhighlightmaker.utils.MathUtil;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;
import com.quasator.storyhighlightmaker.view.MyImageView;
import com.quasator.storyhighlightmaker.view.TouchPointView;

public class CropBackgroundActivity extends AppCompatActivity
{
    private static final String TAG = "CropBackgroundActivity";

    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;

    @BindView(R.id.container)
    RelativeLayout container;

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivUndo)
    ImageView ivUndo;
    @BindView(R.id.ivDone)
    ImageView ivDone;

    @BindView(R.id.cropImageView)
    CropImageView cropImageView;

    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.cropDebugHint)
    TextView cropDebugHint;
    /**
     * Sized to the whole container once layout is known, and passes every touch to cropImageView,
     * so gestures anywhere in the container reach the crop frame.
     */
    TouchPointView touchPointView;

    private String imagePath;

    private Bitmap bitmap;
    /**
     * Set only in the sandbox case; when non-null it replaces imagePath both for loading and for
     * the final crop.
     */
    private Uri imageUri;

    /**
     * These first hold the decoded bitmap size and are then overwritten with the on-screen size of
     * imageView, which is what onDone passes to the crop.
     */
    private int imageWidth;
    private int imageHeight;
    private float aspect;

    /**
     * Maps picture coordinates to view coordinates for imageView; changed by drag, pinch,
     * adjustMatrix and undo.
     */
    private Matrix matrix = new Matrix();
    /**
     * Accumulated pinch zoom, kept at 1.0 or above by onScale.
     */
    private float totalScale = 1.0f;
    /**
     * Replaced by the array each getPosInBitmap call returns, so the initial array is never read.
     */
    private float[] tempArr = new float[2];
    /**
     * Scratch array for Matrix.getValues; index 0 is the x scale.
     */
    private float[] matArr = new float[9];

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_bg);
        ButterKnife.bind(this);
        imagePath = getIntent().getStringExtra("imagePath");
        // A string starting with "content" is treated as a URI only when the sandbox check passes;
        // in every other case it is read as a file path.
        if (FileUtil.isSandbox() && !TextUtils.isEmpty(imagePath) && imagePath.startsWith("content")) {
            imageUri = Uri.parse(imagePath);
        }
        GaManager.sendEventWithVersion("功能使用_导入背景_进入裁剪页", "2.2.5");
        touchPointView = new TouchPointView(this)
        {
            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                return cropImageView.onTouchEvent(event);
            }
        };

        // onCreate 中获取的imageView宽高等是错误的，需要postDelayed延迟获取
        cropImageView.postDelayed(() ->
        {
            // Guards against the bindings having been cleared before the delayed task runs.
            if (container == null)
            {
                return;
            }
            // 裁剪页面只用原高宽比，加载节省内存
            if (imageUri != null) {
                bitmap = BitmapUtil.compressBitmap(imageUri);
            } else {
                bitmap = BitmapUtil.compressBitmap(imagePath);
            }
            if (bitmap == null)
            {
                // No result is set here, so the caller sees the activity close without a picture.
                finish();
                return;
            }
            // 先使用图片的原高宽比
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(container.getWidth(), container.getHeight());
            container.addView(touchPointView, layoutParams);
            // Example of the fit below: maxWidth 960 and maxHeight 1740 give a ratio of about
            // 0.55. A 1:3 picture (aspect 0.33) is taller than that, so it takes the height
            // branch: 1740 high and 580 wide. A 4:3 picture (aspect 1.33) takes the width branch:
            // 960 wide and 720 high.
            aspect = 1.0f * imageWidth / imageHeight;
            // 更改imageView的高宽比
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            int maxWidth = container.getWidth() - MeasureUtil.dp2px(40);
            int maxHeight = container.getHeight() - MeasureUtil.dp2px(60);
            if (1.0f * maxWidth / maxHeight > aspect)
            {
                params.height = maxHeight;
                params.width = (int) (maxHeight * aspect);
            } else
            {
                // 以宽度为基准
                params.width = maxWidth;
                params.height = (int) (maxWidth / aspect);
            }
            // The 20 dp and 30 dp margins equal half of the 40 dp and 60 dp reserved above.
            params.setMargins(MeasureUtil.dp2px(20), MeasureUtil.dp2px(30), MeasureUtil.dp2px(20), MeasureUtil.dp2px(30));
            imageWidth = params.width;
            imageHeight = params.height;
            imageView.setLayoutParams(params);
            // Both views get the same size and margins, so the crop frame covers an area the same
            // size as the shown picture.
            cropImageView.setLayoutParams(params);
            // 针对裁剪页面只用原高宽比，可以对图片进行压缩，优化内存
            bitmap = ImageUtil.zoomImg(bitmap, imageWidth, imageHeight);
            Log.e(TAG, "onCreate: " + imageWidth + " " + imageHeight + " " + bitmap.getWidth() + " " + bitmap.getHeight());
            if (imageWidth > 0 && imageHeight > 0)
            {
                // 创建一个透明背景
                Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.TRANSPARENT);
                cropImageView.setImageBitmap(bitmap);
                imageView.setImageBitmap(this.bitmap);
            }
        }, 32);
        // CropHelper.instance is shared, so it is released here and again in onDestroy to drop
        // undo state from an earlier session.
        CropHelper.instance.release();
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setAspectRatio(9, 16);
        CropHelper.instance.cropOperateListener = new CropHelper.CropOperateListener()
        {
            @Override
            public void undo(CropOperate operate)
            {
                cropImageView.updateCroppedRect(operate.croppedRect);
                matrix.set(operate.matrix);
                matrix.getValues(matArr);
                totalScale = matArr[0];
                imageView.setImageMatrix(matrix);
            }
        };
        cropImageView.listener = new CropImageView.CropImageViewListener()
        {
            @Override
            public void onDown()
            {
                RectF croppedRect = cropImageView.getCroppedRect();
                RectF bitmapRect = cropImageView.getBitmapRect();
                // Saved on touch-down, before this gesture changes anything, so one undo returns
                // to the state before the gesture.
                CropHelper.instance.updateCrop(matrix, croppedRect);

                // Expresses the frame relative to the crop view's bitmap rect as fractions for the
                // debug text only. Example: bitmap rect width 960 and frame left offset 240 give
                // 0.25.
                float bitmapRectLeft = croppedRect.left - bitmapRect.left;
                float bitmapRectTop = croppedRect.top - bitmapRect.top;
                float bitmapRectWidth = croppedRect.width();
                float bitmapRectHeight = croppedRect.height();
                RectF bitmapRectF = new RectF(bitmapRectLeft,
                        bitmapRectTop,
                        bitmapRectLeft + bitmapRectWidth,
                        bitmapRectTop + bitmapRectHeight);
                // 打印裁剪区在图片中的位置
                MathUtil.Rect normal = new MathUtil.Rect(bitmapRectF.left / bitmapRect.width(),
                        bitmapRectF.top / bitmapRect.height(),
                        bitmapRectF.width() / bitmapRect.width(),
                        bitmapRectF.height() / bitmapRect.height());
                cropDebugHint.setText(normal.toString() + " * " + bitmapRectF.toShortString() + " * " + normal.toString());
            }

            @Override
            public void onMove(float dX, float dY)
            {
                RectF croppedRect = cropImageView.getCroppedRect();
                RectF bitmapRect = cropImageView.getBitmapRect();

                float bitmapRectLeft = croppedRect.left - bitmapRect.left;
                float bitmapRectTop = croppedRect.top - bitmapRect.top;
                float bitmapRectWidth = croppedRect.width();
                float bitmapRectHeight = croppedRect.height();
                RectF bitmapRectF = new RectF(bitmapRectLeft,
                        bitmapRectTop,
                        bitmapRectLeft + bitmapRectWidth,
                        bitmapRectTop + bitmapRectHeight);

                // 打印裁剪区在图片中的位置
                MathUtil.Rect normal = new MathUtil.Rect(bitmapRectF.left / bitmapRect.width(),
                        bitmapRectF.top / bitmapRect.height(),
                        bitmapRectF.width() / bitmapRect.width(),
                        bitmapRectF.height() / bitmapRect.height());
                cropDebugHint.setText(normal.toString() + " * " + bitmapRectF.toShortString() + " * " + normal.toString());
                // Dragging moves the picture under the frame, not the frame itself; the offsets
                // are added in view pixels after the existing transform.
                matrix.postTranslate(dX, dY);
                imageView.setImageMatrix(matrix);
            }

            @Override
            public void onUp()
            {
                // Correction happens only on release, so during a drag the frame may briefly show
                // area outside the picture.
                adjustMatrix();
                imageView.setImageMatrix(matrix);
            }

            @Override
            public void onScale()
            {

            }

            @Override
            public void onScale(float scale, PointF scaleCenter)
            {
                // At base zoom any shrinking pinch is ignored entirely. Example: scale 0.9 with
                // totalScale 1.0 returns here.
                if (totalScale == 1.0f && scale < 1.0f) return;
                totalScale *= scale;
                // If zooming out goes below base size, the matrix is divided by its own zoom.
                // Example: matArr[0] 0.8 gives postScale 1.25, back to 1.0. The scale is about the
                // pinch centre and shows at once.
                if (totalScale < 1.0f)
                {
                    totalScale = 1.0f;
                    matrix.getValues(matArr);
                    matrix.postScale(1.0f / matArr[0], 1.0f / matArr[0], scaleCenter.x, scaleCenter.y);
                    imageView.setImageMatrix(matrix);
                    return;
                }
                // 根据缩放比和缩放中心点来缩放整张图片的matrix
                matrix.postScale(scale, scale, scaleCenter.x, scaleCenter.y);
                imageView.setImageMatrix(matrix);
            }
        };
    }


    /**
     * 在matrix发生改变后，调整matrix使裁剪区不跑出图片范围
     */
    private void adjustMatrix()
    {
        // Each frame corner is mapped back into picture space with the current matrix. A
        // coordinate below 0, or beyond imageView's width or height, is an overshoot; it is
        // multiplied by totalScale to turn picture units into view pixels, and the picture is then
        // moved by that much. Later corners are mapped after earlier moves, so they see the
        // updated matrix. Example: totalScale 2 and a top-left x of -10 give postTranslate(-20,
        // 0).
        RectF croppedRect = cropImageView.getCroppedRect();
        Log.e(TAG, "adjustMatrix: " + croppedRect);
        Log.e(TAG, "adjustMatrix: " + matrix);
        // 先处理四个角落的的位置
        // 1. 左上角
        tempArr = getPosInBitmap(croppedRect.left, croppedRect.top);
        if (tempArr[0] < 0)
        {
            matrix.postTranslate(tempArr[0] * totalScale, 0);
        }
        if (tempArr[1] < 0)
        {
            matrix.postTranslate(0, tempArr[1] * totalScale);
        }
        // 2. 左下角
        tempArr = getPosInBitmap(croppedRect.left, croppedRect.bottom);
        if (tempArr[0] < 0)
        {
            matrix.postTranslate(tempArr[0] * totalScale, 0);
        }
        if (tempArr[1] > imageView.getHeight())
        {
            matrix.postTranslate(0, (tempArr[1] - imageView.getHeight()) * totalScale);
        }
        // 3. 右上角
        tempArr = getPosInBitmap(croppedRect.right, croppedRect.top);
        if (tempArr[0] > imageView.getWidth())
        {
            matrix.postTranslate((tempArr[0] - imageView.getWidth()) * totalScale, 0);
        }
        if (tempArr[1] < 0)
        {
            matrix.postTranslate(0, tempArr[1] * totalScale);
        }
        // 4. 右下角
        tempArr = getPosInBitmap(croppedRect.right, croppedRect.bottom);
        if (tempArr[0] > imageView.getWidth())
        {
            matrix.postTranslate((tempArr[0] - imageView.getWidth()) * totalScale, 0);
        }
        if (tempArr[1] > imageView.getHeight())
        {
            matrix.postTranslate(0, (tempArr[1] - imageView.getHeight()) * totalScale);
        }
    }

    /**
     * 根据真实位置和matrix，获取变换后的bitmap的真实坐标
     *
     * @param realX1
     * @param realY1
     * @param realX2
     * @param realY2
     */
    public RectF getResultRectF(float realX1, float realY1, float realX2, float realY2)
    {
        float[] topLeft = new float[2];
        float[] bottomRight = new float[2];
        Matrix inverse = new Matrix();
        // Android's invert leaves inverse as identity if matrix cannot be inverted.
        matrix.invert(inverse);
        // Example: scale 2 with translate (-100, -50) maps view point (300, 250) to ((300 + 100) /
        // 2, (250 + 50) / 2) = (200, 150).
        inverse.mapPoints(topLeft, new float[]{realX1, realY1});
        inverse.mapPoints(bottomRight, new float[]{realX2, realY2});
        return new RectF(topLeft[0], topLeft[1], bottomRight[0], bottomRight[1]);
    }

    /**
     * 根据真实坐标位置和matrix，获取当前点在图片内的位置
     */
    public float[] getPosInBitmap(float realX, float realY)
    {
        float[] point = new float[2];
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(point, new float[]{realX, realY});
        Log.e(TAG, "getPosInBitmap: " + point[0] + " " + point[1]);
        return point;
    }

    @OnClick({R.id.ivBack, R.id.ivUndo, R.id.ivDone})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ivBack:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.ivUndo:
                // CropHelper calls back into the listener set in onCreate, which restores the
                // frame and the matrix.
                CropHelper.instance.undo();
                break;
            case R.id.ivDone:
                onDone();
                break;
        }
    }

    private void onDone()
    {
        GaManager.sendEventWithVersion("功能使用_导入背景_应用", "2.2.5");
        ThreadHelper.runBackground(() ->
        {
            RectF croppedRect = cropImageView.getCroppedRect();
            RectF bitmapRect = cropImageView.getBitmapRect();
            // The frame is read inside the background task and mapped through the inverse matrix
            // into picture space.
            RectF bitmapRectF = getResultRectF(croppedRect.left, croppedRect.top, croppedRect.left + croppedRect.width(), croppedRect.top + croppedRect.height());
            // 裁剪区在图片中的归一化位置
            MathUtil.Rect normal = new MathUtil.Rect(bitmapRectF.left / bitmapRect.width(),
                    bitmapRectF.top / bitmapRect.height(),
                    bitmapRectF.width() / bitmapRect.width(),
                    bitmapRectF.height() / bitmapRect.height());
            Bitmap bitmap;
            if (imageUri != null) {
                bitmap = BitmapUtil.getCropImage(imageUri,  imageWidth,imageHeight, normal);
            } else {
                bitmap = BitmapUtil.getCropImage(imagePath,  imageWidth,imageHeight, normal);
            }
            if (bitmap == null)
            {
                // On failure nothing is reported, and the activity stays open.
                return;
            }
            String cropPath = FileUtil.createImageFileToTemp();
            // If the bitmap is already recycled, no result is set and the activity stays open.
            if (!bitmap.isRecycled())
            {
                ImageUtil.saveBitmapPNG(bitmap, cropPath);
                // The cropped bitmap belongs to this task only, so it is recycled here once
                // saved.
                bitmap.recycle();
                ThreadHelper.runOnUIThread(() ->
                {
                    // The intent only carries the saved path back to the caller through setResult.
                    Intent intent = new Intent(this, PictureSelectorActivity.class);
                    intent.putExtra("imagePath", cropPath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                });
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (imageView != null)
        {
            // The view is detached from the bitmap before the bitmap is recycled, so it no longer
            // draws from it.
            imageView.setImageBitmap(null);
        }
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }
        CropHelper.instance.release();
    }
}
