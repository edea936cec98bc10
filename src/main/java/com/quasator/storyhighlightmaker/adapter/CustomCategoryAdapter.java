/*
 * Shows a list of categories, each with a thumbnail from the app's assets and a title, and tracks
 * one selection by title rather than by position. The selection starts at the first item's title.
 * A tap on an item moves it, and resetSelectName puts it back on the first title. Each change
 * rebinds every row so the marker follows.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.CustomCategory;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CustomCategoryAdapter extends RecyclerView.Adapter<CustomCategoryAdapter.CustomViewHolder> {

    private List<CustomCategory> datas;
    private Context context;
    /**
     * Title of the selected category. It stays null when the list is null or empty at
     * construction. setData compares titles ignoring case, so two entries whose titles differ only
     * in case are both marked.
     */
    private String selectName;

    public String getSelectName() {
        return selectName;
    }

    /**
     * Rebinds all rows even when the list is null or empty, and in that case the previous
     * selection is kept.
     */
    public void resetSelectName() {
        if (datas != null && datas.size() > 0) {
            selectName = datas.get(0).title;
        }
        notifyDataSetChanged();
    }

    public CustomCategoryAdapter(List<CustomCategory> datas, Context context) {
        this.datas = datas;
        this.context = context;
        if (datas != null && datas.size() > 0) {
            selectName = datas.get(0).title;
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.item_custom_category, parent, false);
        return new CustomViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        CustomCategory info = datas.get(position);
        // onClick reads this position tag to find the tapped entry.
        holder.itemView.setTag(position);
        holder.setData(info, position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Only swaps the list reference. Nothing is notified here, and the selected title is left
     * unchanged.
     */
    public void setDatas(List<CustomCategory> datas) {
        this.datas = datas;
    }

    public List<CustomCategory> getDatas() {
        return datas;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView ivImage;
        private ImageView ivSelect;
        private TextView tvName;
        private CustomCategory info;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ivImage =  itemView.findViewById(R.id.iv_image);
            ivSelect =  itemView.findViewById(R.id.iv_select);
            tvName =  itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
            ViewGroup.LayoutParams p = itemView.getLayoutParams();
            // Each row is a third of the screen wide, e.g. a 1080 px screen gives 360 px rows. The
            // params already exist because onCreateViewHolder inflates with the parent.
            p.width = (int) (DensityUtil.getScreenWidth() / 3f);
            itemView.setLayoutParams(p);
        }


        public void setData(CustomCategory info, int position) {
            if (info != null) {
                itemView.setVisibility(View.VISIBLE);
                this.info = info;
                Picasso.get().load("file:///android_asset/sticker/thumbnail/" + info.imageName).into(ivImage);
                tvName.setText(info.title);
                if (info.title.equalsIgnoreCase(selectName)) {
                    ivSelect.setVisibility(View.VISIBLE);
                    tvName.setSelected(true);
                } else {
                    ivSelect.setVisibility(View.INVISIBLE);
                    tvName.setSelected(false);
                }
            } else {
                itemView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Reads the tag set in onBindViewHolder. It ignores a null list, an out-of-range
            // position or a null entry before moving the selection and rebinding everything.
            int pos = (int) v.getTag();
            if (datas == null) {
                return;
            }
            if (pos < 0 || pos >= datas.size()) {
                return;
            }
            if (datas.get(pos) == null) {
                return;
            }
            selectName = datas.get(pos).title;
            notifyDataSetChanged();
        }
    }
}
