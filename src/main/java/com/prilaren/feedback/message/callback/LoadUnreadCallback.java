package com.prilaren.feedback.message.callback;

/**
 * Told the number of staff replies not yet seen on this device. It may run off the main thread.
 */
public interface LoadUnreadCallback {
    void onResult(boolean hasError, int unreadCount);
}
