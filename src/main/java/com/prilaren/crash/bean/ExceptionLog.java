/*
 * Holds one exception record: its class name, message and stack frames, with public fields and a
 * no-argument constructor for Jackson. equalsObj compares two records by value, and
 * getStackTraceContent renders the message followed by the frames.
 */
package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ExceptionLog {
    public String exceptionClass;
    public String message;
    public StackTraceElement[] stackTracks;

    public ExceptionLog() {
    }

    public ExceptionLog(String exceptionClass, String message, StackTraceElement[] stackTracks) {
        this.exceptionClass = exceptionClass;
        this.message = message;
        this.stackTracks = stackTracks;
    }

    /**
     * Class name and message are compared null-safely, then frames in order. Both null arrays
     * count as equal; one null array does not. obj must be non-null.
     */
    @JsonIgnore
    public boolean equalsObj(ExceptionLog obj) {
        if (exceptionClass == null && obj.exceptionClass != null) {
            return false;
        }
        if (exceptionClass != null && !exceptionClass.equals(obj.exceptionClass)) {
            return false;
        }

        if (message == null && obj.message != null) {
            return false;
        }
        if (message != null && !message.equals(obj.message)) {
            return false;
        }

        if (stackTracks == null || obj.stackTracks == null) {
            return stackTracks == obj.stackTracks;
        }
        if (stackTracks.length != obj.stackTracks.length) {
            return false;
        }
        for (int i = 0; i < stackTracks.length; i++) {
            if (!stackTracks[i].equals(obj.stackTracks[i])) {
                return false;
            }
        }
        return true;
    }

    @JsonIgnore
    public String getStackTraceContent() {
        // With no frames the result is empty, even when a message is present.
        if (stackTracks == null) {
            return "";
        }
        // The message is followed by a blank line before the frames; a null message becomes the
        // text "null".
        String content = message + "\n\n";
        for (StackTraceElement trace : stackTracks) {
            content += "\tat " + trace + "\n";
        }
        return content;
    }
}
