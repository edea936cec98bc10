/*
 * Binds one row of a "what's new" page from plain names, with the type fixed per adapter deciding
 * how each cell looks and whether it is locked. Fonts show their name in their own typeface.
 * Covers and logos load from ResManager's image store and request a download when the file is
 * missing. The other types load a thumbnail through Picasso, from the local file or else from the
 * CDN. A tap re-checks the lock, then sends toPurchase or toUse with the cell's current position.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ListcoverDownloadConfig;
import com.quasator.storyhighlightmaker.download.ThumbnailDownloadConfig;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.TypefaceCache;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * The resources of one "what's new" page. type: 0 template covers, 1 logos (by id), 2 icons, 3
 * frames (stickers of group), 4 backgrounds, 5 materials of group, 6 fonts. A locked resource
 * asks for the purchase, any other for its use.
 */
public class UpdateAdapter extends RecyclerView.Adapter<UpdateAdapter.UpdateViewHolder> {
    private final List<String> datas;
    private final int type;
    private final String group;
    private final Context context;
    /**
     * Optional; taps are ignored while it is null.
     */
    private ClickListener listener;

    public UpdateAdapter(List<String> datas, int type, Context context) {
        // With a null group; the group is only read by the lock checks of types 2, 3 and 5.
        this(datas, type, null, context);
    }

    public UpdateAdapter(List<String> datas, int type, String group, Context context) {
        this.datas = datas;
        this.type = type;
        this.group = group;
        this.context = context;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public int getType() {
        return type;
    }

    public List<String> getDatas() {
        return datas;
    }

    @NonNull
    @Override
    public UpdateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UpdateViewHolder(LayoutInflater.from(context).inflate(R.layout.item_update, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UpdateViewHolder holder, int position) {
        String name = datas.get(position);
        // Drives only the lock icon; the tap checks again, so an unlock made after this bind takes
        // effect without rebinding.
        boolean locked = isLock(name);
        holder.lock.setVisibility(locked ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (isLock(name)) {
                listener.toPurchase();
            } else {
                // Read at tap time, so it follows later moves in the list.
                listener.toUse(holder.getAdapterPosition());
            }
        });
        // Fonts are text only and return before any image loading.
        if (type == 6) {
            holder.ivImage.setVisibility(View.GONE);
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(name);
            holder.tvName.setTypeface(TypefaceCache.getInstance().getFont(name));
            return;
        }
        holder.tvName.setVisibility(View.GONE);
        if (type == 0 || type == 1) {
            // Covers come from the CDN like the home covers; NewUpdateView redraws the row when
            // the download ends.
            String base = name.endsWith(".webp") ? name.substring(0, name.length() - ".webp".length()) : name;
            // E.g. "summer.webp" and "summer" both give base "summer", so type 0 looks for
            // "listcover_summer.webp" and type 1 for "homelogo_summer.webp".
            String filename = type == 0 ? "listcover_" + base + ".webp" : "homelogo_" + base + ".webp";
            if (ResManager.getInstance().imageState(filename) == DownloadState.SUCCESS) {
                holder.ivImage.setVisibility(View.VISIBLE);
                Picasso.get().load(ResManager.getInstance().picPath(filename)).into(holder.ivImage);
            } else {
                // INVISIBLE keeps the cell's space; every bind that finds no file calls
                // downloadListcover again.
                holder.ivImage.setVisibility(View.INVISIBLE);
                ResManager.getInstance().downloadListcover(new ListcoverDownloadConfig("listcover_webp/", filename, type));
            }
            return;
        }
        // Other resources show their thumbnail: the downloaded one, else the CDN's.
        String filename = name.endsWith(".webp") ? name : name + ".webp";
        // Type 4 uses background thumbnails, 5 material ones, and 2, 3 and any other type sticker
        // ones.
        int thumbType = type == 4 ? ThumbnailDownloadConfig.THUMB_BG
                : type == 5 ? ThumbnailDownloadConfig.THUMB_MATERIAL : ThumbnailDownloadConfig.THUMB_STICKER;
        // Folder under the CDN base, matching the thumbnail kind chosen above.
        String folder = type == 4 ? "background/" : type == 5 ? "materail/" : "sticker/";
        File file = ResManager.getInstance().thumbnailPath(filename, thumbType);
        holder.ivImage.setVisibility(View.VISIBLE);
        // A local thumbnail wins; otherwise the URL is the cdn_base_url string plus folder,
        // "thumbnail/" and the file name, e.g. "background/thumbnail/sky.webp" for a type 4 name
        // "sky".
        if (file.exists()) {
            Picasso.get().load(file).into(holder.ivImage);
        } else {
            Picasso.get().load(context.getString(R.string.cdn_base_url) + folder + "thumbnail/" + filename).into(holder.ivImage);
        }
    }

    /**
     * Locked for this user, as UpdateDialog decides for the whole page.
     */
    private boolean isLock(String name) {
        // Types 2 and 3 share the group check; backgrounds depend on the "Background" unlock;
        // fonts and unknown types are never locked.
        switch (type) {
            case 0:
                return VipManager.getInstance().isVipTemplate(ConfigManager.getInstance().getHomeStoryCover(name));
            case 1:
                return VipManager.getInstance().isVipTemplateLogo(name);
            case 2:
            case 3:
                return ConfigManager.getInstance().isVipElement(group, name) && !VipManager.getInstance().isUnlock(group);
            case 4:
                return !ConfigManager.getInstance().isBackgroundBeanFree(name) && !VipManager.getInstance().isUnlock("Background");
            case 5:
                return ConfigManager.getInstance().isVipMaterial(group, name) && !VipManager.getInstance().isUnlock(group);
            default:
                return false;
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty row.
        return datas == null ? 0 : datas.size();
    }

    static class UpdateViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivImage;
        private final ImageView lock;
        private final TextView tvName;

        UpdateViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            lock = itemView.findViewById(R.id.lock);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface ClickListener {
        void toPurchase();

        void toUse(int pos);
    }
}
