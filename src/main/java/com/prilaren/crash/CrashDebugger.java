package com.prilaren.crash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.prilaren.crash.bean.AnrLog;
import com.prilaren.crash.bean.CrashLog;
import com.prilaren.crash.bean.ExceptionLog;
import com.prilaren.utils.JsonUtil;

import java.util.List;

/**
 * With debug on, keeps every uncaught exception and every ANR (the main thread did not answer
 * within ANR_TIMEOUT) as a CrashLog; the same one again (equalsObj) only counts up. The
 * exception then goes on to the handler that was there before, so the app still crashes.
 */
public class CrashDebugger implements Thread.UncaughtExceptionHandler {
    private static final String PREF_NAME = "crash_debugger";
    private static final String KEY_LOGS = "logs";
    private static final long ANR_TIMEOUT = 5000;

    private static Application application;
    private static String resumedActivity;
    private static volatile long mainTick;

    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashDebugger(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public static void init(boolean debug, Application app) {
        if (!debug) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new ResumedActivityCallbacks());
        // Installed once per process, however often init runs.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof CrashDebugger)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashDebugger(current));
            watchAnr();
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        addLog(CrashLog.TYPE_EXCEPTION, new ExceptionLog(e.getClass().getName(), e.getMessage(), keptFrames(e.getStackTrace())), null);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            e.printStackTrace();
        }
    }

    /**
     * A daemon thread posts a tick to the main thread every ANR_TIMEOUT; a tick still unanswered
     * one period later is an ANR, kept once per stall with the main thread's stack.
     */
    private static void watchAnr() {
        Thread watcher = new Thread(new Runnable() {
            @Override
            public void run() {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                boolean stalled = false;
                while (true) {
                    final long tick = mainTick;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mainTick = tick + 1;
                        }
                    });
                    try {
                        Thread.sleep(ANR_TIMEOUT);
                    } catch (InterruptedException e) {
                        return;
                    }
                    boolean answered = mainTick != tick;
                    if (!answered && !stalled) {
                        addLog(CrashLog.TYPE_ANR, null, new AnrLog(resumedActivity, keptFrames(Looper.getMainLooper().getThread().getStackTrace())));
                    }
                    stalled = !answered;
                }
            }
        }, "CrashDebugger-anr");
        watcher.setDaemon(true);
        watcher.start();
    }

    /**
     * Counts the log up if the same one is kept already, else keeps it first.
     */
    private static synchronized void addLog(int type, ExceptionLog exception, AnrLog anr) {
        List<CrashLog> logs = getCrashLogs();
        CrashLog log = null;
        for (CrashLog l : logs) {
            if (l.type == type && (type == CrashLog.TYPE_EXCEPTION ? exception.equalsObj(l.exception) : anr.equalsObj(l.anr))) {
                log = l;
            }
        }
        if (log == null) {
            log = new CrashLog();
            log.type = type;
            log.exception = exception;
            log.anr = anr;
            logs.add(0, log);
        }
        log.crashCount++;
        log.lastCrashTime = System.currentTimeMillis();
        saveCrashLogs(logs);
    }

    /**
     * The frames as the kept JSON gives them back (class, method, file, line: no module fields), so
     * that equalsObj matches a new log with a kept one.
     */
    private static StackTraceElement[] keptFrames(StackTraceElement[] frames) {
        StackTraceElement[] kept = new StackTraceElement[frames.length];
        for (int i = 0; i < frames.length; i++) {
            kept[i] = new StackTraceElement(frames[i].getClassName(), frames[i].getMethodName(), frames[i].getFileName(), frames[i].getLineNumber());
        }
        return kept;
    }

    /**
     * The kept logs, the newest kind first.
     */
    public static synchronized List<CrashLog> getCrashLogs() {
        String json = application.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_LOGS, "[]");
        return JsonUtil.deserialize(json, List.class, CrashLog.class);
    }

    /**
     * Written at once (commit): after an uncaught exception the process ends.
     */
    public static synchronized void saveCrashLogs(List<CrashLog> logs) {
        application.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LOGS, JsonUtil.serialize(logs)).commit();
    }

    private static class ResumedActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = activity.getClass().getName();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
