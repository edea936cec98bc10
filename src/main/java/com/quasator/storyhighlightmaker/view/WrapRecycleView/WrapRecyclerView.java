package com.quasator.storyhighlightmaker.view.WrapRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with header views in front of its adapter's rows. setAdapter wraps the adapter, so
 * getAdapter returns the wrapper and its positions count the headers: adapter row i is wrapper row
 * i + header count.
 */
public class WrapRecyclerView extends RecyclerView {
    private final List<View> headerViews = new ArrayList<>();

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Headers are shown in the order they are added. Add them before setAdapter.
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new WrapAdapter(headerViews, adapter));
    }

    /**
     * Header rows get the view types -1, -2, ... (the wrapped adapter's own types stay as they
     * are). Attach events of every row reach the wrapped adapter with wrapper positions, so it can
     * make the header and its footer span the full row. Changes are announced on the wrapper
     * (getAdapter()).
     */
    private static class WrapAdapter extends Adapter<ViewHolder> {
        private final List<View> headers;
        private final Adapter adapter;

        WrapAdapter(List<View> headers, Adapter adapter) {
            this.headers = headers;
            this.adapter = adapter;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                return -1 - position;
            }
            return adapter.getItemViewType(position - headers.size());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType < 0) {
                return new ViewHolder(headers.get(-1 - viewType)) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (position >= headers.size()) {
                adapter.onBindViewHolder(holder, position - headers.size());
            }
        }

        @Override
        public int getItemCount() {
            return headers.size() + adapter.getItemCount();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            adapter.onViewAttachedToWindow(holder);
        }
    }
}
