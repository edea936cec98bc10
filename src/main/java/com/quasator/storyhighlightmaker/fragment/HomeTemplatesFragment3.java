/*
 * Runs the template home screen, which has a horizontal tag bar kept in step with a ViewPager of
 * HomeGroupFragment pages and a scenario/style filter panel whose chosen tags fill a separate
 * result grid that takes the place of the pager area. The pager pages are built once from
 * ConfigManager's common tag configs, skipping "Logo". Page swipes and tag-bar clicks both update
 * the shared inTag, currentTag and current state and the unlock button. The filter panel is built
 * lazily on the first filter tap. Its chip views and the scenarios/styles name lists are then kept
 * in step by onClick, cancelFilter, onClickCancelTag and onClickClearAll. Grid scrolling reports
 * exposure events once per name until clearGaTemplates runs, and EventBus events for VIP state and
 * cover downloads are passed on to the current page and the result grid.
 */
package com.quasator.storyhighlightmaker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.activity.HasItemPurchaseActivity;
import com.quasator.storyhighlightmaker.activity.MainActivity;
import com.quasator.storyhighlightmaker.adapter.CenterLayoutManager;
import com.quasator.storyhighlightmaker.adapter.HomeFilterAdapter;
import com.quasator.storyhighlightmaker.adapter.HomeStoryResultAdapter;
import com.quasator.storyhighlightmaker.adapter.HomeTagAdapter;
import com.quasator.storyhighlightmaker.bean.HomeStoryCover;
import com.quasator.storyhighlightmaker.bean.SearchTagConfig;
import com.quasator.storyhighlightmaker.bean.TemplateCommonTagConfig;
import com.quasator.storyhighlightmaker.bean.entity.HomeListType;
import com.quasator.storyhighlightmaker.bean.event.ListcoverDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.buyfeedback.AdviceBean;
import com.quasator.storyhighlightmaker.buyfeedback.PostMan;
import com.quasator.storyhighlightmaker.buyfeedback.ReportBugRequest;
import com.quasator.storyhighlightmaker.buyfeedback.ReportBuyManager;
import com.quasator.storyhighlightmaker.dialog.AdviceDialog;
import com.quasator.storyhighlightmaker.download.ListcoverDownloadConfig;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.UserManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.JacksonUtils;
import com.quasator.storyhighlightmaker.utils.MeasureUtil;
import com.quasator.storyhighlightmaker.utils.SearchUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;
import com.quasator.storyhighlightmaker.view.TemplateFilterTextView2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the callback interfaces of the tag bar, the filter chip bar, the result grid and each
 * HomeGroupFragment page, so all of those components report their clicks and scroll offsets back
 * to this one instance.
 */
public class HomeTemplatesFragment3 extends Fragment implements View.OnClickListener, HomeTagAdapter.HomeTagAdapterCallBack, HomeFilterAdapter.HomeFilterAdapterCallBack, HomeStoryResultAdapter.HomeStoryListAdapterCallBack, HomeGroupFragment.TemplateCallback {
    private static final String TAG = "HomeTemplatesFragment3";

    /**
     * Shown in place of rlHome while filter results are displayed; showFilterResult switches
     * between the two.
     */
    private RelativeLayout rlResult;
    /**
     * Header above the result grid that slides up over the first 50dp of grid scrolling and is
     * hidden beyond that (see onScroll).
     */
    private RelativeLayout rlTagResult;
    private ImageView btFilterResult;
    private RecyclerView rvFilter;
    private RecyclerView recyclerViewResult;

    /**
     * Horizontal tag bar. Its highlight follows the pager once a swipe settles, and its clicks
     * come back through onClickFilterTag and onSelectPos.
     */
    private RecyclerView groupView;
    private HomeTagAdapter homeTagAdapter;
    private CenterLayoutManager centerLayoutManager;
    /**
     * Visible only for non-VIP users, while a page other than 0 is selected and UserManager still
     * allows it. btDelete hides it and turns that permission off.
     */
    private RelativeLayout btUnlock;
    private RelativeLayout btDelete;

    private FragmentStatePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Pages in pager order, so a list index equals a pager position. Skipping "Logo" configs means
     * an index here can differ from the config's index.
     */
    private List<HomeGroupFragment> homeGroupFragments = new ArrayList<>();

    private RelativeLayout rlFilter;
    private RelativeLayout rlFilterBtn;
    private LinearLayout llScenarioContain;
    private LinearLayout llStyleContain;
    private ImageView btFilter;
    private RelativeLayout rlHome;
    private RelativeLayout rlTag;


    /**
     * Loaded in initFilterView; only entries named "Scenario" or "Style" produce chips.
     */
    private List<SearchTagConfig> searchTagConfigs;
    /**
     * Chip views created by initFilterView. Both lists stay empty until the filter is first
     * opened, so getSelectTagCount returns 0 before then.
     */
    private List<TemplateFilterTextView2> scenarioList = new ArrayList<>();
    private List<TemplateFilterTextView2> styleList = new ArrayList<>();
    private HomeStoryResultAdapter homeStoryResultAdapter;
    private GridLayoutManager gridLayoutManager;
    private HomeFilterAdapter homeFilterAdapter;
    /**
     * True while a tag page other than 0 is shown. It is passed with isFilterResult to
     * MainActivity.onTemplateClick so the activity knows where a click came from.
     */
    private boolean inTag = false;
    private boolean isFilterResult = false;

    /**
     * The same list instance is handed to HomeFilterAdapter. Updates clear and refill it in place
     * and then call notifyDataSetChanged, rather than assigning a new list.
     */
    private List<TemplateCommonTagConfig> commonFilterTagConfigs = new ArrayList<>();

    /**
     * Filled by initViewpager and handed to the tag bar by the delayed runnable in initViews.
     */
    private List<TemplateCommonTagConfig> templateCommonTagConfigs;
    /**
     * Tag passed to the purchase screen and to the unlock analytics event. It is only updated
     * while the unlock button is being shown.
     */
    private String currentTag;

    /**
     * Guards the one-time build in initFilterView; a second build would append another full set of
     * chips and rows.
     */
    private boolean initFilter = false;


    /**
     * Names of the chips currently marked, split into scenarios and styles. They are the input to
     * SearchUtil, and sendBugReport attaches them as tags.
     */
    List<String> scenarios = new ArrayList<>();
    List<String> styles = new ArrayList<>();

    /**
     * Names already reported as exposure events. gaTemplates holds template names and gaCategory
     * holds category names, so each is sent only once until clearGaTemplates empties both.
     */
    private List<String> gaTemplates = new ArrayList<>();
    private List<String> gaCategory = new ArrayList<>();

    // Required empty public constructor
    public HomeTemplatesFragment3() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Binds every view before building the pager and wiring listeners, since initViewpager's page
     * listener and initViews both use the bound fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_templates2, container, false);
        if (view != null) {
            rlResult = view.findViewById(R.id.rl_result);
            rlTagResult = view.findViewById(R.id.rl_tag_result);

            btFilterResult = view.findViewById(R.id.bt_filter_result);
            rvFilter = view.findViewById(R.id.rvFilter);
            recyclerViewResult = view.findViewById(R.id.recycler_view_result);
            rlHome = view.findViewById(R.id.rl_home);
            rlTag = view.findViewById(R.id.rl_tag);
            btFilter = view.findViewById(R.id.bt_filter);

            groupView = view.findViewById(R.id.rvGroup);
            viewPager = view.findViewById(R.id.viewPager);
            btUnlock = view.findViewById(R.id.btn_unlock);
            btDelete = view.findViewById(R.id.btn_delete);

            rlFilter = view.findViewById(R.id.rl_filter);
            rlFilterBtn = view.findViewById(R.id.rl_filter_btn);
            llScenarioContain = view.findViewById(R.id.ll_scenario_contain);
            llStyleContain = view.findViewById(R.id.ll_style_contain);



            // Runs first so templateCommonTagConfigs is loaded before the delayed runnable in
            // initViews reads it.
            initViewpager();

            initViews();
        }

        // Paired with the unregistration in onDestroy; the @Subscribe methods below receive events
        // only between those two calls.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Attaches the click listeners and sets up the tag bar with a horizontal CenterLayoutManager.
     */
    private void initViews() {
        btUnlock.setOnClickListener(this);
        btDelete.setOnClickListener(this);

        btFilter.setOnClickListener(this);
        btFilterResult.setOnClickListener(this);

        homeTagAdapter = new HomeTagAdapter(this);


        centerLayoutManager = new CenterLayoutManager(MyApplication.appContext, LinearLayoutManager.HORIZONTAL, false);
        groupView.setLayoutManager(centerLayoutManager);
        groupView.setAdapter(homeTagAdapter);

        // Hands the tag configs to the tag bar after a 1000 ms delay on the UI thread. The null
        // checks leave the bar empty if either the adapter or the configs are missing at that
        // time.
        ThreadHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (homeTagAdapter != null && templateCommonTagConfigs != null) {
                    homeTagAdapter.setTemplateCommonTagConfigs(templateCommonTagConfigs);
                }
            }
        }, 1000);


    }

    /**
     * Builds one HomeGroupFragment per common tag config, registers this fragment as each page's
     * callback, and installs the pager adapter and page listener.
     */
    private void initViewpager() {
        templateCommonTagConfigs = ConfigManager.getInstance().getTemplateCommonTagConfigs();
        homeGroupFragments.clear();
        // The "Logo" comparison ignores case, so any casing of that tag name is left out of the
        // pager and the tag bar pages.
        for (TemplateCommonTagConfig templateCommonTagConfig : templateCommonTagConfigs) {
            if ("Logo".equalsIgnoreCase(templateCommonTagConfig.tagName)) {
                continue;
            }
            HomeGroupFragment homeGroupFragment = HomeGroupFragment.newInstance(templateCommonTagConfig.tagName);
            homeGroupFragment.setTag(templateCommonTagConfig.tagName);
            homeGroupFragment.setCallback(this);
            homeGroupFragments.add(homeGroupFragment);
        }
        // getItem returns the prebuilt instances from homeGroupFragments instead of creating new
        // fragments. The pager therefore reuses those same objects, whose callbacks point back
        // here.
        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return homeGroupFragments.get(position);
            }

            @Override
            public int getCount() {
                return homeGroupFragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);

        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                Log.e(TAG, "onPageSelected: " + i);
                // Ignores reselection of the page already recorded in current. For example,
                // selecting page 0 while current is still its initial 0 changes nothing.
                if (i == current) {
                    return;
                }
                // Page 0 is the page selectTab uses for "All". Showing it hides the unlock button
                // and leaves tag mode.
                if (i == 0) {
                    btUnlock.setVisibility(View.GONE);
                    inTag = false;
                } else {
                    // currentTag is only refreshed when the unlock button is actually shown, so
                    // for VIP users it keeps its previous value.
                    if (!VipManager.getInstance().isVip() && UserManager.getInstance().isShowBtnUnlock()) {
                        HomeGroupFragment selectedView = findCurrentView(i);
                        if (selectedView != null) {
                            currentTag = selectedView.getGroupTag();
                        }
                        btUnlock.setVisibility(View.VISIBLE);
                    }
                    inTag = true;
                }
                current = i;

                // Resets the tag bar to fully shown, because the newly selected page starts
                // reporting its own scroll offsets through onScrollY.
                rlTag.setVisibility(View.VISIBLE);
                rlTag.setTranslationY(0);
                HomeGroupFragment currentView = findCurrentView(current);
                if (currentView != null)
                    currentView.show();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                Log.e(TAG, "onPageSelected: " + i);
                if (i == 0) {
                    HomeGroupFragment currentView = findCurrentView(current);
                    if (currentView != null) {
                        String groupTag = currentView.getGroupTag();
                        if (homeTagAdapter != null) {
                            homeTagAdapter.setSelectName(groupTag);
                        }

                    }

                }
            }

        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Returns null rather than throwing for an index outside the list, because the exception from
     * get is caught.
     */
    private HomeGroupFragment findCurrentView(int index) {
        if (homeGroupFragments != null) {
            try {
                return homeGroupFragments.get(index);
            } catch (Exception e) {
                Log.e(TAG, "findCurrentView: ");
            }
        }
        return null;
    }
    /**
     * Running vertical offset of the result grid, built from onScrolled dy deltas. It is reset to
     * 0 when the grid reaches the top and when onClickDone applies a new filter.
     */
    private int scrollY = 0;
    /**
     * Moves rlTagResult with the grid. At the top it is fully shown and scrollY is reset. Within
     * 50dp of scroll it is shifted up by scrollY, so a scrollY of 30 px gives a translation of -30
     * px. Past 50dp, or at a negative offset, it is hidden.
     */
    private void onScroll() {
        if (!recyclerViewResult.canScrollVertically(-1)) {
            rlTagResult.setVisibility(View.VISIBLE);
            rlTagResult.setTranslationY(0);
            scrollY = 0;
        } else {
            if (scrollY > DensityUtil.dp2px(50) || scrollY < 0) {
                rlTagResult.setVisibility(View.GONE);
            } else {
                rlTagResult.setVisibility(View.VISIBLE);
                rlTagResult.setTranslationY(-scrollY);
            }
        }
    }

    private int current = 0;

    /**
     * Returns whether a page was selected. "All", in any case, always goes to page 0; any other
     * tag goes to the first page whose group tag matches it ignoring case. A null or empty tag, or
     * no pager yet, returns false.
     */
    public boolean selectTab(String tag) {
        if (viewPager == null || TextUtils.isEmpty(tag)) {
            return false;
        }
        if (tag.equalsIgnoreCase("All")) {
            viewPager.setCurrentItem(0);
            return true;
        }
        if (homeGroupFragments != null) {
            for (HomeGroupFragment homeGroupFragment : homeGroupFragments) {
                if (tag.equalsIgnoreCase(homeGroupFragment.getGroupTag())) {
                    int i = homeGroupFragments.indexOf(homeGroupFragment);
                    viewPager.setCurrentItem(i);
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Posts the advice text as an AdviceBean to "bugtrace/report" with platform 2 and the current
     * style then scenario names as tags. vip is 2 for commercial, otherwise 1 for personal,
     * otherwise 0, so commercial wins when both hold.
     */
    private void sendBugReport(String content) {
        AdviceBean adviceBean = new AdviceBean();
        adviceBean.content = content;
        adviceBean.platform = 2;
        adviceBean.vip = 0;

        adviceBean.tags.addAll(styles);
        adviceBean.tags.addAll(scenarios);

        if (VipManager.getInstance().isCommercial()) {
            adviceBean.vip = 2;
        } else if (VipManager.getInstance().isPersonal()) {
            adviceBean.vip = 1;
        }

        String json = JacksonUtils.toJSon(adviceBean);

        ReportBugRequest request = ReportBuyManager.getInstance().generateBugRequest(json);

        // Either a missing request or a failed serialisation ends the report silently; nothing is
        // retried.
        if (request == null) {
            return;
        }

        if (json == null) {
            return;
        }

        // Network failures are ignored. A successful body is read once by string() and logged, and
        // an unsuccessful response is closed explicitly.
        PostMan.getInstance().postAdviceRequest("bugtrace/report", request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.e(TAG, "onResponse: " + response.body().string());
                    }
                } else {
                    Log.e(TAG, "onResponse: fail");
                    response.close();
                }
            }
        });
    }


    /**
     * Sends one exposure event for each template cell (type 2) fully visible in the result grid
     * that has not been reported yet, labelled with its category and its name without ".webp". For
     * example, with first=1 and last=6 it checks list entries 0 to 5. When first >= last, such as
     * a single fully visible cell, nothing is sent.
     */
    private void sendGaEvent(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        if (homeStoryResultAdapter==null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        if (layoutManager == null) {
            return;
        }

        int first = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        if (first == -1 || last == -1) {
            return;
        }
        if (first >= last) {
            return;
        }
        List<HomeListType> homeListTypes = homeStoryResultAdapter.getHomeListTypes();
        if (homeListTypes == null) {
            return;
        }
        // adapter position i maps to list index i - 1
        for (int i = first; i <= last; i++) {
            // Together with i > 0 this keeps i - 1 inside the list. For example, with a list size
            // of 4, i=5 is skipped.
            if (homeListTypes.size() >= i) {
                if (i>0&&homeListTypes.get(i - 1).type == 2) {
                    if (!gaTemplates.contains(homeListTypes.get(i - 1).homeStoryCover.name)) {
                        gaTemplates.add(homeListTypes.get(i - 1).homeStoryCover.name);
                        String category = homeListTypes.get(i - 1).homeStoryCover.category;
                        String pictrueName = homeListTypes.get(i - 1).homeStoryCover.name.replace(".webp", "");
                        GaManager.sendEventWithVersion("模板点击情况", "曝光_" + category + "_" + pictrueName, "2.3");
                        Log.e(TAG, "sendGaEvent: " +category +pictrueName);
                    }
                }
            }
        }
    }

    /**
     * Clearing on every resume makes the templates and categories visible after returning to the
     * screen report again.
     */
    @Override
    public void onResume() {
        super.onResume();
        clearGaTemplates();
    }

    /**
     * Like sendGaEvent, but for category header entries (type 1) with a non-null name. The loop
     * stops five positions before the last fully visible one: with first=0 and last=12, i runs
     * from 0 to 7, and i=0 is skipped by the i > 0 check.
     */
    private void sendGaEventCategory(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        if (homeStoryResultAdapter==null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        if (layoutManager == null) {
            return;
        }
        int first = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        if (first == -1 || last == -1) {
            return;
        }
        if (first >= last) {
            return;
        }
        List<HomeListType> homeListTypes = homeStoryResultAdapter.getHomeListTypes();
        if (homeListTypes == null) {
            return;
        }
        for (int i = first; i <= last-5; i++) {
            if (homeListTypes.size() >= i) {
                if (i>0&&homeListTypes.get(i - 1).type == 1) {
                    if (homeListTypes.get(i - 1).name == null) {
                        continue;
                    }
                    if (!gaCategory.contains(homeListTypes.get(i - 1).name)) {
                        gaCategory.add(homeListTypes.get(i - 1).name);
                        String category = homeListTypes.get(i - 1).name;
                        GaManager.sendEventWithVersion("模板曝光情况_" + category, "2.2.5");
                        Log.e(TAG, "sendGaEventCategory: " +category);
                    }

                }
            }
        }
    }

    /**
     * Empties both exposure records so later scrolls report every name again. It is called on
     * resume, on tag changes and when filters are applied or cleared.
     */
    public void clearGaTemplates() {
        if (gaTemplates != null) {
            gaTemplates.clear();
        }
        if (gaCategory != null) {
            gaCategory.clear();
        }
    }

    // 初始化tag
    private void initFilterView() {
        // Builds the result grid with a 5-column GridLayoutManager and the filter chip bar. Any
        // exception in this block is swallowed, and the chip rows below are still built.
        try {
            homeStoryResultAdapter = new HomeStoryResultAdapter(getContext(), this);
            gridLayoutManager = new GridLayoutManager(getContext(), 5);
            recyclerViewResult.setLayoutManager(gridLayoutManager);
            recyclerViewResult.setAdapter(homeStoryResultAdapter);

            // Exposure events fire on every scroll state change, including when scrolling stops.
            // Offset tracking for the header happens on each onScrolled delta.
            recyclerViewResult.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    sendGaEvent(recyclerView);
                    sendGaEventCategory(recyclerView);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    scrollY += dy;
                    onScroll();
                }
            });


            homeFilterAdapter = new HomeFilterAdapter(commonFilterTagConfigs, this);
            rvFilter.setLayoutManager(new LinearLayoutManager(MyApplication.appContext, LinearLayoutManager.HORIZONTAL, false));
            rvFilter.setAdapter(homeFilterAdapter);

        } catch (Exception e) {

        }

        // Taps on the panel and its close button are routed to onClick, which hides the panel here
        // and in MainActivity.
        rlFilterBtn.setOnClickListener(this);
        rlFilter.setOnClickListener(this);

        // "Scenario" configs become mode 0 chips in llScenarioContain and "Style" configs become
        // mode 1 chips in llStyleContain; onClick uses the mode to pick the name list to edit.
        // Configs with other names, and null configs, are ignored.
        searchTagConfigs = ConfigManager.getInstance().getTemplateSearchTagConfigs();
        for (SearchTagConfig searchTag : searchTagConfigs) {
            if (searchTag != null && "Scenario".equalsIgnoreCase(searchTag.name)) {
                int length = 0;
                LinearLayout viewGroup = null;
                for (int i = 0; i < searchTag.tags.size(); i++) {
                    TemplateFilterTextView2 textView = new TemplateFilterTextView2(getContext());
                    textView.setMode(0);
                    textView.setImage(searchTag.tags.get(i).tagName);
                    textView.setText(searchTag.tags.get(i).tagName);
                    textView.setTextColor(0xFF666666);
                    textView.setOnClickListener(this);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(14);
                    textView.setOnClickListener(this);
                    int viewWidth = textView.getViewWidth();

                    // start a new row once the remaining width is used up
                    length -= viewWidth;
                    if (length <= 0 || viewGroup == null) {
                        viewGroup = new LinearLayout(getContext());
                        viewGroup.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, MeasureUtil.dp2px(15), 0, 0);
                        viewGroup.setLayoutParams(layoutParams);
                        viewGroup.setOrientation(LinearLayout.HORIZONTAL);
                        viewGroup.addView(textView);
                        length = MeasureUtil.screenWidth() - MeasureUtil.dp2px(18) - viewWidth;

                        llScenarioContain.addView(viewGroup);
                    } else {
                        viewGroup.addView(textView);
                    }
                    scenarioList.add(textView);
                }
            } else if (searchTag != null && "Style".equalsIgnoreCase(searchTag.name)) {
                // Mirrors the scenario branch, but uses mode 1 and fills llStyleContain and
                // styleList.
                int length = 0;
                LinearLayout viewGroup = null;
                for (int i = 0; i < searchTag.tags.size(); i++) {
                    TemplateFilterTextView2 textView = new TemplateFilterTextView2(getContext());
                    textView.setMode(1);
                    textView.setImage(searchTag.tags.get(i).tagName);
                    textView.setText(searchTag.tags.get(i).tagName);
                    textView.setTextColor(0xFF666666);
                    textView.setOnClickListener(this);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(14);
                    textView.setOnClickListener(this);
                    int viewWidth = textView.getViewWidth();
                    length -= viewWidth;
                    if (length <= 0 || viewGroup == null) {
                        viewGroup = new LinearLayout(getContext());
                        viewGroup.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, MeasureUtil.dp2px(15), 0, 0);
                        viewGroup.setLayoutParams(layoutParams);
                        viewGroup.setOrientation(LinearLayout.HORIZONTAL);
                        viewGroup.addView(textView);
                        length = MeasureUtil.screenWidth() - MeasureUtil.dp2px(18) - viewWidth;

                        llStyleContain.addView(viewGroup);
                    } else {
                        viewGroup.addView(textView);
                    }
                    styleList.add(textView);
                }
            }
        }
    }


    /**
     * Sets all item animation durations to 0 and turns off change animations, so notifyItemChanged
     * redraws a cell without a crossfade. The cast needs the grid's item animator to be a
     * SimpleItemAnimator.
     */
    public void closeDefaultAnimator(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * INVISIBLE keeps the panel's layout space while hiding it.
     */
    public void hideFilter() {
        if (rlFilter != null) {
            rlFilter.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns chip marks and the scenarios/styles lists to the tags the result grid last applied,
     * which drops any toggles made in the panel since then. Every chip is first unmarked, then
     * each applied type 1 or 2 tag re-marks the first chip whose text matches ignoring case. The
     * type 0 "Clear All" entry matches neither branch.
     */
    public void cancelFilter() {
        if (homeStoryResultAdapter==null) {
            return ;
        }
        List<TemplateCommonTagConfig> appliedTags = this.homeStoryResultAdapter.getTemplateCommonTagConfigs();

        for (TemplateFilterTextView2 textView : scenarioList) {
            // Removes one occurrence of the name, if present.
            scenarios.remove(textView.getMessage());
            textView.notShowCanel();
        }
        for (TemplateFilterTextView2 textView : styleList) {
            styles.remove(textView.getMessage());
            textView.notShowCanel();
        }

        if (appliedTags == null) {
            return ;
        }
        for (TemplateCommonTagConfig commonTagConfig : appliedTags) {
            if (commonTagConfig.type == 1) {
                for (TemplateFilterTextView2 textView : scenarioList) {
                    if (textView.getMessage().equalsIgnoreCase(commonTagConfig.tagName)) {
                        scenarios.add(textView.getMessage());
                        textView.showCanel();
                        break;
                    }
                }
            }else if (commonTagConfig.type==2) {
                for (TemplateFilterTextView2 textView : styleList) {
                    if (textView.getMessage().equalsIgnoreCase(commonTagConfig.tagName)) {
                        styles.add(textView.getMessage());
                        textView.showCanel();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Counts chips currently showing their cancel mark, not the sizes of the scenarios/styles
     * lists.
     */
    public int getSelectTagCount() {
        Log.e(TAG, "getSelectTagCount: " + scenarioList.size());
        Log.e(TAG, "getSelectTagCount: " + styleList.size());
        int count = 0;
        for (TemplateFilterTextView2 textView : scenarioList) {
            if (textView.isShow()) {
                count++;
            }
        }
        for (TemplateFilterTextView2 textView : styleList) {
            if (textView.isShow()) {
                count++;
            }
        }
        return count;
    }

    public boolean isInTag() {
        return inTag;
    }

    public boolean isFilterResult() {
        return isFilterResult;
    }

    /**
     * Reapplies the filter from the current chip marks. The scenarios/styles locals shadow the
     * fields, so the field lists stay as they are. The tag list always starts with a type 0 "Clear
     * All" entry, followed by type 1 scenarios and type 2 styles, and each selected tag sends an
     * event. It needs initFilterView to have created both adapters.
     */
    public void onCancelTag() {
        List<String> scenarios = new ArrayList<>();
        List<String> styles = new ArrayList<>();
        List<TemplateCommonTagConfig> templateCommonTagConfigs = new ArrayList<>();
        TemplateCommonTagConfig clearAllTag = new TemplateCommonTagConfig();
        clearAllTag.tagName = "Clear All";
        clearAllTag.type = 0;
        templateCommonTagConfigs.add(clearAllTag);

        for (TemplateFilterTextView2 textView : scenarioList) {
            if (textView.isShow()) {
                scenarios.add(textView.getMessage());
                TemplateCommonTagConfig templateCommonTagConfig = new TemplateCommonTagConfig();
                templateCommonTagConfig.tagName = textView.getMessage();
                templateCommonTagConfig.type = 1;
                templateCommonTagConfigs.add(templateCommonTagConfig);
                GaManager.sendEvent("标签统计_场景类标签_" + templateCommonTagConfig.tagName);
            }
        }
        for (TemplateFilterTextView2 textView : styleList) {
            if (textView.isShow()) {
                styles.add(textView.getMessage());
                TemplateCommonTagConfig templateCommonTagConfig = new TemplateCommonTagConfig();
                templateCommonTagConfig.tagName = textView.getMessage();
                templateCommonTagConfig.type = 2;
                templateCommonTagConfigs.add(templateCommonTagConfig);
                GaManager.sendEvent("标签统计_风格类标签_" + templateCommonTagConfig.tagName);
            }
        }

        // Unlike onClickDone, this path keeps the grid's scroll position and exposure record and
        // does not switch views.
        List<HomeStoryCover> homeAllStoryList = SearchUtil.getHomeStoryCoverListByStyleAndScenario(styles, scenarios);
        homeStoryResultAdapter.setTemplateCommonTagConfigs(templateCommonTagConfigs);
        homeStoryResultAdapter.resetFilterData(homeAllStoryList);
        homeStoryResultAdapter.notifyDataSetChanged();
        commonFilterTagConfigs.clear();
        commonFilterTagConfigs.addAll(templateCommonTagConfigs);
        homeFilterAdapter.notifyDataSetChanged();
        isFilterResult = true;
        inTag = false;
        sendGaEvent(recyclerViewResult);
    }

    /**
     * Applies the chip marks as the active filter. It builds the tag list as onCancelTag does,
     * then sends one event describing the selection mix, resets the grid state and shows the
     * result view.
     */
    public void onClickDone() {
        List<String> scenarios = new ArrayList<>();
        List<String> styles = new ArrayList<>();
        List<TemplateCommonTagConfig> templateCommonTagConfigs = new ArrayList<>();
        TemplateCommonTagConfig clearAllTag = new TemplateCommonTagConfig();
        clearAllTag.tagName = "Clear All";
        clearAllTag.type = 0;
        templateCommonTagConfigs.add(clearAllTag);

        for (TemplateFilterTextView2 textView : scenarioList) {
            if (textView.isShow()) {
                scenarios.add(textView.getMessage());
                TemplateCommonTagConfig templateCommonTagConfig = new TemplateCommonTagConfig();
                templateCommonTagConfig.tagName = textView.getMessage();
                templateCommonTagConfig.type = 1;
                templateCommonTagConfigs.add(templateCommonTagConfig);
                GaManager.sendEvent("标签统计_场景类标签_" + templateCommonTagConfig.tagName);
            }
        }
        for (TemplateFilterTextView2 textView : styleList) {
            if (textView.isShow()) {
                styles.add(textView.getMessage());
                TemplateCommonTagConfig templateCommonTagConfig = new TemplateCommonTagConfig();
                templateCommonTagConfig.tagName = textView.getMessage();
                templateCommonTagConfig.type = 2;
                templateCommonTagConfigs.add(templateCommonTagConfig);
                GaManager.sendEvent("标签统计_风格类标签_" + templateCommonTagConfig.tagName);
            }
        }

        List<HomeStoryCover> homeAllStoryList = SearchUtil.getHomeStoryCoverListByStyleAndScenario(styles, scenarios);


        // The checks run in order: no scenarios gives the first event even when no styles are
        // chosen, and no styles gives the second. With one of each the third fires. With several
        // of both, for example two scenarios and three styles, no event is sent.
        if (scenarios.size() == 0) {
            GaManager.sendEventWithVersion("标签统计_只选了风格类", "2.5");
        } else if (styles.size() == 0) {
            GaManager.sendEventWithVersion("标签统计_只选了主题类", "2.5");
        } else if (scenarios.size() == 1 && styles.size() == 1) {
            GaManager.sendEventWithVersion("标签统计_同时选风格和主题_单个主题和单个风格", "2.5");
        } else if (scenarios.size() == 1) {
            GaManager.sendEventWithVersion("标签统计_同时选风格和主题_单个主题和多个风格", "2.5");
        } else if (styles.size() == 1) {
            GaManager.sendEventWithVersion("标签统计_同时选风格和主题_多个主题和单个风格", "2.5");
        }


        // The tag list stored here is what cancelFilter later reads back as the applied selection.
        homeStoryResultAdapter.setTemplateCommonTagConfigs(templateCommonTagConfigs);
        homeStoryResultAdapter.resetFilterData(homeAllStoryList);
        homeStoryResultAdapter.notifyDataSetChanged();
        isFilterResult = true;
        inTag = false;
        // Resetting scrollY and the exposure record makes the new result set report its exposures
        // from the top.
        scrollY = 0;
        clearGaTemplates();
        showFilterResult(true);

        commonFilterTagConfigs.clear();
        commonFilterTagConfigs.addAll(templateCommonTagConfigs);
        homeFilterAdapter.notifyDataSetChanged();
    }

    /**
     * When showing, the grid is scrolled to the top first, and onScroll places the header before
     * the exposure report runs. Hiding only swaps visibility back to the pager area.
     */
    public void showFilterResult(boolean show) {
        if (show) {
            recyclerViewResult.scrollToPosition(0);
            onScroll();
            rlResult.setVisibility(View.VISIBLE);
            rlHome.setVisibility(View.INVISIBLE);
            sendGaEvent(recyclerViewResult);
        } else {
            rlResult.setVisibility(View.INVISIBLE);
            rlHome.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The result grid is refreshed only once the filter view has been built.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        if (VipManager.getInstance().isVip()) {
            btUnlock.setVisibility(View.GONE);
        }

        // Only the current page is told directly; the grid refresh is skipped when the filter view
        // was never built.
        HomeGroupFragment currentView = findCurrentView(current);
        if (currentView != null) {
            currentView.onReloadUi(event);
        }
        if (homeStoryResultAdapter != null) {
            homeStoryResultAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadReloadUi(ListcoverDownloadEvent event) {
        // The current page always gets the event. The result grid refreshes only the cell whose
        // config equals the event target. The position is shifted by one, matching the
        // one-position offset sendGaEvent uses between adapter positions and list indices.
        HomeGroupFragment currentView = findCurrentView(current);
        if (currentView != null) {
            currentView.onDownloadReloadUi(event);
        }
        if (event.target instanceof ListcoverDownloadConfig) {
            ListcoverDownloadConfig dConfig = (ListcoverDownloadConfig) event.target;
            if (homeStoryResultAdapter != null) {
                int i = homeStoryResultAdapter.getConfigs().indexOf(event.target);
                Log.e("===============1", "setData: " + i + " " + dConfig.filename);
                if (i != -1) {
                    homeStoryResultAdapter.notifyItemChanged(i + 1);
                }
            }
        }


    }

    @Override
    public void onClick(View v) {
        // Toggles a chip's cancel mark and its name in the list chosen by mode (0 scenario,
        // otherwise style). It then shows MainActivity the live match count without applying the
        // filter.
        if (v instanceof TemplateFilterTextView2) {
            TemplateFilterTextView2 textView = (TemplateFilterTextView2) v;
            if (textView.isShow()) {
                textView.notShowCanel();
                if (textView.getMode() == 0) {
                    scenarios.remove(textView.getMessage());
                } else {
                    styles.remove(textView.getMessage());
                }
            } else {
                textView.showCanel();
                if (textView.getMode() == 0) {
                    scenarios.add(textView.getMessage());
                } else {
                    styles.add(textView.getMessage());
                }
            }
            List<HomeStoryCover> homeAllStoryList = SearchUtil.getHomeStoryCoverListByStyleAndScenario(styles, scenarios);
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setTvCount(homeAllStoryList.size());
            }
        } else if (v == rlFilterBtn) {
            hideFilter();
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).hideFilter();
            }
        } else if (v == btFilter || v == btFilterResult) {
            onBtnFilter();
        } else if (v == btDelete) {
            btUnlock.setVisibility(View.GONE);
            UserManager.getInstance().setShowBtnUnlock(false);
        } else if (v == btUnlock) {
            // Opens the purchase screen with enterType 1 and request code 1001.
            Intent intent = new Intent(getActivity(), HasItemPurchaseActivity.class);
            intent.putExtra("enterType", 1);
            // currentTag is set on page selection or in onClickFilterTag for non-VIP users and may
            // still be null here.
            intent.putExtra("currentTag", currentTag);
            // The event label includes currentTag, so a null tag ends up as "null" in the label.
            GaManager.sendEventWithVersion("首页tab内购转化_点击_" + currentTag, "2.4.8");
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    public void onClickItem(HomeStoryCover homeStoryCover, int adapterPosition) {
        // If the host is not MainActivity or the fragment is detached, the cast or call throws and
        // the click is dropped.
        try {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.onTemplateClick(homeStoryCover, adapterPosition, 0, inTag, isFilterResult);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClickHelp() {
        // The advice dialog is only offered inside MainActivity; its send callback posts the text
        // through sendBugReport.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            AdviceDialog adviceDialog = new AdviceDialog(activity, getString(R.string.Advice_templates), new AdviceDialog.AdviceCallback() {
                @Override
                public void send(String advice) {
                    sendBugReport(advice);
                }
            });
            adviceDialog.show();
        }
    }

    @Override
    public void onHomeLogo() {
        // Failures from a missing or different host activity are caught and only logged.
        try {

            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.toHomeLogoActivity();

        } catch (Exception e) {
            Log.e(TAG, "onHomeLogo: " + e);
        }
    }

    @Override
    public void onClickFilterTag(String tag) {
        // Moves the pager first. The resulting onPageSelected also updates inTag and the unlock
        // button, and the branches below set them again for the clicked tag.
        selectTab(tag);
        // A null tag makes equalsIgnoreCase throw here, because selectTab only returned false for
        // it.
        if (tag.equalsIgnoreCase("All")) {
            btUnlock.setVisibility(View.GONE);
            inTag = false;
            if (viewPager != null)
                viewPager.setCurrentItem(0);
        } else {
            if (!VipManager.getInstance().isVip() && UserManager.getInstance().isShowBtnUnlock()) {
                currentTag = tag;
                btUnlock.setVisibility(View.VISIBLE);
            }
            inTag = true;
            // Choosing a tag page leaves filter-result mode, so later template clicks are reported
            // with isFilterResult false.
            isFilterResult = false;
        }
        clearGaTemplates();
    }

    @Override
    public void onSelectPos(int pos) {
        // Scrolls the tag bar to the selected position with a fresh RecyclerView.State.
        centerLayoutManager.smoothScrollToPosition(groupView, new RecyclerView.State(), pos);
    }

    @Override
    public void onScrollY(float offsetY) {
        Log.e(TAG, "onScrollY: " + offsetY);
        // Applies the same 50dp rule as onScroll to the tag bar, using the offset the current page
        // reports. For example, 20 px shifts the bar up 20 px, and more than 50dp or a negative
        // value hides it.
        if (offsetY > DensityUtil.dp2px(50) || offsetY < 0) {
            rlTag.setVisibility(View.GONE);
        } else {
            rlTag.setVisibility(View.VISIBLE);
            rlTag.setTranslationY(-offsetY);
        }
    }

    @Override
    public void onShowTag(boolean show) {
        rlTag.setVisibility(View.GONE);
    }

    @Override
    public void onClickCancelTag(String tag, int type) {
        // Unmarks every chip of the given type whose text matches ignoring case and drops its
        // name, then reapplies the remaining marks through onCancelTag. A type other than 1 or 2
        // changes no chip but still reapplies.
        if (type == 1) {
            for (TemplateFilterTextView2 textView : scenarioList) {
                if (textView.getMessage().equalsIgnoreCase(tag)) {
                    textView.notShowCanel();
                    scenarios.remove(textView.getMessage());
                }
            }
        } else   if (type == 2) {
            for (TemplateFilterTextView2 textView : styleList) {
                if (textView.getMessage().equalsIgnoreCase(tag)) {
                    textView.notShowCanel();
                    styles.remove(textView.getMessage());
                }
            }
        }
        onCancelTag();
    }

    @Override
    public void onClickClearAll() {

        // Unmarks all chips, returns to the pager view and empties both name lists. The result
        // grid's stored tag list is not changed here.
        for (TemplateFilterTextView2 textView : scenarioList) {
            textView.notShowCanel();
        }
        for (TemplateFilterTextView2 textView : styleList) {
            textView.notShowCanel();
        }

        isFilterResult = false;
        clearGaTemplates();
        showFilterResult(false);

        scenarios.clear();
        styles.clear();



    }

    /**
     * Builds the filter panel on first use only, then shows it and resets the tag bar offset. In
     * MainActivity it also shows the filter UI with the number of templates matching the current
     * selections.
     */
    private void onBtnFilter() {
        if (!initFilter) {
            initFilter = true;
            initFilterView();
        }
        rlFilter.setVisibility(View.VISIBLE);
        rlTag.setTranslationY(0);

        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.showFilter();
            List<HomeStoryCover> homeAllStoryList = SearchUtil.getHomeStoryCoverListByStyleAndScenario(styles, scenarios);
            mainActivity.setTvCount(homeAllStoryList.size());
        }
    }
}
