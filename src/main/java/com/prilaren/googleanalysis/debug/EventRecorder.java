package com.prilaren.googleanalysis.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.prilaren.googleanalysis.debug.activity.EventFloatView;
import com.prilaren.googleanalysis.debug.bean.VersionEvent;
import com.prilaren.googleanalysis.debug.bean.VersionRecord;
import com.prilaren.utils.JsonUtil;
import com.prilaren.utils.SharedContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records every event sent through GaManager while recording is open, under its app version (an
 * event sent without a version belongs to the version the app runs). Versions and events are
 * activated and deactivated; an event counts, and shows in the overlay, only while it and its
 * version are active. The switches and the records are kept in SharedPreferences.
 */
public class EventRecorder {
    private static final String PREF_NAME = "event_recorder";
    private static final String KEY_OPEN_RECORD = "open_record";
    private static final String KEY_NEWEST_EVENT = "record_newest_event";
    private static final String KEY_VERSIONS = "versions";

    private static EventRecorder instance;

    private final boolean debug;
    private final String appVersion;
    private final SharedPreferences preferences;
    private final List<VersionRecord> versionRecords;

    private EventRecorder(boolean debug) {
        this.debug = debug;
        appVersion = readAppVersion();
        preferences = SharedContext.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        versionRecords = JsonUtil.deserialize(preferences.getString(KEY_VERSIONS, "[]"), List.class, VersionRecord.class);
    }

    /**
     * Called by EventDebugger when the app starts: nothing is recorded unless debug is on.
     */
    static synchronized void init(boolean debug) {
        instance = new EventRecorder(debug);
    }

    public static synchronized EventRecorder getInstance() {
        if (instance == null) {
            instance = new EventRecorder(false);
        }
        return instance;
    }

    public boolean isOpenRecord() {
        return preferences.getBoolean(KEY_OPEN_RECORD, false);
    }

    public void openRecord(boolean open) {
        preferences.edit().putBoolean(KEY_OPEN_RECORD, open).apply();
    }

    public boolean isRecordNewestEvent() {
        return preferences.getBoolean(KEY_NEWEST_EVENT, false);
    }

    public void recordNewestEvent(boolean record) {
        preferences.edit().putBoolean(KEY_NEWEST_EVENT, record).apply();
    }

    /**
     * GaManager hands every event here. version null means the app's own version.
     */
    public synchronized void recordEvent(String event, String version) {
        if (!debug || !isOpenRecord()) {
            return;
        }
        VersionRecord record = findOrAddRecord(version == null ? appVersion : version);
        VersionEvent versionEvent = null;
        for (VersionEvent e : record.events) {
            if (TextUtils.equals(e.event, event)) {
                versionEvent = e;
            }
        }
        if (versionEvent == null) {
            versionEvent = new VersionEvent(record.version, event);
            record.events.add(versionEvent);
        }
        if (record.active && versionEvent.active) {
            versionEvent.count++;
            versionEvent.time = System.currentTimeMillis();
            if (isRecordNewestEvent()) {
                EventFloatView.getInstance().displayText(event);
            }
        }
        save();
    }

    /**
     * Activates the newest version (the app's own one is always a candidate) with all its events.
     */
    public synchronized void activeNewestVersion(ICallback callback) {
        VersionRecord newest = findOrAddRecord(appVersion);
        for (VersionRecord record : versionRecords) {
            if (compareVersion(record.version, newest.version) > 0) {
                newest = record;
            }
        }
        newest.active = true;
        for (VersionEvent event : newest.events) {
            event.active = true;
        }
        save();
        callback.onResult(newest);
    }

    public synchronized void inactiveAllVersions(ICallback callback) {
        for (VersionRecord record : versionRecords) {
            record.active = false;
        }
        save();
        callback.onResult(versionRecords);
    }

    public synchronized void addActiveEvent(List<VersionEvent> events) {
        for (VersionEvent event : events) {
            setEventActive(event, true);
        }
        save();
    }

    public synchronized void addActiveEvent(VersionEvent event) {
        setEventActive(event, true);
        save();
    }

    /**
     * Deactivates the version: none of its events counts until it is activated again.
     */
    public synchronized void removeActiveEvent(String version) {
        findOrAddRecord(version).active = false;
        save();
    }

    public synchronized void removeActiveEvent(VersionEvent event) {
        setEventActive(event, false);
        save();
    }

    /**
     * Newest version first. The records are the recorder's own, so a change of their flags shows
     * after notifyDataSetChanged.
     */
    public synchronized void getVersionRecords(ICallback<List<VersionRecord>> callback) {
        callback.onResult(sorted(versionRecords));
    }

    /**
     * Only the given versions; null or empty means all of them.
     */
    public synchronized void getVersionRecordsByVersion(List<String> versions, ICallback<List<VersionRecord>> callback) {
        List<VersionRecord> result = new ArrayList<>();
        for (VersionRecord record : versionRecords) {
            if (versions == null || versions.isEmpty() || versions.contains(record.version)) {
                result.add(record);
            }
        }
        callback.onResult(sorted(result));
    }

    /**
     * Each version with only its events whose name contains the keyword; an empty keyword means
     * all of them.
     */
    public synchronized void getVersionRecordsByKeyword(String keyword, ICallback<List<VersionRecord>> callback) {
        if (TextUtils.isEmpty(keyword)) {
            getVersionRecords(callback);
            return;
        }
        List<VersionRecord> result = new ArrayList<>();
        for (VersionRecord record : versionRecords) {
            VersionRecord found = new VersionRecord(record.version);
            found.active = record.active;
            for (VersionEvent event : record.events) {
                if (event.event.contains(keyword)) {
                    found.events.add(event);
                }
            }
            if (!found.events.isEmpty()) {
                result.add(found);
            }
        }
        callback.onResult(sorted(result));
    }

    /**
     * The events counted so far, the last sent first.
     */
    public synchronized void getRecordedEvents(ICallback<List<VersionEvent>> callback) {
        List<VersionEvent> result = new ArrayList<>();
        for (VersionRecord record : versionRecords) {
            for (VersionEvent event : record.events) {
                if (event.count > 0) {
                    result.add(event);
                }
            }
        }
        Collections.sort(result, (a, b) -> Long.compare(b.time, a.time));
        callback.onResult(result);
    }

    private void setEventActive(VersionEvent event, boolean active) {
        VersionRecord record = findOrAddRecord(event.version);
        for (VersionEvent e : record.events) {
            if (TextUtils.equals(e.event, event.event)) {
                e.active = active;
            }
        }
        if (active) {
            record.active = true;
        }
    }

    private VersionRecord findOrAddRecord(String version) {
        for (VersionRecord record : versionRecords) {
            if (TextUtils.equals(record.version, version)) {
                return record;
            }
        }
        VersionRecord record = new VersionRecord(version);
        versionRecords.add(record);
        return record;
    }

    private void save() {
        preferences.edit().putString(KEY_VERSIONS, JsonUtil.serialize(versionRecords)).apply();
    }

    private static List<VersionRecord> sorted(List<VersionRecord> records) {
        List<VersionRecord> result = new ArrayList<>(records);
        Collections.sort(result, (a, b) -> compareVersion(b.version, a.version));
        return result;
    }

    /**
     * Compares dotted version names part by part by their leading digits, so a suffix such as
     * -debug is ignored: 2.10 is newer than 2.9, 2.5 equals 2.5.0.
     */
    private static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? leadingNumber(a[i]) : "";
            String y = i < b.length ? leadingNumber(b[i]) : "";
            if (!x.equals(y)) {
                return x.length() != y.length() ? Integer.compare(x.length(), y.length()) : x.compareTo(y);
            }
        }
        return 0;
    }

    private static String leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && part.charAt(end) >= '0' && part.charAt(end) <= '9') {
            end++;
        }
        return part.substring(0, end).replaceFirst("^0+", "");
    }

    private static String readAppVersion() {
        try {
            return SharedContext.context.getPackageManager()
                    .getPackageInfo(SharedContext.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
