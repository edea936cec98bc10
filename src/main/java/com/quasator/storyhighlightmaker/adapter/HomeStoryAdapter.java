/*
 * Feeds a RecyclerView home screen that turns grouped template lists into one flat row list, with
 * a tag bar always at adapter position 0. Each group becomes a header row, a block of cover tiles
 * and a footer row; the filter layout instead shows one header, every matching cover and, through
 * the one-argument overload, a trailing help row. The list homeListTypes and its companion configs
 * are built side by side, so row i has download settings at configs index i and is drawn at
 * adapter position i + 1. The footer click flips the shared showMore field, but rows only change
 * once resetData rebuilds them. A new tag list is applied only when the tag bar row is next bound.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.HomeStoryCover;
import com.quasator.storyhighlightmaker.bean.HomeTemplateList;
import com.quasator.storyhighlightmaker.bean.TemplateCommonTagConfig;
import com.quasator.storyhighlightmaker.bean.entity.HomeListType;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ListcoverDownloadConfig;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.TabNewManager;
import com.quasator.storyhighlightmaker.manager.UserManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.view.TemplateFilterTextView1;
import com.quasator.storyhighlightmaker.view.TemplateFilterTextView3;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the adapter to the list of templates.
 */


public class HomeStoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private HomeStoryListAdapterCallBack callBack;
    /**
     * Groups read from ConfigManager in the constructor; initData and resetData both rebuild rows
     * from this same reference.
     */
    private List<HomeTemplateList> homeTemplateLists;
    private List<TemplateCommonTagConfig>templateCommonTagConfigs;
    /**
     * Flattened rows. The type codes are 1 for a header, 2 for a cover, 3 for a footer and 4 for
     * the help row; row i is shown at adapter position i + 1.
     */
    private List<HomeListType> homeListTypes;//用来存储展开和未展开的数量
    /**
     * Filled in the same order as homeListTypes, with an empty config for each header and footer
     * row, so the cover holder can read configs.get(pos) with the row index it was bound to.
     */
    private List<ListcoverDownloadConfig> configs;
    /**
     * Covers per display line. A collapsed group shows at most showLine * ranks covers, for
     * example 2 lines give 10.
     */
    private final int ranks = 5;
    /**
     * Group position that resetData expands fully; -1 means all groups are collapsed. The footer
     * click toggles it, so at most one group is expanded at a time.
     */
    private int showMore = -1;
    /**
     * Tab views in the tag bar. They live on the adapter, so each new tag bar holder clears and
     * refills the same list. The list stays null until a tag bar holder is built with a non-null
     * tag list.
     */
    private List<View> templateTagBtns;
    /**
     * Read once in the constructor; it only decides whether headers show the snow background
     * image.
     */
    private boolean isChristmasActivity;
    /**
     * Only initData fills this list; resetData and the filter rebuilds leave it as it was.
     */
    private List<Integer> typeIndex;//用以存储共有几组数据
    /**
     * Set by setTemplateCommonTagConfigs and cleared by the tag bar's setData, so the tag views
     * are rebuilt only once per new tag list.
     */
    private boolean changeFilterTag = false;
    /**
     * 0 builds selectable TemplateFilterTextView1 tabs; any other value builds
     * TemplateFilterTextView3 chips with cancel handling.
     */
    private int filterType = 0;//用以存储标签的样式

    /**
     * Returns the live list itself, so callers see later rebuilds of the rows.
     */
    public List<HomeListType> getHomeListTypes() {
        return homeListTypes;
    }

    /*
    * 1 普通
    * 2 中间
    * 3 底部
    * */

    public HomeStoryAdapter(Context context, HomeStoryListAdapterCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        this.homeTemplateLists = ConfigManager.getInstance().getHomeTemplateList();
      isChristmasActivity = UserManager.getInstance().isChristmasTime();

        initData();
    }

    /**
     * Builds the collapsed layout. A group that is null or has null templates is skipped, but j
     * still counts it, so each row keeps the group's real position in homeListTypes as its index.
     */
    private void initData() {
        homeListTypes = new ArrayList<>();
        configs = new ArrayList<>();
        typeIndex = new ArrayList<>();
        typeIndex.add(0);//每次从0开始
        if (homeTemplateLists!=null){
            for (int j = 0;j<homeTemplateLists.size();j++){
                HomeTemplateList homeTemplateList = homeTemplateLists.get(j);
                if (homeTemplateList!=null && homeTemplateList.templates!=null){
                    // The header stores the full template count, not the number shown, so the text
                    // can report the whole group.
                    homeListTypes.add(new HomeListType(1,homeTemplateList.name,homeTemplateList.showLine,homeTemplateList.templates.size(),j));
                    // Placeholder that keeps configs aligned with the header row just added.
                    ListcoverDownloadConfig config = new ListcoverDownloadConfig();
                    configs.add(config);
                    // Upper bound only; the break below stops early when the group has fewer
                    // covers than showLine * ranks.
                    int itemCount = (homeTemplateList.showLine)*ranks;
                    for (int i = 0; i < itemCount; i++) {
                        if (i>=homeTemplateList.templates.size()){
                            break;
                        }
                        HomeStoryCover homeStoryCover = homeTemplateList.templates.get(i);
                        homeListTypes.add(new HomeListType(2,homeStoryCover,j,homeTemplateList.name));
                        // A non-zero templateId selects an id-based file name, for example id 12
                        // gives homelogo_12.webp; otherwise the cover name is appended to the
                        // listcover_ prefix.
                        if (homeStoryCover.templateId != 0) {
                            config = new ListcoverDownloadConfig("listcover_webp/", "homelogo_" + homeStoryCover.templateId + ".webp",j);
                        } else {
                            config = new ListcoverDownloadConfig("listcover_webp/", "listcover_" + homeStoryCover.name,j);
                        }
                        configs.add(config);
                    }
                    // The header and footer add 2 to the offset. For example, a first group with
                    // showLine 2 gives 0 + 10 + 2 = 12. The step uses the
                    // number of covers actually added, at most showLine * ranks.
                    typeIndex.add(typeIndex.get(typeIndex.size()-1)+Math.min(itemCount,homeTemplateList.templates.size())+2);
                    // The footer repeats showLine and count so its holder can work out how many
                    // covers are hidden.
                    homeListTypes.add(new HomeListType(3,homeTemplateList.name,homeTemplateList.showLine,homeTemplateList.templates.size(),j));
                    config = new ListcoverDownloadConfig();
                    configs.add(config);
                }
            }
        }
        // Initial tag list for the tag bar; setTemplateCommonTagConfigs can replace it later.
        templateCommonTagConfigs = ConfigManager.getInstance().getTemplateCommonTagConfigs();
    }
    /**
     * Rebuilds the grouped layout from homeTemplateLists and expands the group whose position
     * equals showMore. It must run after showMore changes, because the footer click alone does not
     * add or remove rows. typeIndex is not recomputed here.
     */
    public void resetData() {
        // The lists are recreated if null and then cleared, so no rows from an earlier layout
        // remain.
        if (homeListTypes==null){
            homeListTypes = new ArrayList<>();
        }
        if (configs==null){
            configs = new ArrayList<>();
        }
        homeListTypes.clear();
        configs.clear();
        if (homeTemplateLists!=null) {
            for (int j = 0; j < homeTemplateLists.size(); j++) {
                HomeTemplateList homeTemplateList = homeTemplateLists.get(j);
                if (homeTemplateList != null && homeTemplateList.templates != null) {
                    homeListTypes.add(new HomeListType(1, homeTemplateList.name, homeTemplateList.showLine, homeTemplateList.templates.size(), j));
                    ListcoverDownloadConfig config = new ListcoverDownloadConfig();
                    configs.add(config);
                    int itemCount = (homeTemplateList.showLine) * ranks;
                    // Expanded group: every cover is listed. For example, 23 templates with
                    // showLine 2 give 10 covers when collapsed and 23 when expanded.
                    if (showMore == j) {
                        itemCount = homeTemplateList.templates.size();
                        for (int i = 0; i < itemCount; i++) {
                            if (i >= homeTemplateList.templates.size()) {
                                break;
                            }
                            HomeStoryCover homeStoryCover = homeTemplateList.templates.get(i);
                            homeListTypes.add(new HomeListType(2, homeStoryCover, j, homeTemplateList.name));
                            if (homeStoryCover.templateId != 0) {
                                config = new ListcoverDownloadConfig("listcover_webp/", "homelogo_" + homeStoryCover.templateId + ".webp", j);
                            } else {
                                config = new ListcoverDownloadConfig("listcover_webp/", "listcover_" + homeStoryCover.name, j);
                            }
                            configs.add(config);
                        }
                    } else {
                        for (int i = 0; i < itemCount; i++) {
                            if (i >= homeTemplateList.templates.size()) {
                                break;
                            }
                            HomeStoryCover homeStoryCover = homeTemplateList.templates.get(i);
                            homeListTypes.add(new HomeListType(2, homeStoryCover, j, homeTemplateList.name));
                            if (homeStoryCover.templateId != 0) {
                                config = new ListcoverDownloadConfig("listcover_webp/", "homelogo_" + homeStoryCover.templateId + ".webp", j);
                            } else {
                                config = new ListcoverDownloadConfig("listcover_webp/", "listcover_" + homeStoryCover.name, j);
                            }
                            configs.add(config);
                        }
                    }

                    homeListTypes.add(new HomeListType(3, homeTemplateList.name, homeTemplateList.showLine, homeTemplateList.templates.size(), j));
                    config = new ListcoverDownloadConfig();
                    configs.add(config);
                }
            }
        }
    }
    /**
     * Filter layout with a help row at the end. The type 4 row is added after the covers and has
     * no config entry; only cover rows ever read configs.
     */
    public void resetFilterData(List<HomeStoryCover> homeStoryCovers ) {
       resetFilterData(homeStoryCovers,false);
       // A null name and index 0 are passed; the help holder only looks at the type.
       homeListTypes.add(new HomeListType(4,null,2,homeStoryCovers.size(),0));
    }
    /**
     * Replaces the grouped layout with one header and all the given covers; the list must not be
     * null, because its size is read at once.
     */
    public void resetFilterData(List<HomeStoryCover> homeStoryCovers,boolean isTab) {
        if (homeListTypes==null){
            homeListTypes = new ArrayList<>();
        }
        if (configs==null){
            configs = new ArrayList<>();
        }
        homeListTypes.clear();
        configs.clear();
        // A header with a null name makes the header holder show the total-count text and hide See
        // All and the new tag.
        homeListTypes.add(new HomeListType(1,null,2,homeStoryCovers.size(),0));
        ListcoverDownloadConfig config = new ListcoverDownloadConfig();
        configs.add(config);
        for (int i = 0; i < homeStoryCovers.size(); i++) {
            HomeStoryCover homeStoryCover = homeStoryCovers.get(i);
            Log.e("===============", "resetFilterData: "+homeStoryCovers.get(i).type );
            // In this layout a cover's row index is its own type rather than a group position, so
            // onClickItem receives that type as subPos.
            homeListTypes.add(new HomeListType(2, homeStoryCover, homeStoryCovers.get(i).type, homeStoryCovers.get(i).name));
            if (homeStoryCover.templateId != 0) {
                config = new ListcoverDownloadConfig("listcover_webp/", "homelogo_" + homeStoryCover.templateId + ".webp", homeStoryCovers.get(i).type);
            } else {
                config = new ListcoverDownloadConfig("listcover_webp/", "listcover_" + homeStoryCover.name,  homeStoryCovers.get(i).type);
            }
            configs.add(config);
        }

    }
    /**
     * Selects the tab whose text matches message, ignoring case, by firing its click listener.
     * That runs the tag bar's onClick, which reports the tag and scrolls to it. It needs
     * templateTagBtns to hold TemplateFilterTextView1 views, which only exist after the tag bar
     * holder has been created.
     */
    public void refreshTabState(String message){
        for (int i =0;i<templateTagBtns.size();i++){
            TemplateFilterTextView1 tabView = (TemplateFilterTextView1) templateTagBtns.get(i);
            if (message.equalsIgnoreCase(tabView.getMessage())){
                // The simulated click itself marks this tab and clears the others. If the tab is
                // Logo, that click opens the logo screen instead.
                tabView.callOnClick();
                tabView.showCanel();
            }else {
                tabView.notShowCanel();
            }
        }
    }

    /**
     * Cumulative row offsets from the initial collapsed layout; see initData.
     */
    public List<Integer> getTypeIndex() {
        return typeIndex;
    }

    /**
     * Stores the tags and their style, but nothing is redrawn until the tag bar row is bound again
     * and setData sees changeFilterTag.
     */
    public void setTemplateCommonTagConfigs(List<TemplateCommonTagConfig> templateCommonTagConfigs,int fType) {
        filterType =fType;
        changeFilterTag = true;
        this.templateCommonTagConfigs = templateCommonTagConfigs;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        if (viewType == R.layout.item_template_filter) {
            return new HomeStoryFilterViewHolder(view);
        }
        if (viewType == R.layout.item_template1) {
            return new HomeStoryListTopViewHolder(view);
        } else if (viewType == R.layout.item_template3) {
            return new HomeStoryListBottomViewHolder(view);
        }else if (viewType == R.layout.item_template4) {
            return new HomeStoryListHelpViewHolder(view);
        } else {
            return new HomeStoryListCenterViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
       if (position == 0){
        return R.layout.item_template_filter;
       }else if (position<=homeListTypes.size()){
           if (homeListTypes.get(position-1).type == 1) {
               return R.layout.item_template1;
           } else if (homeListTypes.get(position-1).type == 2) {
               return R.layout.item_home_story;
           }else if (homeListTypes.get(position-1).type == 4) {
               return R.layout.item_template4;
           }
       }
        return R.layout.item_template3;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HomeStoryListTopViewHolder) {
            ((HomeStoryListTopViewHolder) holder).setData(position-1);
        }
        if (holder instanceof HomeStoryListCenterViewHolder) {
            ((HomeStoryListCenterViewHolder) holder).setData(position-1);
        }
        if (holder instanceof HomeStoryListBottomViewHolder) {
            ((HomeStoryListBottomViewHolder) holder).setData(position-1);
        }
        if (holder instanceof HomeStoryListHelpViewHolder) {
            ((HomeStoryListHelpViewHolder) holder).setData(position-1);
        }
        if (holder instanceof HomeStoryFilterViewHolder){
            ((HomeStoryFilterViewHolder) holder).setData();
        }

    }

    @Override
    public int getItemCount() {
        if (homeListTypes == null) {
            return 0;
        } else {
            return homeListTypes.size()+1;
        }
    }
    public List<TemplateCommonTagConfig> getTemplateCommonTagConfigs(){
        return templateCommonTagConfigs;
    }

    public List<ListcoverDownloadConfig> getConfigs() {
        return configs;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The previous lookup is captured before it is replaced, so the new lookup delegates
            // to it rather than to itself.
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemViewType = getItemViewType(position);
                    if (itemViewType == R.layout.item_template1
                            || itemViewType == R.layout.item_template3
                            ||itemViewType == R.layout.item_template4
                            ||itemViewType == R.layout.item_template_filter) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        if (spanSizeLookup != null) {
                            return spanSizeLookup.getSpanSize(position);
                        } else {
                            return 1;
                        }
                    }
                }
            });

            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    /**
     * Header row of a group, or of the filter results when the row has no name.
     */
    public class HomeStoryListTopViewHolder extends RecyclerView.ViewHolder {
        private TextView tvGroup;
        private ImageView imageViewTitleSonwBg;
        private HomeListType homeListType;
        private ImageView tagNew;//new标签
        private TextView tvSeeAll;

        public HomeStoryListTopViewHolder(View itemView) {
            super(itemView);
            tvGroup = itemView.findViewById(R.id.tv_group);
            imageViewTitleSonwBg = itemView.findViewById(R.id.title_sonw_bg);
            tagNew = itemView.findViewById(R.id.tagNew);
            tvSeeAll = itemView.findViewById(R.id.tv_see_all);
        }

        /**
         * Named group: shows name, count and a new mark when TabNewManager lists the name. See All
         * appears only for the group named Logo (any case) and calls onHomeLogo. The snow image
         * follows the Christmas flag in both branches.
         */
        public void setData(int pos) {
            if (homeListTypes!=null && pos<homeListTypes.size()){
                homeListType = homeListTypes.get(pos);
                if (homeListType==null){
                    return;
                }
                if (homeListType.name==null){
                    tvGroup.setText(homeListType.count+" "+context.getString(R.string.templates_total));
                    tagNew.setVisibility(View.GONE);
                    tvSeeAll.setVisibility(View.INVISIBLE);
                }else {
                    if ("Logo".equalsIgnoreCase(homeListType.name)){
                        tvSeeAll.setVisibility(View.VISIBLE);
                        tvSeeAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(callBack != null){
                                    callBack.onHomeLogo();
                                }
                            }
                        });
                    }else {
                        tvSeeAll.setVisibility(View.INVISIBLE);
                    }

                    tvGroup.setText(homeListType.name+": "+homeListType.count+" "+context.getString(R.string.templates1));
                    if(TabNewManager.getInstance().newCategory.contains(homeListType.name)){
                        tagNew.setVisibility(View.VISIBLE);
                    }else {
                        tagNew.setVisibility(View.GONE);
                    }
                }
                if (HomeStoryAdapter.this.isChristmasActivity){
                    imageViewTitleSonwBg.setVisibility(View.VISIBLE);
                }else {
                    imageViewTitleSonwBg.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Footer row that shows how many covers are hidden and expands or folds its group.
     */
    public class HomeStoryListBottomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
       private TextView bottomMore;
       private ImageView imageViewArrow;
       private LinearLayout linearLayoutBottom;
       private HomeListType homeListType;
       private View lastView;
        public HomeStoryListBottomViewHolder(View itemView) {
            super(itemView);
            imageViewArrow = itemView.findViewById(R.id.home_up_down);
            bottomMore = itemView.findViewById(R.id.bottom_more);
            linearLayoutBottom = itemView.findViewById(R.id.bottom);
            lastView = itemView.findViewById(R.id.last_view);
           linearLayoutBottom.setOnClickListener(this);
        }

        /**
         * The label is count minus showLine * ranks. For example, 23 templates and showLine 2 give
         * "13 More". When everything already fits, the bar is hidden. The expanded group shows
         * "Click To Fold" with the arrow selected. The extra view is visible only on the very last
         * row.
         */
        public void setData(int pos) {
            if (homeListTypes!=null && pos<homeListTypes.size()){
                homeListType = homeListTypes.get(pos);
                bottomMore.setText((homeListType.count-homeListType.showLine*ranks)+" More");

                if (homeListType.showLine*ranks>=homeListType.count){
                    linearLayoutBottom.setVisibility(View.GONE);
                }else {
                    linearLayoutBottom.setVisibility(View.VISIBLE);
                }
                imageViewArrow.setSelected(false);
                if (showMore==homeListType.index){
                    bottomMore.setText("Click To Fold");
                    imageViewArrow.setSelected(true);
                }
                if (pos == homeListTypes.size()-1){
                    lastView.setVisibility(View.VISIBLE);
                }else {
                    lastView.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Toggles showMore between -1 and this group, which collapses any other expanded group,
         * and sends analytics only when expanding. The callback then gets the group index; the
         * rows change only after resetData is run.
         */
        @Override
        public void onClick(View v) {
           if (v == linearLayoutBottom){
               if (showMore==homeListType.index){
                   showMore = -1;
               }else {
                   Log.e("=======", "onClick: bottomMore"+homeListType.index );
                   GaManager.sendEvent("首页改版_点击more按钮");
                   GaManager.sendEvent("首页改版_点击more按钮_"+homeListType.name);
                   showMore = homeListType.index;
               }
               if (callBack!=null){
                   callBack.onClickShowMore(homeListType.index);
               }
           }
        }


    }

    /**
     * Row under the filter results that offers a help button.
     */
    public class HomeStoryListHelpViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private HomeListType homeListType;

        private TextView btnHelp;

        public HomeStoryListHelpViewHolder(View itemView){
            super(itemView);
            btnHelp = itemView.findViewById(R.id.tv_help);
            btnHelp.setOnClickListener(this);
        }
        /**
         * The button is visible only for a type 4 row; getItemViewType sends only those rows to
         * this holder.
         */
        public void setData(int pos){
            if (homeListTypes!=null && pos<homeListTypes.size()) {
                homeListType = homeListTypes.get(pos);
                if (homeListType.type==4){
                    btnHelp.setVisibility(View.VISIBLE);
                }else {
                    btnHelp.setVisibility(View.GONE);
                }
            }
        }
        @Override
        public void onClick(View v) {
            if(v==btnHelp){
                if (callBack!=null){
                    callBack.onClickHelp();
                }
            }
        }
    }

    /**
     * Cover tile that shows a downloaded preview image and a lock for VIP templates.
     */
    public class HomeStoryListCenterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private ImageView ivImage;
        private TextView tvId;
        private ImageView lock;
        private HomeListType homeListType;

        public HomeStoryListCenterViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            lock = itemView.findViewById(R.id.lock);
            tvId = itemView.findViewById(R.id.id);

            ivImage.setOnClickListener(this);


        }


        /**
         * The image is loaded from the local file only when ResManager reports SUCCESS, scaled to
         * 63 dp square by Picasso. Otherwise a download is requested and the tile stays invisible
         * until it is bound again. configs.get(pos) is valid only while configs stays aligned with
         * homeListTypes.
         */
        public void setData(int pos) {
            if (homeListTypes!=null && pos<homeListTypes.size()){
                homeListType = homeListTypes.get(pos);
            }
            if (homeListType==null){
                return;
            }
            if (homeListType.homeStoryCover!=null){
                // The lock is hidden first so a tile still waiting for its image never shows it.
                lock.setVisibility(View.GONE);
                if(homeListType.homeStoryCover.name.contains("149")){
                    Log.e("===============", "setData: ");
                }
                if (configs!=null && pos<configs.size()){
                    ListcoverDownloadConfig config = configs.get(pos);
                    if (ResManager.getInstance().imageState(config.filename) == DownloadState.SUCCESS) {
                        Log.e("TAG", "onDownl55oadReloadUi211: "+pos);
                        ivImage.setVisibility(View.VISIBLE);
                        File file = ResManager.getInstance().picPath(config.filename);
                        Picasso.get().load("file://" + file.getPath()).resize(MeasureUtil.dp2px(63),MeasureUtil.dp2px(63)).into(ivImage);
                        // The lock is tied to VipManager's verdict for this cover and shows only
                        // once the image is present.
                        if(VipManager.getInstance().isVipTemplate(homeListType.homeStoryCover)){
                            lock.setVisibility(View.VISIBLE);
                        }else {
                            lock.setVisibility(View.GONE);
                        }

                    } else {
                        ResManager.getInstance().downloadListcover(config);
                        ivImage.setVisibility(View.INVISIBLE);
                        Log.e("TAG", "onDownl55oadReloadUi210: "+pos);
                    }
                }
            }

        }

        /**
         * Reports the cover and the row index, which is a group position in the grouped layout or
         * the cover type in the filter layout. The analytics label is the group name joined to the
         * cover name with .webp removed.
         */
        @Override
        public void onClick(View v) {
            if (v == ivImage) {

                if (callBack != null) {
                    callBack.onClickItem(homeListType.homeStoryCover, homeListType.index);
                    if (homeListType.name!=null && homeListType.homeStoryCover!=null && homeListType.homeStoryCover.name!=null){
                        GaManager.sendEvent("模板点击情况",homeListType.name+"_"+homeListType.homeStoryCover.name.replaceAll(".webp",""));
                    }
                }
            }
        }

    }

        /**
         * Tag bar row: a filter button plus a horizontal strip of tag views kept in the
         * adapter-level templateTagBtns list.
         */
        public class HomeStoryFilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private ImageView imageViewFilter;
            private LinearLayout linearLayoutContain;
            private HorizontalScrollView scrollView;

            /**
             * Builds the first set of tabs straight from templateCommonTagConfigs, 86 x 50 dp
             * each, with the first one marked selected through showCanel. If the tag list is null,
             * the strip stays empty and templateTagBtns is not created.
             */
            public HomeStoryFilterViewHolder(View itemView){
                super(itemView);
                imageViewFilter = itemView.findViewById(R.id.iv_filter);
                linearLayoutContain = itemView.findViewById(R.id.filter_contain);
                scrollView = itemView.findViewById(R.id.scroll_view_tag);
                imageViewFilter.setOnClickListener(this);
                if (templateCommonTagConfigs == null) return;
                if(templateTagBtns==null){
                    templateTagBtns = new ArrayList<>();
                }
                templateTagBtns.clear();
                for (int i = 0; i < templateCommonTagConfigs.size(); i++) {
                    TemplateFilterTextView1 templateFilterTextView;
                    templateFilterTextView = new TemplateFilterTextView1(context);
                    templateFilterTextView.setLayoutParams(new RelativeLayout.LayoutParams(MeasureUtil.dp2px(86), MeasureUtil.dp2px(50)));

                    templateFilterTextView.setTextColor(0xff777777);
                    templateFilterTextView.setOnClickListener(this);
                    templateFilterTextView.setText(templateCommonTagConfigs.get(i).tagName);
                    templateFilterTextView.setTextSize(16);
                    if (i==0){
                        templateFilterTextView.showCanel();
                    }
                    linearLayoutContain.addView(templateFilterTextView);
                    templateTagBtns.add(templateFilterTextView);
                }
            }
            /**
             * Does nothing unless a new tag list is pending. filterType 0 rebuilds the same tabs
             * as the constructor. Any other value builds wrapped, centred chips that carry a tag
             * type: the first chip without a cancel mark, every later one with it.
             */
            public void setData(){
                if (changeFilterTag) {
                    templateTagBtns.clear();
                    linearLayoutContain.removeAllViews();
                    if (filterType == 0){
                        for (int i = 0; i < templateCommonTagConfigs.size(); i++) {
                            TemplateFilterTextView1 templateFilterTextView;
                            templateFilterTextView = new TemplateFilterTextView1(context);
                            templateFilterTextView.setLayoutParams(new RelativeLayout.LayoutParams(MeasureUtil.dp2px(86), MeasureUtil.dp2px(50)));

                            templateFilterTextView.setTextColor(0xff777777);
                            templateFilterTextView.setOnClickListener(this);
                            templateFilterTextView.setText(templateCommonTagConfigs.get(i).tagName);
                            templateFilterTextView.setTextSize(16);
                            if (i==0){
                                templateFilterTextView.showCanel();
                            }
                            linearLayoutContain.addView(templateFilterTextView);
                            templateTagBtns.add(templateFilterTextView);
                        }
                    }else {
                        for (int i = 0; i < templateCommonTagConfigs.size(); i++) {
                            TemplateFilterTextView3 templateFilterTextView;
                            templateFilterTextView = new TemplateFilterTextView3(context);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, MeasureUtil.dp2px(33));
                            layoutParams.setMargins(MeasureUtil.dp2px(3),MeasureUtil.dp2px(10),MeasureUtil.dp2px(3),0);
                            templateFilterTextView.setLayoutParams(layoutParams);

                            templateFilterTextView.setTextColor(0xff777777);
                            templateFilterTextView.setOnClickListener(this);
                            templateFilterTextView.setGravity(Gravity.CENTER);
                            templateFilterTextView.setText(templateCommonTagConfigs.get(i).tagName);
                            templateFilterTextView.setTagType(templateCommonTagConfigs.get(i).type);
                            templateFilterTextView.setTextSize(16);
                            if (i==0){
                                templateFilterTextView.notShowCanel();
                            }else {
                                templateFilterTextView.showCanel();
                            }
                            templateFilterTextView.setListener(new TemplateFilterTextView3.OnTemplateFilterTextView3Listener() {
                                @Override
                                public void onCancelClick(String message, int tagType) {
                                    // The first chip has no cancel mark, so with two chips
                                    // cancelling the other would leave no tag; clear all is sent
                                    // in place of a single cancel.
                                    if (templateTagBtns.size()==2){
                                        if (callBack!=null){
                                            callBack.onClickClearAll();
                                        }
                                    }else {
                                        // An empty chip text is ignored rather than reported as a
                                        // cancelled tag.
                                        if (TextUtils.isEmpty(message))return;
                                        if (callBack!=null){
                                            callBack.onClickCancelTag(message,tagType);
                                        }
                                    }
                                }

                                @Override
                                public void onClickText(String message) {
                                    // Tapping a chip's text does something only when the text is
                                    // Clear All, ignoring case.
                                    if ("Clear All".equalsIgnoreCase(message)){
                                        if (callBack!=null){
                                            callBack.onClickClearAll();
                                        }
                                    }
                                }
                            });
                            linearLayoutContain.addView(templateFilterTextView);
                            templateTagBtns.add(templateFilterTextView);
                        }
                    }
                    // Cleared so later binds reuse the views just built instead of rebuilding them
                    // each time.
                    changeFilterTag = false;
                }

            }
            @Override
            public void onClick(View v) {
                if (v instanceof TemplateFilterTextView1){
                    int position = 0;
                    if (callBack!=null){
                        TemplateFilterTextView1 templateFilterTextView = (TemplateFilterTextView1) v;
                        if (templateFilterTextView.getMessage()!= null &&"Logo".equalsIgnoreCase(templateFilterTextView.getMessage())){
                            templateFilterTextView.removeNewTab();
                            callBack.onHomeLogo();
                            return;
                        }
                    }
                    for (int i =0;i<templateTagBtns.size();i++){
                        TemplateFilterTextView1 tabView = (TemplateFilterTextView1) templateTagBtns.get(i);
                       if (v==tabView){
                           tabView.showCanel();
                           position = i;
                       }else {
                           tabView.notShowCanel();
                       }
                    }
                    if (callBack!=null){
                        TemplateFilterTextView1 tabView = (TemplateFilterTextView1) v;
                        if (tabView.getMessage() != null) {
                            callBack.onClickFilterTag(tabView.getMessage());
                            GaManager.sendEvent("首页tab完成率_点击"+tabView.getMessage());
                        }
                    }
                    selectChildViewToCenter(position);

                }else if (v==imageViewFilter){
                    if (callBack!=null){
                        callBack.onClickFilter();
                        GaManager.sendEvent("首页筛选器完成率_点击筛选器");
                    }
                }
            }
            /**
             * 滚动指定位置
             */
            private void selectChildViewToCenter(int position) {
                // Positions outside the strip's children are ignored silently.
                if (linearLayoutContain == null || scrollView == null) return;
                int count = linearLayoutContain.getChildCount();
                if (position<0)return;
                if (position>=count)return;

                View view = linearLayoutContain.getChildAt(position);
                // Target scroll is the child's centre minus half of the screen width less 100 dp.
                // For example, a child at 344 px with width 172 px has centre 430; on a 1080 px
                // screen where 100 dp is 300 px the offset is 390, so the strip scrolls to 40.
                int left = view.getLeft();
                left = left + view.getMeasuredWidth()/2;
                left = left - (MeasureUtil.screenWidth()-MeasureUtil.dp2px(100))/2;
                scrollToPosition(left, 0);
            }
            /**
             * Animates scrollX and scrollY of the strip to the given values in 200 ms; the
             * listener added to the set reacts to no event.
             */
            public void scrollToPosition(int x,int y) {

                if (scrollView == null)
                    return;
                // 两个属性依次为横向x距离和纵向y距离
                ObjectAnimator animator1 = ObjectAnimator.ofInt(scrollView, "scrollX", x);
                ObjectAnimator animator2 = ObjectAnimator.ofInt(scrollView, "scrollY", y);
                AnimatorSet animatorSet = new AnimatorSet();
                // 限定动作执行的时间
                animatorSet.setDuration(200);
                // 同时执行
                animatorSet.playTogether(animator1, animator2);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {}

                    @Override
                    public void onAnimationRepeat(Animator arg0) {}

                    @Override
                    public void onAnimationEnd(Animator arg0) {}

                    @Override
                    public void onAnimationCancel(Animator arg0) {}
                });
                animatorSet.start();
            }
        }
    /**
     * Events the adapter passes to its host; each call site checks the callback for null first.
     */
    public interface HomeStoryListAdapterCallBack {
        /**
         * subPos is the row index described on the cover holder's click handler.
         */
        void onClickItem(HomeStoryCover homeStoryCover,int subPos);

        /**
         * Called after showMore has already been toggled; pos is the group position of the footer
         * that was tapped.
         */
        void onClickShowMore(int pos);
        void onClickHelp();
        void onHomeLogo();
        void onClickFilterTag(String tag);
        void onClickFilter();

        void onClickClearAll();
        /**
         * message is the chip's text and type is the tag type set on the chip when it was built.
         */
        void onClickCancelTag(String message,int type);
    }
}
