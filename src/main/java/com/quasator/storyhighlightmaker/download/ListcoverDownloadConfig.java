/*
 * Identifies a list-cover file by domain, filename and group type. It keeps the parent's
 * setPercent, and DownloadTask posts its ListcoverDownloadEvent only when progress reaches 100.
 */
package com.quasator.storyhighlightmaker.download;

import com.quasator.storyhighlightmaker.bean.event.ListcoverDownloadEvent;

public class ListcoverDownloadConfig extends DownloadTarget {
    public String domain;
    public String filename;
    public int groupType;
    public boolean downloaded = false;

    public ListcoverDownloadConfig() {
    }

    public ListcoverDownloadConfig(String domain, String filename, int groupType) {
        this.domain = domain;
        this.filename = filename;
        this.groupType = groupType;
    }

    @Override
    public Class getDownloadEventClass() {
        return ListcoverDownloadEvent.class;
    }

}
