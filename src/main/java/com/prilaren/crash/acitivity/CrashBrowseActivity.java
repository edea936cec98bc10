/*
 * Lists the crashes and ANRs that CrashDebugger kept, read once when the screen opens. Tapping a
 * row opens a dialog, and ticking a row's box saves the whole list back and redraws that row.
 */
package com.prilaren.crash.acitivity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.common.R;
import com.prilaren.crash.CrashDebugger;
import com.prilaren.crash.adapter.CrashLogAdapter;
import com.prilaren.crash.bean.CrashLog;

import java.util.List;

/**
 * The crashes and ANRs CrashDebugger kept. A row opens its whole trace; its box marks it
 * resolved, which is kept.
 */
public class CrashBrowseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_browse);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // getCrashLogs reads through the Application that CrashDebugger.init stores only when
        // debug is on, so that call must come first. The list is final so the listener below can
        // save the same list the adapter shows.
        final List<CrashLog> crashLogs = CrashDebugger.getCrashLogs();
        final CrashLogAdapter adapter = new CrashLogAdapter();
        RecyclerView crashLogRv = findViewById(R.id.rv_crash_logs);
        crashLogRv.setLayoutManager(new LinearLayoutManager(this));
        crashLogRv.setAdapter(adapter);
        adapter.setData(crashLogs);
        adapter.setItemListener(new CrashLogAdapter.ClickItemListener() {
            @Override
            public void clickItem(int position, CrashLog bean) {
                // The title is the exception class, or for an ANR the activity that was resumed
                // when it was caught. The message is the kept stack trace.
                new AlertDialog.Builder(CrashBrowseActivity.this)
                        .setTitle(bean.type == CrashLog.TYPE_EXCEPTION ? bean.exception.exceptionClass : bean.anr.activity)
                        .setMessage(bean.type == CrashLog.TYPE_EXCEPTION ? bean.exception.getStackTraceContent() : bean.anr.getStackTraceContent())
                        .show();
            }

            @Override
            public void clickCheckBox(int position, CrashLog bean) {
                // Writes every log, not just this row, with a synchronous commit, then redraws
                // only the tapped position.
                CrashDebugger.saveCrashLogs(crashLogs);
                adapter.notifyItemChanged(position);
            }
        });
    }
}
