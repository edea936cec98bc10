package com.quasator.storyhighlightmaker.bean;

import com.quasator.storyhighlightmaker.bean.event.FontDownloadEvent;
import com.quasator.storyhighlightmaker.download.DownloadTarget;

/**
 * A font of the configuration (fontName without ".ttf"). It is its own download target, so the FontDownloadEvent carries
 * the same instance that ConfigManager.getFonts() lists.
 */
public class Font extends DownloadTarget {
    public String fontName;
    public boolean downloaded = false;

    @Override
    public Class getDownloadEventClass() {
        return FontDownloadEvent.class;
    }
}
