/*
 * Download outcome values that DownloadTask and the targets assign: SUCCESS, FAIL or ING.
 */
package com.quasator.storyhighlightmaker.download;

public enum DownloadState {
    SUCCESS,
    FAIL,
    ING
}
