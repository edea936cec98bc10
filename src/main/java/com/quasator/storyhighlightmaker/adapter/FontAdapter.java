/*
 * Binds each Font to a cell in one of two ways. A downloaded font draws its sample text in its own
 * typeface. A font not yet downloaded shows a thumbnail image, and ResManager is asked for that
 * thumbnail at most once in this adapter's life. Selection is held by name in selectName, so it
 * survives refreshes. clickName records the last tapped font whether or not that font could be
 * used.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.Font;
import com.quasator.storyhighlightmaker.bean.ItemType;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ThumbnailDownloadConfig;
import com.quasator.storyhighlightmaker.listener.ItemClickListener;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.utils.TypefaceCache;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of the fonts. A font on the device shows a sample in itself and is selected and reported at
 * once; one that is not shows its thumbnail (&lt;fontName&gt;.png) and starts its download, and the
 * panel applies it when its FontDownloadEvent names the last clicked font (getClickName).
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    private final List<Font> fonts;
    private final Context context;
    private ItemClickListener itemClickListener;
    private String selectName;
    private String clickName;
    /**
     * Holds the thumbnail names already requested. add() returns false for a name already present,
     * so a rebind does not request the same thumbnail again, even if the first request failed.
     */
    private final Set<String> thumbnailAsked = new HashSet<>();

    public FontAdapter(List<Font> fonts, Context context) {
        this.fonts = fonts;
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<Font> getFonts() {
        return fonts;
    }

    public String getClickName() {
        return clickName;
    }

    /**
     * Takes a name rather than a position, so it may name a font not in this list; then no cell
     * shows as selected.
     */
    public void setSelectFont(String fontName) {
        selectName = fontName;
        notifyDataSetChanged();
    }

    /**
     * Highlights the font at pos; -1 or a position past the list clears the highlight.
     */
    public void setSelectPos(int pos) {
        // For example, with five fonts, pos 2 selects the third font's name, while 5 or -1 sets
        // selectName to null.
        selectName = pos >= 0 && pos < fonts.size() ? fonts.get(pos).fontName : null;
        notifyDataSetChanged();
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(context).inflate(R.layout.item_brandkit_font, parent, false));
    }

    @Override
    public void onBindViewHolder(FontViewHolder h, int position) {
        Font font = fonts.get(position);
        h.itemView.setOnClickListener(v -> clickItem(position));
        boolean onDevice = ResManager.getInstance().fontState(font.fontName) == DownloadState.SUCCESS;
        String thumbnail = font.fontName + ".png";
        if (onDevice) {
            // Clearing Glide first cancels any thumbnail load started when this recycled cell
            // showed an undownloaded font, so that load cannot land over the typeface sample.
            Glide.with(MyApplication.appContext).clear(h.ivImage);
            h.tvFont.setVisibility(View.VISIBLE);
            h.tvFont.setTypeface(TypefaceCache.getInstance().getFont(font.fontName));
        } else {
            h.tvFont.setVisibility(View.GONE);
            String uri = null;
            // Thumbnail state and path are keyed by the .png name, not by the font name. Glide is
            // still called when uri is null, so a recycled cell's previous image is replaced.
            if (ResManager.getInstance().thumbnailState(thumbnail, ThumbnailDownloadConfig.THUMB_FONT) == DownloadState.SUCCESS) {
                uri = StickerAdapter.uri(ResManager.getInstance().thumbnailPath(thumbnail, ThumbnailDownloadConfig.THUMB_FONT), "font/thumbnail/" + thumbnail);
            } else if (thumbnailAsked.add(thumbnail)) {
                ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(thumbnail, ThumbnailDownloadConfig.THUMB_FONT));
            }
            Glide.with(MyApplication.appContext).load(uri).into(h.ivImage);
        }
        h.download.setVisibility(onDevice ? View.GONE : View.VISIBLE);
        // A null selectName highlights no cell.
        h.itemView.setSelected(font.fontName.equals(selectName));
    }

    @Override
    public int getItemCount() {
        return fonts == null ? 0 : fonts.size();
    }

    private void clickItem(int position) {
        Font font = fonts.get(position);
        clickName = font.fontName;
        // Only SUCCESS selects the font and reports it. FAIL starts the font download again. Any
        // other state only leaves clickName set.
        DownloadState state = ResManager.getInstance().fontState(font.fontName);
        if (state == DownloadState.SUCCESS) {
            selectName = font.fontName;
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.itemClick(position, ItemType.FONT);
            }
        } else if (state == DownloadState.FAIL) {
            ResManager.getInstance().downloadFont(font);
        }
    }

    static class FontViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvFont;
        View download;

        FontViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvFont = itemView.findViewById(R.id.tv_font);
            download = itemView.findViewById(R.id.iv_download);
        }
    }
}
