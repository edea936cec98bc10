/*
 * Lets the user pick a crop region of one image and returns the cropped result as a temporary PNG.
 * The image is drawn in an ImageView whose Matrix carries pan and zoom. A CropImageView of the
 * same size holds only a transparent bitmap and draws and moves the crop frame, while a full-size
 * overlay sends every touch to it, and its callbacks pan, zoom and clamp the matrix. Ratio buttons
 * and the start of each gesture record the matrix, crop rect and selected button in the shared
 * CropHelper so undo can restore them. On done, the crop rect is mapped back through the inverted
 * matrix, cut from the source image off the UI thread, and its file path and aspect ratio are set
 * as the result.
 */
package com.quasator.storyhighlightmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

/**
 * Coordinates pass through three spaces: the crop view's rect, which shares the image view's
 * layout params and so its pixels; image space, reached by inverting matrix; and the source file,
 * addressed by fractions of the displayed image size.
 */
public class CropMediaActivity extends AppCompatActivity {
    private static final String TAG = "CropMediaActivity";

    /**
     * Filled in onCreate in a fixed order whose positions index scaleW and scaleH; each selection
     * clears every icon here before marking one.
     */
    List<ImageView> ivScaleViewList = new ArrayList<>();

    /**
     * Paired with ivScaleViewList by index: entries 0 (free) and 1 (original) are never read,
     * index 2 gives 1:1, index 3 gives 1:2, and so on up to index 12 giving 16:9, so both arrays
     * must keep the list's length and order.
     */
    int[] scaleW = new int[]{1, 1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 9, 16};
    int[] scaleH = new int[]{1, 1, 1, 2, 1, 3, 2, 4, 3, 5, 4, 16, 9};

    private Matrix matrix = new Matrix();
    /**
     * True when the chosen option fixes a ratio; kept apart from the crop view's own flag because
     * onScale locks that flag after every resize and onDown unlocks it again only while this is
     * false.
     */
    private boolean fixed = false;
    /**
     * Target crop ratio, width over height, from the "aspect" extra, 1 when absent; used only to
     * place the first crop rect.
     */
    private float defaultAspect;
    /**
     * Width over height of the decoded bitmap, set once the image is loaded.
     */
    private float aspect;
    /**
     * Accumulated zoom of matrix; matrix only gets uniform postScale and postTranslate, so this
     * equals its MSCALE_X, which undo and the zoom-out clamp rely on.
     */
    private float totalScale = 1;
    /**
     * Holds the decoded bitmap, then the copy scaled to the displayed size, which onDestroy
     * recycles.
     */
    private Bitmap bitmap;
    private String imagePath;
    private Uri imageUri;
    /**
     * First the decoded bitmap size, then overwritten with the displayed size; from then on
     * image-space maths, the Original ratio and the crop fractions in onDone all use the displayed
     * size.
     */
    private int imageWidth;
    private int imageHeight;
    TouchPointView touchPointView;
    /**
     * View id of the selected ratio button; stored with each undo record so undo can reselect it.
     */
    private int aspectId;

    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.cropImageView)
    CropImageView cropImageView;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.cropDebugHint)
    TextView cropDebugHint;
    @BindView(R.id.ivScaleFree)
    ImageView ivScaleFree;
    @BindView(R.id.ivScaleOriginal)
    ImageView ivScaleOriginal;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivUndo)
    ImageView ivUndo;
    @BindView(R.id.ivDone)
    ImageView ivDone;
    @BindView(R.id.ivScale11)
    ImageView ivScale11;
    @BindView(R.id.ivScale12)
    ImageView ivScale12;
    @BindView(R.id.ivScale21)
    ImageView ivScale21;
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
    @BindView(R.id.ivScale916)
    ImageView ivScale916;
    @BindView(R.id.ivScale169)
    ImageView ivScale169;
    @BindView(R.id.scrollView)
    HorizontalScrollView scrollView;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;

    /**
     * Reads the extras, registers the ratio buttons and wires the undo and gesture listeners;
     * loading and sizing the image waits for a short delay so the container has been measured.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        ButterKnife.bind(this);

        imagePath = getIntent().getStringExtra("imagePath");
        // Under sandboxed storage a string starting with "content" is parsed as a content Uri;
        // otherwise imagePath is decoded as a file path, and onDone follows the same choice.
        if (FileUtil.isSandbox() && !TextUtils.isEmpty(imagePath) && imagePath.startsWith("content")) {
            imageUri = Uri.parse(imagePath);
        }
        defaultAspect = getIntent().getFloatExtra("aspect", 1);
        Log.e(TAG, "defaultAspect: " + defaultAspect);

        // Overlay that forwards all touches to the crop view
        touchPointView = new TouchPointView(this) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return cropImageView.onTouchEvent(event);
            }
        };

        // Runs 32 ms later so container.getWidth() and getHeight() are no longer zero; does
        // nothing if container is null, and finishes the activity if the image cannot be decoded.
        cropImageView.postDelayed(() -> {
            if (container == null) {
                return;
            }
            if (imageUri != null) {
                bitmap = BitmapUtil.compressBitmap(imageUri);
            } else {
                bitmap = BitmapUtil.compressBitmap(imagePath);
            }
            if (bitmap == null) {
                finish();
                return;
            }
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();

            // The overlay spans the whole container so touches outside the image still reach the
            // crop view.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(container.getWidth(), container.getHeight());
            container.addView(touchPointView, params);

            aspect = imageWidth * 1.0f / imageHeight;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

            // Fits the image inside the container less 20 dp side and 30 dp top and bottom
            // margins, keeping its ratio: for a 1000 x 1800 px box and a 4:3 image, 1000/1800 is
            // below 1.333, so the width stays 1000 and the height becomes 750.
            int maxWidth = container.getWidth() - MeasureUtil.dp2px(20 * 2);
            int maxHeight = container.getHeight() - MeasureUtil.dp2px(30 * 2);
            if (maxWidth * 1.f / maxHeight > aspect) {
                layoutParams.height = maxHeight;
                layoutParams.width = (int) (maxHeight * aspect);
            } else {
                layoutParams.width = maxWidth;
                layoutParams.height = (int) (maxWidth * 1.f / aspect);
            }
            layoutParams.setMargins(MeasureUtil.dp2px(20), MeasureUtil.dp2px(30), MeasureUtil.dp2px(20), MeasureUtil.dp2px(30));

            imageWidth = layoutParams.width;
            imageHeight = layoutParams.height;

            // Centers the first crop rect at defaultAspect inside the displayed image: with 1000 x
            // 750 shown and defaultAspect 16/9, wider than 1.333, the rect keeps full width and is
            // 562.5 tall, from y 93.75 to 656.25; a narrower ratio keeps full height and trims the
            // sides instead.
            if (defaultAspect > aspect) {
                float defaultHeight = imageWidth / defaultAspect;
                cropImageView.setDefaultRect(new RectF(0, (imageHeight - defaultHeight) / 2, imageWidth, (imageHeight + defaultHeight) / 2));
            } else {
                float defaultWidth = imageHeight * defaultAspect;
                cropImageView.setDefaultRect(new RectF((imageWidth - defaultWidth) / 2, 0, (imageWidth + defaultWidth) / 2, imageHeight));
            }

            // Both views share one set of layout params, so crop-rect coordinates are image-view
            // coordinates and map straight through the inverted matrix.
            imageView.setLayoutParams(layoutParams);
            cropImageView.setLayoutParams(layoutParams);
            // Scales the bitmap to exactly the displayed size, making image space equal to the
            // view's unscaled pixels, which adjustMatrix compares against the view's width and
            // height.
            bitmap = ImageUtil.zoomImg(bitmap, imageWidth, imageHeight);
            // Bitmap.createBitmap rejects a zero width or height, so a degenerate layout skips
            // setting both images.
            if (imageWidth > 0 && imageHeight > 0) {
                // The crop view only gets a transparent bitmap of the same size, so it draws just
                // its frame while the real image, moved by matrix, shows underneath in imageView.
                Bitmap clearBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(clearBitmap);
                canvas.drawColor(0);
                cropImageView.setImageBitmap(clearBitmap);
                imageView.setImageBitmap(bitmap);
            }
        }, 32);

        // CropHelper.instance is a shared singleton; release runs here and again in onDestroy,
        // bracketing this screen's use of it.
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
        // Selects the free ratio without an undo record; imageWidth is still 0 here, which free
        // mode does not read.
        onChooseAuto(ivScaleFree);

        CropHelper.instance.cropOperateListener = new CropHelper.CropOperateListener() {
            @Override
            public void undo(CropOperate op) {
                // Reselects the recorded ratio through onChooseAuto, which, unlike onChoose,
                // records no new undo step.
                if (aspectId != op.aspectId) {
                    onChooseAuto(findViewById(op.aspectId));
                }
                cropImageView.updateCroppedRect(op.croppedRect);
                matrix.set(op.matrix);
                // MSCALE_X of the restored matrix is its uniform zoom, so totalScale is
                // resynchronised from it.
                matrix.getValues(matArr);
                totalScale = matArr[Matrix.MSCALE_X];
                imageView.setImageMatrix(matrix);
            }
        };

        cropImageView.listener = new CropImageView.CropImageViewListener() {
            @Override
            public void onMove(float x, float y) {
                // Shows the crop rect relative to the bitmap rect, in pixels and as fractions of
                // its size, in the debug hint; this does not affect the crop.
                RectF croppedRect = cropImageView.getCroppedRect();
                RectF bitmapRect = cropImageView.getBitmapRect();
                float startX = croppedRect.left - bitmapRect.left;
                float startY = croppedRect.top - bitmapRect.top;
                float width = croppedRect.width();
                float height = croppedRect.height();
                RectF adjustRect = new RectF(startX, startY, startX + width, startY + height);
                MathUtil.Rect normalRect = new MathUtil.Rect(adjustRect.left / bitmapRect.width(), adjustRect.top / bitmapRect.height(), adjustRect.width() / bitmapRect.width(), adjustRect.height() / bitmapRect.height());
                cropDebugHint.setText(normalRect.toString() + " * " + adjustRect.toShortString() + " * " +normalRect.toString());

                // Pans the image by the gesture delta; clamping waits for onUp.
                matrix.postTranslate(x, y);
                imageView.setImageMatrix(matrix);
            }

            @Override
            public void onDown() {
                // onScale locks the crop view's ratio after each resize, so in free mode it is
                // unlocked again at the start of every gesture.
                if (!fixed) {
                    cropImageView.mFixAspectRatio = false;
                }
                RectF croppedRect = cropImageView.getCroppedRect();
                RectF bitmapRect = cropImageView.getBitmapRect();
                // Records the state before the gesture changes it, so undo returns to this point.
                CropHelper.instance.updateCrop(matrix, croppedRect, aspectId);
                float startX = croppedRect.left - bitmapRect.left;
                float startY = croppedRect.top - bitmapRect.top;
                float width = croppedRect.width();
                float height = croppedRect.height();
                RectF adjustRect = new RectF(startX, startY, startX + width, startY + height);
                MathUtil.Rect normalRect = new MathUtil.Rect(adjustRect.left / bitmapRect.width(), adjustRect.top / bitmapRect.height(), adjustRect.width() / bitmapRect.width(), adjustRect.height() / bitmapRect.height());
                cropDebugHint.setText(normalRect.toString() + " * " + adjustRect.toShortString() + " * " +normalRect.toString());
            }

            @Override
            public void onUp() {
                // After a gesture, pushes the image back so it fully covers the crop rect.
                adjustMatrix();
                imageView.setImageMatrix(matrix);
            }

            @Override
            public void onScale() {
                // Called after the crop rect is resized: locks the ratio to the rect's current
                // size, truncated to ints, then zooms so that rect's contents fill the view.
                RectF rect = cropImageView.getCroppedRect();
                float width = rect.width();
                float height = rect.height();
                float x = rect.left + rect.width() / 2;
                float y = rect.top + rect.height() / 2;
                cropImageView.setAspectRatio((int)width, (int)height);
                cropImageView.setFixedAspectRatio(true);

                float scale;
                // The limiting side decides the zoom: on a 1000 x 750 view a 500 x 250 rect, ratio
                // 2 above 1.333, gives scale 1000/500 = 2, while a 300 x 300 rect gives 750/300 =
                // 2.5.
                if (width / height > aspect) {
                    scale = imageWidth * 1.f / width;
                } else {
                    scale = imageHeight * 1.f / height;
                }
                totalScale *= scale;
                // Scales about the rect's center, then moves that center to the middle of the
                // image view.
                matrix.postScale(scale, scale, x, y);
                matrix.postTranslate(imageView.getWidth() / 2f - x, imageView.getHeight() / 2f - y);
                imageView.setImageMatrix(matrix);

                // Clamps 50 ms later through the same onUp path used after a drag.
                ThreadHelper.runOnUIThread(() -> cropImageView.listener.onUp(), 50);
            }

            @Override
            public void onScale(float scale, PointF focus) {
                // Already at the base size, a zoom-out step is ignored.
                if (totalScale == 1 && scale < 1) {
                    return;
                }
                totalScale *= scale;
                if (totalScale < 1) {
                    // Never zoom out below the original size
                    totalScale = 1;
                    // Cancels the whole accumulated zoom about the focus: with totalScale 1.2 and
                    // a 0.8 step the product 0.96 is below 1, MSCALE_X is still 1.2, and scaling
                    // by 1/1.2 returns it to 1.
                    matrix.getValues(matArr);
                    matrix.postScale(1f / matArr[Matrix.MSCALE_X], 1f / matArr[Matrix.MSCALE_X], focus.x, focus.y);
                    imageView.setImageMatrix(matrix);
                    return;
                }
                matrix.postScale(scale, scale, focus.x, focus.y);
                imageView.setImageMatrix(matrix);
            }
        };
    }

    /**
     * Scratch arrays: tempArr is replaced by each getPosInBitmap result, and matArr receives
     * Matrix.getValues for reading MSCALE_X.
     */
    private float[] tempArr = new float[2];
    private float[] matArr = new float[9];

    /**
     * Checks the four crop-rect corners in turn, mapping each into image space with the current
     * matrix, and pans away any overshoot past 0 or the view's width or height; each check
     * re-reads matrix, so later corners see earlier corrections. Overshoot is in image pixels, so
     * it is multiplied by totalScale to become screen pixels: at zoom 2 a corner mapped to x -10
     * shifts the image 20 px left.
     */
    private void adjustMatrix() {
        RectF rectF = cropImageView.getCroppedRect();
        tempArr = getPosInBitmap(rectF.left, rectF.top);
        if (tempArr[0] < 0) {
            matrix.postTranslate(tempArr[0] * totalScale, 0);
        }
        if (tempArr[1] < 0) {
            matrix.postTranslate(0, tempArr[1] * totalScale);
        }

        tempArr = getPosInBitmap(rectF.left, rectF.bottom);
        if (tempArr[0] < 0) {
            matrix.postTranslate(tempArr[0] * totalScale, 0);
        }
        // Past the bottom edge the overshoot is positive, so the image moves down until its bottom
        // reaches the corner.
        if (tempArr[1] > imageView.getHeight()) {
            matrix.postTranslate(0, (tempArr[1] - imageView.getHeight()) * totalScale);
        }

        tempArr = getPosInBitmap(rectF.right, rectF.top);
        if (tempArr[0] > imageView.getWidth()) {
            matrix.postTranslate((tempArr[0] - imageView.getWidth()) * totalScale, 0);
        }
        if (tempArr[1] < 0) {
            matrix.postTranslate(0, tempArr[1] * totalScale);
        }

        tempArr = getPosInBitmap(rectF.right, rectF.bottom);
        if (tempArr[0] > imageView.getWidth()) {
            matrix.postTranslate((tempArr[0] - imageView.getWidth()) * totalScale, 0);
        }
        if (tempArr[1] > imageView.getHeight()) {
            matrix.postTranslate(0, (tempArr[1] - imageView.getHeight()) * totalScale);
        }
    }

    /**
     * Maps two screen corners back to image space through the inverted matrix, giving the crop
     * rect in pixels of the displayed bitmap.
     */
    public RectF getResultRectF(float point1X, float point1Y, float point2X,
                                float point2Y) {
        float[] topLeft = new float[2];
        float[] bottomRight = new float[2];
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(topLeft, new float[]{point1X, point1Y});
        inverse.mapPoints(bottomRight, new float[]{point2X, point2Y});
        return new RectF(topLeft[0], topLeft[1], bottomRight[0], bottomRight[1]);
    }

    /**
     * The same inverse mapping for one point; returns a new array on each call.
     */
    public float[] getPosInBitmap(float positionX, float positionY) {
        float[] point = new float[2];
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(point, new float[]{positionX, positionY});
        Log.e(TAG, "getPosInBitmap: " + point[0] + " " + point[1]);
        return point;
    }

    /**
     * Handles a tapped ratio button: records an undo step under the previous aspectId before
     * switching, applies the ratio through the crop view's setters, then clamps 50 ms later via
     * onUp.
     */
    private void onChoose(ImageView imageView) {
        for (int i = 0; i < ivScaleViewList.size(); i++) {
            ivScaleViewList.get(i).setImageBitmap(null);
        }
        CropHelper.instance.updateCrop(matrix, cropImageView.getCroppedRect(), aspectId);
        aspectId = imageView.getId();
        imageView.setImageResource(R.drawable.clip_selected);
        if (imageView == ivScaleFree) {
            cropImageView.setFixedAspectRatio(false);
            fixed = false;
            ThreadHelper.runOnUIThread(() -> cropImageView.listener.onUp(), 50);
        } else if (imageView == ivScaleOriginal) {
            fixed = true;
            cropImageView.setFixedAspectRatio(true);
            // "Original" uses the displayed image's own width to height.
            cropImageView.setAspectRatio(imageWidth, imageHeight);
            ThreadHelper.runOnUIThread(() -> cropImageView.listener.onUp(), 50);
        } else {
            fixed = true;
            // The list position picks the pair, for example ivScale34 at index 7 gives 3:4.
            int index = ivScaleViewList.indexOf(imageView);
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(scaleW[index], scaleH[index]);
            ThreadHelper.runOnUIThread(() -> cropImageView.listener.onUp(), 50);
        }
    }

    /**
     * Makes the same selection as onChoose but writes the crop view's fields directly, records no
     * undo step and runs no clamp; used for the first selection and when undo restores a ratio.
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
            int index = ivScaleViewList.indexOf(imageView);
            cropImageView.mFixAspectRatio = true;
            cropImageView.mAspectRatioX = scaleW[index];
            cropImageView.mAspectRatioY = scaleH[index];
        }
    }

    /**
     * Back returns RESULT_CANCELED; undo is handed to the shared CropHelper, whose listener set in
     * onCreate applies the restored state; every ratio button goes through onChoose.
     */
    @OnClick({R.id.ivBack, R.id.ivUndo, R.id.ivDone, R.id.ivScaleFree, R.id.ivScaleOriginal, R.id.ivScale11, R.id.ivScale12, R.id.ivScale21, R.id.ivScale23, R.id.ivScale32, R.id.ivScale34, R.id.ivScale43, R.id.ivScale45, R.id.ivScale54, R.id.ivScale916, R.id.ivScale169})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.ivUndo:
                CropHelper.instance.undo();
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
            case R.id.ivScale12:
                onChoose(ivScale12);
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
            case R.id.ivScale916:
                onChoose(ivScale916);
                break;
            case R.id.ivScale169:
                onChoose(ivScale169);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the crop off the UI thread. The crop rect is mapped into displayed-bitmap pixels and
     * divided by the displayed size: with 1000 x 750 shown and a result rect from (250,150) to
     * (750,450), the fractions are left 0.25, top 0.2, width 0.5, height 0.4, and the returned
     * aspect is 500/300, about 1.67.
     */
    private void onDone() {
        ThreadHelper.runBackground(() -> {
            RectF rectF = cropImageView.getCroppedRect();
            RectF resultRectF = getResultRectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
            final float aspect = resultRectF.width() / resultRectF.height();
            MathUtil.Rect rect = new MathUtil.Rect(resultRectF.left / imageWidth, resultRectF.top / imageHeight, resultRectF.width() / imageWidth, resultRectF.height() / imageHeight);
            Bitmap bitmap;
            // Reads from the same source chosen in onCreate, passing the displayed size along with
            // the fractions.
            if (imageUri != null) {
                bitmap = BitmapUtil.getCropImage(imageUri, imageWidth, imageHeight, rect);
            } else {
                bitmap = BitmapUtil.getCropImage(imagePath, imageWidth, imageHeight, rect);
            }
            // If no bitmap comes back, nothing is saved and the screen stays open.
            if (bitmap == null) {
                return;
            }
            String tempPath = FileUtil.createImageFileToTemp();
            if (!bitmap.isRecycled()) {
                ImageUtil.saveBitmapPNG(bitmap, tempPath);
                // The cropped bitmap belongs to this task only, so it is recycled here once saved.
                bitmap.recycle();
                // The result is set and the activity finished back on the UI thread; the intent
                // carries the temp file path and the crop's aspect ratio.
                ThreadHelper.runOnUIThread(() -> {
                    Intent intent = new Intent(CropMediaActivity.this, PictureSelectorActivity.class);
                    intent.putExtra("imagePath", tempPath);
                    intent.putExtra("aspect", aspect);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                });
            }
        });
    }

    /**
     * Detaches the bitmap from imageView before recycling it so the view is not left holding a
     * recycled bitmap, then releases the shared CropHelper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        CropHelper.instance.release();
    }
}
