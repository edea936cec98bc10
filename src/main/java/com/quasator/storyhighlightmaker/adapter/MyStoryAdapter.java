/*
 * Shows the user's saved works as square cells, three per row, and supports a delete mode in which
 * taps select or deselect works instead of opening them. Selection lives in deleteList: a tap
 * toggles it and calls notifyItemChanged with a payload, so the payload branch of onBindViewHolder
 * only flips the check mark and mask instead of reloading the cover. Entries whose projectJson is
 * "story_art" show a fixed drawable and cannot be selected. Covers load through Glide, while the
 * VIP lock is resolved from the template on a background thread and applied only if the holder
 * still shows the same work.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.ItemType;
import com.quasator.storyhighlightmaker.bean.UserWorkUnit;
import com.quasator.storyhighlightmaker.bean.entity.Template;
import com.quasator.storyhighlightmaker.listener.ItemClickListener;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

public class MyStoryAdapter extends RecyclerView.Adapter<MyStoryAdapter.MyStoryViewHolder> implements View.OnClickListener {

    private static final String TAG = "MyStoryAdapter";
    private List<UserWorkUnit> works;
    private Context context;
    private ItemClickListener clickListener;
    private DeleteItemClickListener deleteItemClickListener;
    /**
     * Works picked in delete mode; contains and remove compare them through UserWorkUnit equality.
     */
    private List<UserWorkUnit> deleteList;
    private boolean isDelete = false;
    /**
     * Built once: high priority with no memory or disk cache, so each bind reads the cover from
     * its source.
     */
    private RequestOptions options;


    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDeleteItemClickListener(DeleteItemClickListener deleteItemClickListener) {
        this.deleteItemClickListener = deleteItemClickListener;
    }

    /**
     * Leaving delete mode empties the selection but redraws no rows; the caller must refresh them
     * to hide the marks.
     */
    public void setDelete(boolean delete) {
        isDelete = delete;
        if (!delete) {
            deleteList.clear();
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made through it change the adapter's
     * selection.
     */
    public List<UserWorkUnit> getDeleteList() {
        return deleteList;
    }

    public MyStoryAdapter(List<UserWorkUnit> works, Context context) {
        this.works = works;
        this.context = context;
        deleteList = new ArrayList<>();
        options = new RequestOptions()
                .priority(Priority.HIGH)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    public MyStoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Each cell is a square one third of the screen width minus 57 dp; for example, a 1080 px
        // screen with dp2px(57) giving 171 yields 303 px cells.
        layoutW = (MeasureUtil.screenWidth() - MeasureUtil.dp2px(57)) / 3;
        layoutH = layoutW;
        params.width = layoutW;
        params.height = layoutH;
        view.setLayoutParams(params);
        view.setOnClickListener(this);
        return new MyStoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyStoryViewHolder holder, int position) {
        // Any exception while binding is logged and the row is left as it was.
        try {
            UserWorkUnit workUnit = works.get(position);
            holder.itemView.setTag(position);
            holder.setData(workUnit, position);
        } catch (Exception e) {
            Log.e("TAG", "onBindViewHolder: ");
        }

    }

    /**
     * Cell size set in onCreateViewHolder and shared by every cell.
     */
    private int layoutW, layoutH;

    @Override
    public void onBindViewHolder(@NonNull MyStoryViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload means a full rebind; any payload, such as the 1 sent from onClick, only
        // updates the selection marks.
        if (payloads.isEmpty()) {
            Log.e("onBindViewHolder", "mywork");
            onBindViewHolder(holder, position);
        } else {
            if (isDelete) {
                if (deleteList.contains(works.get(position))) {
                    holder.ivSelect.setVisibility(View.VISIBLE);
                    holder.mask.setVisibility(View.VISIBLE);
                } else {
                    holder.ivSelect.setVisibility(View.GONE);
                    holder.mask.setVisibility(View.GONE);
                }
            } else {
                holder.ivSelect.setVisibility(View.GONE);
                holder.mask.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (works == null) return 0;
        return works.size();
    }

    @Override
    public void onClick(View v) {
        try {
            int pos = (int) v.getTag();
            if (isDelete) {
                // Story art entries ignore taps in delete mode.
                if ("story_art".equals(works.get(pos).projectJson)) {
                    return;
                }
                if (deleteList.contains(works.get(pos))) {
                    deleteList.remove(works.get(pos));
                } else {
                    deleteList.add(works.get(pos));
                }

                // The payload routes this refresh to the selection-only branch of
                // onBindViewHolder.
                notifyItemChanged(pos, 1);

                if (deleteItemClickListener != null)
                    deleteItemClickListener.onItemDeleteClick();
            } else {
                // In normal mode a story art tap also sends an analytics event before the regular
                // click callback.
                if ("story_art".equals(works.get(pos).projectJson)) {
                    GaManager.sendEvent("storyart导量", "主页面", "单击");
                }
                if (clickListener != null) {
                    clickListener.itemClick(pos, ItemType.MYWORK);
                }
            }
        } catch (Exception e) {
            // A non-integer tag or a stale position ends up here and is only logged.
            Log.e("TAG", "onClick: " + e);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_my_work;
    }

    public class MyStoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage, lock, ivSelect;
        private View mask;
        /**
         * The work last bound to this holder; the background lock lookup compares against it to
         * drop results that arrive after the holder was rebound.
         */
        private UserWorkUnit boundWork;

        public MyStoryViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            lock = itemView.findViewById(R.id.lock);
            ivSelect = itemView.findViewById(R.id.iv_select);
            mask = itemView.findViewById(R.id.mask);
        }

        public void setData(UserWorkUnit workUnit, int pos) {
            boundWork = workUnit;
            if ("story_art".equals(workUnit.projectJson)) {
                setDerivative();
                return;
            }
            Log.e(TAG, "setData: " + workUnit.cover);
            Glide.with(MyApplication.appContext)
                    .load(workUnit.cover)
                    .apply(options).into(ivImage);
            // Parses the project JSON off the main thread, then switches back to it to update the
            // lock.
            ThreadHelper.runBackground(() -> {
                Template template = ConfigManager.getInstance().getTemplateForJson(workUnit.projectJson);
                ThreadHelper.runOnUIThread(() -> {
                    if (lock != null && boundWork == workUnit) {
                        if (VipManager.getInstance().isVipTemplate(template)) {
                            lock.setVisibility(View.VISIBLE);
                        } else {
                            lock.setVisibility(View.GONE);
                        }
                    }
                });
            });
            // Mirrors the payload branch so a full bind shows the same selection state.
            if (isDelete) {
                if (deleteList.contains(works.get(pos))) {
                    ivSelect.setVisibility(View.VISIBLE);
                    mask.setVisibility(View.VISIBLE);
                } else {
                    ivSelect.setVisibility(View.GONE);
                    mask.setVisibility(View.GONE);
                }
            } else {
                ivSelect.setVisibility(View.GONE);
                mask.setVisibility(View.GONE);
            }

        }


        public void setDerivative() {
            // Clearing any pending Glide load first stops a late cover from replacing the fixed
            // drawable.
            Glide.with(MyApplication.appContext)
                    .clear(ivImage);
            ivImage.setImageResource(R.drawable.storyart);

            lock.setVisibility(View.GONE);
            ivSelect.setVisibility(View.GONE);
            mask.setVisibility(View.GONE);
        }
    }


    public interface DeleteItemClickListener {
        void onItemDeleteClick();
    }
}
