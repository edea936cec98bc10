/*
 * Shows the home logo groups from ConfigManager as one flat grid, with a custom/brand row at
 * adapter position 0. Each group becomes a header entry, its template entries and a footer entry
 * in homeListTypes, and configs gets one download config at the same index for each entry. Adapter
 * position p maps to list index p - 1. Footer clicks set the shared showMore field and notify the
 * callback, and resetData rebuilds both lists so the expanded group lists all of its templates.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.HomeLogoList;
import com.quasator.storyhighlightmaker.bean.entity.HomeListType;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ListcoverDownloadConfig;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeLogoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    private static final String TAG = "HomeLogoListAdapter";
    private Context context;
    /**
     * Number of logo cells per grid row; a group's collapsed size is ranks * showLine cells.
     */
    private final int ranks = 5;
    private HomeLogoListAdapterCallBack callBack;
    /**
     * Source groups from ConfigManager, read once in the constructor; entries that are null or
     * have null templates are skipped.
     */
    private List<HomeLogoList> homeLogoLists;
    /**
     * Flat display list where type 1 is a group header, type 2 is one logo and type 3 is a group
     * footer. It is indexed from 0, one behind the adapter position.
     */
    private List<HomeListType> homeListTypes;
    /**
     * -1 means no group is expanded; otherwise this holds the homeLogoLists index of the one
     * expanded group.
     */
    private int showMore = -1;
    /**
     * Kept parallel to homeListTypes, so configs.get(i) belongs to homeListTypes.get(i). Header
     * and footer slots hold empty configs so the indices stay aligned.
     */
    private List<ListcoverDownloadConfig> configs;
    /**
     * Start position of each group in homeListTypes, with a leading 0 and one extra value after
     * every group. Only initData fills it.
     */
    private List<Integer> typeIndex;


    /**
     * Loads the groups and builds the collapsed lists right away, so the adapter has its rows
     * before the first layout.
     */
    public HomeLogoListAdapter(Context context, HomeLogoListAdapterCallBack callBack) {

        this.context = context;
        this.callBack = callBack;
        homeLogoLists = ConfigManager.getInstance().getHomeLogoList();
        initData();
    }

    public List<HomeListType> getHomeListTypes() {
        return homeListTypes;
    }

    /**
     * Builds the collapsed layout: each group shows at most ranks * showLine logos. Example: with
     * showLine 2 and 13 templates, end is 10, so 10 logo entries are added between the header and
     * the footer.
     */
    private void initData() {
        homeListTypes = new ArrayList<>();
        configs = new ArrayList<>();
        typeIndex = new ArrayList<>();
        typeIndex.add(0);
        if (homeLogoLists != null) {
            for (int i = 0; i < homeLogoLists.size(); i++) {
                HomeLogoList homeLogo = homeLogoLists.get(i);
                Log.e(TAG, "initData: "+(homeLogo != null ? homeLogo.name : null) );
                if (homeLogo != null && homeLogo.templates != null) {
                    // Group index i is the position in homeLogoLists, so skipped null groups still
                    // advance it and later indices stay tied to the source list.
                    homeListTypes.add(new HomeListType(1, homeLogo.name, homeLogo.showLine, homeLogo.templates.size(), i));
                    ListcoverDownloadConfig config=new ListcoverDownloadConfig();
                    configs.add(config);
                    int end = ranks * homeLogo.showLine;
                    // Looping to end and testing j against the template count lets a group with
                    // fewer templates than its visible rows add only what it has.
                    for (int j = 0; j < end; j++) {
                        if (j < homeLogo.templates.size()) {
                            String logoId=homeLogo.templates.get(j);
                            homeListTypes.add(new HomeListType(2, logoId, i,homeLogo.name));
                            ListcoverDownloadConfig configitem=new ListcoverDownloadConfig("listcover_webp/","homelogo_"+logoId+".webp",i);
                            configs.add(configitem);
                        }

                    }

                    // next group starts after this group's header, its visible rows and its footer
                    typeIndex.add(typeIndex.get(typeIndex.size() - 1) + Math.min(end, homeLogo.templates.size()) + 2);
                    homeListTypes.add(new HomeListType(3, homeLogo.name, homeLogo.showLine, homeLogo.templates.size(), i));
                    // Empty config for the footer keeps configs the same length as homeListTypes.
                    ListcoverDownloadConfig configitem=new ListcoverDownloadConfig();
                    configs.add(configitem);
                }

            }
        }
    }
    /**
     * Rebuilds homeListTypes and configs in place, honouring showMore, and leaves typeIndex
     * unchanged. The adapter does not notify the RecyclerView itself, so a caller must do that
     * after this returns.
     */
    public void resetData() {
        if (homeListTypes==null) {
            homeListTypes = new ArrayList<>();
        }
        if (configs==null) {
            configs=new ArrayList<>();
        }
        homeListTypes.clear();
        configs.clear();
        if (homeLogoLists != null) {
            for (int i = 0; i < homeLogoLists.size(); i++) {
                HomeLogoList homeLogo = homeLogoLists.get(i);
                if (homeLogo != null && homeLogo.templates != null) {
                    homeListTypes.add(new HomeListType(1, homeLogo.name, homeLogo.showLine, homeLogo.templates.size(), i));
                    ListcoverDownloadConfig config=new ListcoverDownloadConfig();
                    configs.add(config);
                    int end = ranks * homeLogo.showLine;
                    // The expanded group adds every template, not just the first ranks * showLine,
                    // so its footer moves further down the list.
                    if (showMore == i) {
                        for (int j = 0; j < homeLogo.templates.size(); j++) {
                            String logoId=homeLogo.templates.get(j);
                            homeListTypes.add(new HomeListType(2, logoId, i,homeLogo.name));
                            ListcoverDownloadConfig configitem=new ListcoverDownloadConfig("listcover_webp/","homelogo_"+logoId+".webp",i);
                            configs.add(configitem);
                        }
                    } else {
                        for (int j = 0; j < end; j++) {
                            if (j < homeLogo.templates.size()) {
                                String logoId=homeLogo.templates.get(j);
                                homeListTypes.add(new HomeListType(2, logoId, i,homeLogo.name));
                                ListcoverDownloadConfig configitem=new ListcoverDownloadConfig("listcover_webp/","homelogo_"+logoId+".webp",i);
                                configs.add(configitem);
                            }

                        }
                    }
                    // The footer entry carries the full template count and showLine so the footer
                    // holder can compute the hidden count.
                    homeListTypes.add(new HomeListType(3, homeLogo.name, homeLogo.showLine, homeLogo.templates.size(), i));
                    ListcoverDownloadConfig configitem=new ListcoverDownloadConfig();
                    configs.add(configitem);
                }

            }
        }
    }

    public List<Integer> getTypeIndex() {
        return typeIndex;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the layout resource id, so it can be inflated directly; the holder
        // class is then chosen from that same id.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        if (viewType == R.layout.item_template1) {
            return new HomeStoryListTopViewHolder(view);
        } else if (viewType == R.layout.item_logo3) {
            return new HomeStoryListBottomViewHolder(view);
        } else if (viewType == R.layout.item_logo_custom) {
            return new HomeStoryListCustomViewHolder(view);
        } else {
            // Falls through for item_home_story, the only other type getItemViewType returns.
            return new HomeStoryListCenterViewHolder(view);
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return R.layout.item_logo_custom;
        } else {
            if (position <= homeListTypes.size()) {
                if (homeListTypes.get(position - 1).type == 1) {
                    return R.layout.item_template1;
                } else if (homeListTypes.get(position - 1).type == 2) {
                    return R.layout.item_home_story;
                } else {
                    return R.layout.item_logo3;
                }
            } else {
                return R.layout.item_logo3;
            }

        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HomeStoryListTopViewHolder) {
            HomeStoryListTopViewHolder homeStoryListTopViewHolder = (HomeStoryListTopViewHolder) holder;
            homeStoryListTopViewHolder.setData(position - 1);
        }
        if (holder instanceof HomeStoryListCenterViewHolder) {
            HomeStoryListCenterViewHolder homeStoryListCenterViewHolder = (HomeStoryListCenterViewHolder) holder;
            homeStoryListCenterViewHolder.setData(position - 1);
        }
        if (holder instanceof HomeStoryListBottomViewHolder) {
            HomeStoryListBottomViewHolder bottomViewHolder = (HomeStoryListBottomViewHolder) holder;
            bottomViewHolder.setData(position - 1);
        }
        if (holder instanceof HomeStoryListCustomViewHolder) {
            HomeStoryListCustomViewHolder homeStoryListCustomViewHolder = (HomeStoryListCustomViewHolder) holder;
            homeStoryListCustomViewHolder.setData();
        }

    }

    @Override
    public int getItemCount() {
        if (homeListTypes == null) {
            return 0;
        } else {
            return homeListTypes.size() + 1;
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {

            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            final GridLayoutManager.SpanSizeLookup spanSizeLookup =
                    gridManager.getSpanSizeLookup();

            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == R.layout.item_template1) {
                        return gridManager.getSpanCount();
                    } else if (type == R.layout.item_logo3) {
                        return gridManager.getSpanCount();
                    } else if (type == R.layout.item_logo_custom) {
                        return gridManager.getSpanCount();
                    } else if (spanSizeLookup != null) {
                        return spanSizeLookup.getSpanSize(position);
                    }

                    return 1;
                }

            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }


    }


    /**
     * Binds a group header row, showing the group name in a fixed pink colour.
     */
    public class HomeStoryListTopViewHolder extends RecyclerView.ViewHolder {
        private TextView tvGroup;
        private HomeListType homeListType;
        private ImageView tagNew;

        public HomeStoryListTopViewHolder(View itemView) {
            super(itemView);
            tvGroup = itemView.findViewById(R.id.tv_group);
            tagNew = itemView.findViewById(R.id.tagNew);

        }

        public void setData(int pos) {
            // An out-of-range index leaves the view as it was last bound.
            if (homeListTypes != null && pos < homeListTypes.size()) {
                homeListType = homeListTypes.get(pos);
            } else {
                return;
            }
            if (homeListType == null) {
                return;
            }
            if (homeListType.name != null) {
                tvGroup.setTextColor(Color.parseColor("#EA8496"));
                tvGroup.setText(homeListType.name);
            }
        }

    }

    /**
     * Binds one logo cell: it shows the cached cover image or starts its download, and reports
     * taps through the callback.
     */
    public class HomeStoryListCenterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivImage;
        private HomeListType homeListType;
        private ImageView lock;
        private TextView tvId;


        public HomeStoryListCenterViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            lock = itemView.findViewById(R.id.lock);
            tvId = itemView.findViewById(R.id.id);
            ivImage.setOnClickListener(this);
        }

        public void setData(int pos) {
            if (homeListTypes != null && pos < homeListTypes.size()) {
                homeListType = homeListTypes.get(pos);
            }

            if (homeListType != null && !TextUtils.isEmpty(homeListType.logoId)) {

                // The lock stays hidden until the image is confirmed downloaded; only then is the
                // VIP check made.
                lock.setVisibility(View.GONE);
                if (configs!=null&&pos < configs.size()) {
                    // Looks up the config at the same index as the entry, which works because
                    // configs is kept parallel to homeListTypes.
                    ListcoverDownloadConfig  config=configs.get(pos);

                // When the cover is not yet in local storage, a download is requested and the
                // image is made INVISIBLE, not GONE, so the grid cell keeps its size while it
                // waits.
                if (ResManager.getInstance().imageState(config.filename) != DownloadState.SUCCESS) {
                    ResManager.getInstance().downloadListcover(config);
                    ivImage.setVisibility(View.INVISIBLE);
                    Log.e("TAG", "onDownl55oadReloadUi210: " + pos);
                } else {
                    Log.e("TAG", "onDownl55oadReloadUi211: " + pos);
                    ivImage.setVisibility(View.VISIBLE);
                    File file=ResManager.getInstance().picPath(config.filename);
                    // Loads the downloaded file from local storage, scaled to a 63 dp square.
                    Picasso.get().load("file://" + file.getPath())
                            .resize(MeasureUtil.dp2px(63), MeasureUtil.dp2px(63))
                            .into(ivImage);

                    // The lock badge is shown only for logos that VipManager marks as VIP
                    // templates.
                    if (VipManager.getInstance().isVipTemplateLogo(homeListType.logoId)) {
                        lock.setVisibility(View.VISIBLE);
                    } else {
                        lock.setVisibility(View.GONE);

                    }
                }}

            }


        }


        /**
         * Sends the bound logo id to the callback; only taps on the image are handled.
         */
        @Override
        public void onClick(View v) {
            if (v == ivImage) {

                if (callBack != null) {
                    callBack.onClickItem(homeListType.logoId);
                }
            }
        }
    }

    /**
     * Binds a group footer, showing how many logos are hidden or offering to fold an expanded
     * group. The holder also marks the end of the whole list.
     */
    public class HomeStoryListBottomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageViewArrow;
        private LinearLayout linearLayoutBottom;
        private TextView bottomMore;
        private HomeListType homeListType;
        private View lastView;
        public HomeStoryListBottomViewHolder(View itemView) {
            super(itemView);
            imageViewArrow = itemView.findViewById(R.id.home_up_down);
            bottomMore = itemView.findViewById(R.id.bottom_more);
            linearLayoutBottom = itemView.findViewById(R.id.bottom);
            lastView= itemView.findViewById(R.id.last_view);
            linearLayoutBottom.setOnClickListener(this);
        }

        public void setData(int pos) {
           if (homeListTypes != null && pos < homeListTypes.size()) {
                homeListType = homeListTypes.get(pos);
           }else return;
            // Hidden count is the total templates minus the collapsed capacity. Example: 13
            // templates with showLine 2 gives 13 - 10 = 3, so the text reads "3 More".
            bottomMore.setText(String.valueOf(homeListType.count - homeListType.showLine * ranks) + " More");
            // When every template already fits in the collapsed rows there is nothing to expand,
            // so the whole "more" control is hidden.
            if (homeListType.showLine * ranks >= homeListType.count) {
                linearLayoutBottom.setVisibility(View.GONE);
            } else {

                linearLayoutBottom.setVisibility(View.VISIBLE);
            }

            // The arrow is reset first because recycled holders may have been bound to an expanded
            // group earlier.
            imageViewArrow.setSelected(false);
            if (showMore == homeListType.index) {
                bottomMore.setText("Click To Fold");
                imageViewArrow.setSelected(true);
            }

            // lastView is shown only on the footer of the final group, the last entry in
            // homeListTypes.
            if (pos==homeListTypes.size() - 1){
                lastView.setVisibility(View.VISIBLE);
            }else{
                lastView.setVisibility(View.GONE);
            }

        }




        /**
         * Toggles expansion: tapping the expanded group's footer sets showMore back to -1, and
         * tapping any other footer makes that group the only expanded one. The display does not
         * change until resetData runs.
         */
        @Override
        public void onClick(View v) {
            if (v == linearLayoutBottom) {
                if (showMore == homeListType.index) {
                    showMore = -1;
                } else {
                    Log.e("=======", "onClick: bottomMore"+homeListType.index );
                    // An analytics event is sent only on expanding, with the group index in the
                    // event name.
                    GaManager.sendEventWithVersion("资源使用_logo页面_查看更多_"+homeListType.index,"2.6.3");
                    showMore = homeListType.index;
                }
                if (callBack != null) {
                    // The callback gets the group's index in homeLogoLists, not an adapter
                    // position.
                    callBack.onClickShowMore(homeListType.index);

                }
            }

        }
    }


    /**
     * Binds the fixed top row whose two buttons open the custom and brand flows through the
     * callback.
     */
    public class HomeStoryListCustomViewHolder extends RecyclerView.ViewHolder {

        private TextView btCustom;
        private TextView btBrand;

        public HomeStoryListCustomViewHolder(View itemView) {
            super(itemView);
            btCustom = itemView.findViewById(R.id.bt_custom);
            btBrand = itemView.findViewById(R.id.btn_brand_kit);
        }

        public void setData() {
            // Listeners are set again on each bind; each one checks callBack when clicked.
            btCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onClickCustom();
                    }
                }
            });
            btBrand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onClickBrand();
                    }
                }
            });
        }
    }

    /**
     * Implemented by the hosting screen to react to footer, logo and top-row button taps.
     */
    public interface HomeLogoListAdapterCallBack {
        /**
         * Receives the homeLogoLists index of the group whose footer was tapped, after showMore
         * has already been updated.
         */
        void onClickShowMore(int pos);

        void onClickItem(String logoId);

        void onClickCustom();

        void onClickBrand();
    }

    /**
     * Returns the live list, not a copy. Its index i matches homeListTypes index i, which is
     * adapter position i + 1.
     */
    public List<ListcoverDownloadConfig> getConfigs() {
        return configs;
    }
}
