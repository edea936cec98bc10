/*
 * Shows brand-kit template previews followed by one footer row, so the adapter always reports one
 * more item than datas holds, and the last position maps to the footer layout. getItemViewType
 * returns layout resource ids, which onCreateViewHolder inflates directly and uses to pick
 * FooterViewHolder or PreviewViewHolder. Each preview is sized to a third of the screen width,
 * with its height taken from the template's aspect ratio, and its thumbnail is loaded through
 * Glide. In a GridLayoutManager the footer spans the whole row, and other positions keep the
 * manager's existing span lookup.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplate;
import com.quasator.storyhighlightmaker.utils.DensityUtil;

import java.util.List;

public class BrandKitPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private static final String TAG = "BrandKitPreviewAdapter";

    private SelectCollectionListener callback;

    private Context context;
    /**
     * Must be non-null, because getItemCount and getItemViewType call size() without a check; the
     * list reference is shared with the caller.
     */
    private List<BrandKitTemplate>datas;

    public void setCallback(SelectCollectionListener callback) {
        this.callback = callback;
    }

    public BrandKitPreviewAdapter(Context context, List<BrandKitTemplate> datas){
        this.context=context;
        this.datas=datas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflates with the application context rather than the one passed to the constructor.
        Context context= MyApplication.appContext;
        View inflate=LayoutInflater.from(context).inflate(viewType,parent,false);
        if(viewType==R.layout.item_footer_mywork){
            return new FooterViewHolder(inflate);
        }
        else {
            // Only preview rows get the adapter as click listener; the footer gets none.
            inflate.setOnClickListener(this);
            return new PreviewViewHolder(inflate);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        // The footer position, datas.size(), fails the range check and is never bound; null
        // templates are skipped as well.
        if (datas!=null&&position>=0&&position<datas.size()&&holder instanceof PreviewViewHolder)
        {
            BrandKitTemplate template=datas.get(position);
            if (template==null) return;

            holder.itemView.setTag(position);
            ((PreviewViewHolder) holder).setData(template,position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == R.layout.item_footer_mywork) {
                        return gridLayoutManager.getSpanCount();
                    } else {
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
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // In a staggered grid, holders at layout position 0 or datas.size() + 1 are set to span
        // every column.
        if (params != null && params instanceof  StaggeredGridLayoutManager.LayoutParams){
            if (holder.getLayoutPosition() == 0 || (datas != null && holder.getLayoutPosition() == datas.size() + 1)){
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // With 5 templates, positions 0 to 4 are previews and position 5 is the footer.
        if (position == datas.size()) {
            return R.layout.item_footer_mywork;
        }
        return R.layout.item_brand_kit_preview;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Payloads are ignored, so a partial update rebinds the whole row.
        onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return  datas.size()+1 ;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder
    {
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }


        public void setData(int pos){

        }
    }
    public class PreviewViewHolder extends RecyclerView.ViewHolder {
        private ImageView lock,ivDefault;
        private ImageView ivImage;
        private TextView tvName;
        private BrandKitTemplate template;

        public PreviewViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage=itemView.findViewById(R.id.iv_image);
            lock=itemView.findViewById(R.id.lock);
            ivDefault=itemView.findViewById(R.id.iv_default);
            tvName=itemView.findViewById(R.id.tvName);
        }

        public void setData(BrandKitTemplate template,int pos) {
            if (template==null)
                return;
            this.template=template;
            // The lock is always hidden in the preview.
            lock.setVisibility(View.INVISIBLE);

            // The image and the item view get the same size; both params objects are changed in
            // place, without setLayoutParams.
            initTemplateSize(ivImage, template);

            RecyclerView.LayoutParams lp= (RecyclerView.LayoutParams)itemView.getLayoutParams();
            // A 1080 px screen gives 360 px, and a 9:16 template is then 360 / 9 * 16 = 640 px
            // high.
            lp.width=(int) DensityUtil.getScreenWidth()/3;
            lp.height=(int)(lp.width/template.width*template.height);

            if (!TextUtils.isEmpty(template.thumbnailPath)) {
                Glide.with(MyApplication.appContext)
                        .load(template.thumbnailPath)
                        .centerCrop()
                        .into(ivImage);

                ivImage.setVisibility(View.VISIBLE);
            } else {
                // Clearing the Glide request keeps a recycled holder from showing an earlier
                // template's thumbnail.
                Glide.with(MyApplication.appContext).clear(ivImage);
                ivImage.setImageDrawable(null);
            }
        }

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Gives the image a third of the screen width and scales its height by template.height /
     * template.width, writing into the existing params object.
     */
    protected void initTemplateSize(ImageView ivImage, BrandKitTemplate template) {
        ViewGroup.LayoutParams lp= ivImage.getLayoutParams();
        lp.width= (int) DensityUtil.getScreenWidth()/3;
        lp.height=(int)(lp.width/template.width*template.height);
    }

    /**
     * Host callbacks registered through setCallback.
     */
    public interface SelectCollectionListener {
        void onBack();
        void onSelectTemplate(int position, String from);
    }
}
