/*
 * Renders group names as tabs and marks the one at selectPos with a selected name and an indicator
 * view. Each cell's position is stored as its view tag at bind time. One adapter-wide click
 * handler reads that tag back and reports the position with an ItemType chosen by type. Selection
 * is held by position, so after setData an old selectPos is kept as is and may mark a different
 * group.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.ItemType;
import com.quasator.storyhighlightmaker.listener.ItemClickListener;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.VipManager;

import java.util.List;

/**
 * Strip of group names over a panel's grid: type 1 sticker groups, 2 material groups, 3 background
 * groups. A click only reports the position; the panel selects it through setSelectPos. An
 * "icon_manager" entry is the sticker-group manager button. Locked paid groups carry a lock.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> implements View.OnClickListener {

    private static final String ICON_MANAGER = "icon_manager";

    /**
     * 1 reports STICKER_GROUP, 2 reports MATERAIL_GROUP, and any other value reports
     * BACKGROUND_GROUP.
     */
    private final int type;
    private List<String> datas;
    private final Context context;
    private ItemClickListener itemClickListener;
    private int selectPos;

    public GroupAdapter(int type, List<String> datas, Context context) {
        this.type = type;
        this.datas = datas;
        this.context = context;
        // The first real group is selected, past a leading "icon_manager" entry.
        selectPos = datas.size() > 1 && ICON_MANAGER.equals(datas.get(0)) ? 1 : 0;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Swaps the list; the caller refreshes.
     */
    public void setData(List<String> datas) {
        this.datas = datas;
    }

    public void setSelectPos(int pos) {
        selectPos = pos;
        notifyDataSetChanged();
    }

    /**
     * Selects the group of that name (ignoring case) and returns its position, or -1.
     */
    public int selectGroup(String name) {
        // Returns the first match, so of two names that differ only in case the earlier one wins.
        // With no match, the current selection is kept.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).equalsIgnoreCase(name)) {
                setSelectPos(i);
                return i;
            }
        }
        return -1;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_panel_group, parent, false);
        // The adapter itself is the one listener for every cell. It is set once at creation, and
        // the position comes from the tag updated on each bind.
        view.setOnClickListener(this);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        String name = datas.get(position);
        // The tag is set again on every bind because recycled views move between positions;
        // onClick casts it back to int.
        holder.itemView.setTag(position);
        if (ICON_MANAGER.equals(name)) {
            holder.tvName.setText(R.string.panels_manage);
        } else {
            holder.tvName.setText(name);
        }
        // The lock is looked up by the entry's own name, so the "icon_manager" entry gets one only
        // if isVipGroup returns true for that name.
        boolean locked = ConfigManager.getInstance().isVipGroup(name) && !VipManager.getInstance().isUnlock(name);
        holder.lock.setVisibility(locked ? View.VISIBLE : View.GONE);
        holder.tvName.setSelected(position == selectPos);
        // INVISIBLE rather than GONE keeps the indicator's space whether the tab is selected or
        // not.
        holder.select.setVisibility(position == selectPos ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onClick(View v) {
        // Without a listener the tap is dropped. The adapter never changes selectPos itself, so
        // the tab stays as it is until the panel calls setSelectPos.
        if (itemClickListener == null) {
            return;
        }
        int pos = (int) v.getTag();
        if (type == 1) {
            itemClickListener.itemClick(pos, ItemType.STICKER_GROUP);
        } else if (type == 2) {
            itemClickListener.itemClick(pos, ItemType.MATERAIL_GROUP);
        } else {
            itemClickListener.itemClick(pos, ItemType.BACKGROUND_GROUP);
        }
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        View lock;
        View select;

        GroupViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            lock = itemView.findViewById(R.id.iv_lock);
            select = itemView.findViewById(R.id.select);
        }
    }
}
