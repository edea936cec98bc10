package com.prilaren.googleanalysis.debug;

/**
 * Result of an EventRecorder call. It may arrive off the main thread.
 */
public interface ICallback<T> {
    void onResult(T data);
}
