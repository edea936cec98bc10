/*
 * Binds Materail entries into StickerAdapter's cell layout and view holder, keeping the
 * highlighted entry by name in selectName. An entry whose name starts with "#" is a colour swatch:
 * it counts as on the device and is drawn as a ColorDrawable. Any other entry loads its thumbnail
 * or file and starts one thumbnail download per name. A tap records clickName, then either selects
 * the entry and calls the listener or starts the entry's download. setItemClickListener also
 * supplies the context the cells are inflated with, so it comes before the first cell is created.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.ItemType;
import com.quasator.storyhighlightmaker.bean.Materail;
import com.quasator.storyhighlightmaker.bean.entity.MaterailConfig;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ThumbnailDownloadConfig;
import com.quasator.storyhighlightmaker.listener.ItemClickListener;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.VipManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of a material group: a "#RRGGBB" entry is a plain colour swatch, any other entry a texture
 * file (icon_color.webp is the custom-colour button). A texture that is not on the device starts its
 * download, and the panel applies it when its MaterailDownloadEvent names the last clicked one.
 */
public class TextColorAdapter extends RecyclerView.Adapter<StickerAdapter.ItemViewHolder> {

    private List<Materail> datas;
    /**
     * Set only by setItemClickListener, not by the constructor.
     */
    private Context context;
    private ItemClickListener itemClickListener;
    private String selectName;
    /**
     * The last tapped entry, recorded even when it still has to download.
     */
    private String clickName;
    /**
     * Names whose thumbnail download was started; never cleared, so each is asked for once.
     */
    private final Set<String> thumbnailAsked = new HashSet<>();

    public TextColorAdapter(List<Materail> datas) {
        this.datas = datas;
    }

    public void setItemClickListener(ItemClickListener itemClickListener, Context context) {
        this.itemClickListener = itemClickListener;
        this.context = context;
    }

    public List<Materail> getDatas() {
        return datas;
    }

    /**
     * Swaps the list; the caller refreshes.
     */
    public void setDatas(List<Materail> datas) {
        this.datas = datas;
    }

    public void setSelectName(String name) {
        selectName = name;
    }

    public String getClickName() {
        return clickName;
    }

    /**
     * Selects the entry named so, or the swatch of a colour given as its int in decimal (as
     * String.valueOf(color)), and returns its position; null or no match clears the selection and
     * returns -1.
     */
    public int selectTextColor(String name) {
        // Cleared first so a null or unmatched name leaves nothing highlighted.
        selectName = null;
        int index = -1;
        if (name != null) {
            for (int i = 0; i < datas.size(); i++) {
                String itemName = datas.get(i).name;
                // A swatch also matches Color.parseColor's int in decimal: "#FF0000" parses to
                // 0xFFFF0000, whose String.valueOf is "-65536", so selectTextColor("-65536")
                // selects it.
                if (name.equals(itemName) || (isColor(itemName) && name.equals(String.valueOf(Color.parseColor(itemName))))) {
                    // Stores the entry's own name, since onBindViewHolder highlights by exact
                    // equals.
                    selectName = itemName;
                    index = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
        return index;
    }

    public int selectMaterial(String name) {
        // Materials and colours share the same lookup.
        return selectTextColor(name);
    }

    public int selectColor(String name) {
        return selectTextColor(name);
    }

    /**
     * Highlights the entry at pos; -1 or a position past the list clears the highlight.
     */
    public void setSelectPos(int pos) {
        // E.g. pos 3 on a three-entry list clears the highlight.
        selectName = pos >= 0 && pos < datas.size() ? datas.get(pos).name : null;
        notifyDataSetChanged();
    }

    /**
     * Uses the first entry, as a tap on it would (after the group was bought).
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
        Materail materail = datas.get(position);
        h.itemView.setOnClickListener(v -> clickItem(position));
        // Swatches never download, so they start as on the device and never show the download
        // mark.
        boolean onDevice = true;
        if (isColor(materail.name)) {
            // Cancels a texture load left on a recycled view so it cannot overwrite the swatch.
            Glide.with(MyApplication.appContext).clear(h.ivImage);
            h.ivImage.setImageDrawable(new ColorDrawable(Color.parseColor(materail.name)));
        } else {
            onDevice = ResManager.getInstance().materailState(materail.name) == DownloadState.SUCCESS;
            String uri = null;
            // Order of choice: thumbnail, then full texture, otherwise a one-time thumbnail
            // request.
            if (ResManager.getInstance().thumbnailState(materail.name, ThumbnailDownloadConfig.THUMB_MATERIAL) == DownloadState.SUCCESS) {
                uri = StickerAdapter.uri(ResManager.getInstance().thumbnailPath(materail.name, ThumbnailDownloadConfig.THUMB_MATERIAL), "materail/thumbnail/" + materail.name);
            } else if (onDevice) {
                uri = StickerAdapter.uri(ResManager.getInstance().materailPath(materail.name), "materail/" + materail.name);
            } else if (thumbnailAsked.add(materail.name)) {
                ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(materail.name, ThumbnailDownloadConfig.THUMB_MATERIAL));
            }
            Glide.with(MyApplication.appContext).load(uri).into(h.ivImage);
        }
        h.download.setVisibility(onDevice ? View.GONE : View.VISIBLE);
        // Applies to swatches too: any non-free entry shows the lock while its group is not
        // unlocked.
        h.lock.setVisibility(!materail.free && !VipManager.getInstance().isUnlock(materail.group) ? View.VISIBLE : View.GONE);
        h.itemView.setSelected(materail.name.equals(selectName));
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    private void clickItem(int position) {
        // Skips a position captured at bind time that lies past a list set later by setDatas.
        if (position >= datas.size()) {
            return;
        }
        Materail materail = datas.get(position);
        clickName = materail.name;
        // Swatches are always treated as ready to use.
        DownloadState state = isColor(materail.name) ? DownloadState.SUCCESS : ResManager.getInstance().materailState(materail.name);
        if (state == DownloadState.SUCCESS) {
            selectName = materail.name;
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.itemClick(position, ItemType.TEXT_MATERAIL);
            }
        } else if (state == DownloadState.FAIL) {
            ResManager.getInstance().downloadMaterail(new MaterailConfig(materail));
        }
    }

    private static boolean isColor(String name) {
        // Any name beginning with "#" is treated as a colour and later parsed with
        // Color.parseColor.
        return name != null && name.startsWith("#");
    }
}
