/*
 * The event class BgConfig names; target and extra pass straight to DownloadEvent.
 */
package com.quasator.storyhighlightmaker.bean.event;

import com.quasator.storyhighlightmaker.download.DownloadEvent;

public class BgDownloadEvent extends DownloadEvent {

    public BgDownloadEvent(Object target, Object extra) {
        super(target, extra);
    }
}
