/*
 * Callback that receives a selected text value as a string.
 */
package com.quasator.storyhighlightmaker.view.ruler;

public interface ScrollSelected {
    void selected(String text);
}
