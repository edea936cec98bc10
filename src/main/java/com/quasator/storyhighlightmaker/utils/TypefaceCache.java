/*
 * Keeps one process-wide font map, guarded by the synchronized getFont, so callers on several
 * threads share fonts already loaded. Failed lookups are not stored, so a font downloaded later is
 * found on the next call.
 */
package com.quasator.storyhighlightmaker.utils;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.prilaren.utils.SharedContext;
import com.quasator.storyhighlightmaker.manager.ResManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Fonts by name, each loaded once: the one shipped in assets/font/<name>.ttf, else the downloaded
 * file. Null when the font is neither shipped nor downloaded.
 */
public class TypefaceCache {
    private static final TypefaceCache instance = new TypefaceCache();
    private final Map<String, Typeface> cache = new HashMap<>();

    public static TypefaceCache getInstance() {
        return instance;
    }

    public synchronized Typeface getFont(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            try {
                // createFromAsset throws a RuntimeException when the asset is missing, which sends
                // control to the downloaded file that ResManager names.
                typeface = Typeface.createFromAsset(SharedContext.context.getAssets(), "font/" + name + ".ttf");
            } catch (RuntimeException e) {
                File file = ResManager.getInstance().fontPath(name);
                // isFile is false while the file does not exist, which leaves typeface null.
                if (file.isFile()) {
                    typeface = Typeface.createFromFile(file);
                }
            }
            if (typeface != null) {
                // Only fonts that loaded are stored.
                cache.put(name, typeface);
            }
        }
        return typeface;
    }
}
