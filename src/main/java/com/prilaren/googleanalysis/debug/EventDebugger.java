package com.prilaren.googleanalysis.debug;

/**
 * Debug entry of the analytics events, opened by Debugger: with debug on, EventRecorder records
 * what GaManager sends while its record switch is on.
 */
public class EventDebugger {

    public static void init(boolean debug) {
        EventRecorder.init(debug);
    }
}
