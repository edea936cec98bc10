/*
 * Shows the Logo template screen as a five-column grid fed by HomeLogoListAdapter, with a header
 * giving the number of templates in the "Logo" group. A tapped template id is looked up in that
 * group to set selectPos and groupType. VIP templates then go to the rate or purchase screens.
 * Other templates have their background, stickers, materials and fonts checked, and anything not
 * yet downloaded is fetched behind an AssetsDownloadDialog whose onDownloadFinished callback opens
 * EditActivity; with nothing missing EditActivity opens at once. EventBus events refresh the grid,
 * and scroll stops log each template's first display.
 */
package com.quasator.storyhighlightmaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.googleanalysis.GaManager;
import com.quasator.storyhighlightmaker.GlobalVal;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.HomeLogoListAdapter;
import com.quasator.storyhighlightmaker.bean.HomeStoryCover;
import com.quasator.storyhighlightmaker.bean.HomeTemplateList;
import com.quasator.storyhighlightmaker.bean.entity.HomeListType;
import com.quasator.storyhighlightmaker.bean.entity.LogoTemplate;
import com.quasator.storyhighlightmaker.bean.entity.LogoTemplateElement;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.Template;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.bean.event.ListcoverDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.dialog.AssetsDownloadDialog;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ImageConfig;
import com.quasator.storyhighlightmaker.download.ListcoverDownloadConfig;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeLogoActivity extends AppCompatActivity implements AssetsDownloadDialog.AssetsDownloadCallback {
    public  static String TAG = "HomeLogoActivity";
    /**
     * Request code passed to startActivityForResult when the purchase screen is opened for a VIP
     * template.
     */
    public static final int ENTERPURCHASEACTIVITY = 1001;

    @BindView(R.id.fl_top)
    RelativeLayout flTop;
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    Unbinder unbinder;

    /**
     * Index of the clicked template within the Logo group's templates list, handed to
     * EditActivity; -1 until a click matches an entry.
     */
    private int selectPos = -1;
    /**
     * Index of the Logo group in ConfigManager's home template list, handed to EditActivity;
     * indexOf gives -1 when the group is not in that list.
     */
    private int groupType = 0;
    /**
     * Last template JSON loaded by selectTemplate; its sticker objects are renamed in place there.
     */
    private Template template;

    /**
     * Kept so that a later download or onResume can dismiss the dialog that is still showing.
     */
    private AssetsDownloadDialog assetsDownloadDialog;
    private HomeLogoListAdapter homeLogoListAdapter;
    private GridLayoutManager gridLayoutManager;
    private String templateType;

    /**
     * Logo ids already reported as displayed, so each template's display event is sent at most
     * once per activity instance.
     */
    private List<String> gaTemplates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_logo);

        // Views must be bound before initData and initView run, because both write to bound fields
        // such as tvCount and btnBack.
        unbinder = ButterKnife.bind(this);
        DensityUtil.calculateScreenSize(this);
        // Registration lets the two @Subscribe handlers receive events on the main thread;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        GaManager.sendEventWithVersion("用户行为统计","logoTab_点击tab","2.3.6");
        GaManager.sendEventWithVersion("资源使用_板块进入_logo", "2.6.3");
        initData();
        initView();
        initRecycler();
    }

    private void initData() {
        HomeTemplateList templateListByGroupName = ConfigManager.getInstance().getTemplateListByGroupName("Logo");
        int count = 0;
        if (templateListByGroupName != null && templateListByGroupName.templates != null){
            count = templateListByGroupName.templates.size();
        }
        if (count != 0) {
            // Every "0" character in the string resource is replaced, so a text like "0 templates"
            // with 25 entries becomes "25 templates". A count of 0 leaves the text as laid out.
            tvCount.setText(getString(R.string.Logo_templates_total).replace("0", String.valueOf(count)));
        }
    }

    private void initView() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeLogoActivity.this.finish();
            }
        });
    }

    private void initRecycler() {
        homeLogoListAdapter = new HomeLogoListAdapter(this, new HomeLogoListAdapter.HomeLogoListAdapterCallBack() {
            @Override
            public void onClickShowMore(int pos) {
                if (null != homeLogoListAdapter){
                    // Section start positions are read before the adapter is reset and redrawn.
                    // Section pos is then scrolled to the top of the grid. A pos outside typeIndex
                    // skips the scroll, and any exception from scrolling is swallowed.
                    List<Integer> typeIndex = homeLogoListAdapter.getTypeIndex();
                    homeLogoListAdapter.resetData();
                    homeLogoListAdapter.notifyDataSetChanged();
                    if (typeIndex != null && pos < typeIndex.size()) {
                        Integer scrollPosition = typeIndex.get(pos);
                        try {
                            gridLayoutManager.scrollToPositionWithOffset(scrollPosition,0);
                        }catch (Exception e){

                        }
                    }
                }
            }

            @Override
            public void onClickItem(String logoId) {
                HomeLogoActivity.this.onLogoTemplateClick (logoId);
            }

            @Override
            public void onClickCustom() {
                GaManager.sendEventWithVersion("用户行为统计","定制logo_功能完成率_点击入口","2.4.1");
                Intent intent = new Intent(HomeLogoActivity.this, FastCustomActivity.class);
                HomeLogoActivity.this.startActivity(intent);
            }

            @Override
            public void onClickBrand() {
                Intent intent = new Intent(HomeLogoActivity.this, BrandKitActivity.class);
                intent.putExtra("mode",0);
                HomeLogoActivity.this.startActivity(intent);
            }
        });
        // GridLayoutManager extends LinearLayoutManager, which is what makes the cast in
        // sendGaEvent succeed.
        gridLayoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(homeLogoListAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Display events are checked on every scroll state change, including when
                // scrolling comes to rest.
                sendGaEvent(recyclerView);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void sendGaEvent(RecyclerView recyclerView) {
        if (null == recyclerView || homeLogoListAdapter == null) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Casting null does not throw, so the null check on the next line still guards the use of
        // linearLayoutManager.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        if (layoutManager == null)
            return;
        int firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        // Only completely visible items count, and the range must span at least two positions; a
        // single visible item sends nothing.
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION || lastVisibleItemPosition == RecyclerView.NO_POSITION || firstVisibleItemPosition >= lastVisibleItemPosition)// 非法数据
            return;
        List<HomeListType> homeListTypes = homeLogoListAdapter.getHomeListTypes();
        if (homeListTypes == null) return;
        // Adapter position i maps to homeListTypes index i - 1, so position 0 is never checked.
        // The size test keeps i - 1 in range. Only type 2 entries are logged. Example: visible
        // positions 0 to 6 check list indexes 0 to 5.
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            if (homeListTypes.size() >= i && i > 0 && homeListTypes.get(i - 1).type == 2 && !gaTemplates.contains(homeListTypes.get(i - 1).logoId)) {
                gaTemplates.add(homeListTypes.get(i - 1).logoId);
                GaManager.sendEventWithVersion("资源使用_logo页面_logo模板_展示_" + homeListTypes.get(i - 1).logoId, "2.6.3");
            }
        }
    }

    public void onLogoTemplateClick(String templateId) {
        // The analytics events, the group lookup and the index search all need a non-empty id.
        if (TextUtils.isEmpty(templateId)) return;

        // ga事件
        GaManager.sendEventWithVersion("用户行为统计", "logoTab_点击logo模板", "2.3.6");
        GaManager.sendEventWithVersion("资源使用_logo页面_logo模板_点击_" + templateId, "2.6.3");

        // 数据源
        HomeTemplateList templateList = ConfigManager.getInstance().getTemplateListByGroupName("Logo");
        if (null == templateList)
            return;

        // groupType and selectPos are set before the VIP branch, so they hold for whichever screen
        // opens next.
        groupType = ConfigManager.getInstance().getHomeTemplateList().indexOf(templateList);

        // The first entry whose numeric templateId, turned into a string, equals the id wins.
        // Entries that are null or have an empty name are never matched. With no match, selectPos
        // keeps its earlier value.
        for (int i = 0; i < templateList.templates.size(); i++) {
            HomeStoryCover homeStoryCover = templateList.templates.get(i);
            if (homeStoryCover != null && !TextUtils.isEmpty(homeStoryCover.name) && templateId != null && String.valueOf(homeStoryCover.templateId).equals(templateId)) {
                selectPos = i;
                break;
            }
        }

        // VIP templates never reach selectTemplate. Rate-trial users are sent to RateUsActivity,
        // and everyone else goes to the purchase screen with the group index and group name.
        if (VipManager.getInstance().isVipTemplateLogo(templateId)) {
            if (VipManager.getInstance().beRateTrialUser()) {
                toRateUsActivity();
            } else {
                toMorePurchaseActivity(templateId, groupType, templateList.name);
            }
        } else {
            selectTemplate(templateId);
        }
    }

    /**
     * Gathers the resources of a LogoTemplate that are not yet in DownloadState.SUCCESS. Elements
     * with a null resourceType are skipped, and names are not de-duplicated. When anything is
     * missing, the download starts and a new dialog is shown with this activity as its callback;
     * otherwise the editor opens.
     */
    private void selectTemplate2(int templateId) {
        List<String> fontList;
        List<String> materialList;
        List<String> stickerList;

        LogoTemplate logoTemplateForJson = ConfigManager.getInstance().getLogoTemplateForJson(templateId);
        if (null == logoTemplateForJson)
            return;

        ImageConfig imageConfig = new ImageConfig();

        stickerList = new ArrayList<>();
        materialList = new ArrayList<>();
        fontList = new ArrayList<>();

        // The background is queued only when it is named and not already downloaded.
        if (!TextUtils.isEmpty(logoTemplateForJson.bgImage) && ResManager.getInstance().bgState(logoTemplateForJson.bgImage) != DownloadState.SUCCESS){
            imageConfig.bgName = logoTemplateForJson.bgImage;
        }

        for (LogoTemplateElement element : logoTemplateForJson.elements) {
            if (element != null && null != element.resourceType) {
                if (!TextUtils.isEmpty(element.imageName) && !TextUtils.isEmpty(element.imageGroup) && ResManager.getInstance().stickerState(element.imageName,element.imageGroup) != DownloadState.SUCCESS){
                    stickerList.add(element.imageName);
                }
                if (!TextUtils.isEmpty(element.materialName) && ResManager.getInstance().materailState(element.materialName) != DownloadState.SUCCESS){
                    materialList.add(element.materialName);
                }
                if (!TextUtils.isEmpty(element.fontName) && ResManager.getInstance().fontState(element.fontName) != DownloadState.SUCCESS){
                    fontList.add(element.fontName);
                }
            }
        }

        imageConfig.stickerNames = stickerList;
        imageConfig.materailNames = materialList;
        imageConfig.fontNames = fontList;

        // Any single missing asset is enough to start the download and show the dialog.
        if ((imageConfig.bgName != null || imageConfig.stickerNames.size() > 0 || imageConfig.materailNames.size() > 0 || imageConfig.fontNames.size() > 0)){
            templateType = "STORY";
            ResManager.getInstance().downloadImage(imageConfig);
            new AssetsDownloadDialog(this,this,imageConfig).show();
        }else {
            toEditActivity();
        }
    }

    private void selectTemplate(String templateId) {
        List<String> fontList;
        List<String> materialList;
        List<String> stickerList;

        // The template file name is built from the id; for example, id "12" reads "logo12.json".
        String name = "logo" + templateId + ".json";
        template = ConfigManager.getInstance().getTemplateJson(name);
        ImageConfig imageConfig = new ImageConfig();
        if (null != template) {
            // A background counts as a downloadable asset only when backgroundType is 107 and its
            // state is not SUCCESS.
            if (!TextUtils.isEmpty(template.background) && template.backgroundType == 107) {
                if (ResManager.getInstance().bgState(template.background) != DownloadState.SUCCESS) {
                    imageConfig.bgName = template.background;
                }
            }
            // The lists are assigned only when the template loaded. With no template, the null
            // checks below allow for lists that were never set.
            stickerList = new ArrayList<>();
            materialList = new ArrayList<>();
            fontList = new ArrayList<>();
            // 文字
            if (null != template.textElements && template.textElements.size() > 0) {
                for (final TextElement textElement : template.textElements) {
                    // 文字特效
                    if (textElement.textType == 1 && !TextUtils.isEmpty(textElement.fontFx)
                            && ResManager.getInstance().materailState(textElement.fontFx) != DownloadState.SUCCESS
                            && !materialList.contains(textElement.fontFx)) {
                        materialList.add(textElement.fontFx);
                    }
                    // 文字字体
                    if (!TextUtils.isEmpty(textElement.fontName)) {
                        if (ResManager.getInstance().fontState(textElement.fontName) != DownloadState.SUCCESS
                                && !fontList.contains(textElement.fontName)) {
                            fontList.add(textElement.fontName);
                        }
                    }
                }
            }
            // 贴图
            if (this.template.stickerElements !=null && this.template.stickerElements.size() > 0) {
                for (StickerElement templateSticker : this.template.stickerElements) {
                    // Type 201 stickers also need their material, de-duplicated like the text
                    // effects.
                    if (templateSticker.type == 201 &&
                            templateSticker.materialName != null) {
                        if (ResManager.getInstance().materailState(templateSticker.materialName) != DownloadState.SUCCESS
                                && !materialList.contains(templateSticker.materialName)) {
                            materialList.add(templateSticker.materialName);
                        }
                    }
                    if (!TextUtils.isEmpty(templateSticker.stickerName)){
                        // These renames change the sticker objects of the loaded template in
                        // place. Each prefix is guarded: "encrypt_" is checked with startsWith, and
                        // "new_basic_" is checked with contains. So repeated clicks on the same
                        // template never stack a prefix twice.
                        if ("WC1".equals(templateSticker.stickerGroup) && !templateSticker.stickerName.startsWith("encrypt_")) {
                            templateSticker.stickerName = "encrypt_" + templateSticker.stickerName;
                        }
                        if ("Basic".equals(templateSticker.stickerGroup) && !templateSticker.stickerName.contains("new_basic_")) {
                            Log.e("====", "selectMyWork: 旧用户更新图片");
                            templateSticker.stickerName = "new_basic_" + templateSticker.stickerName;
                        }
                        // The download state is checked with the renamed sticker name, so the
                        // prefixes must be applied before this check.
                        if (ResManager.getInstance().stickerState(templateSticker.stickerName,templateSticker.stickerGroup) != DownloadState.SUCCESS
                                && !stickerList.contains(templateSticker.stickerName)) {
                            stickerList.add(templateSticker.stickerName);
                        }
                    }
                }
            }

            imageConfig.stickerNames = stickerList;
            imageConfig.materailNames = materialList;
            imageConfig.fontNames = fontList;
        }
        if ((imageConfig.bgName != null || (imageConfig.stickerNames!=null &&imageConfig.stickerNames.size() > 0) ||
                (imageConfig.materailNames !=null && imageConfig.materailNames.size() > 0) ||
                (imageConfig.fontNames !=null && imageConfig.fontNames.size() > 0))){
            templateType = "STORY";
            // The download starts before the dialog opens. Any dialog still showing is dismissed
            // first, so the field refers to only one live dialog.
            ResManager.getInstance().downloadImage(imageConfig);
            if (null != assetsDownloadDialog && assetsDownloadDialog.isShowing()){
                assetsDownloadDialog.dismiss();
            }
            assetsDownloadDialog = new AssetsDownloadDialog(this, this, imageConfig);
            assetsDownloadDialog.show();
        }else {
            toEditActivity();
        }
    }

    /**
     * The template id is passed on under the extra key templateName. The result comes back under
     * request code ENTERPURCHASEACTIVITY.
     */
    private void toMorePurchaseActivity(String templateId, int templateType, String category) {
        GaManager.sendEventWithVersion("内购详情_内购进入_logo页面_logo模板_" + templateId, "2.6.3");
        Intent intent = new Intent(this, VipBrandKitActivity.class);
        // Extras that describe where the purchase screen was opened from: the Logo mode, the
        // template id, the group index and the category name.
        intent.putExtra("mode", "Logo");
        intent.putExtra("templateName", templateId);
        intent.putExtra("templateType", templateType);
        intent.putExtra("inTag", false);
        intent.putExtra("category", category);
        intent.putExtra("isFilter", false);
        intent.putExtra("enterType", 8);
        startActivityForResult(intent, ENTERPURCHASEACTIVITY);
    }

    private void toRateUsActivity() {
        Intent intent = new Intent(this, RateUsActivity.class);
        startActivity(intent);
    }

    /**
     * EditActivity receives only the group index and the position, not the template id.
     * onLogoTemplateClick must therefore have set both fields before this runs, either directly or
     * through onDownloadFinished.
     */
    private void toEditActivity() {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("groupType", groupType);
        intent.putExtra("selectPos", selectPos);
        intent.putExtra("inTag", false);
        intent.putExtra("isTabLogo", true);
        intent.putExtra("isFilterResult", false);
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        if (null == homeLogoListAdapter)
            return;
        homeLogoListAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadReloadUi(ListcoverDownloadEvent event) {
        if (event.target instanceof ListcoverDownloadConfig) {
            ListcoverDownloadConfig config = (ListcoverDownloadConfig) event.target;
            if (null != homeLogoListAdapter){
                // The config is found by equality in the adapter's list. The +1 turns its list
                // index into an adapter position, the same offset that sendGaEvent undoes.
                int index = homeLogoListAdapter.getConfigs().indexOf(event.target);
                Log.e("===============1", "setData: " + index + " " + config.filename);
                if (index != -1)
                    homeLogoListAdapter.notifyItemChanged(index + 1);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // When both global values are set, every start hands over to MainActivity and closes this
        // screen.
        if (GlobalVal.op != null && GlobalVal.params != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back, for example from EditActivity opened by onDownloadFinished, closes any
        // download dialog left on screen.
        if (null != assetsDownloadDialog && assetsDownloadDialog.isShowing()){
            assetsDownloadDialog.dismiss();
        }
        SystemUtil.hideBottomUIMenu(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings and the EventBus registration made in onCreate.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDownloadFinished() {
        // Called by AssetsDownloadDialog once the queued assets are downloaded, using the
        // groupType and selectPos set by the last template click.
        toEditActivity();
    }
}
