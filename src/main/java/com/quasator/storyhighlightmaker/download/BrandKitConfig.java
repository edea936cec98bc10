/*
 * Describes one brand-kit download: a template id, lists of asset names and a background name,
 * plus flags and position fields that callers set. Progress goes to the parent, and reaching 100
 * in either setPercent overload also sets the inherited downloadState to SUCCESS. Events for it
 * are built as BrandKitDownloadEvent.
 */
package com.quasator.storyhighlightmaker.download;

import com.quasator.storyhighlightmaker.bean.event.BrandKitDownloadEvent;

import java.util.List;

public class BrandKitConfig extends DownloadTarget {

    public String templateId;
    public List<String> materailNames;
    public List<String> brandKitNames;
    public List<String> stickerNames;
    public List<String> fontNames;
    public String bgName;

    public boolean downloaded = false;
    public boolean created = false;

    public BrandKitConfig() {
    }

    public int group;
    public int pos;

    @Override
    public Class getDownloadEventClass() {
        return BrandKitDownloadEvent.class;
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
        // The extra object is not used here; this overload only updates the percent through the
        // parent's single-argument method.
        super.setPercent(percent);
        if (percent == 100) {
            this.downloadState = DownloadState.SUCCESS;
        }
    }
}
