/*
 * Wraps a Materail as a DownloadTarget whose downloads report through MaterailDownloadEvent.
 */
package com.quasator.storyhighlightmaker.bean.entity;

import com.quasator.storyhighlightmaker.bean.Materail;
import com.quasator.storyhighlightmaker.bean.event.MaterailDownloadEvent;
import com.quasator.storyhighlightmaker.download.DownloadTarget;

/**
 * Download target of one Materail file; filename is the owner's name.
 */
public class MaterailConfig extends DownloadTarget {
    public Materail owner;
    public String filename;
    /**
     * Starts false for every new instance.
     */
    public boolean downloaded = false;

    /**
     * owner must not be null, since its name is read at once; filename keeps that name even if
     * owner.name is reassigned later.
     */
    public MaterailConfig(Materail owner) {
        this.owner = owner;
        this.filename = owner.name;
    }

    @Override
    public Class getDownloadEventClass() {
        return MaterailDownloadEvent.class;
    }
}
