/*
 * Identifies a thumbnail download by filename and a type code, with a downloaded flag for callers.
 * Both setPercent overloads pass the percent to the parent and set downloadState to SUCCESS at
 * 100. Events are built as ThumbnailDownloadEvent.
 */
package com.quasator.storyhighlightmaker.download;

import com.quasator.storyhighlightmaker.bean.event.ThumbnailDownloadEvent;

public class ThumbnailDownloadConfig extends DownloadTarget {
    /**
     * Values for type; the constructor stores whatever value is passed without checking it against
     * these.
     */
    public static final int THUMB_STICKER = 1;
    public static final int THUMB_FONT = 2;
    public static final int THUMB_BG = 3;
    public static final int THUMB_MATERIAL = 4;
    public static final int THUMB_GROUP = 5;
    public String filename;
    public int type;
    public boolean downloaded = false;

    public ThumbnailDownloadConfig(String filename, int type) {
        this.filename = filename;
        this.type = type;
    }

    @Override
    public Class getDownloadEventClass() {
        return ThumbnailDownloadEvent.class;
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
