/*
 * Joins an event's parts with underscores and passes the name, with an optional version, to one
 * private step that writes it to the Android log and hands it to EventRecorder.
 */
package com.prilaren.googleanalysis;

import android.util.Log;

import com.prilaren.googleanalysis.debug.EventRecorder;

/**
 * Analytics events. They are only logged on this machine and handed to the debug EventRecorder;
 * nothing is sent anywhere.
 */
public class GaManager {
    private static final String TAG = "GaManager";

    public static void sendEvent(String event) {
        record(event, null);
    }

    public static void sendEvent(String category, String action) {
        // Example: category "edit" and action "save" give the event "edit_save".
        record(category + "_" + action, null);
    }

    public static void sendEvent(String category, String action, String label) {
        record(category + "_" + action + "_" + label, null);
    }

    public static void sendEventWithVersion(String event, String version) {
        // The version is passed on as given; with null it is recorded exactly as the one-argument
        // sendEvent would record it.
        record(event, version);
    }

    public static void sendEventWithVersion(String category, String event, String version) {
        record(category + "_" + event, version);
    }

    private static void record(String event, String version) {
        Log.i(TAG, version == null ? event : event + " (" + version + ")");
        EventRecorder.getInstance().recordEvent(event, version);
    }
}
