package com.prilaren.crash.bean;

/**
 * One kind of crash (type 0: an uncaught exception) or ANR (type 1), how often it happened and
 * when last. Kept as JSON by CrashDebugger.
 */
public class CrashLog {
    public static final int TYPE_EXCEPTION = 0;
    public static final int TYPE_ANR = 1;

    public int type;
    public ExceptionLog exception;
    public AnrLog anr;
    public int crashCount;
    public long lastCrashTime;
    public boolean resolved;
}
