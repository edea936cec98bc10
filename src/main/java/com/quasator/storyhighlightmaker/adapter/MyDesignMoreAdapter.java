/*
 * Lists saved brand-kit designs, given as file names, in a grid where each cell shows a cover
 * image over a frame view plus a lock badge for VIP templates. For every name it builds
 * FileUtil.mBrandKitPath + ".work/work_" + name, parses the template through ConfigManager, and
 * uses the template's width and height both to size the views and, in the span lookup, to give
 * landscape designs a whole row. Clicks go from each holder, via the position tag set in
 * onBindViewHolder, to BrandKitAdapterCallBack.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.brandkit.Template;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class MyDesignMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final String TAG = "MyDesignMoreAdapter";

    private Context context;
    private BrandKitAdapterCallBack callBack;
    /**
     * Design file names, not full paths; resetData replaces the list by reference.
     */
    private List<String> templates = new ArrayList<>();

    private boolean hideLoading = false;

    public MyDesignMoreAdapter(Context context, BrandKitAdapterCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        initData();
    }

    private void initData() {
        templates.clear();
    }

    /**
     * A null list keeps the current names but still refreshes every row.
     */
    public void resetData(List<String> data) {
        if (data != null) {
            this.templates = data;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, inflated directly.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);

        return new BrandKitCenterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BrandKitCenterViewHolder) {
            // The holder's onClick reads this position back from the tag.
            holder.itemView.setTag(position);
            ((BrandKitCenterViewHolder) holder).setData(position);
        }
    }


    /**
     * Only takes effect when a GridLayoutManager is set before the adapter is attached; other
     * managers keep their own sizing.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = ((GridLayoutManager) manager);
            // The earlier lookup is kept so portrait and square items can fall back to it.
            final GridLayoutManager.SpanSizeLookup spanLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    String path = templates.get(position);
                    // Parses the template again on every span query, using the same path scheme as
                    // the holder's setData.
                    Template template = ConfigManager.getInstance().getBrandKitTemplateForJson(FileUtil.mBrandKitPath + ".work/work_" + path);
                    // A template that fails to load takes a single span.
                    if (template == null) return 1;

                    // Landscape designs fill the whole row; for example, with three spans a 1600
                    // by 900 template gets 3, while a portrait one gets the earlier lookup's size
                    // or 1.
                    if (template.width > template.height) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        if (spanLookup != null) {
                            return spanLookup.getSpanSize(position);
                        } else {
                            return 1;
                        }
                    }
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_brand_kit;
    }


    @Override
    public int getItemCount() {
        if (templates == null) return 0;
        return templates.size();
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Portrait and square templates get half of the screen width minus 60 dp with 10 dp side
     * margins, landscape ones the screen width minus 36 dp with 8 dp margins; for example, if the
     * screen is 1080 px and dp2px(60) yields 180, a portrait cover is 450 px wide.
     */
    protected void initTemplateSize(ImageView imageView, Template template) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        if (template.width <= template.height) {
            params.width = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(60)) / 2;
            params.leftMargin = (int) DensityUtil.dp2px(10);
            params.rightMargin = (int) DensityUtil.dp2px(10);
        } else {
            params.width = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(36));
            params.leftMargin = (int) DensityUtil.dp2px(8);
            params.rightMargin = (int) DensityUtil.dp2px(8);
        }
        params.addRule(RelativeLayout.RIGHT_OF);

        // The width is divided by the template width before multiplying by its height, tying the
        // image's shape to the template's.
        params.height = (int) (params.width / template.width * template.height);

        imageView.setLayoutParams(params);
    }


    public class BrandKitCenterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Template template;
        private ImageView ivImage, ivDefault;

        private ImageView lock;
        /**
         * Holds the full template path after setData, from which the cover path is derived.
         */
        private String path;

        public BrandKitCenterViewHolder(View itemView) {
            super(itemView);
            lock = itemView.findViewById(R.id.lock);
            ivDefault = itemView.findViewById(R.id.iv_default);
            ivImage = itemView.findViewById(R.id.iv_image);
            itemView.setOnClickListener(this);
        }

        public void setData(int pos) {
            if (templates != null && pos < templates.size()) {
                path = templates.get(pos);
            }

            // Without a name there is no template to load, so the views keep whatever they last
            // showed.
            if (TextUtils.isEmpty(path)) return;
            path = FileUtil.mBrandKitPath + ".work/work_" + path;
            template = ConfigManager.getInstance().getBrandKitTemplateForJson(path);
            if (template == null) return;

            boolean isVipTemplate = VipManager.getInstance().isVipTemplate(template);
            // The lock shows only for a non-VIP user on a VIP template.
            if (VipManager.getInstance().isVip() || !isVipTemplate) {
                lock.setVisibility(View.INVISIBLE);
            } else {
                lock.setVisibility(View.VISIBLE);
            }

            // The frame view is 2 dp wider than the image in both cases, with side margins 1 dp
            // smaller on each side.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivDefault.getLayoutParams();
            if (template.width <= template.height) {
                params.width = (int) ((int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(60)) / 2 + DensityUtil.dp2px(2));
                params.leftMargin = (int) DensityUtil.dp2px(9);
                params.rightMargin = (int) DensityUtil.dp2px(9);
            } else {
                params.width = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(34));
                params.leftMargin = (int) DensityUtil.dp2px(7);
                params.rightMargin = (int) DensityUtil.dp2px(7);
            }
            // Scales the inner width the same way as the image and adds 2 dp back, so the frame is
            // also 2 dp taller than the image.
            params.height = (int) ((params.width - DensityUtil.dp2px(2)) / template.width * template.height + DensityUtil.dp2px(2));
            ivDefault.setLayoutParams(params);
            ivDefault.setVisibility(View.VISIBLE);

            initTemplateSize(ivImage, template);

            // 处理 lock
            RelativeLayout.LayoutParams lockParams = (RelativeLayout.LayoutParams) lock.getLayoutParams();
            // The lock's left margin is the frame width minus 19 dp, which puts it near the
            // frame's right edge.
            lockParams.leftMargin = (int) (params.width - DensityUtil.dp2px(19));
            // String.replace swaps every occurrence of "work", so ".work/work_name" becomes
            // ".cover/cover_name.jpg", and any "work" elsewhere in the path changes too.
            String pathCover = path.replace("work", "cover") + ".jpg";
            if (!TextUtils.isEmpty(pathCover)) {
                // Loading through the application context means the request is not bound to the
                // hosting screen's lifecycle.
                Glide.with(MyApplication.appContext)
                        .load(pathCover).into(ivImage);

                ivImage.setVisibility(View.VISIBLE);
            } else {
                Glide.with(MyApplication.appContext).clear(ivImage);
            }

        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag set in onBindViewHolder; the range and null checks
            // drop clicks on rows whose data has changed.
            int pos = (int) v.getTag();
            if (templates != null && pos >= 0 && pos < templates.size()) {
                if (templates.get(pos) == null) return;
                if (callBack != null) {
                    callBack.onClickItem(pos);
                }
            }
        }
    }

    public interface BrandKitAdapterCallBack {
        void onClickItem(int pos);
    }
}
