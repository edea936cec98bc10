/*
 * Posts work to the main thread, now or after a delay, or runs it on a shared pool of background
 * threads.
 */
package com.quasator.storyhighlightmaker.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadHelper {
    /**
     * The cached pool makes threads as needed and reuses idle ones.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void runOnUIThread(Runnable runnable) {
        // Each call makes a new Handler, but every one is bound to the main looper, so posts run
        // in order on the UI thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runOnUIThread(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static void runBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
