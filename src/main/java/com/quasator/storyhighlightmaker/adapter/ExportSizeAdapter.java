/*
 * Shows each ExportSize as a row with its name, its width x height, a selected state taken from
 * isSelect, and a lock. A tap toggles isSelect on the ExportSize object itself, redraws that row,
 * then hands the object to OnSelectListener, so the listener sees the value already flipped. This
 * adapter sets no limit on how many rows are selected at once.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.ExportSize;
import com.quasator.storyhighlightmaker.manager.VipManager;

import java.util.List;

/**
 * The export sizes as a list: name, lock (a paid size for a user who is not VIP), pixel size and a
 * check. A tap flips the size's isSelect and then tells the listener.
 */
public class ExportSizeAdapter extends RecyclerView.Adapter<ExportSizeAdapter.ViewHolder> {
    private List<ExportSize> data;
    private OnSelectListener onSelectListener;

    public void setData(List<ExportSize> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_export_size, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ExportSize exportSize = data.get(position);
        holder.tvName.setText(exportSize.name);
        holder.tvSize.setText(exportSize.width + " x " + exportSize.height);
        holder.cbSelect.setSelected(exportSize.isSelect);
        // INVISIBLE rather than GONE keeps the lock's space, so rows keep the same layout whether
        // locked or not.
        holder.ivLock.setVisibility(exportSize.free || VipManager.getInstance().isVip() ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            exportSize.isSelect = !exportSize.isSelect;
            // The holder's current adapter position is used rather than the position captured at
            // bind time, so the redraw follows the row if items shift.
            notifyItemChanged(holder.getAdapterPosition());
            if (onSelectListener != null) {
                onSelectListener.onSelect(exportSize);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Before setData is called the list is null, and no rows are shown.
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final TextView tvSize;
        private final View cbSelect;
        private final ImageView ivLock;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvSize = itemView.findViewById(R.id.tv_size);
            cbSelect = itemView.findViewById(R.id.cb_select);
            ivLock = itemView.findViewById(R.id.iv_lock);
        }
    }

    public interface OnSelectListener {
        void onSelect(ExportSize exportSize);
    }
}
