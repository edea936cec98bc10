/*
 * Shows one list row per event that EventRecorder has counted, in the order the recorder returns
 * them. The rows are built as text inside the callback, and the adapter is then set on the UI
 * thread because the callback may not run there.
 */
package com.prilaren.googleanalysis.debug.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaren.common.R;
import com.prilaren.googleanalysis.debug.EventRecorder;
import com.prilaren.googleanalysis.debug.ICallback;
import com.prilaren.googleanalysis.debug.bean.VersionEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The recorded events, the last sent first: time, version, event and how often it was sent.
 * Opened by a tap on the overlay.
 */
public class EventBrowseActivity extends AppCompatActivity {
    /**
     * Only hours, minutes and seconds in the device's default time zone, so two sends on different
     * days can show the same time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_browse);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final ListView eventLv = findViewById(R.id.lv_events);
        EventRecorder.getInstance().getRecordedEvents(new ICallback<List<VersionEvent>>() {
            @Override
            public void onResult(List<VersionEvent> data) {
                final List<String> lines = new ArrayList<>();
                for (VersionEvent event : data) {
                    // Each row holds the time, version, event name and count, separated by two
                    // spaces; an event counted 3 times ends in "x3".
                    lines.add(dateFormat.format(new Date(event.time)) + "  " + event.version + "  " + event.event + "  x" + event.count);
                }
                // Only the finished list of strings is used on the UI thread, so the adapter never
                // sees a list that is still being filled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        eventLv.setAdapter(new ArrayAdapter<>(EventBrowseActivity.this, android.R.layout.simple_list_item_1, lines));
                    }
                });
            }
        });
    }
}
