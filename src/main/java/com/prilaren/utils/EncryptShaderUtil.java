package com.prilaren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the images of backgrounds, stickers and materials, from the assets or from a file.
 * The images shipped are plain placeholders, read as they are. Both methods return null when the
 * image is absent.
 */
public class EncryptShaderUtil {
    public static EncryptShaderUtil instance = new EncryptShaderUtil();

    public Bitmap getImageFromAsset(String path) {
        try (InputStream in = SharedContext.context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public Bitmap getImageFromFullPath(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
