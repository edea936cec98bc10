package com.quasator.storyhighlightmaker.download;

/**
 * What a DownloadTask reports into: its state, its 0-100 progress and the event class posted for it.
 */
public abstract class DownloadTarget {
    public DownloadState downloadState;
    private int percent;

    public abstract Class getDownloadEventClass();

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setPercent(int percent, Object obj) {
        this.percent = percent;
    }
}
