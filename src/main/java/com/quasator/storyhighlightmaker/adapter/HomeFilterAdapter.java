/*
 * Builds each chip in code as a TemplateFilterTextView3, with a fixed 33dp height and fixed
 * margins, so no layout file is inflated. Each chip's listener is set once at creation and reads
 * the shared tag list when clicked. It therefore acts on the list's size at that moment, not its
 * size when the chip was made.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quasator.storyhighlightmaker.bean.TemplateCommonTagConfig;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.view.TemplateFilterTextView3;

import java.util.List;

/**
 * The strip of applied filter tags above the result grid: "Clear All" first, then each tag with
 * its remove mark. Removing the last tag clears all.
 */
public class HomeFilterAdapter extends RecyclerView.Adapter<HomeFilterAdapter.FilterViewHolder> {
    private final List<TemplateCommonTagConfig> templateCommonTagConfigs;
    private final HomeFilterAdapterCallBack callBack;

    public HomeFilterAdapter(List<TemplateCommonTagConfig> templateCommonTagConfigs, HomeFilterAdapterCallBack callBack) {
        this.templateCommonTagConfigs = templateCommonTagConfigs;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TemplateFilterTextView3 chip = new TemplateFilterTextView3(parent.getContext());
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureUtil.dp2px(33));
        layoutParams.setMargins(MeasureUtil.dp2px(3), MeasureUtil.dp2px(8), MeasureUtil.dp2px(3), 0);
        chip.setLayoutParams(layoutParams);
        chip.setGravity(Gravity.CENTER);
        chip.setListener(new TemplateFilterTextView3.OnTemplateFilterTextView3Listener() {
            @Override
            public void onCancelClick(String message, int tagType) {
                // A size of 2 means Clear All plus one tag, so cancelling that last tag clears
                // everything rather than leaving Clear All alone. With more tags, an empty message
                // is ignored.
                if (templateCommonTagConfigs.size() == 2) {
                    callBack.onClickClearAll();
                } else if (!TextUtils.isEmpty(message)) {
                    callBack.onClickCancelTag(message, tagType);
                }
            }

            @Override
            public void onClickText(String message) {
                // Only the chip whose text is "Clear All", in any letter case, reacts to a tap on
                // its text; tag chips react only through onCancelClick.
                if ("Clear All".equalsIgnoreCase(message)) {
                    callBack.onClickClearAll();
                }
            }
        });
        return new FilterViewHolder(chip);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        TemplateFilterTextView3 chip = (TemplateFilterTextView3) holder.itemView;
        TemplateCommonTagConfig config = templateCommonTagConfigs.get(position);
        chip.setText(config.tagName);
        chip.setTagType(config.type);
        chip.setTextSize(16);
        if (position == 0) {
            chip.notShowCanel();
        } else {
            chip.showCanel();
        }
    }

    @Override
    public int getItemCount() {
        // The list is read directly, so the caller must notify the adapter after changing it.
        return templateCommonTagConfigs.size();
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        FilterViewHolder(TemplateFilterTextView3 itemView) {
            super(itemView);
        }
    }

    public interface HomeFilterAdapterCallBack {
        void onClickCancelTag(String tag, int type);

        void onClickClearAll();
    }
}
