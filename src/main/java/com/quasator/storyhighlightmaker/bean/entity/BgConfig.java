/*
 * Wraps a BackgroundBean as a DownloadTarget whose downloads report through BgDownloadEvent.
 */
package com.quasator.storyhighlightmaker.bean.entity;

import com.quasator.storyhighlightmaker.bean.BackgroundBean;
import com.quasator.storyhighlightmaker.bean.event.BgDownloadEvent;
import com.quasator.storyhighlightmaker.download.DownloadTarget;

/**
 * Download target of one BackgroundBean file; filename is the owner's name.
 */
public class BgConfig extends DownloadTarget {
    public BackgroundBean owner;
    public String filename;
    /**
     * Starts false for every new instance.
     */
    public boolean downloaded = false;

    /**
     * owner must not be null, since its name is read at once; filename keeps that name even if
     * owner.name is reassigned later.
     */
    public BgConfig(BackgroundBean owner) {
        this.owner = owner;
        this.filename = owner.name;
    }

    @Override
    public Class getDownloadEventClass() {
        return BgDownloadEvent.class;
    }
}
