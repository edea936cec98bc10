/*
 * Unlike T, these make the toast on the calling thread, so they must be called from a thread with
 * a Looper, normally the main thread.
 */
package com.quasator.storyhighlightmaker.utils;

import android.widget.Toast;

import com.prilaren.utils.SharedContext;

public class ToastUtil {

    public static void showMessageShort(String message) {
        Toast.makeText(SharedContext.context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessageLong(String message) {
        Toast.makeText(SharedContext.context, message, Toast.LENGTH_LONG).show();
    }
}
