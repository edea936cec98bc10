/*
 * Settings screen for the event debug recorder. Its two switches, for recording and for recording
 * the newest event, read and write state in the EventRecorder singleton. A version list lets each
 * version, and each event inside it, be marked active, and the adapter listener forwards those
 * choices to the recorder. The filter dialog and the keyword search reload the same list through
 * the recorder's asynchronous callbacks, whose results are always applied on the UI thread.
 * Turning recording on needs overlay permission. The switch then also restarts the floating-view
 * service and keeps the newest-event switch in step.
 */
package com.prilaren.googleanalysis.debug.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.common.R;
import com.prilaren.googleanalysis.debug.EventRecorder;
import com.prilaren.googleanalysis.debug.ICallback;
import com.prilaren.googleanalysis.debug.adapter.VersionOptionAdapter;
import com.prilaren.googleanalysis.debug.bean.VersionEvent;
import com.prilaren.googleanalysis.debug.bean.VersionRecord;
import com.prilaren.googleanalysis.debug.service.FloatViewService;
import com.prilaren.utils.PermissionUtil;

import java.util.List;

public class EventSelectActivity extends AppCompatActivity {

    private TextView backTv;
    private View debugStateView;
    private View displayNewestStateView;
    private TextView filterTv;
    private RecyclerView versionRv;
    private EditText keywordEt;
    private Button searchBtn;
    private VersionOptionAdapter versionOptionAdapter;
    private FilterDialog filterDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before findViews, or every lookup returns null.
        setContentView(R.layout.activity_event_filter);
        findViews();
        initViews();
    }

    private void findViews() {
        backTv = findViewById(R.id.tv_back);
        debugStateView = findViewById(R.id.view_debug_switch_state);
        displayNewestStateView = findViewById(R.id.view_newest_event_state);
        filterTv = findViewById(R.id.tv_filter);
        versionRv = findViewById(R.id.rv_versions);
        keywordEt = findViewById(R.id.et_keyword);
        searchBtn = findViewById(R.id.btn_search);

        // Drops the keyword field's focus so the screen opens without it active.
        keywordEt.clearFocus();
    }

    private void initViews() {
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Switch states are read back from the recorder, so reopening the screen shows what was
        // set earlier.
        debugStateView.setSelected(EventRecorder.getInstance().isOpenRecord());
        debugStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without overlay permission the tap only requests it and changes nothing; the
                // user has to tap again once it is granted.
                if (!PermissionUtil.checkFloatPermission(EventSelectActivity.this)) {
                    PermissionUtil.requestPermission(EventSelectActivity.this, Manifest.permission.SYSTEM_ALERT_WINDOW,0);
                }else {
                    // The new state is the opposite of the current selection; both branches
                    // refresh the list only after the recorder reports back.
                    boolean select = !debugStateView.isSelected();
                    if (select) {
                        EventRecorder.getInstance().activeNewestVersion(new ICallback() {
                            @Override
                            public void onResult(Object data) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (versionOptionAdapter!=null) {
                                            versionOptionAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });
                    }else {
                        EventRecorder.getInstance().inactiveAllVersions(new ICallback() {
                            @Override
                            public void onResult(Object data) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (versionOptionAdapter!=null) {
                                            versionOptionAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });
                    }
                    // Recording is switched synchronously here, while the version activation above
                    // may still be in progress.
                    EventRecorder.getInstance().openRecord(select);
                    debugStateView.setSelected(select);
                    changeSelectUi();
                    // Forces the newest-event switch to match: callOnClick runs its listener,
                    // which flips it and updates the recorder, e.g. turning recording on while
                    // newest is off turns newest on as well.
                    if (select!=displayNewestStateView.isSelected()){
                        displayNewestStateView.callOnClick();
                    }

                    // A stop broadcast always goes out first, so turning recording off stops the
                    // overlay and turning it on stops any running one before starting it again.
                    stopService();
                    if (select){
                        startService();
                    }
                }
            }
        });
        displayNewestStateView.setSelected(EventRecorder.getInstance().isRecordNewestEvent());
        displayNewestStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the recording switch, this one needs no permission and touches only the
                // recorder flag and the colours.
                boolean select = !displayNewestStateView.isSelected();
                EventRecorder.getInstance().recordNewestEvent(select);
                displayNewestStateView.setSelected(select);
                changeSelectUi();
            }
        });
        // Paints the initial colours after both switches have taken their stored state.
        changeSelectUi();

        initVersionList();

        initVersionFilter();
    }

    /**
     * Colours each switch from its selected state alone, so it must run after every setSelected
     * call to keep colour and state matching.
     */
    private void changeSelectUi() {
        debugStateView.setBackgroundColor(debugStateView.isSelected()?Color.parseColor("#06B106"):Color.parseColor("#838282"));
        displayNewestStateView.setBackgroundColor(displayNewestStateView.isSelected()?Color.parseColor("#06B106"):Color.parseColor("#838282"));
    }

    private void initVersionList() {
        versionOptionAdapter = new VersionOptionAdapter();
        versionRv.setAdapter(versionOptionAdapter);
        versionRv.setLayoutManager(new LinearLayoutManager(EventSelectActivity.this, RecyclerView.VERTICAL, false));
        ((DefaultItemAnimator)versionRv.getItemAnimator()).setSupportsChangeAnimations(false);
        versionRv.setAdapter(versionOptionAdapter);

        // Keeps the recorder's active events in step with the checkboxes. A version switch adds
        // all of that version's active events, or removes every event of that version.
        versionOptionAdapter.setActiveListener(new VersionOptionAdapter.ActiveListener() {
            @Override
            public void onVersionRecordActive(VersionRecord versionRecord) {
                if (versionRecord.active) {
                    EventRecorder.getInstance().addActiveEvent(versionRecord.getActiveEvents());
                } else {
                    EventRecorder.getInstance().removeActiveEvent(versionRecord.version);
                }
            }

            @Override
            public void onVersionEventActive(VersionRecord versionRecord, VersionEvent versionEvent) {
                // An event counts as active only if both it and its version are checked, e.g. a
                // checked event under an unchecked version is removed.
                if (versionRecord.active && versionEvent.active) {
                    EventRecorder.getInstance().addActiveEvent(versionEvent);
                }else{
                    EventRecorder.getInstance().removeActiveEvent(versionEvent);
                }
            }
        });

        // The first load shows every version record; the filter and search below later replace
        // this data.
        EventRecorder.getInstance().getVersionRecords(new ICallback<List<VersionRecord>>() {
            @Override
            public void onResult(final List<VersionRecord> versionRecords) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Guards against the adapter being cleared before the asynchronous result
                        // arrives.
                        if (versionOptionAdapter==null){return;}
                        versionOptionAdapter.setData(versionRecords);
                    }
                });
            }
        });
    }

    private void initVersionFilter() {
        if (filterDialog==null) {
            filterDialog = new FilterDialog(this);
        }
        filterDialog.setSelectedListener(new FilterDialog.SelectedListener() {
            @Override
            public void onSelected(List<String> versions) {
                // Replaces the list with the records of the versions chosen in the dialog.
                EventRecorder.getInstance().getVersionRecordsByVersion(versions, new ICallback<List<VersionRecord>>() {
                    @Override
                    public void onResult(final List<VersionRecord> versionRecords) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (versionOptionAdapter==null){return;}
                                versionOptionAdapter.setData(versionRecords);
                            }
                        });
                    }
                });
            }
        });
        filterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.show();
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = keywordEt.getText().toString();
                // The search text is passed exactly as typed, with no trimming.
                EventRecorder.getInstance().getVersionRecordsByKeyword(keyword, new ICallback<List<VersionRecord>>() {
                    @Override
                    public void onResult(final List<VersionRecord> versionRecords) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (versionOptionAdapter==null){return;}
                                versionOptionAdapter.setData(versionRecords);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Explicit intent for the floating-view service.
     */
    private void startService() {
        Intent intent = new Intent(this, FloatViewService.class);
        startService(intent);
    }

    /**
     * Stops the service by broadcasting action "action_float_service_op" with extra stop=true
     * rather than calling Context.stopService.
     */
    private void stopService() {
        Intent intent = new Intent();
        intent.setAction("action_float_service_op");
        intent.putExtra("stop", true);
        sendBroadcast(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current state of the first requested permission instead of grantResults. If
        // it is still denied, shows a long toast and opens the system overlay-permission settings.
        if (permissions != null && permissions.length > 0) {
            if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "悬浮窗权限申请失败，请手动开启", Toast.LENGTH_LONG).show();
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing dialog before the activity goes away, so its window is not
        // left attached to a destroyed activity.
        if (filterDialog!=null && filterDialog.isShowing()) {
            filterDialog.dismiss();
        }
        super.onDestroy();
    }
}
