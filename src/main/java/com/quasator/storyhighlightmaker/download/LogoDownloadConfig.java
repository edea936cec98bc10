/*
 * Identifies a logo download by filename alone, with a downloaded flag for callers. Either
 * setPercent overload passes the percent to the parent and sets downloadState to SUCCESS at 100,
 * ignoring any extra object. Events are built as LogoDownloadEvent.
 */
package com.quasator.storyhighlightmaker.download;

import com.quasator.storyhighlightmaker.bean.event.LogoDownloadEvent;

public class LogoDownloadConfig extends DownloadTarget {

    public String filename;
    public boolean downloaded = false;

    public LogoDownloadConfig(String filename) {
        this.filename = filename;
    }

    @Override
    public Class getDownloadEventClass() {
        return LogoDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            this.downloadState = DownloadState.SUCCESS;
        }
    }

    @Override
    public void setPercent(int percent, Object obj) {
        super.setPercent(percent);
        if (percent == 100) {
            this.downloadState = DownloadState.SUCCESS;
        }
    }
}
