/*
 * Describes a custom-image download by the names of its materials, brand kits, stickers, fonts and
 * background, with a downloaded flag and a position for callers. Either setPercent overload passes
 * the percent to the parent, ignores any extra object and sets downloadState to SUCCESS at 100.
 * Events are built as CustomImageDownloadEvent.
 */
package com.quasator.storyhighlightmaker.download;

import com.quasator.storyhighlightmaker.bean.event.CustomImageDownloadEvent;

import java.util.List;

public class CustomImageConfig extends DownloadTarget {
    public List<String> materailNames;
    public List<String> brandKitNames;
    public List<String> stickerNames;
    public List<String> fontNames;
    public String bgName;

    public boolean downloaded = false;

    public CustomImageConfig() {
    }

    public int pos;

    @Override
    public Class getDownloadEventClass() {
        return CustomImageDownloadEvent.class;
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
