/*
 * Holds one version name, its active flag and its events, and is written to JSON through its
 * public fields.
 */
package com.prilaren.googleanalysis.debug.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * The events recorded under one app version.
 */
public class VersionRecord {
    public String version;
    public boolean active;
    public List<VersionEvent> events = new ArrayList<>();

    public VersionRecord() {
    }

    public VersionRecord(String version) {
        this.version = version;
    }

    /**
     * Marked ignored so that JSON serialization does not write this derived list as a property
     * beside events.
     */
    @JsonIgnore
    public List<VersionEvent> getActiveEvents() {
        // Builds a new list on each call, though the events in it are the record's own objects.
        List<VersionEvent> activeEvents = new ArrayList<>();
        for (VersionEvent event : events) {
            if (event.active) {
                activeEvents.add(event);
            }
        }
        return activeEvents;
    }
}
