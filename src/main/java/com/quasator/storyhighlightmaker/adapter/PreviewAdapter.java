/*
 * Shows preview images for a list of work names, each loaded by Picasso from a cover file on disk.
 * Every row uses the item_preview layout, and the holder turns the name into a cover path under
 * FileUtil.mStoryPath.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.CircleTransform;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.InsShowViewHolder> {

    private Context context;
    /**
     * Work names held by reference; getItemCount returns 0 while the list is null.
     */
    private List<String> imgs;
    private CircleTransform circleTransform = new CircleTransform();

    public PreviewAdapter(List<String> imgs, Context context) {
        this.imgs = imgs;
        this.context = context;
    }


    @Override
    public InsShowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.
                from(context).
                inflate(viewType, parent, false);

        return new InsShowViewHolder(rootView);
    }

    // 将数据和view依附起来
    @Override
    public void onBindViewHolder(InsShowViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        if (imgs == null) return 0;
        return imgs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type and is inflated directly in onCreateViewHolder.
        return R.layout.item_preview;
    }

    public class InsShowViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;

        public InsShowViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.image_icon);
        }

        public void setData(int pos) {
            if (pos < imgs.size()) {
                String path = imgs.get(pos);
                // Replaces every "work" with "cover" and appends ".jpg"; for example "work_5"
                // becomes mStoryPath + ".cover/cover_5.jpg".
                path = path.replace("work", "cover") + ".jpg";

                String coverPath = FileUtil.mStoryPath + ".cover/" + path;

                File file = new File(coverPath);
                // Picasso reads the file from disk straight into ivImage.
                Picasso.get().load(file).into(ivImage);
            } else{
                ivImage.setVisibility(View.INVISIBLE);
            }
        }
    }
}
