/*
 * Adds only its own class to DownloadEvent; the constructor passes target and extra through
 * unchanged.
 */
package com.quasator.storyhighlightmaker.bean.event;

import com.quasator.storyhighlightmaker.download.DownloadEvent;

public class ListcoverDownloadEvent extends DownloadEvent {

    public ListcoverDownloadEvent(Object target, Object extra) {
        super(target, extra);
    }
}
