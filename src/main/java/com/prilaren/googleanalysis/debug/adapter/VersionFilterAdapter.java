/*
 * Binds a list of VersionRecord to tick boxes and keeps its own list of ticked version names,
 * apart from the records' active flags. A click first updates that list and then reports the
 * record and its new state to the listener. setData replaces the rows but keeps the ticks, so a
 * version ticked earlier is still ticked when it shows up again.
 */
package com.prilaren.googleanalysis.debug.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.common.R;
import com.prilaren.googleanalysis.debug.bean.VersionRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the versions with a tick box each; a tick or untick is handed to the listener.
 */
public class VersionFilterAdapter extends RecyclerView.Adapter<VersionFilterAdapter.ItemHolder> {
    private List<VersionRecord> versionRecords;
    /**
     * Holds version names rather than records, so a tick still matches after setData swaps in new
     * record objects with the same version.
     */
    private final List<String> selectedVersions = new ArrayList<>();
    private OnSelectListener selectListener;

    public void setData(List<VersionRecord> versionRecords) {
        this.versionRecords = versionRecords;
        notifyDataSetChanged();
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_version_filter, viewGroup, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, int i) {
        final VersionRecord record = versionRecords.get(i);
        holder.versionCb.setText(record.version);
        // The box is set from the selection list on every bind, so a recycled holder does not keep
        // the tick of the row it showed before.
        holder.versionCb.setChecked(selectedVersions.contains(record.version));
        holder.versionCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox has already toggled itself when its click listener runs, so isChecked
                // already gives the new state.
                boolean select = holder.versionCb.isChecked();
                if (select) {
                    selectedVersions.add(record.version);
                } else {
                    selectedVersions.remove(record.version);
                }
                if (selectListener != null) {
                    selectListener.onSelected(record, select);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows until setData has been called.
        return versionRecords != null ? versionRecords.size() : 0;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        private CheckBox versionCb;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            versionCb = itemView.findViewById(R.id.cb_version);
        }
    }

    public interface OnSelectListener {
        void onSelected(VersionRecord versionRecord, boolean select);
    }
}
