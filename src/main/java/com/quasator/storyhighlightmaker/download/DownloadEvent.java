/*
 * Event payload carrying a download target and extra object; DownloadTask builds subclasses
 * through this two-argument constructor.
 */
package com.quasator.storyhighlightmaker.download;

public class DownloadEvent {
    public Object target;
    public Object extra;

    public DownloadEvent(Object target, Object extra) {
        this.target = target;
        this.extra = extra;
    }
}
