/*
 * Sorts media files newest first for MediaEditPanel's grid.
 */
package com.quasator.storyhighlightmaker.view.brandkit;

import java.io.File;
import java.util.Comparator;

class MediaFileComparator implements Comparator<File> {
    final MediaEditPanel panel;
    MediaFileComparator(MediaEditPanel editPanel) {
        this.panel = editPanel;
    }


    @Override
    public int compare(File o1, File o2) {
        // newest first, by the numeric file name
        return Long.compare(Long.valueOf(o2.getName().replace(".png", "")), Long.valueOf(o1.getName().replace(".png", "")));
    }
}
