/*
 * Callback that receives a pixel distance to scroll the ruler by.
 */
package com.quasator.storyhighlightmaker.view.ruler;

public interface ScrollChange {
    void startScroll(int scrollDistance);
}
