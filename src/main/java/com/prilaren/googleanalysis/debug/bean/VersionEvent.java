package com.prilaren.googleanalysis.debug.bean;

/**
 * One analytics event name under an app version. It counts (count, time) only while it and its
 * version are active.
 */
public class VersionEvent {
    public String version;
    public String event;
    public boolean active = true;
    public int count;
    /** Time of the last counted send, in ms. */
    public long time;

    public VersionEvent() {
    }

    public VersionEvent(String version, String event) {
        this.version = version;
        this.event = event;
    }
}
