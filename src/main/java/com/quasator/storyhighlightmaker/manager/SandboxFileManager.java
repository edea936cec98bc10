package com.quasator.storyhighlightmaker.manager;

import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.utils.FileUtil;

import java.io.File;

/**
 * The app's own (scoped) storage that SandboxUserWorkManager moves works into: the app's external
 * files dir, with the same folders as FileUtil. A file keeps its place below the root, so a path
 * of the old storage maps to the same relative path here.
 */
public class SandboxFileManager {
    private static final String ROOT = MyApplication.appContext.getExternalFilesDir(null).getPath() + "/";
    public static String mMediaPath = ROOT + "media/";
    public static String mLogoPath = ROOT + "logo/";
    public static String mBrandKitPath = ROOT + "brandkit/";

    private static final SandboxFileManager instance = new SandboxFileManager();

    public static SandboxFileManager getInstance() {
        return instance;
    }

    /**
     * The root of the old storage is the parent of FileUtil's folders.
     */
    private String toSandbox(String path) {
        return path.replace(new File(FileUtil.mStoryPath).getParent() + "/", ROOT);
    }

    public String toLogoPath(String path) {
        return toSandbox(path);
    }

    public String toMediaPath(String path) {
        return toSandbox(path);
    }

    public String toTemplatePath(String path) {
        return toSandbox(path);
    }

    public String toJsonPath(String path) {
        return toSandbox(path);
    }

    public String toThumbPath(String path) {
        return toSandbox(path);
    }

    public String toTempPath(String path) {
        return toSandbox(path);
    }

    /**
     * Where the moved works' lists are kept.
     */
    public File getSDFile() {
        return new File(ROOT);
    }
}
