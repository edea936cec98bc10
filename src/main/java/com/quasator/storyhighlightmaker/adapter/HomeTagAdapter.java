/*
 * Drives a horizontal strip of tag chips from a list of TemplateCommonTagConfig, keeping the
 * chosen tag by name in selectName rather than by position. setTemplateCommonTagConfigs,
 * setSelectName and a chip tap all update that name and redraw the whole strip. setSelectName and
 * a tap also report the chip's index through onSelectPos so the host can scroll to it. A tap on
 * the "Logo" chip leaves the selection alone and only calls onHomeLogo.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quasator.storyhighlightmaker.bean.TemplateCommonTagConfig;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.view.TemplateFilterTextView1;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tag strip: one TemplateFilterTextView1 per tag, the selected one marked. The "Logo" tag
 * opens the logo screen instead of selecting a page.
 */
public class HomeTagAdapter extends RecyclerView.Adapter<HomeTagAdapter.TagViewHolder> {
    private final HomeTagAdapterCallBack callBack;
    private List<TemplateCommonTagConfig> templateCommonTagConfigs = new ArrayList<>();
    /**
     * Compared to tag names ignoring case; while it is null no chip is marked.
     */
    private String selectName;

    public HomeTagAdapter(HomeTagAdapterCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The first tag starts selected.
     */
    public void setTemplateCommonTagConfigs(List<TemplateCommonTagConfig> templateCommonTagConfigs) {
        this.templateCommonTagConfigs = templateCommonTagConfigs;
        // Only fills in a default when nothing was chosen yet, so a new list keeps an earlier
        // choice; if that name is absent from the new list, no chip is marked.
        if (selectName == null && templateCommonTagConfigs.size() > 0) {
            selectName = templateCommonTagConfigs.get(0).tagName;
        }
        notifyDataSetChanged();
    }

    /**
     * Marks the tag and brings it to the middle of the strip.
     */
    public void setSelectName(String name) {
        selectName = name;
        notifyDataSetChanged();
        // The first case-insensitive match wins; with no match the name is still stored, but
        // onSelectPos is not called.
        for (int i = 0; i < templateCommonTagConfigs.size(); i++) {
            if (templateCommonTagConfigs.get(i).tagName.equalsIgnoreCase(name)) {
                callBack.onSelectPos(i);
                break;
            }
        }
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The wrapper is 50dp tall and its width wraps the chip placed in it.
        RelativeLayout container = new RelativeLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureUtil.dp2px(50)));
        return new TagViewHolder(container);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        // A fresh chip each time: TemplateFilterTextView1 only ever widens itself for long names.
        String name = templateCommonTagConfigs.get(position).tagName;
        RelativeLayout container = (RelativeLayout) holder.itemView;
        // Drops the chip from an earlier bind, so a recycled container holds only one chip.
        container.removeAllViews();
        TemplateFilterTextView1 tabView = new TemplateFilterTextView1(container.getContext());
        tabView.setLayoutParams(new RelativeLayout.LayoutParams(MeasureUtil.dp2px(86), MeasureUtil.dp2px(50)));
        tabView.setTextColor(0xff777777);
        tabView.setText(name);
        tabView.setTextSize(16);
        if (name.equalsIgnoreCase(selectName)) {
            tabView.showCanel();
        } else {
            tabView.notShowCanel();
        }
        tabView.setOnClickListener(v -> {
            // Matches "Logo" in any case, e.g. "logo"; the selection and the page stay unchanged.
            if ("Logo".equalsIgnoreCase(name)) {
                tabView.removeNewTab();
                callBack.onHomeLogo();
                return;
            }
            // Read at tap time rather than captured at bind, so it follows later moves in the
            // list.
            int pos = holder.getAdapterPosition();
            selectName = name;
            // Redraws with the new mark before the host hears of the tag, then the index is
            // reported.
            notifyDataSetChanged();
            callBack.onClickFilterTag(name);
            callBack.onSelectPos(pos);
        });
        container.addView(tabView);
    }

    @Override
    public int getItemCount() {
        return templateCommonTagConfigs.size();
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        TagViewHolder(RelativeLayout itemView) {
            super(itemView);
        }
    }

    public interface HomeTagAdapterCallBack {
        void onClickFilterTag(String tag);

        void onSelectPos(int pos);

        void onHomeLogo();
    }
}
