/*
 * Adds only its own class to DownloadEvent; target and extra pass through unchanged.
 */
package com.quasator.storyhighlightmaker.bean.event;

import com.quasator.storyhighlightmaker.download.DownloadEvent;

public class LogoDownloadEvent extends DownloadEvent {

    public LogoDownloadEvent(Object target, Object extra) {
        super(target, extra);
    }
}
