/*
 * Shows a row of brand-kit group names and tracks the selected one by its category name rather
 * than its position. A tap reads the row position from the view tag set in onBindViewHolder, marks
 * that group as current, redraws every row and reports the position through MyDesignGroupCallBack.
 * Each row sizes its underline view to the measured width of its text and shows it only for the
 * current group, matched case-insensitively.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitGroup;

import java.util.List;

public class MyDesignGroupAdapter extends RecyclerView.Adapter<MyDesignGroupAdapter.GroupViewHolder> implements View.OnClickListener {

    private static final String TAG = "MyDesignGroupAdapter";

    /**
     * Held by reference; the constructor and setData swap the list without copying it.
     */
    private List<BrandKitGroup> datas;
    private Context context;
    /**
     * Category name of the selected group, null until a non-empty list arrives; storing the name
     * keeps the same group selected when setData brings a reordered list.
     */
    private String curGroup;
    private MyDesignGroupCallBack callBack;

    public MyDesignGroupAdapter(List<BrandKitGroup> datas, Context context, MyDesignGroupCallBack callBack) {
        this.callBack = callBack;
        this.datas = datas;
        this.context = context;

        // A null or empty list leaves no selection, so no row shows its underline.
        if (datas != null && datas.size() > 0) {
            curGroup = datas.get(0).categoryName;
        }
    }

    /**
     * Keeps the current group if the new list still has its name, ignoring case, otherwise falls
     * back to the first group; for example, current "Logo" with a new list of "Fonts" and "Colors"
     * becomes "Fonts". It does not notify the RecyclerView, so rows refresh only after a notify
     * call.
     */
    public void setData(List<BrandKitGroup> data) {
        int index = -1;

        if (!TextUtils.isEmpty(curGroup)) {
            for (int i = 0; i < data.size(); i++) {
                if (curGroup.equalsIgnoreCase(data.get(i).categoryName)) {
                    index = i;
                    break;
                }
            }
        }

        if (index == -1 && data.size() > 0) {
            curGroup = data.get(0).categoryName;
        }
        this.datas = data;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_design_group, parent, false);

        // Every row shares the adapter as its click listener, and onClick finds the row through
        // the tag.
        view.setOnClickListener(this);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        BrandKitGroup data = datas.get(position);
        // The position stored here is cast back to int in onClick.
        holder.itemView.setTag(position);
        holder.setData(data, position);
    }

    /**
     * Unlike a tap, this sets the selection without the repeat check and without calling the
     * callback.
     */
    public void setSelectPos(int pos) {
        curGroup = datas.get(pos).categoryName;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        selectGroup(pos);
    }

    /**
     * Matching here is case-sensitive and stops at the first equal name; returns that index, or -1
     * for an empty or unknown name, in which case nothing changes.
     */
    public int selectGroup(String name) {
        if (TextUtils.isEmpty(name)) return -1;
        int pos = -1;
        for (BrandKitGroup data : datas) {
            if (name.equals(data.categoryName)) {
                pos = datas.indexOf(data);
                break;
            }
        }
        if (pos != -1) {
            selectGroup(pos);
        }
        return pos;
    }

    private void selectGroup(int pos) {
        // Returning here means the callback fires only when the selection actually changes.
        if (!TextUtils.isEmpty(curGroup) && curGroup.equalsIgnoreCase(datas.get(pos).categoryName)) {// 重复点击
            return;
        }

        curGroup = datas.get(pos).categoryName;
        // All rows redraw because both the old and the new selection must change their underline.
        notifyDataSetChanged();

        if (callBack != null) {
            callBack.onClickGroup(pos);
        }
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        View select;

        public GroupViewHolder(View itemView) {
            super(itemView);
            select = itemView.findViewById(R.id.select);
            tvName = itemView.findViewById(R.id.tvName);
        }

        public void setData(BrandKitGroup data, int pos) {
            if (data == null || TextUtils.isEmpty(data.categoryName)) {
                return;
            }

            // Measures with the label's own paint so the underline matches the drawn text width.
            float width = tvName.getPaint().measureText(data.categoryName);

            Log.e(TAG, "setData: " + width);
            // The underline's parent must be a RelativeLayout, or this cast throws.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) select.getLayoutParams();
            layoutParams.width = (int) width;

            // The comparison starts from the non-null name, so a null curGroup simply yields
            // false.
            if (data.categoryName.equalsIgnoreCase(curGroup)) {
                select.setVisibility(View.VISIBLE);
                tvName.setSelected(true);
            } else {
                select.setVisibility(View.INVISIBLE);
                tvName.setSelected(false);
            }
            this.tvName.setText(data.categoryName);
        }
    }

    public interface MyDesignGroupCallBack {
        void onClickGroup(int pos);
    }
}
