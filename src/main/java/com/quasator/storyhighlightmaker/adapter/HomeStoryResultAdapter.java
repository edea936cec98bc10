package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;

import com.quasator.storyhighlightmaker.bean.HomeStoryCover;
import com.quasator.storyhighlightmaker.bean.TemplateCommonTagConfig;

import java.util.List;

/**
 * The filter result grid: HomeStoryAdapter in its filter layout (a count header, the covers, the
 * help row), with the applied tags as removable chips in its top row.
 */
public class HomeStoryResultAdapter extends HomeStoryAdapter {

    public HomeStoryResultAdapter(Context context, HomeStoryListAdapterCallBack callBack) {
        super(context, new HomeStoryAdapter.HomeStoryListAdapterCallBack() {
            @Override
            public void onClickItem(HomeStoryCover homeStoryCover, int subPos) {
                callBack.onClickItem(homeStoryCover, subPos);
            }

            // The result rows have no group footers.
            @Override
            public void onClickShowMore(int pos) {
            }

            @Override
            public void onClickHelp() {
                callBack.onClickHelp();
            }

            // The chip row shows no Logo tab and its filter icon lies under the fragment's own.
            @Override
            public void onHomeLogo() {
            }

            @Override
            public void onClickFilterTag(String tag) {
            }

            @Override
            public void onClickFilter() {
            }

            @Override
            public void onClickClearAll() {
                callBack.onClickClearAll();
            }

            @Override
            public void onClickCancelTag(String message, int type) {
                callBack.onClickCancelTag(message, type);
            }
        });
    }

    /**
     * The applied tags, "Clear All" first, shown as chips.
     */
    public void setTemplateCommonTagConfigs(List<TemplateCommonTagConfig> templateCommonTagConfigs) {
        setTemplateCommonTagConfigs(templateCommonTagConfigs, 1);
    }

    public interface HomeStoryListAdapterCallBack {
        void onClickItem(HomeStoryCover homeStoryCover, int subPos);

        void onClickHelp();

        void onClickClearAll();

        void onClickCancelTag(String message, int type);
    }
}
