/*
 * The event class StickerConfig names; target and extra pass straight to DownloadEvent.
 */
package com.quasator.storyhighlightmaker.bean.event;

import com.quasator.storyhighlightmaker.download.DownloadEvent;

public class StickerDownloadEvent extends DownloadEvent {

    public StickerDownloadEvent(Object target, Object extra) {
        super(target, extra);
    }
}
