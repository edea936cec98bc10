package com.quasator.storyhighlightmaker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.prilaren.utils.SharedContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    public enum ImageScaleType {
        CENTER_CROP
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    /**
     * The image decoded no larger than the screen needs (both sides stay at least the screen's
     * shorter side), keeping its aspect ratio; null when it cannot be read.
     */
    public static Bitmap compressBitmap(String path) {
        return compress(() -> new FileInputStream(path));
    }

    public static Bitmap compressBitmap(Uri uri) {
        return compress(() -> SharedContext.context.getContentResolver().openInputStream(uri));
    }

    private static Bitmap compress(Source source) {
        DisplayMetrics dm = SharedContext.context.getResources().getDisplayMetrics();
        int side = Math.min(dm.widthPixels, dm.heightPixels);
        return decode(source, side, side);
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least
     * reqWidth x reqHeight.
     */
    private static Bitmap decode(Source source, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = source.open()) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (InputStream in = source.open()) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap decodeBitmapFromFd(String path, int reqWidth, int reqHeight) {
        return decode(() -> new FileInputStream(path), reqWidth, reqHeight);
    }

    /**
     * Crops the full-resolution image by a rect given as fractions (0..1) of the image shown at
     * shownWidth x shownHeight; null when the image cannot be read.
     */
    public static Bitmap getCropImage(String path, int shownWidth, int shownHeight, MathUtil.Rect rect) {
        return crop(BitmapFactory.decodeFile(path), rect);
    }

    public static Bitmap getCropImage(Uri uri, int shownWidth, int shownHeight, MathUtil.Rect rect) {
        try (InputStream in = SharedContext.context.getContentResolver().openInputStream(uri)) {
            return crop(BitmapFactory.decodeStream(in), rect);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap crop(Bitmap source, MathUtil.Rect rect) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int x = Math.max(0, Math.min(w - 1, Math.round(rect.x * w)));
        int y = Math.max(0, Math.min(h - 1, Math.round(rect.y * h)));
        int cw = Math.max(1, Math.min(w - x, Math.round(rect.width * w)));
        int ch = Math.max(1, Math.min(h - y, Math.round(rect.height * h)));
        Bitmap result = Bitmap.createBitmap(source, x, y, cw, ch);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    /**
     * The bitmap scaled to exactly width x height; null for a null bitmap.
     */
    public static Bitmap createZoomImg(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The bitmap scaled to fill width x height as the scale type says (CENTER_CROP keeps the
     * aspect ratio, centres and cuts off the overflow); filter smooths the scaling. Null for a
     * null bitmap.
     */
    public static Bitmap createZoomImg(Bitmap bitmap, int width, int height, ImageScaleType type, boolean filter) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        float drawW = bitmap.getWidth() * scale;
        float drawH = bitmap.getHeight() * scale;
        RectF dst = new RectF((width - drawW) / 2, (height - drawH) / 2, (width + drawW) / 2, (height + drawH) / 2);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, null, dst, filter ? new Paint(Paint.FILTER_BITMAP_FLAG) : null);
        return result;
    }

    /**
     * A copy of the bitmap cut to the largest centred circle; outside it is transparent.
     */
    public static Bitmap drawCircleView01(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, w, h), new Rect(0, 0, w, h), paint);
        return result;
    }
}
