/*
 * Lets the user crop an image: a downscaled copy is shown in an image view and moved by a Matrix,
 * while a CropImageView laid over it, given a transparent bitmap of the same size, draws the crop
 * box. Drags, pinches and box resizes reported by the crop view's listener pan or zoom the matrix,
 * and on release adjustMatrix shifts it so the image again covers every corner of the box. The
 * aspect-ratio buttons lock or free the box, and before a change the matrix, box and ratio are
 * saved in the shared CropHelper so undo can restore them. On done, the box is mapped back through
 * the inverse matrix, normalised to the fitted image size, cropped from the source in the
 * background, and returned to the caller as a temp PNG path plus its aspect ratio.
 */
package com.quasator.storyhighlightmaker.activity;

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
import android.widget.HorizontalScrollView;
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

import java.util.ArrayList;
import java.util.List;

public class CropActivity extends AppCompatActivity {

    private static final String TAG = "CropActivity";
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivDone)
    ImageView ivDone;
    @BindView(R.id.scrollView)
    HorizontalScrollView scrollView;
    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.cropImageView)
    CropImageView cropImageView;
    @BindView(R.id.cropDebugHint)
    TextView cropDebugHint;
    @BindView(R.id.container)
    RelativeLayout container;
    /**
     * Overlay covering the whole container; it forwards every touch to cropImageView, so gestures
     * that start outside the image still reach the crop box.
     */
    TouchPointView touchPointView;

    /**
     * Order matters: a button's index here selects its ratio from scaleW/scaleH. Indices 0 (free)
     * and 1 (original) are handled apart and never read those arrays.
     */
    List<ImageView> ivScaleViewList = new ArrayList<>();

    @BindView(R.id.ivUndo)
    ImageView ivUndo;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.ivScaleFree)
    ImageView ivScaleFree;

    @BindView(R.id.ivScaleOriginal)
    ImageView ivScaleOriginal;
    @BindView(R.id.ivScale11)
    ImageView ivScale11;

    @BindView(R.id.ivScale169)
    ImageView ivScale169;
    @BindView(R.id.ivScale916)
    ImageView ivScale916;
    @BindView(R.id.ivScale21)
    ImageView ivScale21;
    @BindView(R.id.ivScale12)
    ImageView ivScale12;
    @BindView(R.id.ivScale23)
    ImageView ivScale23;
    @BindView(R.id.ivScale32)
    ImageView ivScale32;
    @BindView(R.id.ivScale34)
    ImageView ivScale34;
    @BindView(R.id.ivScale43)
    ImageView ivScale43;
    @BindView(R.id.ivScale45)
    ImageView ivScale45;
    @BindView(R.id.ivScale54)
    ImageView ivScale54;
    /**
     * Paired with scaleH by index in ivScaleViewList, e.g. index 3 is ivScale12, giving 1:2, and
     * index 11 is ivScale916, giving 9:16.
     */
    int[] scaleW = new int[]{1, 1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 9, 16};
    int[] scaleH = new int[]{1, 1, 1, 2, 1, 3, 2, 4, 3, 5, 4, 16, 9};

    private Uri imageUri;
    private String imagePath;
    private Bitmap bitmap;
    private int imageWidth;
    private int imageHeight;
    /**
     * Width over height of the source bitmap; the fitted size and the zoom step in onScale() both
     * depend on it.
     */
    private float aspect;
    /**
     * Display transform of imageView, applied in the view's own coordinates; its inverse turns
     * crop-box points back into fitted-image coordinates.
     */
    private Matrix matrix = new Matrix();
    /**
     * True while a fixed ratio button is selected; onDown uses it to unlock the ratio that
     * onScale() locks after a box resize.
     */
    private boolean fixed = false;
    /**
     * Zoom relative to the fitted size, kept equal to the matrix x scale; it starts at 1, pinches
     * never take it below 1, and adjustMatrix multiplies overshoots by it.
     */
    private float totalScale = 1;
    /**
     * View id of the selected ratio button, stored with each undo snapshot so undo can reselect
     * it.
     */
    private int aspectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        ButterKnife.bind(this);

        imagePath = getIntent().getStringExtra("imagePath");
        if (FileUtil.isSandbox()
                && !TextUtils.isEmpty(imagePath)
                && imagePath.startsWith("content")) {
            imageUri = Uri.parse(imagePath);
        }
        GaManager.sendEventWithVersion("功能使用_导入icon_进入裁剪页", "2.2.5");
        touchPointView = new TouchPointView(this) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return cropImageView.onTouchEvent(event);
            }
        };
        // Deferred so the container has been laid out and reports a real size; the bitmap is
        // decoded and scaled on the UI thread inside this callback.
        cropImageView.postDelayed(() -> {
            if (container == null) {
                return;
            }
            if (imageUri != null) {
                bitmap = BitmapUtil.compressBitmap(imageUri);
            } else {
                bitmap = BitmapUtil.compressBitmap(imagePath);
            }
            // A failed decode ends the screen without setting a result.
            if (bitmap == null) {
                finish();
                return;
            }
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    container.getWidth(),
                    container.getHeight()
            );
            container.addView(touchPointView, params);

            // bitmap的宽高
            aspect = imageWidth * 1f / imageHeight;
            // Room left for the image after the 20dp side margins and 30dp top and bottom margins
            // set below.
            int maxWidth = container.getWidth() - MeasureUtil.dp2px(40f);
            int maxHeight = container.getHeight() - MeasureUtil.dp2px(60f);


            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

            // Fit by whichever side limits. Example: maxWidth 1000, maxHeight 1400, image
            // 2000x1000 (aspect 2): 1000/1400 ≈ 0.71 is not above 2, so width 1000 and height
            // 1000/2 = 500.
            if (1f * maxWidth / maxHeight > aspect) {
                layoutParams.height = maxHeight;
                layoutParams.width = (int) (maxHeight * aspect);
            } else {
                layoutParams.width = maxWidth;
                layoutParams.height = (int) (maxWidth / aspect);
            }
            layoutParams.setMargins(
                    MeasureUtil.dp2px(20f),
                    MeasureUtil.dp2px(30f),
                    MeasureUtil.dp2px(20f),
                    MeasureUtil.dp2px(30f)
            );

            // From here imageWidth and imageHeight hold the fitted on-screen size, not the source
            // size; onDone normalises against these values.
            imageWidth = layoutParams.width;
            imageHeight = layoutParams.height;

            imageView.setLayoutParams(layoutParams);
            // Sharing the same layout params keeps the crop view exactly on top of the image view,
            // so both use one coordinate space.
            cropImageView.setLayoutParams(layoutParams);

            bitmap = ImageUtil.zoomImg(bitmap, imageWidth, imageHeight);

            // A container smaller than the margins gives a zero or negative size here, and
            // Bitmap.createBitmap cannot take that.
            if (imageWidth <= 0 || imageHeight <= 0) {
                return;
            }
            // The crop view only needs a bitmap to size its box; it stays transparent so the image
            // view below shows through.
            Bitmap clearBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(clearBitmap);
            canvas.drawColor(Color.TRANSPARENT);
            cropImageView.setImageBitmap(clearBitmap);
            imageView.setImageBitmap(bitmap);

        }, 32);

        // The shared CropHelper is released before this screen starts recording into it, and again
        // in onDestroy.
        CropHelper.instance.release();
        ivScaleViewList.add(ivScaleFree);
        ivScaleViewList.add(ivScaleOriginal);
        ivScaleViewList.add(ivScale11);
        ivScaleViewList.add(ivScale12);
        ivScaleViewList.add(ivScale21);
        ivScaleViewList.add(ivScale23);
        ivScaleViewList.add(ivScale32);
        ivScaleViewList.add(ivScale34);
        ivScaleViewList.add(ivScale43);
        ivScaleViewList.add(ivScale45);
        ivScaleViewList.add(ivScale54);
        ivScaleViewList.add(ivScale916);
        ivScaleViewList.add(ivScale169);

        // Sets the start state without recording an undo snapshot or scheduling a correction.
        onChooseAuto(ivScaleFree);
        CropHelper.instance.cropOperateListener = new CropHelper.CropOperateListener() {
            @Override
            public void undo(CropOperate cropOperate) {
                RectF croppedRect = cropOperate.croppedRect;
                // Reselects the saved ratio through onChooseAuto, so the restore itself is not
                // pushed as a new snapshot.
                if (aspectId != cropOperate.aspectId) {
                    onChooseAuto(findViewById(cropOperate.aspectId));
                }
                cropImageView.updateCroppedRect(croppedRect);

                matrix.set(cropOperate.matrix);
                matrix.getValues(matArr);
                // Recovers the zoom from the matrix x scale, which is only right while the matrix
                // holds no rotation or skew.
                totalScale = matArr[0];
                imageView.setImageMatrix(matrix);
            }
        };
        cropImageView.listener = new CropImageView.CropImageViewListener() {
            @Override
            public void onMove(float dx, float dy) {
                RectF cropRect = cropImageView.getCroppedRect();
                RectF bitmapRect = cropImageView.getBitmapRect();
                // Crop box relative to the crop view's bitmap area, then divided by that area's
                // size to get fractions for the debug hint.
                float startX = cropRect.left - bitmapRect.left;
                float startY = cropRect.top - bitmapRect.top;
                float width = cropRect.width();
                float height = cropRect.height();
                RectF adjustRect = new RectF(startX, startY, startX + width, startY + height);
                MathUtil.Rect srcRect = new MathUtil.Rect(
                        adjustRect.left / bitmapRect.width(),
                        adjustRect.top / bitmapRect.height(),
                        adjustRect.width() / bitmapRect.width(),
                        adjustRect.height() / bitmapRect.height()
                );
                cropDebugHint.setText(srcRect.toString() + " * " + adjustRect.toShortString() + " * " + srcRect.toString());

                // The drag delta pans the image directly; bounds are only corrected later in onUp.
                matrix.postTranslate(dx, dy);
                imageView.setImageMatrix(matrix);
            }

            @Override
            public void onDown() {
                // Undoes the ratio lock that onScale() sets after a resize, so a free-ratio box
                // can be reshaped again.
                if (!fixed) {
                    cropImageView.mFixAspectRatio = false;
                }

                RectF cropRect = cropImageView.getCroppedRect();
                RectF bitmapRect = cropImageView.getBitmapRect();
                // Saves matrix, box and ratio at the start of every gesture, giving undo a state
                // from before the move.
                CropHelper.instance.updateCrop(matrix, cropRect, aspectId);
                float startX = cropRect.left - bitmapRect.left;
                float startY = cropRect.top - bitmapRect.top;
                float width = cropRect.width();
                float height = cropRect.height();
                RectF adjustRect = new RectF(startX, startY, startX + width, startY + height);

                // 归一化
                MathUtil.Rect rect = new MathUtil.Rect(
                        adjustRect.left / bitmapRect.width(),
                        adjustRect.top / bitmapRect.height(),
                        adjustRect.width() / bitmapRect.width(),
                        adjustRect.height() / bitmapRect.height()
                );
                cropDebugHint.setText(rect.toString() + " * " + adjustRect.toShortString() + " * " + rect.toString());
            }

            @Override
            public void onUp() {
                adjustMatrix();

                imageView.setImageMatrix(matrix);
            }

            @Override
            public void onScale() {
                RectF cropRect = cropImageView.getCroppedRect();
                float width = cropRect.width();
                float height = cropRect.height();
                float centerX = cropRect.left + cropRect.width() / 2;
                float centerY = cropRect.top + cropRect.height() / 2;

                // Locks the box to its current proportions so the zoom below keeps the selected
                // region's shape.
                cropImageView.setAspectRatio((int) width, (int) height);
                cropImageView.setFixedAspectRatio(true);

                float scale;
                // Zooms so the box fills the fitted area along its limiting side. Example: fitted
                // 1000x500 (aspect 2), box 250x250: 1 is not above 2, so scale = 500/250 = 2.
                if (width / height > aspect) {
                    scale = 1f * imageWidth / width;
                } else {
                    scale = 1f * imageHeight / height;
                }
                totalScale *= scale;

                matrix.postScale(scale, scale, centerX, centerY);
                // Moves the old box centre to the centre of the image view, where the crop view
                // presumably recentres the enlarged box.
                matrix.postTranslate(imageView.getWidth() / 2f - centerX, imageView.getHeight() / 2f - centerY);

                imageView.setImageMatrix(matrix);

                // Bounds are corrected after a short delay, presumably letting the crop view
                // settle its new box before adjustMatrix reads it.
                ThreadHelper.runOnUIThread(() -> {
                    cropImageView.listener.onUp();
                }, 50);
            }

            @Override
            public void onScale(float scaleFactor, PointF point) {
                // Zoom never drops below the fitted size. When a pinch would pass it, the matrix
                // is rescaled about the pinch point so its x scale is 1 again.
                if (totalScale == 1 && scaleFactor < 1) {
                    return;
                }
                totalScale *= scaleFactor;
                if (totalScale < 1) {
                    totalScale = 1;
                    matrix.getValues(matArr);
                    // Scaling by the reciprocal of the x scale about the pinch point sets it back
                    // to 1, e.g. 0.8 becomes 0.8 × 1.25 = 1.
                    matrix.postScale(1 / matArr[0], 1 / matArr[0], point.x, point.y);
                    imageView.setImageMatrix(matrix);
                    return;
                }
                matrix.postScale(scaleFactor, scaleFactor, point.x, point.y);
                imageView.setImageMatrix(matrix);
            }
        };
    }

    /**
     * Scratch buffers: tempArr is replaced by each getPosInBitmap call, and matArr receives the
     * nine matrix values.
     */
    private float[] tempArr = new float[2];
    private float[] matArr = new float[9];

    /**
     * Maps each box corner into fitted-image coordinates; a corner outside 0..width or 0..height
     * moves the image by the overshoot times totalScale, so the corner lands back on the edge.
     * Example: totalScale 2 and a corner mapped to x = -10 gives postTranslate(-20, 0), after
     * which it maps to x = 0. Each corner is mapped again after the corners before it are
     * corrected, so a shift already made is not applied twice.
     */
    private void adjustMatrix() {
        RectF srcRect = cropImageView.getCroppedRect();
        Log.e(TAG, "adjustMatrix: " + srcRect);
        Log.e(TAG, "adjustMatrix: " + matrix);

        // 左上
        tempArr = getPosInBitmap(srcRect.left, srcRect.top);
        if (tempArr[0] < 0) {
            matrix.postTranslate(tempArr[0] * totalScale, 0);
        }
        if (tempArr[1] < 0) {
            matrix.postTranslate(0, tempArr[1] * totalScale);
        }

        // 左下
        tempArr = getPosInBitmap(srcRect.left, srcRect.bottom);
        if (tempArr[0] < 0) {
            matrix.postTranslate(tempArr[0] * totalScale, 0);
        }
        // The image view is sized to the fitted bitmap, so its width and height are the image
        // bounds in unscaled coordinates.
        if (tempArr[1] > imageView.getHeight()) {
            matrix.postTranslate(0, (tempArr[1] - imageView.getHeight()) * totalScale);
        }

        // 右上
        tempArr = getPosInBitmap(srcRect.right, srcRect.top);
        if (tempArr[0] > imageView.getWidth()) {
            matrix.postTranslate((tempArr[0] - imageView.getWidth()) * totalScale, 0);
        }
        if (tempArr[1] < 0) {
            matrix.postTranslate(0, tempArr[1] * totalScale);
        }

        // 右下
        tempArr = getPosInBitmap(srcRect.right, srcRect.bottom);
        if (tempArr[0] > imageView.getWidth()) {
            matrix.postTranslate((tempArr[0] - imageView.getWidth()) * totalScale, 0);
        }
        if (tempArr[1] > imageView.getHeight()) {
            matrix.postTranslate(0, (tempArr[1] - imageView.getHeight()) * totalScale);
        }
    }

    /**
     * Maps two view points through the inverse matrix into fitted-image coordinates; if the matrix
     * cannot be inverted, inverse stays the identity and the points come back unchanged.
     */
    public RectF getResultRectF(float startX, float startY, float dstX, float dstY) {
        float[] lt = new float[2];
        float[] rb = new float[2];
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(lt, new float[]{startX, startY});
        inverse.mapPoints(rb, new float[]{dstX, dstY});
        return new RectF(lt[0], lt[1], rb[0], rb[1]);
    }

    public float[] getPosInBitmap(float x, float y) {
        float[] point = new float[2];
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(point, new float[]{x, y});
        Log.e(TAG, "getPosInBitmap: " + point[0] + " " + point[1]);
        return point;
    }

    /**
     * User-driven ratio change: the state before the change is saved for undo, then after 50 ms
     * onUp pulls the image back under the updated box.
     */
    private void onChoose(ImageView imageView) {
        for (int i = 0; i < ivScaleViewList.size(); i++) {
            ivScaleViewList.get(i).setImageBitmap(null);
        }
        CropHelper.instance.updateCrop(matrix, cropImageView.getCroppedRect(), aspectId);
        // Saved before aspectId changes so the snapshot holds the previous ratio.
        aspectId = imageView.getId();
        imageView.setImageResource(R.drawable.clip_selected);
        if (imageView == ivScaleFree) {
            cropImageView.setFixedAspectRatio(false);
            fixed = false;
            ThreadHelper.runOnUIThread(() -> {
                cropImageView.listener.onUp();
            }, 50);
        } else if (imageView == ivScaleOriginal) {
            fixed = true;
            cropImageView.setFixedAspectRatio(true);
            // Original keeps the fitted size's proportions, which match the source aspect up to
            // rounding.
            cropImageView.setAspectRatio(imageWidth, imageHeight);
            ThreadHelper.runOnUIThread(() -> {
                cropImageView.listener.onUp();
            }, 50);
        } else {
            fixed = true;
            int index = ivScaleViewList.indexOf(imageView);
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(scaleW[index], scaleH[index]);
            ThreadHelper.runOnUIThread(() -> {
                cropImageView.listener.onUp();
            }, 50);
        }
    }

    /**
     * Same selection as onChoose but writes the crop view's fields directly, with no undo snapshot
     * and no delayed correction; used at start-up and when restoring an undo state.
     */
    private void onChooseAuto(ImageView imageView) {
        for (int i = 0; i < ivScaleViewList.size(); i++) {
            ivScaleViewList.get(i).setImageBitmap(null);
        }
        aspectId = imageView.getId();
        imageView.setImageResource(R.drawable.clip_selected);

        if (imageView == ivScaleFree) {
            cropImageView.mFixAspectRatio = false;
            fixed = false;
        } else if (imageView == ivScaleOriginal) {
            fixed = true;
            cropImageView.mFixAspectRatio = true;
            cropImageView.mAspectRatioX = imageWidth;
            cropImageView.mAspectRatioY = imageHeight;
        } else {
            fixed = true;
            // indexOf returns -1 for a view not in the list, so only buttons registered in
            // ivScaleViewList can reach this branch.
            int index = ivScaleViewList.indexOf(imageView);
            cropImageView.mFixAspectRatio = true;
            cropImageView.mAspectRatioX = scaleW[index];
            cropImageView.mAspectRatioY = scaleH[index];
        }
    }

    @OnClick({R.id.ivBack, R.id.ivDone, R.id.ivUndo, R.id.ivScaleFree,
            R.id.ivScaleOriginal, R.id.ivScale11, R.id.ivScale12, R.id.ivScale21, R.id.ivScale23
            , R.id.ivScale32, R.id.ivScale34, R.id.ivScale43, R.id.ivScale45, R.id.ivScale54, R.id.ivScale916,
            R.id.ivScale169})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                // Back returns RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.ivDone:
                onDone();
                break;
            case R.id.ivScaleFree:
                onChoose(ivScaleFree);
                break;
            case R.id.ivScaleOriginal:
                onChoose(ivScaleOriginal);
                break;
            case R.id.ivScale11:
                onChoose(ivScale11);
                break;
            case R.id.ivScale169:
                onChoose(ivScale169);
                break;
            case R.id.ivScale916:
                onChoose(ivScale916);
                break;
            case R.id.ivScale21:
                onChoose(ivScale21);
                break;
            case R.id.ivScale23:
                onChoose(ivScale23);
                break;
            case R.id.ivScale32:
                onChoose(ivScale32);
                break;
            case R.id.ivScale34:
                onChoose(ivScale34);
                break;
            case R.id.ivScale43:
                onChoose(ivScale43);
                break;
            case R.id.ivScale45:
                onChoose(ivScale45);
                break;
            case R.id.ivScale54:
                onChoose(ivScale54);
                break;
            case R.id.ivScale12:
                onChoose(ivScale12);
                break;
            case R.id.ivUndo:
                // CropHelper holds the snapshots; a restored state comes back through
                // cropOperateListener.undo set in onCreate.
                CropHelper.instance.undo();
                break;

        }
    }

    private void onDone() {
        GaManager.sendEventWithVersion("功能使用_导入icon_应用", "2.2.5");

        // The crop box and matrix are read on a background thread, and the result is posted to the
        // UI thread.
        ThreadHelper.runBackground(() -> {
            RectF cropRect = cropImageView.getCroppedRect();

            RectF resultRectF = getResultRectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
            // Aspect of the selected region in image space, returned to the caller beside the file
            // path.
            float aspect = resultRectF.width() / resultRectF.height();
            // 归一化
            MathUtil.Rect rect = new MathUtil.Rect(
                    resultRectF.left / imageWidth,
                    resultRectF.top / imageHeight,
                    resultRectF.width() / imageWidth,
                    resultRectF.height() / imageHeight
            );
            Bitmap croppedBitmap;
            if (imageUri != null) {
                croppedBitmap = BitmapUtil.getCropImage(imageUri, imageWidth, imageHeight, rect);
            } else {
                croppedBitmap = BitmapUtil.getCropImage(imagePath, imageWidth, imageHeight, rect);
            }
            // If cropping fails the method returns silently and the screen stays open.
            if (croppedBitmap == null) {
                return;
            }
            String tempFileName = FileUtil.createImageFileToTemp();

            if (!croppedBitmap.isRecycled()) {
                ImageUtil.saveBitmapPNG(croppedBitmap, tempFileName);
                croppedBitmap.recycle();
                // Results are set and the screen closed on the UI thread, after the PNG has been
                // written and the bitmap recycled.
                ThreadHelper.runOnUIThread(() -> {
                    Intent intent = new Intent(CropActivity.this, PictureSelectorActivity.class);
                    intent.putExtra("imagePath", tempFileName);
                    intent.putExtra("aspect", aspect);
                    setResult(RESULT_OK, intent);

                    finish();
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is detached from the view before it is recycled, so the view no longer holds
        // a recycled bitmap.
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        CropHelper.instance.release();

    }
}
