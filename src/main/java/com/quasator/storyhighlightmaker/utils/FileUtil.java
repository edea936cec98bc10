package com.quasator.storyhighlightmaker.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app's folders (each path ends with "/") and file helpers. init sets the folders once, under
 * the app's files dir, when the app starts.
 */
public class FileUtil {
    public static String mStoryPath;
    public static String mTempPath;
    public static String mBrandKitPath;
    public static String mLogoPath;
    public static String mMediaPath;
    private static String mPdfPath;

    public static void init(Context context) {
        String root = context.getFilesDir().getPath() + "/";
        mStoryPath = root + "story/";
        mTempPath = root + "temp/";
        mBrandKitPath = root + "brandkit/";
        mLogoPath = root + "logo/";
        mMediaPath = root + "media/";
        mPdfPath = root + "pdf/";
    }

    /**
     * True where the app keeps to its own storage (scoped storage, Android 10 and later); picked
     * images then come as content Uris.
     */
    public static boolean isSandbox() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static void checkDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * A new path for a temporary image in the temp folder.
     */
    public static String createImageFileToTemp() {
        checkDir(mTempPath);
        return mTempPath + "image_" + System.currentTimeMillis() + ".png";
    }

    public static String createPdfFile() {
        checkDir(mPdfPath);
        return mPdfPath + "Personal_License_" + System.currentTimeMillis() + ".pdf";
    }

    public static String createPdfFile(String license) {
        checkDir(mPdfPath);
        return mPdfPath + "Commercial_License_" + license + ".pdf";
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static boolean delete(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child.getPath());
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean copyFile(String src, String dst) {
        try {
            File target = new File(dst);
            target.getParentFile().mkdirs();
            Files.copy(new File(src).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyAssets(Context context, String assetPath, String filePath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            File target = new File(filePath);
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String getStringFromFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeStringToFile(String content, String path) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
