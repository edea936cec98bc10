/*
 * Dialog that lists every version record from EventRecorder and collects the version names the
 * user ticks. The adapter's select callback adds or removes names in a list that lives as long as
 * the dialog. The OK button closes the dialog and hands that list to the registered
 * SelectedListener. The list is created only on the first tick, so pressing OK before any tick
 * passes null. Because the list belongs to the dialog, earlier choices stay in it across later
 * shows.
 */
package com.prilaren.googleanalysis.debug.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.common.R;
import com.prilaren.googleanalysis.debug.EventRecorder;
import com.prilaren.googleanalysis.debug.ICallback;
import com.prilaren.googleanalysis.debug.adapter.VersionFilterAdapter;
import com.prilaren.googleanalysis.debug.bean.VersionRecord;

import java.util.LinkedList;
import java.util.List;

public class FilterDialog extends Dialog {

    private RecyclerView versionRv;
    private VersionFilterAdapter filterAdapter;
    private List<String> versions;
    private SelectedListener selectedListener;

    public FilterDialog(Context context) {
        this(context,0);
    }

    public FilterDialog(Context context, int themeResId) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_filter);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so the listener's work happens after
                // dismissal.
                dismiss();
                if (selectedListener!=null) {
                    selectedListener.onSelected(versions);
                }
            }
        });
        filterAdapter = new VersionFilterAdapter();
        versionRv = findViewById(R.id.rv_versions);
        versionRv.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL, false));
        versionRv.setAdapter(filterAdapter);
        filterAdapter.setSelectListener(new VersionFilterAdapter.OnSelectListener() {
            @Override
            public void onSelected(VersionRecord versionRecord, boolean select) {
                // Created lazily, so the listener gets null rather than an empty list if nothing
                // was ever ticked.
                if (versions==null){
                    versions = new LinkedList<>();
                }
                // The contains check keeps each version name at most once, no matter how often its
                // row is re-selected.
                if (select && !versions.contains(versionRecord.version)) {
                    versions.add(versionRecord.version);
                }else if (!select){
                    versions.remove(versionRecord.version);
                }
            }
        });
        // Loads all version records asynchronously and applies them through the RecyclerView's
        // post so the adapter is updated on the UI thread.
        EventRecorder.getInstance().getVersionRecords(new ICallback<List<VersionRecord>>() {
            @Override
            public void onResult(final List<VersionRecord> data) {
                if (versionRv==null){return;}
                versionRv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (filterAdapter==null){return;}
                        filterAdapter.setData(data);
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Can be set before the dialog is first shown, since OK reads the field only when it is
     * pressed.
     */
    public void setSelectedListener(SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public interface SelectedListener{
        void onSelected(List<String> versions);
    }

}
