/*
 * Acts as a static switch for in-app debug tools. openDebug stores the flag and starts the event
 * and crash debuggers. While the flag is false, every other method returns at once. startListen
 * turns a view into a hidden entrance: five taps, each within 500 ms of the one before, open
 * DebugMenuDialog. The view and the dialog are held only through weak references, so these static
 * fields do not keep them alive. stopListen closes the dialog and drops the view reference.
 */
package com.prilaren.debug;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.prilaren.crash.CrashDebugger;
import com.prilaren.googleanalysis.debug.EventDebugger;

import java.lang.ref.WeakReference;

public class Debugger {

    /**
     * Stays false until openDebug(true, ...) is called.
     */
    private static boolean DEBUG = false;

    public static void openDebug(boolean debug, Application application) {
        DEBUG = debug;
        //调试事件统计数据
        EventDebugger.init(debug);
        //调试异常崩溃及ANR
        CrashDebugger.init(debug, application);
    }

    public static void startListen(View view) {
        if (!DEBUG) {
            return;
        }
        if (view == null) {
            return;
        }
        // Replaces any earlier entrance reference; the click handler resolves the view at tap time
        // and skips the tap if it has been collected.
        entranceViewRef = new WeakReference<>(view);
        view.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entranceViewRef != null && entranceViewRef.get() != null) {
                    onClickEntrance(entranceViewRef.get().getContext());
                }
            }
        });
    }

    public static void stopListen() {
        if (!DEBUG) {
            return;
        }
        dismissDialog();
        if (entranceViewRef != null) {
            entranceViewRef.clear();
            entranceViewRef = null;
        }
    }

    private static WeakReference<View> entranceViewRef;

    /**
     * Shared tap state for the five-tap gesture.
     */
    private static long lastTapTime = 0;
    private static int tapCount = 0;

    private static void onClickEntrance(Context context) {
        if (!DEBUG) {
            return;
        }
        long curTime = System.currentTimeMillis();
        // A gap over 500 ms restarts the count. For example, taps at 0, 300, 600, 900 and 1200 ms
        // reach 5 and open the menu, while a 600 ms pause drops the count back to 1.
        if (curTime - lastTapTime > 500) {
            tapCount = 0;
        }
        lastTapTime = curTime;
        tapCount++;
        if (tapCount < 5) {
            return;
        }
        // Reset so that the next five taps are needed to open the menu again.
        tapCount = 0;
        showDebugDialog(context);
    }

    /************** debug dialog********************/

    private static WeakReference<Dialog> debugDialogRef;

    /**
     * The dialog is dismissed only if it is showing, but the reference is dropped either way.
     */
    private static void dismissDialog() {
        if (debugDialogRef != null && debugDialogRef.get() != null) {
            if (debugDialogRef.get().isShowing()) {
                debugDialogRef.get().dismiss();
                debugDialogRef.clear();
            }
        }
        debugDialogRef = null;
    }

    private static void showDebugDialog(Context context) {
        // An Application context is not a ContextThemeWrapper, so only themed contexts such as an
        // Activity's get past this check.
        if (context == null || !(context instanceof ContextThemeWrapper)) {
            return;
        }
        dismissDialog();
        DebugMenuDialog dialog = new DebugMenuDialog(context);
        debugDialogRef = new WeakReference<Dialog>(dialog);
        // Any exception from show is printed and otherwise ignored.
        try {
            debugDialogRef.get().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
