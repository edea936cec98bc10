/*
 * Binds each item name of a pack to a cell, choosing by type the thumbnail kind, the asset folder
 * and the ResManager file and state lookups. A cell prefers the downloaded thumbnail, then the
 * downloaded item; with neither it starts one thumbnail download per name. The adapter does not
 * redraw itself when a download ends.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ThumbnailDownloadConfig;
import com.quasator.storyhighlightmaker.manager.ResManager;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of the items of one pack (type 0 icon, 1 frame, 2 background). A cell shows the item's
 * thumbnail, or the item itself while it is on the device; a missing thumbnail is asked for once,
 * and the screen refreshes the cell when its ThumbnailDownloadEvent arrives.
 */
public class PurchaseDetailAdapter extends RecyclerView.Adapter<PurchaseDetailAdapter.ViewHolder> {
    private final List<String> imgs;
    private final int type;
    private final Context context;
    /**
     * Names whose thumbnail download was already started; never cleared, so each name is asked for
     * at most once while this adapter lives.
     */
    private final Set<String> thumbnailAsked = new HashSet<>();

    public PurchaseDetailAdapter(List<String> imgs, int type, Context context) {
        this.imgs = imgs;
        this.type = type;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String name = imgs.get(position);
        // Any type other than 0 or 1 is handled as a background.
        int thumbType = type == 0 ? ThumbnailDownloadConfig.THUMB_STICKER
                : type == 1 ? ThumbnailDownloadConfig.THUMB_MATERIAL : ThumbnailDownloadConfig.THUMB_BG;
        // Asset path prefix for StickerAdapter.uri, used when the ResManager file is absent.
        String folder = type == 0 ? "sticker/" : type == 1 ? "materail/" : "background/";
        ResManager res = ResManager.getInstance();
        File item = type == 0 ? res.stickerPath(name) : type == 1 ? res.materailPath(name) : res.bgPath(name);
        DownloadState itemState = type == 0 ? res.stickerState(name, null) : type == 1 ? res.materailState(name) : res.bgState(name);
        String uri = null;
        // Order of choice: thumbnail, then the full item, otherwise no picture.
        if (res.thumbnailState(name, thumbType) == DownloadState.SUCCESS) {
            uri = StickerAdapter.uri(res.thumbnailPath(name, thumbType), folder + "thumbnail/" + name);
        } else if (itemState == DownloadState.SUCCESS) {
            uri = StickerAdapter.uri(item, folder + name);
        } else if (thumbnailAsked.add(name)) {
            res.downloadThumbnail(new ThumbnailDownloadConfig(name, thumbType));
        }
        // Runs even with a null uri, so Glide replaces whatever request a recycled cell held.
        Glide.with(context).load(uri).into(holder.ivImage);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid.
        return imgs == null ? 0 : imgs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
        }
    }
}
