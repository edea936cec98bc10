/*
 * Flattens the versions into one list of rows: each version's own row, followed by one row for
 * each of its events. Two parallel lists share an index, so one position gives both a row's
 * version and its event. A tap changes the VersionRecord or VersionEvent object itself, so the
 * records the caller passed in change too. The whole list is then redrawn.
 */
package com.prilaren.googleanalysis.debug.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.common.R;
import com.prilaren.googleanalysis.debug.bean.VersionEvent;
import com.prilaren.googleanalysis.debug.bean.VersionRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists each version followed by its events, with a switch per row. A tap flips the row's active
 * flag first, then tells the listener.
 */
public class VersionOptionAdapter extends RecyclerView.Adapter<VersionOptionAdapter.ItemHolder> {
    // One entry per row: the row's version, and its event (null on the version's own row).
    private final List<VersionRecord> rowRecords = new ArrayList<>();
    /**
     * Always the same size as rowRecords, because both lists are cleared together and filled in
     * step.
     */
    private final List<VersionEvent> rowEvents = new ArrayList<>();
    private ActiveListener activeListener;

    /**
     * Example: version A with events e1 and e2, and version B with no events, give four rows: A,
     * A/e1, A/e2, B. Rows from an earlier call are dropped first.
     */
    public void setData(List<VersionRecord> versionRecords) {
        rowRecords.clear();
        rowEvents.clear();
        for (VersionRecord record : versionRecords) {
            rowRecords.add(record);
            rowEvents.add(null);
            for (VersionEvent event : record.events) {
                rowRecords.add(record);
                rowEvents.add(event);
            }
        }
        notifyDataSetChanged();
    }

    public void setActiveListener(ActiveListener activeListener) {
        this.activeListener = activeListener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_version_option, viewGroup, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int i) {
        final VersionRecord record = rowRecords.get(i);
        final VersionEvent event = rowEvents.get(i);
        // The density turns dp into pixels for the padding: at density 2, the 12 dp version indent
        // is 24 px and the 32 dp event indent is 64 px.
        float density = holder.itemView.getResources().getDisplayMetrics().density;
        // Event rows are indented under their version.
        holder.itemView.setPadding((int) ((event == null ? 12 : 32) * density), 0, (int) (12 * density), 0);
        holder.nameTv.setText(event == null ? record.version : event.event);
        holder.nameTv.setTypeface(null, event == null ? Typeface.BOLD : Typeface.NORMAL);
        // A version row leaves the count blank; an event row shows how often the event was
        // counted.
        holder.countTv.setText(event == null ? "" : String.valueOf(event.count));
        // An event row shows only the event's own flag, so an event can show as active under an
        // inactive version, even though it is not counted then.
        boolean active = event == null ? record.active : event.active;
        // One colour marks an active row and the other an inactive one; the colour is set only
        // here, at bind time.
        holder.stateView.setBackgroundColor(active ? Color.parseColor("#06B106") : Color.parseColor("#838282"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (event == null) {
                    record.active = !record.active;
                    if (activeListener != null) {
                        activeListener.onVersionRecordActive(record);
                    }
                } else {
                    event.active = !event.active;
                    if (activeListener != null) {
                        activeListener.onVersionEventActive(record, event);
                    }
                }
                // Needed because colours are set only when a row is bound; without it the tapped
                // row would keep its old colour.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per version plus one for each of its events.
        return rowRecords.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private TextView countTv;
        private View stateView;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tv_name);
            countTv = itemView.findViewById(R.id.tv_count);
            stateView = itemView.findViewById(R.id.view_state);
        }
    }

    /**
     * The flag of the tapped version or event is already flipped when these run.
     */
    public interface ActiveListener {
        void onVersionRecordActive(VersionRecord versionRecord);

        void onVersionEventActive(VersionRecord versionRecord, VersionEvent versionEvent);
    }
}
