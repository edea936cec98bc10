/*
 * Wraps a Sticker as a DownloadTarget whose downloads report through StickerDownloadEvent.
 */
package com.quasator.storyhighlightmaker.bean.entity;

import com.quasator.storyhighlightmaker.bean.Sticker;
import com.quasator.storyhighlightmaker.bean.event.StickerDownloadEvent;
import com.quasator.storyhighlightmaker.download.DownloadTarget;

/**
 * Download target of one Sticker file; filename is the owner's name.
 */
public class StickerConfig extends DownloadTarget {
    public Sticker owner;
    public String filename;
    /**
     * Starts false for every new instance.
     */
    public boolean downloaded = false;

    /**
     * owner must not be null, since its name is read at once; filename keeps that name even if
     * owner.name is reassigned later.
     */
    public StickerConfig(Sticker owner) {
        this.owner = owner;
        this.filename = owner.name;
    }

    @Override
    public Class getDownloadEventClass() {
        return StickerDownloadEvent.class;
    }
}
