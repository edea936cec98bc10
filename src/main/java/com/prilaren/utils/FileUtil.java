package com.prilaren.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {

    /**
     * Copies the folder src with everything in it into dst, creating dst. Returns false when src
     * is no folder or a copy fails.
     */
    public static boolean copyFolder(String src, String dst) {
        File[] files = new File(src).listFiles();
        if (files == null) {
            return false;
        }
        new File(dst).mkdirs();
        boolean ok = true;
        for (File file : files) {
            File target = new File(dst, file.getName());
            if (file.isDirectory()) {
                ok &= copyFolder(file.getPath(), target.getPath());
            } else {
                try {
                    Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    ok = false;
                }
            }
        }
        return ok;
    }
}
