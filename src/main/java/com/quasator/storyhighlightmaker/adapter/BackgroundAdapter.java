package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.BackgroundBean;
import com.quasator.storyhighlightmaker.bean.ItemType;
import com.quasator.storyhighlightmaker.bean.entity.BgConfig;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ThumbnailDownloadConfig;
import com.quasator.storyhighlightmaker.listener.ItemClickListener;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.VipManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of a background group. A background on the device is selected and reported at once; one
 * that is not starts its download, and the panel applies it when its BgDownloadEvent names the
 * last clicked background (getClickName). Cells show the background's thumbnail, or the
 * background itself, with a mark while it is not on the device and a lock while paid backgrounds
 * are locked.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<StickerAdapter.ItemViewHolder> {

    private List<BackgroundBean> datas;
    private final Context context;
    private ItemClickListener itemClickListener;
    private String selectName;
    private String clickName;
    private final Set<String> thumbnailAsked = new HashSet<>();

    public BackgroundAdapter(List<BackgroundBean> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<BackgroundBean> getDatas() {
        return datas;
    }

    /**
     * Swaps the list; the caller refreshes.
     */
    public void setDatas(List<BackgroundBean> datas) {
        this.datas = datas;
    }

    /**
     * Selects the background of that name and returns its position in this group, or -1; the
     * caller refreshes.
     */
    public int setSelectName(String name) {
        selectName = name;
        for (int i = 0; datas != null && i < datas.size(); i++) {
            if (datas.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public String getClickName() {
        return clickName;
    }

    /**
     * Highlights the background at pos; -1 or a position past the list clears the highlight.
     */
    public void setSelectPos(int pos) {
        selectName = pos >= 0 && pos < datas.size() ? datas.get(pos).name : null;
        notifyDataSetChanged();
    }

    /**
     * Uses the first background, as a tap on it would.
     */
    public void onfirstItem() {
        if (datas != null && datas.size() > 0) {
            clickItem(0);
        }
    }

    @Override
    public StickerAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_panel_sticker, parent, false);
        return new StickerAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerAdapter.ItemViewHolder h, int position) {
        BackgroundBean bg = datas.get(position);
        h.itemView.setOnClickListener(v -> clickItem(position));
        boolean onDevice = ResManager.getInstance().bgState(bg.name) == DownloadState.SUCCESS;
        String uri = null;
        if (ResManager.getInstance().thumbnailState(bg.name, ThumbnailDownloadConfig.THUMB_BG) == DownloadState.SUCCESS) {
            uri = StickerAdapter.uri(ResManager.getInstance().thumbnailPath(bg.name, ThumbnailDownloadConfig.THUMB_BG), "background/thumbnail/" + bg.name);
        } else if (onDevice) {
            uri = StickerAdapter.uri(ResManager.getInstance().bgPath(bg.name), "background/" + bg.name);
        } else if (thumbnailAsked.add(bg.name)) {
            ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(bg.name, ThumbnailDownloadConfig.THUMB_BG));
        }
        Glide.with(MyApplication.appContext).load(uri).into(h.ivImage);
        h.download.setVisibility(onDevice ? View.GONE : View.VISIBLE);
        h.lock.setVisibility(!bg.free && !VipManager.getInstance().isUnlock("Background") ? View.VISIBLE : View.GONE);
        h.itemView.setSelected(bg.name.equals(selectName));
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    private void clickItem(int position) {
        BackgroundBean bg = datas.get(position);
        clickName = bg.name;
        DownloadState state = ResManager.getInstance().bgState(bg.name);
        if (state == DownloadState.SUCCESS) {
            selectName = bg.name;
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.itemClick(position, ItemType.BACKGROUND);
            }
        } else if (state == DownloadState.FAIL) {
            ResManager.getInstance().downloadBg(new BgConfig(bg));
        }
    }
}
