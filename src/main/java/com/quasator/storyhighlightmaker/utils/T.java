package com.quasator.storyhighlightmaker.utils;

import android.widget.Toast;

import com.prilaren.utils.SharedContext;

/**
 * Short toasts that may be asked for from any thread: they are shown on the main thread.
 */
public class T {

    public static void show(String message) {
        ThreadHelper.runOnUIThread(() -> Toast.makeText(SharedContext.context, message, Toast.LENGTH_SHORT).show());
    }

    public static void show(int resId) {
        show(SharedContext.context.getString(resId));
    }
}
