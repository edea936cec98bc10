/*
 * Describes an image download by the names of its materials, stickers, fonts and background, with
 * a downloaded flag for callers. Both setPercent overloads pass the percent to the parent, ignore
 * any extra object and set downloadState to SUCCESS at 100. Events are built as
 * ImageDownloadEvent.
 */
package com.quasator.storyhighlightmaker.download;

import com.quasator.storyhighlightmaker.bean.event.ImageDownloadEvent;

import java.util.List;

public class ImageConfig extends DownloadTarget {
    public List<String> materailNames;
    public List<String> stickerNames;
    public List<String> fontNames;
    public String bgName;

    public boolean downloaded = false;

    public ImageConfig() {
    }

    @Override
    public Class getDownloadEventClass() {
        return ImageDownloadEvent.class;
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
