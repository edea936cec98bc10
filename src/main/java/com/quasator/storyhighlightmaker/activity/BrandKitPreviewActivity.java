/*
 * Builds a three-column preview grid for the brand-kit templates of the "Instagram Post" category
 * and renders a thumbnail for each template on a background thread. initData copies those
 * templates into a list that the adapter shares. A background pass then asks ResManager to
 * download any missing placeholders, materials and fonts, and calls createThumb for each template
 * that has no stored thumbnail. createThumb draws the background, the non-text elements, the logo
 * and finally the text onto one bitmap, saves it and records its path on the template. Because a
 * header view occupies row zero, the matching row is refreshed at position plus one. EventBus
 * download events rebuild a thumbnail once its resources arrive, and VIP events and onResume keep
 * the unlock button and the rows current.
 */
package com.quasator.storyhighlightmaker.activity;

import android.app.Activity;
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

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prilaren.googleanalysis.GaManager;
import com.prilaren.utils.EncryptShaderUtil;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.BrandKitPreviewAdapter;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplate;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplateElement;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplateList;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.bean.event.BrandKitDownloadEvent;
import com.quasator.storyhighlightmaker.bean.event.VipStateChangeEvent;
import com.quasator.storyhighlightmaker.download.BrandKitConfig;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.BitmapUtil;
import com.quasator.storyhighlightmaker.utils.CircleTransform;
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
import com.quasator.storyhighlightmaker.view.WrapRecycleView.WrapRecyclerView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
1.加载广播事件，刷新
 */
public class BrandKitPreviewActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "BrandKitPreviewActivity";
    /**
     * Bound by ButterKnife in onCreate and set back to null by unbind in onDestroy, which is why
     * the background callbacks check it for null before touching its adapter.
     */
    @BindView(R.id.rvBrandKit)
    WrapRecyclerView rvBrandKit;
    /**
     * VISIBLE for non-VIP users and INVISIBLE otherwise; INVISIBLE keeps the button's layout
     * space, so the screen does not shift when the VIP state flips.
     */
    @BindView(R.id.bt_unlock)
    View bt_unlock;
    Unbinder unbinder;
    private ImageView ivImage;
    private ImageView btBack;
    private BrandKitPreviewAdapter brandKitPreviewAdapter;
    /**
     * Read from the "path" extra; setData reads it as an asset name, a cover-folder file name or
     * an absolute file path, depending on logoMode.
     */
    private String logoPath;
    /**
     * Read from the "mode" extra and 0 when the extra is absent; setData loads a logo only for 0,
     * 1 or 2.
     */
    private int logoMode;
    /**
     * A single instance, reused for every circular logo load in mode 2.
     */
    private CircleTransform circleTransform = new CircleTransform();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_kit_preview);
        // Binding has to come before initData, which adds a header to rvBrandKit and sets its
        // layout manager and adapter.
        unbinder = ButterKnife.bind(this);
        // Registration comes before the downloads that initData starts, so their completion events
        // reach onReceiveDownloadEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // createThumb sizes its bitmaps from DensityUtil.getScreenWidth, so the screen size must
        // be measured before initData starts that work.
        DensityUtil.calculateScreenSize(this);
        SystemUtil.hideBottomUIMenu(this);
        logoPath = getIntent().getStringExtra("path");
        logoMode = getIntent().getIntExtra("mode", 0);
        initData();
        if (!VipManager.getInstance().isVip()) {
            bt_unlock.setVisibility(View.VISIBLE);
        } else {
            bt_unlock.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The adapter is constructed with this same list object, so filling it afterwards is what the
     * grid shows. createThumb's position argument is an index into it, and the adapter row is that
     * index plus one.
     */
    private List<BrandKitTemplate> brandKitTemplates = new ArrayList<>();

    private void initData() {
        Log.e(TAG, "initData: ");
        // When this is null the adapter, the header and the layout manager are never set up, so
        // the grid stays empty.
        List<BrandKitTemplateList> brandKitTemplateList =
                ConfigManager.getInstance().getBrandKitTemplateList();
        if (brandKitTemplateList != null) {
            // The list is still empty here; the loop below fills it in place.
            brandKitPreviewAdapter = new BrandKitPreviewAdapter(this, brandKitTemplates);
            for (BrandKitTemplateList templateList : brandKitTemplateList) {
                // Only the first category whose name matches, ignoring case, is used. If none
                // matches, the list stays empty and the background pass below does nothing.
                if ("Instagram Post".equalsIgnoreCase(templateList.categoryName)) {
                    brandKitTemplates.clear();
                    brandKitTemplates.addAll(templateList.brandKitTemplates);
                    break;
                }
            }
            // Runs off the main thread because checking resource states and drawing thumbnails can
            // take long; any result that touches the views is posted back with runOnUIThread.
            ThreadHelper.runBackground(()->{
                try {
                    if (brandKitTemplates != null) {
                        for (BrandKitTemplate brandKitTemplate : brandKitTemplates) {
                            // Gives the index of the first element equal to this template, which
                            // is also the index the adapter shows minus the header offset.
                            int position = brandKitTemplates.indexOf(brandKitTemplate);
                            BrandKitConfig brandKitConfig = new BrandKitConfig();
                            if (brandKitTemplate != null) {
                                // Each template gets fresh lists, so a download request covers
                                // only that template's missing resources.
                                List<String> brandKitNames = new ArrayList<>();
                                ArrayList<String> stickerNames = new ArrayList<>();
                                List<String> materailNames = new ArrayList<>();
                                List<String> fontNames = new ArrayList<>();
                                if (brandKitTemplate.elements != null && brandKitTemplate.elements.size() > 0) {
                                    for (BrandKitTemplateElement element : brandKitTemplate.elements) {
                                        // Text elements can need both a material and a font, and
                                        // both are checked here against their download state.
                                        if ("text".equalsIgnoreCase(element.resourceType)) {
                                            if (!TextUtils.isEmpty(element.materialName)) {
                                                // A name goes into the list only when its state is
                                                // not SUCCESS, and only once; three text elements
                                                // sharing one missing material still queue it a
                                                // single time.
                                                if (ResManager.getInstance().materailState(element.materialName) != DownloadState.SUCCESS) {
                                                    if (!materailNames.contains(element.materialName)) {
                                                        materailNames.add(element.materialName);
                                                    }
                                                }
                                            }
                                            if (!TextUtils.isEmpty(element.fontName)) {
                                                if (ResManager.getInstance().fontState(element.fontName) != DownloadState.SUCCESS) {
                                                    //需要下载对应的字体
                                                    if (!fontNames.contains(element.fontName)) {
                                                        fontNames.add(element.fontName);
                                                    }
                                                }
                                            }
                                        } else if ("picturebox".equalsIgnoreCase(element.resourceType)) {
                                            if (!TextUtils.isEmpty(element.imageName)) {
                                                // Placeholders are stored as webp, so names are
                                                // rewritten before the lookup, for example
                                                // "frame.png" becomes "frame.webp"; replace acts on
                                                // every occurrence in the name.
                                                String requestNamePath = element.imageName.replace(".png", ".webp").replace(".jpg", ".webp");
                                                //需要下载这个requestNamePath对应的占位图
                                                if (ResManager.getInstance().brandKitPlaceHolderState(requestNamePath) != DownloadState.SUCCESS) {
                                                    if (!brandKitNames.contains(requestNamePath)) {
                                                        brandKitNames.add(requestNamePath);
                                                    }
                                                }

                                            }
                                        }
                                        // Materials of non-text elements are gathered here, since
                                        // those of text elements were handled in the branch above.
                                        if (!"text".equalsIgnoreCase(element.resourceType) && !TextUtils.isEmpty(element.materialName)) {
                                            if (ResManager.getInstance().materailState(element.materialName) != DownloadState.SUCCESS) {
                                                if (!materailNames.contains(element.materialName)) {
                                                    materailNames.add(element.materialName);
                                                }
                                            }
                                        }
                                    }
                                }
                                brandKitConfig.brandKitNames = brandKitNames;
                                brandKitConfig.stickerNames = stickerNames;
                                brandKitConfig.materailNames = materailNames;
                                brandKitConfig.fontNames = fontNames;
                                // A download is requested only when some list has an entry; a
                                // template whose resources are all present skips straight to the
                                // thumbnail step below.
                                if (brandKitConfig.bgName != null
                                        || (brandKitConfig.stickerNames != null && brandKitConfig.stickerNames.size() > 0)
                                        || (brandKitConfig.brandKitNames != null && brandKitConfig.brandKitNames.size() > 0)
                                        || (brandKitConfig.materailNames != null && brandKitConfig.materailNames.size() > 0)
                                        || (brandKitConfig.fontNames != null && brandKitConfig.fontNames.size() > 0)) {
                                    // pos and templateId travel with the config, so the completion
                                    // event can be matched back to this template by its id.
                                    brandKitConfig.pos = position;
                                    brandKitConfig.templateId = brandKitTemplate.templateId;
                                    Log.e(TAG, "onReceiveDownloadEvent brandKitTemplateList1: " + brandKitConfig.pos);

                                    ResManager.getInstance().downloadBrandKitImage(brandKitConfig);
                                }
                            }
                            // The thumbnail is drawn right away even while downloads are pending;
                            // resources that are not there yet are drawn gray or left out, and
                            // onReceiveDownloadEvent draws it again once the download succeeds.
                            if (TextUtils.isEmpty(brandKitTemplate.thumbnailPath)) {
                                try {
                                    createThumb(brandKitTemplate, position);
                                } catch (Throwable throwable) {
                                    // A failure on one template, such as running out of memory on
                                    // a large bitmap, leaves that template without a thumbnail,
                                    // and the loop moves on to the next one.
                                    System.gc();
                                }

                            } else {
                                // A thumbnail path is already set, so only the row is refreshed,
                                // again offset by one for the header.
                                ThreadHelper.runOnUIThread(()->{
                                    if (rvBrandKit != null&& rvBrandKit.getAdapter()!=null) {
                                        rvBrandKit.getAdapter().notifyItemChanged(position + 1);
                                    }
                                });

                            }
                        }
                    }
                } catch (Throwable throwable) {
                    // Any throwable that escapes the whole loop stops the rest of the pass and is
                    // only logged.
                    Log.e("BrandKitPreviewActivity", "initData: ");
                }

            });
            // The header holds the back button and the logo image; initHeaderView wires both
            // before the header is added to the list.
            View view = View.inflate(this, R.layout.item_brand_kit_top, null);
            initHeaderView(view);
            rvBrandKit.addHeaderView(view);

            // Three vertical columns in a staggered layout, so portrait and landscape thumbnails
            // of different heights can pack together.
            rvBrandKit.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
            rvBrandKit.setAdapter(brandKitPreviewAdapter);
            rvBrandKit.setHasFixedSize(true);
        }

    }

    /**
     * Runs on background threads started by initData and by onReceiveDownloadEvent. synchronized
     * on the activity makes those calls draw one at a time, and it also orders the writes they
     * make to the template's bgImageName and thumbnailPath. Draws on one cover bitmap in three
     * passes (non-text elements, the logo, then text), so text always lands on top. It then saves
     * the bitmap, stores the path on the template and posts a row refresh. A null template returns
     * at once.
     */
    private synchronized void createThumb(BrandKitTemplate brandKitTemplate, int position) {
        if (brandKitTemplate==null){
            return;
        }
        int baseW = 1;
        // Portrait or square templates get half of the screen width less 60dp; landscape templates
        // get the full width less 36dp. For example, a 1080px screen at density 3 gives (1080 -
        // 180) / 2 = 450px for a portrait template.
        if (brandKitTemplate.width <= brandKitTemplate.height) {
            // 竖着
            baseW = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(30 * 2)) / 2;
        } else {
            // 横着
            baseW = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(18 * 2));
        }
        // 按照标准宽口计算出高度
        int baseH = (int) (baseW / brandKitTemplate.width * brandKitTemplate.height);
        // ARGB_8888 keeps alpha, so areas with no background or elements stay transparent.
        Bitmap coverBitmap = Bitmap.createBitmap(baseW, baseH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(coverBitmap);
        // One matrix is reset and reused for every element placed below.
        Matrix matrix = new Matrix();
        // 意味着 我要 baseW 像素。之前需要 rawW 除以 scale
        float scale = brandKitTemplate.width / (float) baseW;
        // A background image takes precedence over bgColor; the color is used only when no image
        // name is set.
        if (!TextUtils.isEmpty(brandKitTemplate.bgImageName)) {
            // The name is rewritten on the template object itself, so the webp form stays on the
            // shared template for later calls.
            brandKitTemplate.bgImageName = brandKitTemplate.bgImageName.replace(".png", ".webp").replace(".jpg", ".webp");
            // from assets
            Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("background/" + brandKitTemplate.bgImageName);
            // When the asset lookup gives nothing, the downloaded copy at ResManager's background
            // path is tried next.
            if (bitmap == null) {
                // from sd card
                bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().bgPath(brandKitTemplate.bgImageName).getPath());
            }
            if (bitmap != null) {
                // CENTER_CROP fills the whole cover and cuts off what does not fit the thumbnail's
                // aspect ratio.
                Bitmap zoomImg = BitmapUtil.createZoomImg(bitmap, baseW, baseH, BitmapUtil.ImageScaleType.CENTER_CROP, true);
                if (zoomImg != null) {
                    canvas.drawBitmap(zoomImg, 0, 0, null);
                    // The scaled copy is recycled as soon as it is drawn, keeping peak memory
                    // lower while the elements are rendered.
                    zoomImg.recycle();
                }
            }
        } else {
            // Color.parseColor throws on a string it cannot parse, and that ends this thumbnail
            // through the caller's catch.
            if (!TextUtils.isEmpty(brandKitTemplate.bgColor)) {
                canvas.drawColor(Color.parseColor(brandKitTemplate.bgColor));
            }
        }
        // SRC_IN keeps the source only where the destination is already opaque, so a material or
        // color drawn with it takes on the sticker's alpha shape.
        PorterDuffXfermode xFerMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        // The paint is shared by all elements; its xfermode and color are reset after each use so
        // that one element's settings do not carry over to the next.
        Paint paint = new Paint();
        if (brandKitTemplate.elements != null && brandKitTemplate.elements.size() > 0) {
            for (BrandKitTemplateElement element : brandKitTemplate.elements) {
                // An element with no placement cannot be positioned and is skipped in this pass
                // and in the text pass.
                if (element.constraints == null) {
                    continue;
                }
                // 自上而下：现在贴的是各种 sticker
                if ("text".equalsIgnoreCase(element.resourceType)) {
                    // Text is deferred to the last pass, so it is drawn above the stickers and the
                    // logo.
                    continue;
                }
                {
                    // Template coordinates are divided by scale to get thumbnail pixels; with a
                    // 900-wide template and baseW 450 the scale is 2, so a left of 300 becomes
                    // 150.
                    float left = element.constraints.left / scale;
                    float top = element.constraints.top / scale;
                    float width = element.constraints.width / scale;
                    float height = element.constraints.height / scale;

                    MathUtil.Rect cropRectF = new MathUtil.Rect(left, top, width, height);

                    StickerElement stickerElement = new StickerElement();

                    if ("picturebox".equalsIgnoreCase(element.resourceType)) {
                        if (!TextUtils.isEmpty(element.materialName)) {
                            // Type 201 is what makes the code below load a material image for this
                            // element.
                            stickerElement.type = 201;
                            // colorful
                            stickerElement.materialName = element.materialName;
                        }
                        stickerElement.roration = element.rotateAngle;
                        // The name is changed only when present, keeping the asset and placeholder
                        // lookups on the webp files.
                        if (!TextUtils.isEmpty(element.imageName))
                            stickerElement.stickerName = element.imageName.replace(".png", ".webp").replace(".jpg", ".webp");

                    } else if ("colorlump".equalsIgnoreCase(element.resourceType)) {
                        if (!TextUtils.isEmpty(element.materialName)) {
                            stickerElement.type = 201;
                            // colorful
                            stickerElement.materialName = element.materialName;
                        }
                        stickerElement.roration = element.rotateAngle;
                        stickerElement.stickerName = element.imageName.replace(".png", ".webp").replace(".jpg", ".webp");
                    } else if ("decoration".equalsIgnoreCase(element.resourceType)) {
                        if (!TextUtils.isEmpty(element.materialName)) {
                            stickerElement.type = 201;
                            // colorful
                            stickerElement.materialName = element.materialName;
                        }
                        if (!TextUtils.isEmpty(element.colorStr)) {
                            // This check runs after the material one, so a decoration with a color
                            // string becomes type 200 and is filled with a solid color instead of
                            // a material.
                            stickerElement.type = 200;
                            stickerElement.stickerColor = Color.parseColor(element.colorStr);
                        }
                        stickerElement.roration = element.rotateAngle;
                        stickerElement.stickerName = element.imageName.replace(".png", ".webp").replace(".jpg", ".webp");
                    }
                    // Truncating to int can give 0, for example a width of 0.6, and
                    // Bitmap.createBitmap rejects sizes of zero or less, so each side is raised to
                    // at least 1.
                    int bitmapWidth = (int) cropRectF.width;
                    int bitmapHeight = (int) cropRectF.height;
                    if (bitmapWidth <= 0) {
                        bitmapWidth = 1;
                    }
                    if (bitmapHeight <= 0) {
                        bitmapHeight = 1;
                    }
                    // Each element is composed on its own bitmap at box size, then rotated and
                    // placed onto the cover.
                    Bitmap bgBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    Canvas bgCanvas = new Canvas(bgBitmap);
                    // 底部：占位图，colorfully素材、常规的纯色

                    Bitmap stickerBitmap = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + stickerElement.stickerName);
                    // Only picture boxes fall back to placeholder images: first from the bundled
                    // brandkit/placeholder assets, then from the downloaded file.
                    if (stickerBitmap == null) {
                        if ("picturebox".equalsIgnoreCase(element.resourceType)) {
                            stickerBitmap = ImageUtil.getAssetsImage("brandkit/placeholder/" + stickerElement.stickerName);
                            if (stickerBitmap == null) {
                                // assets里面没有，那么去sd卡找一下
                                if (ResManager.getInstance().brandKitPlaceHolderState(stickerElement.stickerName) == DownloadState.SUCCESS) {
                                    // The downloaded placeholder is read only when its state is
                                    // SUCCESS, so a file from a download still in progress is not
                                    // decoded.
                                    stickerBitmap = BitmapUtil.compressBitmap(ResManager.getInstance().brandKitPlaceHolderPath(stickerElement.stickerName).getPath());
                                }

                            }
                        }
                    }
                    Bitmap stickerMaterialBitmap = null;

                    // Looked up in the assets first, then at ResManager's downloaded material
                    // path, and stretched to the box so it covers the whole sticker.
                    if (stickerElement.type == 201 && stickerElement.materialName != null) {
                        stickerMaterialBitmap = EncryptShaderUtil.instance.getImageFromAsset("materail/" + stickerElement.materialName);
                        if (stickerMaterialBitmap == null) {
                            // from sd card
                            stickerMaterialBitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().materailPath(stickerElement.materialName).getPath());
                        }
                        if (stickerMaterialBitmap != null) {
                            stickerMaterialBitmap = ImageUtil.zoomImg(stickerMaterialBitmap, (int) cropRectF.width, (int) cropRectF.height);
                        }
                    }

                    // Stretched to exactly the box size, so it lines up with the material bitmap
                    // drawn on top of it at 0,0.
                    stickerBitmap = BitmapUtil.createZoomImg(stickerBitmap, (int) cropRectF.width, (int) cropRectF.height);
                    bgCanvas.drawColor(Color.TRANSPARENT);
                    if (stickerBitmap != null) {
                        bgCanvas.drawBitmap(stickerBitmap, 0, 0, null);
                        stickerBitmap.recycle();
                    } else {
                        // With no sticker image the box is filled solid gray, which gives the
                        // SRC_IN step below a fully opaque area to color.
                        bgCanvas.drawColor(Color.parseColor("#AAAAAA"));
                    }
                    // From here the material or color replaces the sticker's pixels but keeps its
                    // transparent areas transparent.
                    paint.setXfermode(xFerMode);
                    // 上面：colorfully素材
                    if (stickerMaterialBitmap != null) {
                        bgCanvas.drawBitmap(stickerMaterialBitmap, 0, 0, paint);
                        stickerMaterialBitmap.recycle();
                    } else {
                        if (stickerElement.type == 200) {
                            //画个矩形
                            paint.setColor(stickerElement.stickerColor);
                            // Type 200 fills the whole box with the element color, and SRC_IN
                            // limits it to the sticker's opaque pixels.
                            bgCanvas.drawRect(0, 0, (int) cropRectF.width, (int) cropRectF.height, paint);
                            // The color is cleared again because the paint is reused for the next
                            // element.
                            paint.setColor(Color.TRANSPARENT);
                        }
                    }
                    // The xfermode is removed so later drawing with this paint uses normal
                    // blending.
                    paint.setXfermode(null);

                    // Rotation comes before the translation, so the pivot is the bitmap's own
                    // center and the element turns in place before it is moved to its box.
                    matrix.reset();
                    if (stickerElement.roration != 0) {
                        matrix.postRotate(stickerElement.roration, cropRectF.width / 2, cropRectF.height / 2);
                    }
                    matrix.postTranslate(cropRectF.x, cropRectF.y);
                    // The finished element is drawn onto the cover and its bitmap is recycled
                    // right away, so only one element bitmap is held at a time.
                    canvas.drawBitmap(bgBitmap, matrix, null);
                    bgBitmap.recycle();


                }
            }
        }
        // The logo is drawn after all non-text elements and before the text, and only when both a
        // path and a location are set.
        if (!TextUtils.isEmpty(brandKitTemplate.logoImagePath)) {
            if (brandKitTemplate.logoLocation != null) {
                float left = brandKitTemplate.logoLocation.left / scale;
                float top = brandKitTemplate.logoLocation.top / scale;
                float width = brandKitTemplate.logoLocation.width / scale;
                float height = brandKitTemplate.logoLocation.height / scale;
                MathUtil.Rect cropRectF = new MathUtil.Rect(left, top, width, height);
                StickerElement stickerElement = new StickerElement();
                // The type is set here but nothing later in this method reads it.
                stickerElement.type = 202;
                stickerElement.stickerName = brandKitTemplate.logoImagePath;
                // Unlike the elements above, the logo box size is not raised to 1, so its width
                // and height are taken as truncated.
                Bitmap bgBitmap = Bitmap.createBitmap((int) cropRectF.width, (int) cropRectF.height, Bitmap.Config.ARGB_8888);
                Canvas bgCanvas = new Canvas(bgBitmap);
                // logoImagePath is used as a file path and decoded through
                // BitmapUtil.compressBitmap, then stretched to the logo box.
                Bitmap stickerBitmap = BitmapUtil.compressBitmap(stickerElement.stickerName);
                stickerBitmap = BitmapUtil.createZoomImg(stickerBitmap, (int) cropRectF.width, (int) cropRectF.height);
                bgCanvas.drawColor(Color.TRANSPARENT);
                if (stickerBitmap != null) {
                    bgCanvas.drawBitmap(stickerBitmap, 0, 0, null);
                    stickerBitmap.recycle();
                }

                // roration is never assigned on this StickerElement, so the logo is rotated only
                // if StickerElement starts with a nonzero value.
                matrix.reset();
                if (stickerElement.roration != 0) {
                    matrix.postRotate(stickerElement.roration, cropRectF.width / 2, cropRectF.height / 2);
                }
                matrix.postTranslate(cropRectF.x, cropRectF.y);
                canvas.drawBitmap(bgBitmap, matrix, null);
                bgBitmap.recycle();

            }
        }

        // Third pass: only text elements, drawn last so they sit above the stickers and the logo.
        if (brandKitTemplate.elements != null && brandKitTemplate.elements.size() > 0) {
            for (BrandKitTemplateElement element : brandKitTemplate.elements) {
                if (!"text".equalsIgnoreCase(element.resourceType)) {
                    continue;
                }
                if (element.constraints == null) {
                    continue;
                }
                // 顶部：
                {
                    // Same conversion from template units to thumbnail pixels as in the sticker
                    // pass.
                    float left = element.constraints.left / scale;
                    float top = element.constraints.top / scale;
                    float width = element.constraints.width / scale;
                    float height = element.constraints.height / scale;

                    MathUtil.Rect cropRectF = new MathUtil.Rect(left, top, width, height);
                    // 文本
                    if ("text".equalsIgnoreCase(element.resourceType)) {
                        TextElement textElement = new TextElement();
                        if (!TextUtils.isEmpty(element.materialName)) {
                            // A material name marks the text as a textured type, but a color
                            // string checked below overrides it back to type 0.
                            textElement.textType = 1;
                            textElement.fontFx = element.materialName;
                        }
                        if (element.curveRadian != 0) {
                            // Radians become a curve value where PI maps to 50; a curveRadian of
                            // PI/2 gives 25, and a value of 0 keeps the text straight.
                            textElement.curve = (int) (element.curveRadian / Math.PI * 50);
                        }
                        if (!TextUtils.isEmpty(element.colorStr)) {
                            textElement.textType = 0;
                            textElement.textColor = Color.parseColor(element.colorStr);
                        }
                        // The angle is used later as the rotation about the center of the text
                        // box.
                        textElement.roration = element.rotateAngle;
                        textElement.fontName = element.fontName;

                        // The placeholder text is what gets drawn; split on newlines, it gives one
                        // drawn line per part.
                        textElement.text = element.placeHolder;
                        // Missing alignment falls back to "center", so the equals checks below
                        // never meet a null.
                        if (TextUtils.isEmpty(element.textAlignment)) {
                            textElement.textAlignment = "center";
                        } else {
                            textElement.textAlignment = element.textAlignment;
                        }
                        // The spacing is halved here and divided by 13 when applied as letter
                        // spacing; an element wordSpacing of 26 gives 13 and then a letter spacing
                        // of 1.0 em.
                        textElement.wordSpacing = element.wordSpacing / 2f;
                        textElement.lineSpacing = element.lineSpacing;
                        // The spacing is given in template units, so it is scaled down by the same
                        // factor as the box.
                        textElement.lineSpacing /= scale;

                        // Kept at least 1 for the same reason as in the sticker pass: createBitmap
                        // rejects zero sizes.
                        int bitmapWidth = (int) cropRectF.width;
                        int bitmapHeight = (int) cropRectF.height;
                        if (bitmapWidth <= 0) {
                            bitmapWidth = 1;
                        }
                        if (bitmapHeight <= 0) {
                            bitmapHeight = 1;
                        }

                        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
                        // A curve of zero means straight text laid out in the box; any other value
                        // takes the arc branch below.
                        if (textElement.curve == 0) {
                            // The text size starts at 1 and grows by 1 while both the widest line
                            // and the total height, plus 5dp, are still smaller than the box. It
                            // stops at the first size where either reaches the box.
                            textPaint.setTextSize(1);
                            textPaint.setColor(textElement.textColor);
                            textPaint.setTypeface(TypefaceCache.getInstance().getFont(textElement.fontName));
                            // setLetterSpacing exists only from API 21, so older devices draw
                            // without letter spacing.
                            if (Build.VERSION.SDK_INT >= 21) {
                                textPaint.setLetterSpacing(textElement.wordSpacing / 13f);
                            }
                            String text = textElement.text;
                            StaticLayout staticLayout = TextUtil.measure(textPaint, text, 0, 1f, textElement.lineSpacing);
                            int maxLineWidth = (int) TextUtil.getMaxLineWidth(staticLayout);
                            int textHeight = staticLayout.getHeight();
                            float textSize = textPaint.getTextSize();
                            // Each step builds a whole new StaticLayout, so a tall box means many
                            // layouts; a box about 150px high needs over a hundred of them.
                            while (maxLineWidth + (int) DensityUtil.dp2px(5) < cropRectF.width
                                    && textHeight + (int) DensityUtil.dp2px(5) < cropRectF.height) {
                                textSize++;
                                textPaint.setTextSize(textSize);
                                staticLayout = TextUtil.measure(textPaint, text, 0, 1f, textElement.lineSpacing);
                                maxLineWidth = (int) TextUtil.getMaxLineWidth(staticLayout);
                                textHeight = staticLayout.getHeight();
                            }
                            // The text bitmap has the box's size, so text that runs past it is
                            // clipped before rotation.
                            Bitmap textBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                            Canvas textCanvas = new Canvas(textBitmap);
                            // The font metrics come from the final size the loop chose, and they
                            // set the vertical centering below.
                            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
                            Rect textRect = new Rect(0, 0, (int) cropRectF.width, (int) cropRectF.height);
                            // 文字渲染
                            String[] lines = text.split("\n");
                            // The number of lines splits the box height into equal slots after the
                            // gaps between lines are taken out.
                            int loopTime = lines.length;
                            // The slot height is (box height - (lines - 1) * spacing) / lines, and
                            // startY puts the first baseline so the glyphs sit centered in the
                            // first slot. For a 100px box, 2 lines and a spacing of 10, each slot
                            // is 45px and startY is 22.5 minus half of (bottom + top).
                            float startY = ((textRect.bottom - textRect.top - (loopTime - 1) * textElement.lineSpacing * 1f)
                                    / (float) loopTime / (float) 2) - (fontMetricsInt.bottom + fontMetricsInt.top) / 2f;
                            // The comparison is exact and case-sensitive, so a value such as
                            // "Left" falls through to centered text.
                            if (textElement.textAlignment.equals("left")) {
                                // 居左
                                textPaint.setTextAlign(Paint.Align.LEFT);
                                int i = 0;
                                for (String t : lines) {
                                    // Line i sits i times (spacing + slot height) below startY; in
                                    // the 100px example above, the second line is 55px lower than
                                    // the first.
                                    textCanvas.drawText(t, textRect.left, (int) (startY + (textElement.lineSpacing + (textRect.bottom - textRect.top - (loopTime - 1) * textElement.lineSpacing * 1f) / (float) loopTime) * i), textPaint);
                                    i++;
                                }
                            } else if (textElement.textAlignment.equals("right")) {
                                // 居右
                                textPaint.setTextAlign(Paint.Align.RIGHT);
                                int i = 0;
                                for (String t : lines) {
                                    // Right alignment anchors each line at the box's right edge;
                                    // the vertical step matches the left-aligned case.
                                    textCanvas.drawText(t, textRect.right, (int) (startY + (textElement.lineSpacing + (textRect.bottom - textRect.top - (loopTime - 1) * textElement.lineSpacing * 1f) / (float) loopTime) * i), textPaint);
                                    i++;
                                }
                            } else {
                                // 居中
                                textPaint.setTextAlign(Paint.Align.CENTER);
                                int i = 0;
                                for (String t : lines) {
                                    // Any alignment other than "left" or "right" is centered on
                                    // the box's horizontal middle.
                                    textCanvas.drawText(t, textRect.centerX(), (int) (startY + (textElement.lineSpacing + (textRect.bottom - textRect.top - (loopTime - 1) * textElement.lineSpacing * 1f) / (float) loopTime) * i), textPaint);
                                    i++;
                                }
                            }

                            // 真正画上去
                            matrix.reset();
                            // Rotation is about the box center, so the text turns in place before
                            // it is moved to its box.
                            if (textElement.roration != 0) {
                                // 必须中心
                                matrix.postRotate(textElement.roration, cropRectF.width / 2, cropRectF.height / 2);
                            }
                            matrix.postTranslate(cropRectF.x, cropRectF.y);
                            // The text bitmap is recycled after it is drawn, so a template with
                            // many text elements keeps only one of them in memory.
                            canvas.drawBitmap(textBitmap, matrix, null);
                            textBitmap.recycle();

                        } else {
                            // 弯曲文字：沿圆弧 path 绘制
                            textPaint.setTextSize(cropRectF.height);
                            // Arc text starts at a size equal to the box height and shrinks in the
                            // loop below until it fits.
                            textPaint.setColor(textElement.textColor);
                            textPaint.setTypeface(TypefaceCache.getInstance().getFont(textElement.fontName));
                            if (Build.VERSION.SDK_INT >= 21) {
                                textPaint.setLetterSpacing(textElement.wordSpacing / 13f);
                            }
                            String text = textElement.text;
                            float textSize = textPaint.getTextSize();
                            int curve = textElement.curve;
                            // Measured with no line spacing; the spacing is added by hand in the
                            // size formulas below.
                            StaticLayout staticLayout = TextUtil.measure(textPaint, text, 0, 1f, 0);
                            // fontHeight, from the bottom metric minus the top metric, is the band
                            // each arc line takes and the inset between nested arcs.
                            float fontHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
                            float lineSpacing = textElement.lineSpacing;
                            // 圆弧半径
                            int radius = (int) (staticLayout.getLineWidth(0) / Math.PI);
                            // The radius is chosen so that half a circle (PI times the radius)
                            // equals the line width; a positive curve measures the last line
                            // instead of the first.
                            if (curve > 0) {
                                // 从最后排列开始
                                radius = (int) (TextUtil.getLastLineWidth(staticLayout) / Math.PI);
                            }
                            // A zero radius, for example when the chosen line is empty, falls back
                            // to the widest line.
                            radius = radius == 0 ? (int) (TextUtil.getMaxLineWidth(staticLayout) / Math.PI) : radius;
                            // 用户指定的curve 的内容的宽高
                            int contentWidth = (int) (TextUtil.getMaxLineWidth(staticLayout));
                            // The straight text's height plus one fontHeight of room is the height
                            // used when the curve is zero.
                            int contentHeight = (int) (staticLayout.getHeight() + fontHeight);
                            String[] lines = text.split("\n");
                            // 直接根据用户内容的宽度计算出的宽度
                            int maxWidth = (int) ((int) (contentWidth + (fontHeight) * 2 * lines.length) + lineSpacing * 2 * (lines.length - 1));
                            // 根据圆弧半径计算出的尺寸
                            int maxHeight = (int) ((int) (radius + (fontHeight) * 2 * lines.length) + lineSpacing * 2 * (lines.length - 1));

                            // These hold the bitmap size interpolated between the straight size
                            // and the full-arc size according to the curve value.
                            int diffWidth;
                            int diffHeight;
                            // 按曲率在两个尺寸之间插值
                            if (curve > 0) {
                                // At curve 50 the height reaches the arc size. For example, with
                                // contentWidth 300, fontHeight 40, one line and radius 95,
                                // maxWidth is 380 and maxHeight 175; with contentHeight 80 and
                                // curve 25, the width becomes 328 and the height 127.
                                diffWidth = (int) (maxWidth - (maxWidth - maxHeight) * curve / 100f);
                                diffHeight = (int) (contentHeight + (maxHeight - contentHeight) * curve / 50f);
                            } else {
                                // With a negative curve the signs flip, so a curve of -25 yields
                                // the same width and height as +25.
                                diffWidth = (int) (maxWidth + (maxWidth - maxHeight) * curve / 100f);
                                diffHeight = (int) (contentHeight - (maxHeight - contentHeight) * curve / 50f);
                            }
                            // 宽度不小于圆弧尺寸，高度不大于圆弧尺寸
                            maxWidth = diffWidth < maxHeight ? maxHeight : diffWidth;
                            // The height is capped at the arc size, and the width is kept at least
                            // that large; at curve 75 in the example above, 222 is capped to 175.
                            maxHeight = diffHeight > maxHeight ? maxHeight : diffHeight;

                            // Shrinks one size step at a time until both sides fit the box plus
                            // one fontHeight and one lineSpacing of slack; with a 200 by 60 box, a
                            // fontHeight of 40 and no spacing, the width must reach 240 or less
                            // and the height 100 or less.
                            while (maxWidth > cropRectF.width + fontHeight + lineSpacing || maxHeight > cropRectF.height + fontHeight + lineSpacing) {
                                textSize--;
                                textPaint.setTextSize(textSize);
                                staticLayout = TextUtil.measure(textPaint, text, 0, 1f, 0);
                                fontHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
                                lineSpacing = textElement.lineSpacing;
                                // 圆弧半径
                                radius = (int) (staticLayout.getLineWidth(0) / Math.PI);
                                if (curve > 0) {
                                    // 从最后排列开始
                                    radius = (int) (TextUtil.getLastLineWidth(staticLayout) / Math.PI);
                                }
                                radius = radius == 0 ? (int) (TextUtil.getMaxLineWidth(staticLayout) / Math.PI) : radius;
                                // 用户指定的curve 的内容的宽高
                                contentWidth = (int) (TextUtil.getMaxLineWidth(staticLayout));
                                contentHeight = (int) (staticLayout.getHeight() + fontHeight);
                                // Every size step repeats the same radius, content and
                                // interpolation formulas as above, so the test uses sizes measured
                                // at the new text size.
                                maxWidth = (int) ((int) (contentWidth + (fontHeight) * 2 * lines.length) + lineSpacing * 2 * (lines.length - 1));
                                maxHeight = (int) ((int) (radius + (fontHeight) * 2 * lines.length) + lineSpacing * 2 * (lines.length - 1));

                                if (curve > 0) {
                                    diffWidth = (int) (maxWidth - (maxWidth - maxHeight) * curve / 100f);
                                    diffHeight = (int) (contentHeight + (maxHeight - contentHeight) * curve / 50f);
                                } else {
                                    diffWidth = (int) (maxWidth + (maxWidth - maxHeight) * curve / 100f);
                                    diffHeight = (int) (contentHeight - (maxHeight - contentHeight) * curve / 50f);
                                }
                                maxWidth = diffWidth < maxHeight ? maxHeight : diffWidth;
                                maxHeight = diffHeight > maxHeight ? maxHeight : diffHeight;
                            }
                            // createBitmap throws when the computed size is not positive; such a
                            // text element is only logged and left off the thumbnail.
                            try {
                                // One path per line, so each line can follow its own nested oval.
                                Path[] paths = new Path[lines.length];
                                for (int i = 0; i < paths.length; i++) {
                                    paths[i] = new Path();
                                }
                                // This bitmap has the arc's own size, not the box's, and is
                                // centered over the box when placed.
                                Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
                                Canvas bitmapCanvas = new Canvas(bitmap);
                                bitmapCanvas.drawColor(Color.TRANSPARENT);
                                for (int i = 0; i < lines.length; i++) {
                                    if (curve < 0) {
                                        if (maxHeight >= maxWidth) {
                                            // Each line's oval is inset by fontHeight plus
                                            // (spacing + fontHeight) per level; with a negative
                                            // curve the last line gets the outermost oval. The arc
                                            // starts at the top and sweeps 359 degrees
                                            // counterclockwise.
                                            paths[i].addArc(new RectF(fontHeight + (lineSpacing + fontHeight) * (paths.length - 1 - i), fontHeight + (lineSpacing + fontHeight) * (paths.length - 1 - i), maxWidth - (fontHeight) - (lineSpacing + fontHeight) * (paths.length - 1 - i), maxHeight - (fontHeight) - (lineSpacing + fontHeight) * (paths.length - 1 - i)), -90, -359);
                                        } else {
                                            // When the bitmap is more than twice as wide as tall,
                                            // the oval's top is pushed up by maxHeight; otherwise
                                            // it is pushed up by the width minus the height. With
                                            // a width of 300 and a height of 200 that shift is
                                            // 100, which makes the oval exactly as tall as it is
                                            // wide.
                                            if (maxHeight * 2 < maxWidth) {
                                                paths[i].addArc(new RectF(fontHeight + (lineSpacing + fontHeight) * (paths.length - 1 - i), fontHeight + (lineSpacing + fontHeight) * (paths.length - 1 - i) - maxHeight, maxWidth - (fontHeight) - (lineSpacing + fontHeight) * (paths.length - 1 - i), maxHeight - (fontHeight) - (lineSpacing + fontHeight) * (paths.length - 1 - i)), -90, -359);
                                            } else {
                                                paths[i].addArc(new RectF(fontHeight + (lineSpacing + fontHeight) * (paths.length - 1 - i), fontHeight + (lineSpacing + fontHeight) * (paths.length - 1 - i) - (maxWidth - maxHeight), maxWidth - (fontHeight) - (lineSpacing + fontHeight) * (paths.length - 1 - i), maxHeight - (fontHeight) - (lineSpacing + fontHeight) * (paths.length - 1 - i)), -90, -359);
                                            }
                                        }
                                    } else {
                                        // With a positive curve the first line gets the outermost
                                        // oval, and the arc starts at the bottom and sweeps 359
                                        // degrees clockwise.
                                        if (maxHeight >= maxWidth) {
                                            paths[i].addArc(new RectF(fontHeight + (lineSpacing + fontHeight) * (i), fontHeight + (lineSpacing + fontHeight) * (i), maxWidth - (fontHeight) - (lineSpacing + fontHeight) * (i), maxHeight - (fontHeight) - (lineSpacing + fontHeight) * (i)), 90, 359);
                                        } else {
                                            if (maxHeight * 2 < maxWidth) {
                                                // The same stretching as in the negative case, but
                                                // the oval's bottom is pushed down below the bitmap
                                                // instead of its top up.
                                                paths[i].addArc(new RectF(fontHeight + (lineSpacing + fontHeight) * (i), fontHeight + (lineSpacing + fontHeight) * (i), maxWidth - (fontHeight) - (lineSpacing + fontHeight) * (i), maxHeight - (fontHeight) + maxHeight - (lineSpacing + fontHeight) * (i)), 90, 359);
                                            } else {
                                                paths[i].addArc(new RectF(fontHeight + (lineSpacing + fontHeight) * (i), fontHeight + (lineSpacing + fontHeight) * (i), maxWidth - (fontHeight) - (lineSpacing + fontHeight) * (i), maxHeight - (fontHeight) + (maxWidth - maxHeight) - (lineSpacing + fontHeight) * (i)), 90, 359);
                                            }
                                        }
                                    }
                                    // Negative-curve text is moved off its path by half a font
                                    // height, while positive-curve text sits directly on the path.
                                    if (curve < 0) {
                                        bitmapCanvas.drawTextOnPath(lines[i], paths[i], 0, fontHeight / 2, textPaint);
                                    } else {
                                        bitmapCanvas.drawTextOnPath(lines[i], paths[i], 0, 0, textPaint);
                                    }
                                }
                                // The pivot is the arc bitmap's own center, since that bitmap can
                                // be larger than the box.
                                matrix.reset();
                                if (textElement.roration != 0) {
                                    // 必须中心
                                    matrix.postRotate(textElement.roration, maxWidth / 2f, maxHeight / 2f);
                                }
                                // The larger bitmap is shifted so its center matches the box
                                // center; a box 200 wide with a bitmap 260 wide moves 30px to the
                                // left.
                                matrix.postTranslate(cropRectF.x - (maxWidth - cropRectF.width) / 2, cropRectF.y - (maxHeight - cropRectF.height) / 2);
                                canvas.drawBitmap(bitmap, matrix, null);
                                bitmap.recycle();
                            } catch (Exception e) {
                                Log.e(TAG, "onDraw: " + e);
                            }
                        }
                    }
                }
            }
        }
        // Covers go to a .cover folder under the temp path, and checkDir runs before saving so the
        // folder is there.
        String dir = FileUtil.mTempPath + ".cover/";
        FileUtil.checkDir(dir);
        // The millisecond time plus a random number keeps names apart when several thumbnails are
        // saved close together.
        String path = dir + "cover_" + System.currentTimeMillis() + RandomUtil.randomAvg(0, 100) + ".jpg";
        ImageUtil.saveBitmapPNG(coverBitmap, path);
        // The templates are the same objects ConfigManager returned, so the path is set on those
        // objects, and a later initData pass sees it and only refreshes the row.
        brandKitTemplate.thumbnailPath = path;
        coverBitmap.recycle();
        // The grid can be touched only from the main thread, so the row refresh is posted there.
        ThreadHelper.runOnUIThread(() -> {
            if (rvBrandKit != null && rvBrandKit.getAdapter() != null) {
                // 因为上面加入了一个header
                rvBrandKit.getAdapter().notifyItemChanged(position + 1);
            }
        });
    }

    /**
     * Called once from initData before the header is added; it wires the back button to this
     * activity's onClick and loads the logo.
     */
    private void initHeaderView(View header) {
        btBack = header.findViewById(R.id.btn_back);
        ivImage = header.findViewById(R.id.iv_image);

        btBack.setOnClickListener(this);
        setData();

    }

    /**
     * An empty logoPath, or a mode other than 0, 1 or 2, leaves the header image unloaded.
     */
    public void setData() {
        if (!TextUtils.isEmpty(logoPath)) {
            if (logoMode == 0) {
                // Mode 0 loads a bundled demo logo from the brandkit/demo assets folder.
                Picasso.get().load("file:///android_asset/brandkit/demo/" + logoPath).
                        into(ivImage);
            } else if (logoMode == 1) {
                // Mode 1 takes logoPath as a file name inside the story folder's .cover directory.
                Picasso.get().load(new File(FileUtil.mStoryPath + ".cover/" + logoPath)).
                        into(ivImage);
            } else if (logoMode == 2) {
                // Mode 2 takes logoPath as a full file path and crops the image into a circle.
                Picasso.get().load(new File(logoPath)).
                        transform(circleTransform).
                        into(ivImage);
            }

        }
    }

    /**
     * The unlock button opens VipBrandKitActivity with the "Preview" mode extra.
     */
    @OnClick({R.id.bt_unlock})
    public void onUnlock() {
        // The event is reported only when BrandKitActivity's static isImportLogo flag is set.
        if (BrandKitActivity.isImportLogo) {
            GaManager.sendEventWithVersion("BrandKit_功能使用_导入logo_内购进入", "2.4.3");
        }
        Intent intent = new Intent(this, VipBrandKitActivity.class);
        intent.putExtra("mode","Preview");
        startActivity(intent);
    }

    /**
     * Button visibility is checked again on every return, so it is current after coming back from
     * the purchase screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!VipManager.getInstance().isVip()) {
            bt_unlock.setVisibility(View.VISIBLE);
        } else {
            bt_unlock.setVisibility(View.INVISIBLE);
        }
    }

    public void onBack() {
        finish();
    }

    /**
     * Both the header back button and the system back key go through onBack.
     */
    @Override
    public void onBackPressed() {
        onBack();
        super.onBackPressed();
    }

    /**
     * After unbind, the bound views are null; background tasks that are still running see that
     * through their null checks on rvBrandKit.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so reading and setting the config's created flag happens on
     * one thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(BrandKitDownloadEvent event) {
        // event.target is expected to be the BrandKitConfig that initData passed to
        // downloadBrandKitImage.
        BrandKitConfig brandKitConfig = (BrandKitConfig) event.target;
        if (brandKitConfig != null) {

            if (brandKitConfig.downloadState == DownloadState.SUCCESS) {
                Log.e(TAG, "onReceiveDownloadEvent brandKitTemplateList: " + brandKitConfig.pos);
                // The created flag makes a repeated success event for the same config rebuild the
                // thumbnail only once.
                if (brandKitConfig.created) {
                    return;
                }
                brandKitConfig.created = true;

                // The rebuild runs off the main thread, and createThumb posts its own row refresh
                // back.
                ThreadHelper.runBackground(()->{
                    if (brandKitTemplates != null && !TextUtils.isEmpty(brandKitConfig.templateId)) {
                        for (BrandKitTemplate brandKitTemplate : brandKitTemplates) {
                            // Ids match ignoring case, and every template with that id is rebuilt
                            // using its own index.
                            if (brandKitConfig.templateId.equalsIgnoreCase(brandKitTemplate.templateId)) {
                                createThumb(brandKitTemplate, brandKitTemplates.indexOf(brandKitTemplate));
                            }
                        }
                    }
                });


            } else if (brandKitConfig.downloadState == DownloadState.FAIL) {
                // A failed download shows a message only when the network is down; other failures
                // give no feedback.
                if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                    ToastUtil.showMessageLong("Network Error");
                }
            }

        }

    }

    /**
     * Redraws every row, then sets the unlock button to match the new VIP state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        Log.e(TAG, "collectionHighlightAdapter: ");
        if (rvBrandKit != null && rvBrandKit.getAdapter() != null) {
            rvBrandKit.getAdapter().notifyDataSetChanged();
        }

        if (!VipManager.getInstance().isVip()) {
            bt_unlock.setVisibility(View.VISIBLE);
        } else {
            bt_unlock.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the header's back button is routed here.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBack();
        }

    }
}
