/*
 * Shows a row of brand-kit logos in a RecyclerView, with position 0 reserved for an add tile and
 * every other position showing a LogoBean whose type decides where its image is loaded from.
 * Binding stores the adapter position as the item view's tag. The holder's click handler reads
 * that tag back, reports the position to LogoClickListener and records the clicked logo's name in
 * selectName. Because selectName is shared adapter state, both onClick and setSelectName call
 * notifyDataSetChanged so every bound row re-checks its check mark. onfirstItem replays a click on
 * the add tile once it has been bound.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.brandkit.LogoBean;
import com.quasator.storyhighlightmaker.utils.CircleTransform;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class BrandKitLogoAdapter extends RecyclerView.Adapter<BrandKitLogoAdapter.BrandKitViewHolder> {
    private static final String TAG = "BrandKitLogoAdapter";
    private List<LogoBean> logoBeans;
    private Context context;
    private int type;
    /**
     * Item view of the add tile, captured when position 0 is bound; it stays null until then, and
     * while it is null onfirstItem does nothing.
     */
    private View firstView;
    /**
     * Name of the selected logo, compared against LogoBean.name when rows are bound and clicked.
     */
    private String selectName;
    private String clickName;
    private LogoClickListener logoClickListener;
    /**
     * One transformation instance, reused for every circular (type 2) logo load.
     */
    private CircleTransform circleTransform=new CircleTransform();

    public BrandKitLogoAdapter(List<LogoBean> logoBeans, Context context) {
        this.logoBeans = logoBeans;
        this.context = context;
    }

    /**
     * Returns the first bean whose name matches the selection ignoring case, or null when nothing
     * is selected or no bean matches.
     */
    public LogoBean getSelectLogoBean(){
        if(TextUtils.isEmpty(selectName)) return null;
        for (LogoBean bean:logoBeans) {
            if(selectName.equalsIgnoreCase(bean.name))
                return bean;
        }
        return null;
    }
    public void setLogoClickListener(LogoClickListener logoClickListener) {
        this.logoClickListener = logoClickListener;
    }

    @NonNull
    @Override
    public BrandKitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_logo, parent, false);
        return new BrandKitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BrandKitViewHolder holder, int position) {
        try {
            LogoBean bean = logoBeans.get(position);
            // The tag carries the adapter position to onClick, which casts it back to int.
            holder.itemView.setTag(position);
            holder.setData(bean, position);
        } catch (Exception e) {
            Log.e("TAG", "onBindViewHolder: ");
        }
    }

    @Override
    public int getItemCount() {
        if (logoBeans == null)
            return 0;

        return logoBeans.size();
    }

    /**
     * Simulates a tap on the add tile, so it goes through the same onClick path as a user tap.
     */
    public void onfirstItem() {
        if (firstView!=null) {
            firstView.performClick();
        }
    }


    public class BrandKitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivImage;
        ImageView ivAdd;
        ImageView ivDemo;
        ImageView ivSelect;
        DonutProgress donutProgress;
        TextView textViewNameMessage;
        public BrandKitViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            ivAdd = itemView.findViewById(R.id.iv_add);
            ivDemo=itemView.findViewById(R.id.iv_demo);
            ivSelect = itemView.findViewById(R.id.iv_select);
            donutProgress = itemView.findViewById(R.id.donut_progress);
            textViewNameMessage=itemView.findViewById(R.id.name_message);
            itemView.setOnClickListener(this);
        }

        public void setData(LogoBean logoBean, int pos) {
            // Position 0 is always the add tile: whatever bean sits there, only the plus icon is
            // shown, with no demo badge and no check mark.
            if (pos ==0) {
                firstView = itemView;
                ivDemo.setVisibility(View.INVISIBLE);
                ivAdd.setVisibility(View.VISIBLE);
                ivSelect.setVisibility(View.INVISIBLE);
                return;
            }
            // Rows without a name return here before any view is changed.
            if (logoBean == null || TextUtils.isEmpty(logoBean.name))
                return;

            ivAdd.setVisibility(View.INVISIBLE);
            // Type 0 is a bundled asset under brandkit/demo, type 1 a file in the .cover folder
            // under FileUtil.mStoryPath, and type 2 an absolute file path drawn as a circle; any
            // other type loads no image.
            if (logoBean.type == 0) {
                ivDemo.setVisibility(View.VISIBLE);
                Picasso.get().load("file:///android_asset/brandkit/demo/"+logoBean.name).into(ivImage);
            } else if (logoBean.type==1){
                ivDemo.setVisibility(View.INVISIBLE);
                String name= FileUtil.mStoryPath+".cover/"+logoBean.name;
                File file=new File(name);
                Picasso.get().load(file).into(ivImage);
            } else if (logoBean.type==2){

                ivDemo.setVisibility(View.INVISIBLE);
                String name=logoBean.name;
                File file=new File(name);
                Picasso.get().load(file).transform(circleTransform).into(ivImage);
            }
            // The check mark compares names case-sensitively, while getSelectLogoBean and onClick
            // compare ignoring case.
            if(logoBean.name.equals(selectName))
                ivSelect.setVisibility(View.VISIBLE);
            else
                ivSelect.setVisibility(View.GONE);
        }
        @Override
        public void onClick(View v) {
            // Relies on the tag set in onBindViewHolder being an Integer.
            int position=(int)v.getTag();
            LogoBean logoBean=logoBeans.get(position);
            if(logoBean==null)
                return;
            // Tapping the logo that is already selected does nothing, so the listener is not
            // called again.
            if(!TextUtils.isEmpty(selectName)&&selectName.equalsIgnoreCase(logoBean.name))
                return;

            if(logoClickListener!=null)
                logoClickListener.onLogoClick(position);

            // The add tile reports its click but never becomes the selection; after selecting
            // position 3 and then tapping position 0, selectName still holds the name from
            // position 3.
            if(position!=0)
                selectName=logoBean.name;
            notifyDataSetChanged();
        }
    }

    public interface LogoClickListener {
        void onLogoClick(int position);
    }
    /**
     * Sets the selection from outside and redraws all rows; passing null or an empty string hides
     * every check mark.
     */
    public void setSelectName(String selectName)
    {
        this.selectName=selectName;
        notifyDataSetChanged();
    }
}
