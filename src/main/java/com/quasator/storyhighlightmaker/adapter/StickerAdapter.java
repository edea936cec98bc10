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
import com.quasator.storyhighlightmaker.bean.ItemType;
import com.quasator.storyhighlightmaker.bean.Sticker;
import com.quasator.storyhighlightmaker.bean.entity.StickerConfig;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ThumbnailDownloadConfig;
import com.quasator.storyhighlightmaker.listener.ItemClickListener;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.VipManager;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of a group's stickers. A sticker on the device is selected and reported at once; one that
 * is not starts its download, and the panel applies it when its StickerDownloadEvent names the
 * last clicked sticker (getClickName). Cells show the sticker's thumbnail, or the sticker itself,
 * with a mark while it is not on the device and a lock while its paid group is locked.
 */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<Sticker> datas;
    protected final Context context;
    private ItemClickListener itemClickListener;
    private String selectName;
    private String clickName;
    /**
     * Thumbnails asked for once, so a failed thumbnail download is not asked for on every bind.
     */
    private final Set<String> thumbnailAsked = new HashSet<>();

    /**
     * @param type the kind of list; the panels pass 0
     */
    public StickerAdapter(List<Sticker> datas, int type, Context context) {
        this.datas = datas;
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<Sticker> getDatas() {
        return datas;
    }

    /**
     * Swaps the list; the caller refreshes.
     */
    public void setDatas(List<Sticker> datas) {
        this.datas = datas;
    }

    public void setSelectName(String name) {
        selectName = name;
    }

    public String getClickName() {
        return clickName;
    }

    /**
     * Selects the sticker of that name and returns its position, or -1.
     */
    public int setSelectSticker(String name) {
        selectName = name;
        notifyDataSetChanged();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Highlights the sticker at pos; -1 or a position past the list clears the highlight.
     */
    public void setSelectPos(int pos) {
        selectName = pos >= 0 && pos < datas.size() ? datas.get(pos).name : null;
        notifyDataSetChanged();
    }

    /**
     * Uses the first sticker, as a tap on it would (after the group was bought).
     */
    public void onfirstItem() {
        if (datas != null && datas.size() > 0) {
            clickItem(0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_panel_sticker, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Sticker sticker = datas.get(position);
        ItemViewHolder h = (ItemViewHolder) holder;
        h.itemView.setOnClickListener(v -> clickItem(position));
        boolean onDevice = ResManager.getInstance().stickerState(sticker.name, sticker.group) == DownloadState.SUCCESS;
        String uri = null;
        if (ResManager.getInstance().thumbnailState(sticker.name, ThumbnailDownloadConfig.THUMB_STICKER) == DownloadState.SUCCESS) {
            uri = uri(ResManager.getInstance().thumbnailPath(sticker.name, ThumbnailDownloadConfig.THUMB_STICKER), "sticker/thumbnail/" + sticker.name);
        } else if (onDevice) {
            uri = uri(ResManager.getInstance().stickerPath(sticker.name), "sticker/" + sticker.name);
        } else if (thumbnailAsked.add(sticker.name)) {
            ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(sticker.name, ThumbnailDownloadConfig.THUMB_STICKER));
        }
        Glide.with(MyApplication.appContext).load(uri).into(h.ivImage);
        h.download.setVisibility(onDevice ? View.GONE : View.VISIBLE);
        boolean locked = ConfigManager.getInstance().isVipElement(sticker.group, sticker.name) && !VipManager.getInstance().isUnlock(sticker.group);
        h.lock.setVisibility(locked ? View.VISIBLE : View.GONE);
        h.itemView.setSelected(sticker.name.equals(selectName));
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    private void clickItem(int position) {
        if (position >= datas.size()) {
            return;
        }
        Sticker sticker = datas.get(position);
        clickName = sticker.name;
        DownloadState state = ResManager.getInstance().stickerState(sticker.name, sticker.group);
        if (state == DownloadState.SUCCESS) {
            selectName = sticker.name;
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.itemClick(position, ItemType.STICKER);
            }
        } else if (state == DownloadState.FAIL) {
            ResManager.getInstance().downloadSticker(new StickerConfig(sticker));
        }
    }

    /**
     * The downloaded file when there is one, otherwise the same path in the assets.
     */
    static String uri(File file, String assetPath) {
        return file.exists() ? Uri.fromFile(file).toString() : "file:///android_asset/" + assetPath;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        View download;
        View lock;

        ItemViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            download = itemView.findViewById(R.id.iv_download);
            lock = itemView.findViewById(R.id.iv_lock);
        }
    }
}
