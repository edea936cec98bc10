/*
 * Shows an add tile at position 0 and the pictures after it, so list index i sits at adapter
 * position i + 1. resetData copies the given paths into the adapter's own list and redraws. Taps
 * on the add tile call onAddItem; taps on a picture or its delete mark pass the picture's list
 * index, not its adapter position.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the user's own pictures (file paths): an add tile first, then one cell per picture with
 * a delete mark. Callbacks get the picture's index in the list given to resetData.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

    private final Context context;
    private final MediaAdapterCallBack callBack;
    /**
     * Holds its own elements: a later change to the caller's list shows only after another
     * resetData.
     */
    private final List<String> medias = new ArrayList<>();

    public MediaAdapter(Context context, MediaAdapterCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public void resetData(List<String> medias) {
        this.medias.clear();
        this.medias.addAll(medias);
        notifyDataSetChanged();
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaViewHolder(LayoutInflater.from(context).inflate(R.layout.item_brandkit_media, parent, false));
    }

    @Override
    public void onBindViewHolder(MediaViewHolder h, int position) {
        // E.g. the third picture (list index 2) is bound at position 3, and its callbacks receive
        // 2.
        boolean add = position == 0;
        h.add.setVisibility(add ? View.VISIBLE : View.GONE);
        h.delete.setVisibility(add ? View.GONE : View.VISIBLE);
        if (add) {
            // Cancels any picture load left on a recycled view, so it cannot land in the add tile.
            Glide.with(MyApplication.appContext).clear(h.ivImage);
            h.itemView.setOnClickListener(v -> callBack.onAddItem());
        } else {
            // Each entry is a local file path, turned into a file Uri for Glide.
            Glide.with(MyApplication.appContext).load(Uri.fromFile(new File(medias.get(position - 1)))).into(h.ivImage);
            h.itemView.setOnClickListener(v -> callBack.onClickItem(position - 1));
            h.delete.setOnClickListener(v -> callBack.onDeleteItem(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one cell, the add tile.
        return medias.size() + 1;
    }

    public interface MediaAdapterCallBack {
        void onClickItem(int pos);

        void onDeleteItem(int pos);

        void onAddItem();
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        View add;
        View delete;

        MediaViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            add = itemView.findViewById(R.id.tv_add);
            delete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
