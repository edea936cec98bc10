/*
 * The event class Font names; target and extra pass straight to DownloadEvent.
 */
package com.quasator.storyhighlightmaker.bean.event;

import com.quasator.storyhighlightmaker.download.DownloadEvent;

public class FontDownloadEvent extends DownloadEvent {

    public FontDownloadEvent(Object target, Object extra) {
        super(target, extra);
    }
}
