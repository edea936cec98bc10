/*
 * Lays out brand-kit templates in a grid where landscape templates (wider than tall) fill a whole
 * row and the others keep the layout manager's own span sizing. Binding a row first sizes a
 * placeholder and the thumbnail view from the template's aspect ratio, and shows a lock for
 * non-VIP users on templates that are not free. It then asks ResManager whether the template's
 * background, text materials and fonts are already downloaded. If they all are, it posts a
 * CustomSuccessEvent and loads the thumbnail with Glide; otherwise it passes the missing names in
 * a CustomImageConfig to ResManager.downloadCustomImage and leaves the placeholder showing. Clicks
 * are forwarded by position to BrandKitAdapterCallBack.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplate;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplateElement;
import com.quasator.storyhighlightmaker.bean.event.CustomSuccessEvent;
import com.quasator.storyhighlightmaker.download.CustomImageConfig;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BrandKitMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private static final String TAG = "BrandKitMoreAdapter";
    private List<BrandKitTemplate> templates = new ArrayList<>();
    private Context context;
    private boolean hideLoading = false;
    private BrandKitAdapterCallBack callBack;

    public BrandKitMoreAdapter(Context context, BrandKitAdapterCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        initData();
    }

    private void initData() {
        templates.clear();
    }

    /**
     * Stores the caller's list reference, so later edits to that list show up on the next notify;
     * a null argument keeps the current list but still refreshes the view.
     */
    public void resetData(List<BrandKitTemplate> templates) {
        if (templates != null)
            this.templates = templates;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout resource id from getItemViewType, so it is inflated directly.
        View inflate = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new BrandKitCenterViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BrandKitCenterViewHolder) {
            holder.itemView.setTag(position);
            ((BrandKitCenterViewHolder) holder).setData(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // Wraps whatever lookup was installed before attach. getSpanSize reads the templates
            // field on each call, so it follows a list swapped in by resetData.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    BrandKitTemplate template=templates.get(position);
                    // A landscape template takes every span, for example 2 of 2 columns, so it
                    // sits alone in its row.
                    if (template.width>template.height)
                        return gridLayoutManager.getSpanCount();
                    else {
                        if (spanSizeLookup != null) {
                            return spanSizeLookup.getSpanSize(position);
                        }
                        return 1;
                    }
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    public int getItemCount() {
        return templates == null ? 0 : templates.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one row type, and it doubles as the layout to inflate.
        return  R.layout.item_brand_kit;
    }


    @Override
    public void onClick(View v) {

    }

    public class BrandKitCenterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView lock;
        private ImageView ivImage, ivDefault;
        private TextView tvName;
        private BrandKitTemplate template;

        public BrandKitCenterViewHolder(@NonNull View itemView) {
            super(itemView);
            lock = itemView.findViewById(R.id.lock);
            ivDefault = itemView.findViewById(R.id.iv_default);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvName = itemView.findViewById(R.id.tvName);
            itemView.setOnClickListener(this);
        }


        /**
         * The template is kept on the holder and is replaced only when pos indexes into templates.
         */
        public void setData(int pos) {
            if (templates != null && pos < templates.size()) {
                template = templates.get(pos);
            }

            if (template == null) {
                return;
            }

            // The lock shows only when the user is not VIP and the template is not free.
            if(VipManager.getInstance().isVip()||template.isFree)
            {
                lock.setVisibility(View.GONE);
            }
            else
                lock.setVisibility(View.VISIBLE);

            // The placeholder is about 2 dp larger than the image set up by initTemplateSize in
            // both directions, and its side margins are 1 dp smaller, so it frames the image with
            // a 1 dp edge.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ivDefault.getLayoutParams();
            if (template.width<=template.height){
                // For a 1080 px screen where dp2px(60) is 180 and dp2px(2) is 6, a portrait
                // placeholder is (1080 - 180) / 2 + 6 = 456 px wide.
                lp.width = (int) ((int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(60)) /2+ DensityUtil.dp2px(2));
                lp.leftMargin=(int)DensityUtil.dp2px(9);
                lp.rightMargin=(int)DensityUtil.dp2px(9);
            }

            else {
                lp.width = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(34));
                lp.leftMargin=(int)DensityUtil.dp2px(7);
                lp.rightMargin=(int)DensityUtil.dp2px(7);
            }
            // Height keeps the template's aspect ratio over the width minus the 2 dp edge; a 9:16
            // template at 456 px wide gives (456 - 6) / 9 * 16 + 6 = 806 px.
            lp.height = (int) ((lp.width-DensityUtil.dp2px(2))/ template.width * template.height+DensityUtil.dp2px(2));
            ivDefault.setLayoutParams(lp);
            ivDefault.setVisibility(View.VISIBLE);

            initTemplateSize(ivImage, template);

            CustomImageConfig customImageConfig = new CustomImageConfig();
            /// 背景图下载
            if (template != null) {
                if (!TextUtils.isEmpty(template.bgImageName)
                        && TextUtils.isEmpty(template.bgGroup)) {
                    //将下载前的.png或.jpg修改为.webp
                    template.bgImageName=template.bgImageName.replace(".png",".webp");
                    template.bgImageName=template.bgImageName.replace(".jpg",".webp");
                    // A background is queued only when it has no bgGroup and its .webp file is not
                    // yet in DownloadState.SUCCESS.
                    if (ResManager.getInstance().bgState(template.bgImageName)!= DownloadState.SUCCESS)
                        customImageConfig.bgName=template.bgImageName;
                }

                List<String>stickerNames=new ArrayList<>();
                List<String>materialNames=new ArrayList<>();
                List<String>fontNames=new ArrayList<>();

                // Only text elements add work: their material and font names are queued when not
                // yet downloaded, and each name is queued once.
                if (template.elements!=null&&template.elements.size()>0)
                {
                    for (BrandKitTemplateElement element:template.elements) {
                        if ("text".equalsIgnoreCase(element.resourceType))
                        {
                            if(!TextUtils.isEmpty(element.materialName))
                            {
                                if(ResManager.getInstance().materailState(element.materialName)!=DownloadState.SUCCESS && !materialNames.contains(element.materialName))
                                    materialNames.add(element.materialName);
                            }
                            if(!TextUtils.isEmpty(element.fontName))
                            {
                                if(ResManager.getInstance().fontState(element.fontName)!=DownloadState.SUCCESS && !fontNames.contains(element.fontName))
                                    fontNames.add(element.fontName);
                            }
                        }
                    }
                }

                customImageConfig.stickerNames=stickerNames;
                customImageConfig.materailNames=materialNames;
                customImageConfig.fontNames=fontNames;
            }

            // Nothing is left to fetch (stickerNames is never filled here), so the row counts as
            // ready: the event announces pos and the thumbnail is shown at once.
            if (customImageConfig.bgName == null
                    && (customImageConfig.stickerNames==null || customImageConfig.stickerNames.size()<=0)
                    && (customImageConfig.materailNames==null || customImageConfig.materailNames.size()<=0)
                    && (customImageConfig.fontNames==null || customImageConfig.fontNames.size()<=0)) {
                EventBus.getDefault().post(new CustomSuccessEvent(pos));
                if (!hideLoading){
                    hideLoading = true;
                }

                if (template == null)
                    return;

                // Without a thumbnail path, the pending Glide request is cleared and the image
                // emptied, so a recycled holder does not keep another template's picture.
                if (!TextUtils.isEmpty(template.thumbnailPath)) {
                    Glide.with(MyApplication.appContext)
                            .load(template.thumbnailPath)
                            .centerCrop()
                            .into(ivImage);

                    ivImage.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(MyApplication.appContext).clear(ivImage);
                    ivImage.setImageDrawable(null);
                }
                return;
            }

            // When something is missing, the position travels with the config into the download,
            // and the image stays hidden behind the placeholder.
            customImageConfig.pos = pos;
            ivDefault.setVisibility(View.VISIBLE);
            ivImage.setVisibility(View.INVISIBLE);
            ResManager.getInstance().downloadCustomImage(customImageConfig);
        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag set in onBindViewHolder and is range-checked against
            // the current list before the callback gets it.
            int position = (int) v.getTag();
            if (templates != null
                    && position >= 0
                    && position < templates.size()) {
                BrandKitTemplate template = templates.get(position);

                if (template != null && callBack != null) {
                    callBack.onClickItem(position);
                }
            }
        }
    }

    /**
     * A portrait image gets half of (screen - 60 dp) with 10 dp margins, and a landscape one gets
     * screen - 36 dp with 8 dp margins; height scales by template.height / template.width. With a
     * 1080 px screen and dp2px(60) = 180, a portrait 9:16 image is 450 px wide and 800 px tall.
     */
    protected void initTemplateSize(ImageView ivImage, BrandKitTemplate template) {
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)ivImage.getLayoutParams();

        if (template.width<=template.height) //竖排的模板
        {
            lp.width =  ((int)(DensityUtil.getScreenWidth()-DensityUtil.dp2px(60))/2);
            lp.leftMargin=(int)DensityUtil.dp2px(10);
            lp.rightMargin=(int)DensityUtil.dp2px(10);
        }
        else{
            lp.width = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(36));
            lp.leftMargin=(int)DensityUtil.dp2px(8);
            lp.rightMargin=(int)DensityUtil.dp2px(8);
        }
        lp.addRule(RelativeLayout.RIGHT_OF);
        lp.height = (int)(lp.width/template.width*template.height);
        ivImage.setLayoutParams(lp);
    }

    /**
     * Implemented by the host to handle a tapped template by its position.
     */
    public interface BrandKitAdapterCallBack{
        void onClickItem(int position);
    }
}
