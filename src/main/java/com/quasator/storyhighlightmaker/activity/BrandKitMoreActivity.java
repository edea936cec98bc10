/*
 * Shows the templates of one brand-kit category in a two-column grid, renders a cover image for
 * each template that has none, and sends taps either to the editor or to an unlock dialog. The
 * category name arrives as the "templateGroup" extra. initData matches it against ConfigManager's
 * template lists and keeps the matched list's index as groupType, which onClickItem uses to fetch
 * the list again and passes on to the editor. A background task asks ResManager to download
 * missing materials, fonts and placeholder images and builds covers with createThumb. When a
 * download reports success, the EventBus handler rebuilds that template's cover. createThumb
 * layers background, shapes, logo and text onto one bitmap, saves it in the temp cover folder,
 * stores the path on the template and refreshes the row on the UI thread.
 */
package com.quasator.storyhighlightmaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.googleanalysis.GaManager;
import com.prilaren.utils.EncryptShaderUtil;
import com.quasator.storyhighlightmaker.GlobalVal;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.BrandKitLogoAdapter;
import com.quasator.storyhighlightmaker.adapter.BrandKitMoreAdapter;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplate;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplateElement;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplateList;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.bean.event.BrandKitDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.dialog.UnlockBrandKitDialog;
import com.quasator.storyhighlightmaker.download.BrandKitConfig;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.BitmapUtil;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.utils.ImageUtil;
import com.quasator.storyhighlightmaker.utils.MathUtil;
import com.quasator.storyhighlightmaker.utils.RandomUtil;
import com.quasator.storyhighlightmaker.utils.SystemUtil;
import com.quasator.storyhighlightmaker.utils.TextUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;
import com.quasator.storyhighlightmaker.utils.ToastUtil;
import com.quasator.storyhighlightmaker.utils.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own listener for grid taps, logo taps and the unlock dialog's callback, so
 * the adapter and the dialog are both built with this instance.
 */
public class BrandKitMoreActivity extends AppCompatActivity implements View.OnClickListener, BrandKitLogoAdapter.LogoClickListener, BrandKitMoreAdapter.BrandKitAdapterCallBack, UnlockBrandKitDialog.UnlockBrandKitCallback {
    public static String TAG = "BrandKitMoreActivity";
    /**
     * Request code passed to startActivityForResult when the purchase screen is opened from
     * toMorePurchaseActivity.
     */
    public static final int ENTERPURCHASEACTIVITY = 1001;
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.recycler_view)
    RecyclerView rvList;
    @BindView(R.id.fl_top)
    RelativeLayout flTop;
    /**
     * Handle returned by ButterKnife.bind in onCreate; released in onDestroy.
     */
    Unbinder unbinder;
    private BrandKitMoreAdapter brandKitMoreAdapter;
    /**
     * The category list whose name matched templateGroup; stays null when nothing matched.
     */
    private BrandKitTemplateList brandKitTemplateList;
    /**
     * Templates of the matched category, read by the background loops in initData and
     * onReceiveDownloadEvent. When it is null those loops do nothing.
     */
    private List<BrandKitTemplate> brandKitTemplates;
    private String templateGroup;
    /**
     * Index of the matched list within ConfigManager's lists. It stays 0 when nothing matched, so
     * onClickItem would then ask getBrandKitTemplateByGroup for group 0.
     */
    private int groupType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_kit_more);
        // Binding must come before initData, which configures rvList.
        unbinder = ButterKnife.bind(this);
        // Registered before initData starts any downloads, so download events posted for them can
        // reach onReceiveDownloadEvent.
        EventBus.getDefault().register(this);
        // Runs before initData, whose covers are sized from DensityUtil.getScreenWidth.
        DensityUtil.calculateScreenSize(this);
        templateGroup = getIntent().getStringExtra("templateGroup");
        Log.e(TAG, "onCreate: "+templateGroup );
        // initData creates and attaches the adapter. initView only sets the title and the back
        // button, so the two can run in either order.
        initData();
        initView();
    }

    private void initView() {
        // The title shows the extra exactly as it was passed, not the categoryName from the
        // config.
        tvTitle.setText(templateGroup);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the same onBack hook as onBackPressed, then closes the screen.
                onBack();
                finish();
            }
        });
    }

    private void initData() {
        List<BrandKitTemplateList> templateLists = ConfigManager.getInstance().getBrandKitTemplateList();
        // The grid is set up only when config lists exist and a category name was given. Otherwise
        // the adapter stays null, and later notifyItemChanged calls are skipped by their null
        // checks.
        if (templateLists != null && !TextUtils.isEmpty(templateGroup)) {
            for (BrandKitTemplateList templateList : templateLists) {
                // Names are compared case-insensitively, and the break keeps the first list that
                // matches.
                if (templateGroup.equalsIgnoreCase(templateList.categoryName)) {
                    groupType = templateLists.indexOf(templateList);
                    this.brandKitTemplateList = templateList;
                    this.brandKitTemplates = templateList.brandKitTemplates;
                    break;
                }
            }
            // The adapter is built whenever lists and a name exist, even if no category matched;
            // in that case resetData receives null.
            brandKitMoreAdapter = new BrandKitMoreAdapter(this, BrandKitMoreActivity.this);
            rvList.setLayoutManager(new GridLayoutManager(BrandKitMoreActivity.this, 2));
            rvList.setAdapter(brandKitMoreAdapter);
            rvList.setHasFixedSize(true);
            // The rows are filled before any cover exists; covers appear later through
            // notifyItemChanged.
            brandKitMoreAdapter.resetData(brandKitTemplates);
        }
        // Downloads and cover rendering run off the main thread. The outer catch logs only a tag,
        // so any throwable outside the inner createThumb catch ends the loop for all remaining
        // templates.
        ThreadHelper.runBackground(() -> {
            try {
                if (brandKitTemplates != null)
                    for (BrandKitTemplate brandKitTemplate : brandKitTemplates) {
                        // This position serves both as the download config's pos and as the
                        // adapter row to refresh.
                        int pos = brandKitTemplates.indexOf(brandKitTemplate);
                        BrandKitConfig brandKitConfig = new BrandKitConfig();
                        if (brandKitTemplate != null) {
                            List<String> brandKitNames = new ArrayList<>();
                            ArrayList<String> stickerNames = new ArrayList<>();
                            List<String> materailNames = new ArrayList<>();
                            List<String> fontsNames = new ArrayList<>();
                            if (brandKitTemplate.elements != null && brandKitTemplate.elements.size() > 0)
                                for (BrandKitTemplateElement element : brandKitTemplate.elements) {
                                    // A material is queued only when ResManager does not already
                                    // report it as SUCCESS, and the contains check keeps each name
                                    // once per template.
                                    if (!TextUtils.isEmpty(element.materialName) && ResManager.getInstance().materailState(element.materialName) != DownloadState.SUCCESS && !materailNames.contains(element.materialName))
                                        materailNames.add(element.materialName);
                                    // Text elements may add a missing font, and picturebox
                                    // elements may add a missing placeholder image. Other resource
                                    // types add only their material.
                                    if ("text".equalsIgnoreCase(element.resourceType)) {
                                        if (!TextUtils.isEmpty(element.fontName) && ResManager.getInstance().fontState(element.fontName) != DownloadState.SUCCESS && !fontsNames.contains(element.fontName))
                                            fontsNames.add(element.fontName);
                                    } else if ("picturebox".equalsIgnoreCase(element.resourceType) && !TextUtils.isEmpty(element.imageName)) {
                                        // Placeholders are looked up under a .webp name, so
                                        // "frame.jpg" becomes "frame.webp". createThumb applies
                                        // the same mapping, so both places ask ResManager about
                                        // the same file.
                                        String imgName = element.imageName.replace(".png", ".webp").replace(".jpg", ".webp");
                                        if (ResManager.getInstance().brandKitPlaceHolderState(imgName) != DownloadState.SUCCESS && !brandKitNames.contains(imgName))
                                            brandKitNames.add(imgName);
                                    }
                                }
                            brandKitConfig.brandKitNames = brandKitNames;
                            brandKitConfig.stickerNames = stickerNames;
                            brandKitConfig.materailNames = materailNames;
                            brandKitConfig.fontNames = fontsNames;
                            // A download is requested only when something is still missing.
                            // Otherwise pos and templateId are never set and the config is
                            // dropped.
                            if (brandKitConfig.bgName != null || (brandKitConfig.stickerNames != null && brandKitConfig.stickerNames.size() > 0) || (brandKitConfig.brandKitNames != null && brandKitConfig.brandKitNames.size() > 0) || (brandKitConfig.materailNames != null && brandKitConfig.materailNames.size() > 0)|| (brandKitConfig.fontNames != null && brandKitConfig.fontNames.size() > 0)) {
                                // pos and templateId let onReceiveDownloadEvent find the template
                                // again when this config reports back.
                                brandKitConfig.pos = pos;
                                brandKitConfig.templateId = brandKitTemplate.templateId;
                                Log.e(TAG, "onReceiveDownloadEvent brandKitTemplateList1: " + brandKitConfig.pos);
                                // The cover is still built just below with whatever is already on
                                // hand. It is rebuilt when this download reports SUCCESS.
                                ResManager.getInstance().downloadBrandKitImage(brandKitConfig);
                            }
                        }
                        // Templates without a stored cover are rendered now. Those that have one
                        // only get their row refreshed so the adapter loads the saved file.
                        if (TextUtils.isEmpty(brandKitTemplate.thumbnailPath)) {
                            try {
                                createThumb(brandKitTemplate, pos);
                            } catch (Throwable throwable) {
                                System.gc();
                            }
                        } else {
                            // Adapter notifications are posted to the UI thread because this loop
                            // runs in the background.
                            ThreadHelper.runOnUIThread(()->{
                                if (brandKitMoreAdapter != null)
                                    brandKitMoreAdapter.notifyItemChanged(pos);
                            });
                        }
                    }
            }catch (Throwable e){
                Log.e(TAG, "initData: " );
            }
        });
    }

    /**
     * Opens the purchase screen with enterType 11 and waits for a result under
     * ENTERPURCHASEACTIVITY.
     */
    private void toMorePurchaseActivity() {
        Intent intent = new Intent(this, HasItemPurchaseActivity.class);
        intent.putExtra("enterType", 11);
        startActivityForResult(intent, ENTERPURCHASEACTIVITY);
    }

    @Override
    public void onClick(View v) {

    }
    public void onBack() {

    }
    @Override
    public void onBackPressed() {
        // Runs the onBack hook before the default back handling finishes the activity.
        onBack();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Whenever both GlobalVal.op and GlobalVal.params are set at start, this screen hands over
        // to MainActivity and closes itself. This includes returning to it from another screen.
        if (GlobalVal.op != null && GlobalVal.params != null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }


    private void toRateUsActivity() {
        Intent intent = new Intent(this, RateUsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on every resume, not only once in onCreate.
        SystemUtil.hideBottomUIMenu(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so no further events are delivered to this
        // instance.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }


    /**
     * Delivered on the main thread. event.target is cast to the BrandKitConfig built in initData,
     * which carries pos and templateId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(BrandKitDownloadEvent event) {
        BrandKitConfig brandKitConfig = (BrandKitConfig) event.target;
        if (brandKitConfig != null) {
            if (brandKitConfig.downloadState == DownloadState.SUCCESS) {
                Log.e(TAG, "onReceiveDownloadEvent brandKitTemplateList: " + brandKitConfig.pos);
                // The created flag makes a config trigger at most one rebuild, even if SUCCESS is
                // posted for it more than once.
                if (brandKitConfig.created)
                    return;
                brandKitConfig.created = true;
                // Rendering is moved off the main thread. createThumb is synchronized on the
                // activity, so this work runs one render at a time alongside initData's loop.
                ThreadHelper.runBackground(()->{
                    if (brandKitTemplates != null && !TextUtils.isEmpty(brandKitConfig.templateId))
                        for (BrandKitTemplate brandKitTemplate : brandKitTemplates) {
                            // Every template whose id matches, ignoring case, is redrawn at the
                            // position indexOf gives for it.
                            if (brandKitConfig.templateId.equalsIgnoreCase(brandKitTemplate.templateId)) {
                                createThumb(brandKitTemplate, brandKitTemplates.indexOf(brandKitTemplate));
                            }
                        }
                });
            } else if (brandKitConfig.downloadState == DownloadState.ING) {


            } else if (brandKitConfig.downloadState == DownloadState.FAIL) {
                // A failure shows a toast only when the network is unavailable; other failures
                // pass silently. The ING state needs no action here.
                if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                    ToastUtil.showMessageLong("Network Error");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        if (brandKitMoreAdapter != null) {
            // Every row is redrawn after a VIP change, so anything the adapter shows that depends
            // on VipManager is rebuilt.
            brandKitMoreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLogoClick(int pos) {

    }

    @Override
    public void onClickItem(int pos) {
        // The list is fetched again by groupType rather than taken from the field, and pos indexes
        // into that list's templates.
        BrandKitTemplateList brandKitTemplateList = ConfigManager.getInstance().getBrandKitTemplateByGroup(groupType);
        if (brandKitTemplateList == null)
            return;
        GaManager.sendEventWithVersion("BrandKit_资源统计_点击_" + brandKitTemplateList.categoryName, "2.4.3");
        BrandKitTemplate item = brandKitTemplateList.brandKitTemplates.get(pos);
        // The unlock dialog appears only for a non-null, non-free template when the user is not
        // VIP. Free templates, VIP users and a null item all go to the editor branch.
        if (item != null && !VipManager.getInstance().isVip() && !item.isFree) {
            GaManager.sendEventWithVersion("BrandKit_资源统计_点击付费模板", "2.4.5");
            UnlockBrandKitDialog unlockBrandKitDialog = new UnlockBrandKitDialog(this, this, item, brandKitTemplateList);
            unlockBrandKitDialog.show();
        } else {
            GaManager.sendEventWithVersion("BrandKit_资源统计_点击免费模板", "2.4.5");
            GaManager.sendEventWithVersion("BrandKit_资源统计_编辑进入_" + brandKitTemplateList.categoryName, "2.4.3");
            // An extra analytics event is sent when BrandKitActivity.isImportLogo is set.
            if (BrandKitActivity.isImportLogo)
                GaManager.sendEventWithVersion("BrandKit_功能使用_导入logo_编辑进入", "2.4.3");
            // The editor receives the group index, the tapped position and type 0, which together
            // locate the template.
            Intent intent = new Intent(this, BrandKitEditActivity.class);
            intent.putExtra("groupType", groupType);
            intent.putExtra("selectPos", pos);
            intent.putExtra("type",0);
            startActivity(intent);
        }
    }


    /**
     * Calls come from initData's loop and from onReceiveDownloadEvent tasks; synchronized makes
     * them render one at a time. Layers are drawn in a fixed order: background, non-text elements,
     * logo, then text, so text ends up on top.
     */
    private synchronized void createThumb(BrandKitTemplate brandKitTemplate, int pos) {
        if (brandKitTemplate == null)
            return;
        int coverWidth = 0;
        // Portrait or square templates get half the screen width minus 60dp, matching the
        // two-column grid. Landscape ones get the full width minus 36dp. Example: on a 1080 px
        // screen where dp2px(60) is 180, the cover is (1080-180)/2 = 450 px wide.
        if (brandKitTemplate.width <= brandKitTemplate.height) {
            coverWidth = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(36 + 24)) / 2;
        } else {
            coverWidth = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(36));
        }
        // Height keeps the template's aspect ratio. For a 1080x1920 template and a 450 px cover,
        // 450/1080*1920 = 800 px.
        int coverHeight = (int) (coverWidth / (brandKitTemplate.width * 1f) * brandKitTemplate.height);
        Bitmap bitmap = Bitmap.createBitmap(coverWidth, coverHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Bitmap backgroundBitmap;
        Matrix matrix = new Matrix();
        // ratio converts template coordinates into cover pixels. With 1080 and 450 it is 2.4, so a
        // constraint left of 240 becomes 100.
        float ratio = brandKitTemplate.width / (coverWidth * 1f);
        if (!TextUtils.isEmpty(brandKitTemplate.bgImageName)) {
            // The .webp name is written back onto the template itself, so it persists after this
            // call.
            brandKitTemplate.bgImageName = brandKitTemplate.bgImageName.replace(".png", ".webp").replace(".jpg", ".webp");
            // The bundled asset is tried first, then the downloaded file that ResManager.bgPath
            // points to.
            backgroundBitmap = EncryptShaderUtil.instance.getImageFromAsset("background/" + brandKitTemplate.bgImageName);
            if (backgroundBitmap == null) {
                backgroundBitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().bgPath(brandKitTemplate.bgImageName).getPath());
            }
            if (backgroundBitmap != null) {
                // CENTER_CROP fills the whole cover. The scaled copy is recycled once drawn.
                Bitmap zoomedBackground = BitmapUtil.createZoomImg(backgroundBitmap, coverWidth, coverHeight, BitmapUtil.ImageScaleType.CENTER_CROP, true);
                if (zoomedBackground != null) {
                    canvas.drawBitmap(zoomedBackground, 0, 0, null);
                    zoomedBackground.recycle();
                }
            }
        } else if (!TextUtils.isEmpty(brandKitTemplate.bgColor)) {
            // A colour is used only when there is no background image name. An unparseable colour
            // string makes Color.parseColor throw out of createThumb.
            canvas.drawColor(Color.parseColor(brandKitTemplate.bgColor));
        }
        Bitmap materialBitmap = null;
        // SRC_IN keeps a material or colour only where the sticker bitmap already has pixels, so
        // the sticker shape masks the fill.
        PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        Paint paint = new Paint();
        if (brandKitTemplate.elements != null && brandKitTemplate.elements.size() > 0) {
            for (BrandKitTemplateElement element : brandKitTemplate.elements) {
                // Text elements are skipped in this pass and drawn last. Elements without
                // constraints are skipped by the check below.
                if (element.constraints != null && ("text".equalsIgnoreCase(element.resourceType))) {
                    continue;
                }
                if (element.constraints != null) {
                    // All four constraint values are divided by ratio to map the element box onto
                    // the cover.
                    MathUtil.Rect imgRect = new MathUtil.Rect(element.constraints.left / ratio, element.constraints.top / ratio, element.constraints.width / ratio, element.constraints.height / ratio);
                    StickerElement stickerElement = new StickerElement();
                    if ("picturebox".equalsIgnoreCase(element.resourceType)) {
                        if (!TextUtils.isEmpty(element.materialName)) {
                            // Type 201 means the sticker is filled with a material image.
                            stickerElement.type = 201;
                            stickerElement.materialName = element.materialName;
                        }

                        stickerElement.roration = element.rotateAngle;
                        if (!TextUtils.isEmpty(element.imageName))
                            stickerElement.stickerName = element.imageName.replace(".png", ".webp").replace(".jpg", ".webp");
                    } else if ("colorlump".equalsIgnoreCase(element.resourceType)) {
                        if (!TextUtils.isEmpty(element.materialName)) {
                            stickerElement.type = 201;
                            stickerElement.materialName = element.materialName;
                        }
                        stickerElement.roration = element.rotateAngle;
                        stickerElement.stickerName = element.imageName.replace(".png", ".webp").replace(".jpg", ".webp");
                    } else if ("decoration".equalsIgnoreCase(element.resourceType)) {
                        if (!TextUtils.isEmpty(element.materialName)) {
                            stickerElement.type = 201;
                            stickerElement.materialName = element.materialName;
                        }
                        if (!TextUtils.isEmpty(element.colorStr)) {
                            // For decorations a colour overrides a material: the type becomes 200,
                            // so the material branch below is skipped even though materialName
                            // stays set.
                            stickerElement.type = 200;
                            stickerElement.stickerColor = Color.parseColor(element.colorStr);
                        }
                        stickerElement.roration = element.rotateAngle;
                        stickerElement.stickerName = element.imageName.replace(".png", ".webp").replace(".jpg", ".webp");
                    }
                    int width = (int) imgRect.width;
                    int height = (int) imgRect.height;
                    // Each side is clamped to at least 1 px, because Bitmap.createBitmap rejects
                    // zero or negative sizes.
                    if (width <= 0) {
                        width = 1;
                    }
                    if (height <= 0) {
                        height = 1;
                    }
                    Bitmap stickerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas stickerCanvas = new Canvas(stickerBitmap);
                    // The sticker is looked up first in the sticker assets. Picturebox elements
                    // then try the placeholder assets, and finally the downloaded placeholder, but
                    // only if ResManager reports it as SUCCESS.
                    Bitmap loadedSticker = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + stickerElement.stickerName);
                    if (loadedSticker == null && ("picturebox".equalsIgnoreCase(element.resourceType))) {
                        loadedSticker = ImageUtil.getAssetsImage("brandkit/placeholder/" + stickerElement.stickerName);
                        if (loadedSticker == null) {
                            if (ResManager.getInstance().brandKitPlaceHolderState(stickerElement.stickerName) == DownloadState.SUCCESS) {
                                loadedSticker = BitmapUtil.compressBitmap(ResManager.getInstance().brandKitPlaceHolderPath(stickerElement.stickerName).getPath());
                            }
                        }

                    }
                    // A material is looked up first as an asset, then as the downloaded file, and
                    // is scaled to the element box.
                    if (stickerElement.type == 201 && stickerElement.materialName != null) {
                        materialBitmap = EncryptShaderUtil.instance.getImageFromAsset("materail/" + stickerElement.materialName);
                        if (materialBitmap == null)
                            materialBitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().materailPath(stickerElement.materialName).getPath());
                        if (materialBitmap != null) {
                            materialBitmap = ImageUtil.zoomImg(materialBitmap, (int) imgRect.width, (int) imgRect.height);

                        }
                    } else {
                        // Cleared so a material loaded for an earlier element is not drawn on this
                        // one.
                        materialBitmap = null;
                    }
                    // If no sticker was found or scaling gives null, the box is filled grey
                    // instead. The material or colour fill then covers the whole box.
                    Bitmap stickerImg = BitmapUtil.createZoomImg(loadedSticker, (int) imgRect.width, (int) imgRect.height);
                    stickerCanvas.drawColor(Color.TRANSPARENT);
                    if (stickerImg != null) {
                        stickerCanvas.drawBitmap(stickerImg, 0f, 0f, null);
                        stickerImg.recycle();
                    } else {
                        stickerCanvas.drawColor(Color.parseColor("#AAAAAA"));
                    }
                    // The xfermode is set only for the fill step and cleared right after it.
                    paint.setXfermode(srcInMode);
                    if (materialBitmap != null) {
                        stickerCanvas.drawBitmap(materialBitmap, 0, 0, paint);
                        materialBitmap.recycle();
                    } else if (stickerElement.type == 200) {
                        paint.setColor(stickerElement.stickerColor);
                        stickerCanvas.drawRect(0f, 0f, (int) imgRect.width, (int) imgRect.height, paint);
                        // The paint colour is reset so the colour does not carry over to later
                        // elements.
                        paint.setColor(Color.TRANSPARENT);
                    }
                    paint.setXfermode(null);
                    matrix.reset();
                    // The rotation is applied first, around the box's own centre, and the
                    // translation second, so each element turns in place. Example: a 100x40 box
                    // turns around (50,20) and is then moved to (x,y).
                    matrix.postRotate(stickerElement.roration, imgRect.width / 2, imgRect.height / 2);
                    matrix.postTranslate(imgRect.x, imgRect.y);
                    canvas.drawBitmap(stickerBitmap, matrix, null);
                    stickerBitmap.recycle();
                }
            }
        }
        // The logo is drawn only when both a path and a location exist. Its rotation is never
        // assigned, so it keeps StickerElement's default.
        if (!TextUtils.isEmpty(brandKitTemplate.logoImagePath)) {
            if (brandKitTemplate.logoLocation != null) {
                MathUtil.Rect imgRect = new MathUtil.Rect(brandKitTemplate.logoLocation.left / ratio, brandKitTemplate.logoLocation.top / ratio, brandKitTemplate.logoLocation.width / ratio, brandKitTemplate.logoLocation.height / ratio);
                StickerElement stickerElement = new StickerElement();
                stickerElement.type = 202;
                stickerElement.stickerName = brandKitTemplate.logoImagePath;
                Bitmap stickerBitmap = Bitmap.createBitmap((int) imgRect.width, (int) imgRect.height, Bitmap.Config.ARGB_8888);
                Canvas stickerCanvas = new Canvas(stickerBitmap);
                // logoImagePath is a file path, loaded through BitmapUtil.compressBitmap rather
                // than from assets.
                Bitmap loadedSticker = BitmapUtil.compressBitmap(stickerElement.stickerName);
                Bitmap stickerImg = BitmapUtil.createZoomImg(loadedSticker, (int) imgRect.width, (int) imgRect.height);
                stickerCanvas.drawColor(Color.TRANSPARENT);
                if (stickerImg != null) {
                    stickerCanvas.drawBitmap(stickerImg, 0f, 0f, null);
                    stickerImg.recycle();
                }
                matrix.reset();
                matrix.postRotate(stickerElement.roration, imgRect.width / 2, imgRect.height / 2);
                matrix.postTranslate(imgRect.x, imgRect.y);
                canvas.drawBitmap(stickerBitmap, matrix, null);
                stickerBitmap.recycle();
            }
        }

        // This second pass draws only text elements, so text lands above shapes and logo.
        if (brandKitTemplate.elements != null && brandKitTemplate.elements.size() > 0) {
            for (BrandKitTemplateElement element : brandKitTemplate.elements) {
                if (!"text".equalsIgnoreCase(element.resourceType)) {
                    continue;
                }
                if (element.constraints != null) {
                    MathUtil.Rect textRect = new MathUtil.Rect(element.constraints.left / ratio, element.constraints.top / ratio, element.constraints.width / ratio, element.constraints.height / ratio);
                    if ("text".equalsIgnoreCase(element.resourceType)) {
                        TextElement textElement = new TextElement();
                        // A material gives textType 1. A colour set below switches it back to 0
                        // and sets textColor.
                        if (!TextUtils.isEmpty(element.materialName)) {
                            textElement.textType = 1;
                            textElement.fontFx = element.materialName;
                        }

                        // The curve radian is mapped to a curve value of radian/π*50. So π gives
                        // 50, π/2 gives 25, and negative radians bend the other way.
                        if (element.curveRadian != 0f)
                            textElement.curve = (int) ((element.curveRadian / Math.PI) * 50f);
                        if (!TextUtils.isEmpty(element.colorStr)) {
                            textElement.textType = 0;
                            textElement.textColor = Color.parseColor(element.colorStr);

                        }
                        textElement.roration = element.rotateAngle;
                        textElement.fontName = element.fontName;
                        textElement.text = element.placeHolder;
                        if (TextUtils.isEmpty(element.textAlignment)) {
                            textElement.textAlignment = "center";
                        } else
                            textElement.textAlignment = element.textAlignment;
                        // Word spacing is halved, and line spacing is divided by ratio like every
                        // other length.
                        textElement.wordSpacing = element.wordSpacing / 2;
                        textElement.lineSpacing = element.lineSpacing / ratio;
                        int width = (int) textRect.width;
                        int height = (int) textRect.height;
                        if (width <= 0) {
                            width = 1;
                        }
                        if (height <= 0) {
                            height = 1;
                        }
                        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
                        // A curve of 0 draws straight text, growing the size from 1 to fit the
                        // box. Any other curve draws text on arcs, shrinking the size from the box
                        // height.
                        if (textElement.curve == 0) {
                            float textSize = 1;
                            textPaint.setTextSize(textSize);
                            textPaint.setColor(textElement.textColor);
                            textPaint.setTypeface(TypefaceCache.getInstance().getFont(textElement.fontName));
                            if (Build.VERSION.SDK_INT >= 21) {
                                // setLetterSpacing takes ems. An element wordSpacing of 26 is
                                // halved to 13, and 13/13 gives 1.0 em. Older SDKs skip letter
                                // spacing.
                                float letterSpacing = textElement.wordSpacing / 13;
                                textPaint.setLetterSpacing(letterSpacing);
                            }
                            String text = textElement.text;
                            // The measurement at size 1 is the starting point for the growth loop.
                            StaticLayout staticLayout = TextUtil.measure(textPaint, text, 0, 1f, textElement.lineSpacing);
                            int maxWidth = (int) TextUtil.getMaxLineWidth(staticLayout);
                            int textHeight = staticLayout.getHeight();
                            while (true) {
                                // Growth starts at size 1 and continues while both the width and
                                // the height are more than 5dp short of the box. It stops as soon
                                // as either reaches the box minus 5dp.
                                if (maxWidth + (int) DensityUtil.dp2px(5) < textRect.width && textHeight + (int) DensityUtil.dp2px(5) < textRect.height) {
                                    textSize += 1;
                                    textPaint.setTextSize(textSize);
                                    staticLayout = TextUtil.measure(textPaint, text, 0, 1f, textElement.lineSpacing);
                                    maxWidth = (int) TextUtil.getMaxLineWidth(staticLayout);
                                    textHeight = staticLayout.getHeight();
                                } else {
                                    break;
                                }
                            }
                            //绘制图片
                            Bitmap textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas textCanvas = new Canvas(textBitmap);
                            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
                            Rect rect = new Rect(0, 0, (int) textRect.width, (int) textRect.height);
                            String[] lines = text.split("\n");
                            int size = lines.length;
                            // Each line gets an equal share of the box height after the gaps are
                            // removed. A 120 px box with 2 lines and lineSpacing 10 gives
                            // (120-10)/2 = 55.
                            float lineHeight = (rect.bottom - rect.top - textElement.lineSpacing * (size - 1) * 1.0f) / (float) size;
                            // This is the baseline that centres the first line in its slot. With a
                            // 55 px slot and metrics top -20, bottom 5, it is 27.5 + 7.5 = 35.
                            float textY = (rect.bottom - rect.top - textElement.lineSpacing * (size - 1) * 1.0f) / (float) size / 2 - (fontMetrics.bottom + fontMetrics.top) / 2f;
                            // textAlignment is never null here, since an empty value defaults to
                            // "center". The alignment picks the x anchor: left edge, right edge or
                            // centre.
                            if (textElement.textAlignment.equals("left")) {
                                textPaint.setTextAlign(Paint.Align.LEFT);
                                int i = 0;
                                for (String line : lines) {
                                    // Each later line moves down by lineHeight plus lineSpacing,
                                    // so in the example the second baseline lands at 35 + 65 =
                                    // 100.
                                    int y = (int) (textY + i * (lineHeight + textElement.lineSpacing));
                                    textCanvas.drawText(line, rect.left, y, textPaint);
                                    i++;
                                }
                            } else if (textElement.textAlignment.equals("right")) {
                                textPaint.setTextAlign(Paint.Align.RIGHT);
                                int i = 0;
                                for (String line : lines) {
                                    int y = (int) (textY + i * (lineHeight + textElement.lineSpacing));
                                    textCanvas.drawText(line, rect.right, y, textPaint);
                                    i++;
                                }
                            } else {
                                textPaint.setTextAlign(Paint.Align.CENTER);
                                int i = 0;
                                for (String line : lines) {
                                    int y = (int) (textY + i * (lineHeight + textElement.lineSpacing));
                                    textCanvas.drawText(line, rect.centerX(), y, textPaint);
                                    i++;
                                }
                            }
                            matrix.reset();
                            // As with stickers, the bitmap turns around the box centre before
                            // being moved to the box position.
                            matrix.postRotate(textElement.roration, textRect.width / 2, textRect.height / 2);
                            matrix.postTranslate(textRect.x, textRect.y);
                            canvas.drawBitmap(textBitmap, matrix, null);
                            textBitmap.recycle();
                        } else {
                            // Curved text starts at the full box height and is reduced by the loop
                            // below.
                            float textSize = textRect.height;
                            textPaint.setTextSize(textSize);
                            textPaint.setColor(textElement.textColor);
                            textPaint.setTypeface(TypefaceCache.getInstance().getFont(textElement.fontName));
                            if (Build.VERSION.SDK_INT >= 21) {
                                float letterSpacing = textElement.wordSpacing / 13;
                                textPaint.setLetterSpacing(letterSpacing);
                            }
                            String text = textElement.text;
                            StaticLayout staticLayout = TextUtil.measure(textPaint, text, 0, 1f, 0);
                            // textH is the full font height, top to bottom. It pads each ring of
                            // the arcs.
                            float textH = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
                            float lineSpace = textElement.lineSpacing;
                            // width/π is the diameter of a circle whose circumference equals the
                            // line width. A positive curve uses the last line, and a zero result
                            // falls back to the widest line.
                            int curveWidth = (int) (staticLayout.getLineWidth(0) / Math.PI);
                            if (textElement.curve > 0) {
                                curveWidth = (int) (TextUtil.getLastLineWidth(staticLayout) / Math.PI);
                            }
                            if (curveWidth == 0) {
                                curveWidth = (int) (TextUtil.getMaxLineWidth(staticLayout) / Math.PI);
                            }
                            int maxLineWidth = (int) TextUtil.getMaxLineWidth(staticLayout);
                            int oneH = (int) (staticLayout.getHeight() + textH);
                            String[] lines = text.split("\n");
                            // draw_h is the circle diameter plus 2·textH per line and 2·lineSpace
                            // per gap. draw_w applies the same padding to the straight maximum
                            // width.
                            int draw_h = (int) ((int) (curveWidth + textH * 2 * lines.length) + lineSpace * 2 * (lines.length - 1));
                            int draw_w = (int) ((int) (maxLineWidth + textH * 2 * lines.length) + lineSpace * 2 * (lines.length - 1));
                            int draw_big_h = 0;
                            int draw_big_w = 0;
                            if (textElement.curve > 0) {
                                // As |curve| rises, the width moves from draw_w towards draw_h
                                // (reached at 100) and the height from one line's height towards
                                // draw_h (reached at 50). Example: draw_w 600, draw_h 200, oneH 80
                                // and curve 25 give width 500 and height 140.
                                draw_big_w = (int) (draw_w - (draw_w - draw_h) * textElement.curve / 100f);
                                draw_big_h = (int) (oneH + (draw_h - oneH) * textElement.curve / 50f);
                            } else {
                                draw_big_w = (int) (draw_w + (draw_w - draw_h) * textElement.curve / 100f);
                                draw_big_h = (int) (oneH - (draw_h - oneH) * textElement.curve / 50f);
                            }

                            // The width never drops below the circle size.
                            if (draw_big_w < draw_h) {
                                draw_big_w = draw_h;
                            }

                            // The smaller of the two heights is kept in both variables. In the
                            // example 140 < 200, so draw_h becomes 140.
                            if (draw_big_h < draw_h) {
                                draw_h = draw_big_h;
                            } else {
                                draw_big_h = draw_h;
                            }
                            // shrink the text until the curved drawing fits into the element bounds
                            while ((draw_big_w > textRect.width + textH + lineSpace) || (draw_big_h > textRect.height + textH + lineSpace)) {
                                // Each step lowers the size by 1 and repeats the same
                                // measurements, until both sides fit within the box plus one text
                                // height and one line space.
                                textSize -= 1;
                                textPaint.setTextSize(textSize);
                                staticLayout = TextUtil.measure(textPaint, text, 0, 1f, 0);
                                textH = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
                                lineSpace = textElement.lineSpacing;
                                curveWidth = (int) (staticLayout.getLineWidth(0) / Math.PI);
                                if (textElement.curve > 0) {
                                    curveWidth = (int) (TextUtil.getLastLineWidth(staticLayout) / Math.PI);
                                }
                                if (curveWidth == 0) {
                                    curveWidth = (int) (TextUtil.getMaxLineWidth(staticLayout) / Math.PI);
                                }
                                maxLineWidth = (int) TextUtil.getMaxLineWidth(staticLayout);
                                oneH = (int) (staticLayout.getHeight() + textH);
                                draw_h = (int) ((int) (curveWidth + textH * 2 * lines.length) + lineSpace * 2 * (lines.length - 1));
                                draw_w = (int) ((int) (maxLineWidth + textH * 2 * lines.length) + lineSpace * 2 * (lines.length - 1));
                                if (textElement.curve > 0) {
                                    draw_big_w = (int) (draw_w - (draw_w - draw_h) * textElement.curve / 100f);
                                    draw_big_h = (int) (oneH + (draw_h - oneH) * textElement.curve / 50f);
                                } else {
                                    draw_big_w = (int) (draw_w + (draw_w - draw_h) * textElement.curve / 100f);
                                    draw_big_h = (int) (oneH - (draw_h - oneH) * textElement.curve / 50f);
                                }
                                if (draw_big_w < draw_h) {
                                    draw_big_w = draw_h;
                                }

                                if (draw_big_h < draw_h) {
                                    draw_h = draw_big_h;
                                } else {
                                    draw_big_h = draw_h;
                                }
                            }
                            try {
                                // Each line gets its own path, so lines sit on concentric arcs.
                                Path[] path = new Path[lines.length];
                                for (int i = 0; i < path.length; i++) {
                                    path[i] = new Path();
                                }
                                Bitmap textBitmap = Bitmap.createBitmap(draw_big_w, draw_big_h, Bitmap.Config.ARGB_8888);
                                Canvas textCanvas = new Canvas(textBitmap);
                                textCanvas.drawColor(Color.TRANSPARENT);
                                for (int i = 0; i < lines.length; i++) {
                                    // Negative curves start each arc at the top (-90°) and sweep
                                    // -359°; positive ones start at the bottom (90°) and sweep
                                    // 359°. Each ring is inset by textH plus (textH+lineSpace) per
                                    // line, and negative curves inset the last line least.
                                    if (textElement.curve < 0) {
                                        // When the bitmap is wider than tall, the oval is
                                        // stretched past one edge so only part of it lies inside.
                                        // The shift is draw_big_h when the width exceeds twice the
                                        // height, and draw_big_w - draw_h otherwise.
                                        if (draw_big_h < draw_big_w) {
                                            if (draw_big_h * 2 < draw_big_w) {
                                                path[i].addArc(new RectF(textH + (textH + lineSpace) * (lines.length - 1 - i), textH + (textH + lineSpace) * (lines.length - 1 - i) - draw_big_h, draw_big_w - textH - (textH + lineSpace) * (lines.length - 1 - i), draw_big_h - textH - (textH + lineSpace) * (lines.length - 1 - i)), -90f, -359f);
                                            } else {
                                                path[i].addArc(new RectF(textH + (textH + lineSpace) * (lines.length - 1 - i), textH + (textH + lineSpace) * (lines.length - 1 - i) - (draw_big_w - draw_h), draw_big_w - textH - (textH + lineSpace) * (lines.length - 1 - i), draw_big_h - textH - (textH + lineSpace) * (lines.length - 1 - i)), -90f, -359f);
                                            }
                                        } else {
                                            path[i].addArc(new RectF(textH + (textH + lineSpace) * (lines.length - 1 - i), textH + (textH + lineSpace) * (lines.length - 1 - i), draw_big_w - textH - (textH + lineSpace) * (lines.length - 1 - i), draw_big_h - textH - (textH + lineSpace) * (lines.length - 1 - i)), -90f, -359f);
                                        }
                                    } else {
                                        if (draw_big_h < draw_big_w) {
                                            if (draw_big_h * 2 < draw_big_w) {
                                                path[i].addArc(new RectF(textH + (textH + lineSpace) * i, textH + (textH + lineSpace) * i, draw_big_w - textH - (textH + lineSpace) * i, draw_big_h - textH + draw_big_h - (textH + lineSpace) * i), 90f, 359f);
                                            } else {
                                                path[i].addArc(new RectF(textH + (textH + lineSpace) * i, textH + (textH + lineSpace) * i, draw_big_w - textH - (textH + lineSpace) * i, draw_big_h - textH + (draw_big_w - draw_h) - (textH + lineSpace) * i), 90f, 359f);
                                            }
                                        } else {
                                            path[i].addArc(new RectF(textH + (textH + lineSpace) * i, textH + (textH + lineSpace) * i, draw_big_w - textH - (textH + lineSpace) * i, draw_big_h - textH - (textH + lineSpace) * i), 90f, 359f);
                                        }
                                    }
                                    if (textElement.curve < 0) {
                                        // Negative curves add a vertical offset of textH/2 to the
                                        // text on the path.
                                        textCanvas.drawTextOnPath(lines[i], path[i], 0, textH / 2, textPaint);
                                    } else {
                                        textCanvas.drawTextOnPath(lines[i], path[i], 0, 0, textPaint);
                                    }
                                }
                                matrix.reset();
                                matrix.postRotate(textElement.roration, draw_big_w / 2f, draw_big_h / 2f);
                                // The text bitmap is centred on the element box. A 500 px wide
                                // drawing over a 400 px box is moved 50 px left of the box's x.
                                matrix.postTranslate(textRect.x - (draw_big_w - textRect.width) / 2, textRect.y - (draw_big_h - textRect.height) / 2);
                                canvas.drawBitmap(textBitmap, matrix, null);
                                textBitmap.recycle();
                            } catch (Exception e) {
                                Log.e(TAG, "onDraw: " + e);
                            }
                        }
                    }
                }
            }
        }
        long time = System.currentTimeMillis();
        FileUtil.checkDir(FileUtil.mTempPath + ".cover/");
        // The file name joins the current millis with a random number, so covers made in the same
        // millisecond are unlikely to collide.
        String coverPath = FileUtil.mTempPath + ".cover/cover_" + time + RandomUtil.randomAvg(0, 100) + ".jpg";
        ImageUtil.saveBitmapPNG(bitmap, coverPath);
        // The path is stored on the template, and initData checks it before rendering again.
        brandKitTemplate.thumbnailPath = coverPath;
        bitmap.recycle();
        // The row refresh is posted to the UI thread because rendering runs in the background.
        ThreadHelper.runOnUIThread(()->{
            if (brandKitMoreAdapter != null) {
                brandKitMoreAdapter.notifyItemChanged(pos);
            }
        });
    }

    @Override
    public void onUnlockBrandKit(BrandKitTemplate brandKitTemplate, BrandKitTemplateList brandKitTemplateList) {
        // An extra analytics event is sent when BrandKitActivity.isImportLogo is set.
        if (BrandKitActivity.isImportLogo)
            GaManager.sendEventWithVersion("BrandKit_功能使用_导入logo_内购进入", "2.4.3");
        // Opens the VIP screen in BrandKit mode with the tapped template's category name.
        Intent intent = new Intent(this, VipBrandKitActivity.class);
        intent.putExtra("mode", "BrandKit");
        intent.putExtra("categoryName", brandKitTemplateList.categoryName);
        startActivity(intent);
    }
}
