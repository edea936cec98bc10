/*
 * The event class MaterailConfig names; target and extra pass straight to DownloadEvent.
 */
package com.quasator.storyhighlightmaker.bean.event;

import com.quasator.storyhighlightmaker.download.DownloadEvent;

public class MaterailDownloadEvent extends DownloadEvent {

    public MaterailDownloadEvent(Object target, Object extra) {
        super(target, extra);
    }
}
