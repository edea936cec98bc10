/*
 * Extends StickerAdapter with one extra row after all the stickers. That row has view type
 * TYPE_HELP, binds no data and spans the whole grid width. Sticker rows go through the parent's
 * create and bind. A tap on the help row calls CallBack.onClickHelp only when a callback is set.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.Sticker;

import java.util.List;

/**
 * The stickers found by the filter, and after them a full-width row that asks for advice when the
 * wanted icon is missing (CallBack.onClickHelp).
 */
public class FilterStickerAdapter extends StickerAdapter {

    private static final int TYPE_HELP = 1;
    private CallBack callBack;

    public FilterStickerAdapter(List<Sticker> datas, Context context) {
        super(datas, 0, context);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getItemCount() {
        // The extra row sits one index past the last sticker. With three stickers, positions 0 to
        // 2 are stickers and 3 is the help row.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With three stickers, super.getItemCount() is 3, so position 3 returns TYPE_HELP.
        // Positions 0 to 2 return 0, the type the parent is asked to create.
        return position == super.getItemCount() ? TYPE_HELP : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HELP) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_panel_filter_help, parent, false);
            view.setOnClickListener(v -> {
                if (callBack != null) {
                    callBack.onClickHelp();
                }
            });
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The help row has no data to bind, so only sticker rows reach the parent's binding.
        if (getItemViewType(position) != TYPE_HELP) {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is set only for a GridLayoutManager and replaces any lookup set earlier.
        // It gives the help row every column and each sticker one column.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_HELP ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    public interface CallBack {
        void onClickHelp();
    }
}
