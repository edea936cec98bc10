package com.prilaren.feedback.message.callback;

/**
 * Told once whether a message reached the feedback server. It may run off the main thread.
 */
public interface SendMsgCallback {
    void onResult(boolean hasError);
}
