/*
 * Holds one ANR record: the activity name and its stack frames. Public fields and a no-argument
 * constructor let Jackson fill it. equalsObj compares two records by value, and
 * getStackTraceContent renders the frames as text.
 */
package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class AnrLog {
    public String activity;
    public StackTraceElement[] stackTracks;

    public AnrLog() {
    }

    public AnrLog(String activity, StackTraceElement[] stackTracks) {
        this.activity = activity;
        this.stackTracks = stackTracks;
    }

    /**
     * Null-safe on activity. Frame arrays match when both are null, or when they have equal length
     * and equal elements in order. obj itself must be non-null.
     */
    @JsonIgnore
    public boolean equalsObj(AnrLog obj) {
        if (activity == null && obj.activity != null) {
            return false;
        }
        if (activity != null && !activity.equals(obj.activity)) {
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
        if (stackTracks == null) {
            return "";
        }
        String content = "";
        for (StackTraceElement trace : stackTracks) {
            // Each frame becomes one "\tat frame" line, so three frames give three lines.
            content += "\tat " + trace + "\n";
        }
        return content;
    }
}
