/*
 * Reports how a download ended: finished, cancelled or failed, with one method for each.
 */
package com.quasator.storyhighlightmaker.listener;

public interface DownloadCallback {
    void onDownloadFinished();
    void onDownloadCancel();
    void onDownloadFailed();
}
