/*
 * Loads bitmaps from the app's assets through the shared context, scales them, and writes them to
 * files as PNG or JPEG. Both save methods go through one private writer that closes the stream and
 * logs an I/O failure instead of throwing, so callers get no sign that a write failed.
 */
package com.quasator.storyhighlightmaker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.prilaren.utils.SharedContext;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * The image at the asset path, or null when there is none.
     */
    public static Bitmap getAssetsImage(String path) {
        // Try-with-resources closes the asset stream; a missing asset throws IOException, which
        // becomes null.
        try (InputStream in = SharedContext.context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The bitmap scaled to exactly newWidth x newHeight.
     */
    public static Bitmap zoomImg(Bitmap bitmap, int newWidth, int newHeight) {
        return BitmapUtil.createZoomImg(bitmap, newWidth, newHeight);
    }

    public static void saveBitmapPNG(Bitmap bitmap, String path) {
        save(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        save(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    private static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 100 is the highest JPEG setting; PNG is lossless and ignores it.
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "save " + path + ": " + e);
        }
    }
}
