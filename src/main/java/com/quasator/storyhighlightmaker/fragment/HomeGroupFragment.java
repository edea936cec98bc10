/*
 * Hosts one RecyclerView page of the home screen and passes its events out through
 * TemplateCallback. onCreateView resolves the tag, fills the adapter for a single group and starts
 * reporting the page's accumulated scroll offset. Callers use show, onReloadUi and
 * onDownloadReloadUi to redraw. Item, help, logo and tag clicks from the adapter go to the
 * callback when one is set and are dropped otherwise.
 */
package com.quasator.storyhighlightmaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.HomeStoryAdapter;
import com.quasator.storyhighlightmaker.bean.HomeStoryCover;
import com.quasator.storyhighlightmaker.bean.HomeTemplateList;
import com.quasator.storyhighlightmaker.bean.event.ListcoverDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.download.ListcoverDownloadConfig;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.utils.DensityUtil;

import java.util.List;

/**
 * One home page: the "All" tag shows every template group (HomeStoryAdapter's grouped layout),
 * any other tag that group's covers. Its first row lies under the fragment's tag strip, which
 * follows the page's scroll.
 */
public class HomeGroupFragment extends Fragment implements HomeStoryAdapter.HomeStoryListAdapterCallBack {
    private static final String TAG_NAME = "tagName";

    /**
     * Set by setTag, or from the tagName argument if still null when the view is made, so a value
     * given to setTag wins.
     */
    private String tag;
    private TemplateCallback callback;
    private RecyclerView recyclerView;
    private HomeStoryAdapter adapter;
    /**
     * Downward scroll in pixels since the list was last at its top; the value is kept across show
     * calls.
     */
    private int scrollY;

    public static HomeGroupFragment newInstance(String tagName) {
        HomeGroupFragment fragment = new HomeGroupFragment();
        Bundle args = new Bundle();
        args.putString(TAG_NAME, tagName);
        fragment.setArguments(args);
        return fragment;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCallback(TemplateCallback callback) {
        this.callback = callback;
    }

    public String getGroupTag() {
        return tag;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (tag == null && getArguments() != null) {
            tag = getArguments().getString(TAG_NAME);
        }
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_home_group, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        adapter = new HomeStoryAdapter(getContext(), this);
        // The check ignores case, so "all" also gets the grouped layout. For any other tag with no
        // matching group, the adapter keeps what its constructor gave it.
        if (!"All".equalsIgnoreCase(tag)) {
            HomeTemplateList templateList = ConfigManager.getInstance().getTemplateListByGroupName(tag);
            if (templateList != null) {
                adapter.resetFilterData(templateList.templates, true);
            }
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Summing dy can drift, so the offset is reset to 0 whenever the list can no
                // longer scroll up. For example, 300 px down then 300 px up lands at the top and
                // reports 0 even if the sum were off.
                scrollY = recyclerView.canScrollVertically(-1) ? scrollY + dy : 0;
                if (callback != null) {
                    callback.onScrollY(scrollY);
                }
            }
        });
        return recyclerView;
    }

    /**
     * The page became the current one: covers downloaded meanwhile are shown, and the tag strip
     * is hidden again when this page is scrolled past it.
     */
    public void show() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Compares pixels with 50 dp converted to pixels. A page scrolled less than that leaves
        // the strip as it is, and nothing here ever asks to show it.
        if (scrollY > DensityUtil.dp2px(50) && callback != null) {
            callback.onShowTag(false);
        }
    }

    /**
     * Redraws every row; the event's content is not used.
     */
    public void onReloadUi(VipStateChangeEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws every row showing the downloaded cover (row = config index + 1).
     */
    public void onDownloadReloadUi(ListcoverDownloadEvent event) {
        // Events for other target types are ignored, as are events that arrive before the view is
        // made.
        if (adapter == null || !(event.target instanceof ListcoverDownloadConfig)) {
            return;
        }
        String filename = ((ListcoverDownloadConfig) event.target).filename;
        List<ListcoverDownloadConfig> configs = adapter.getConfigs();
        // Every matching config is redrawn, so a cover shared by several templates updates each of
        // its rows; the event's filename must be non-null.
        for (int i = 0; i < configs.size(); i++) {
            if (filename.equals(configs.get(i).filename)) {
                adapter.notifyItemChanged(i + 1);
            }
        }
    }

    @Override
    public void onClickItem(HomeStoryCover homeStoryCover, int subPos) {
        if (callback != null) {
            callback.onClickItem(homeStoryCover, subPos);
        }
    }

    /**
     * The adapter has already chosen the group to expand or fold.
     */
    @Override
    public void onClickShowMore(int pos) {
        // pos is not used: the data is rebuilt whole and every row is redrawn.
        adapter.resetData();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClickHelp() {
        if (callback != null) {
            callback.onClickHelp();
        }
    }

    @Override
    public void onHomeLogo() {
        if (callback != null) {
            callback.onHomeLogo();
        }
    }

    @Override
    public void onClickFilterTag(String tag) {
        if (callback != null) {
            callback.onClickFilterTag(tag);
        }
    }

    // The first row's filter icon lies under the fragment's own, and its tabs never carry the
    // removable chips.
    @Override
    public void onClickFilter() {
    }

    @Override
    public void onClickClearAll() {
    }

    @Override
    public void onClickCancelTag(String message, int type) {
    }

    public interface TemplateCallback {
        void onClickItem(HomeStoryCover homeStoryCover, int pos);

        void onClickHelp();

        void onHomeLogo();

        void onClickFilterTag(String tag);

        /**
         * Receives the pixel offset kept in scrollY, which is 0 at the top.
         */
        void onScrollY(float offsetY);

        void onShowTag(boolean show);
    }
}
