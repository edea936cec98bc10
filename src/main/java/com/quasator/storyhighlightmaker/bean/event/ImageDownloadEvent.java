/*
 * Adds only its own class to DownloadEvent; target and extra pass through unchanged.
 */
package com.quasator.storyhighlightmaker.bean.event;

import com.quasator.storyhighlightmaker.download.DownloadEvent;

public class ImageDownloadEvent extends DownloadEvent {

    public ImageDownloadEvent(Object target, Object extra) {
        super(target, extra);
    }
}
