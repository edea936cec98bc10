/*
 * Lists saved templates in a grid between a full-width header row and a full-width load-more
 * footer. Binding a template row first collects each background, sticker, material and font it
 * uses that ResManager does not report as downloaded. If any are missing, it hands them to
 * downloadCustomImage with the row position. Otherwise it posts a CustomSuccessEvent for the
 * position and shows a preview. The preview is the template's thumbnail when it has one; if not,
 * the holder rebuilds the template with views, captures it as a circular bitmap, saves it to a
 * cover file and stores that path as the thumbnail so later binds take the short path.
 */
package com.quasator.storyhighlightmaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.utils.EncryptShaderUtil;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.Template;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.bean.event.CustomSuccessEvent;
import com.quasator.storyhighlightmaker.download.CustomImageConfig;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.manager.ResManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.BitmapUtil;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.DrawableUtil;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.utils.ImageUtil;
import com.quasator.storyhighlightmaker.utils.MathUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;
import com.quasator.storyhighlightmaker.view.OKStickerView;
import com.quasator.storyhighlightmaker.view.StickerImageView;
import com.quasator.storyhighlightmaker.view.StrokeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CustomLogoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Adapter positions are shifted by one against this list: position 0 is the header and
     * position size+1 is the footer.
     */
    private List<Template> templates = new ArrayList<>();

    private Context context;
    private CustomLogoListAdapterCallBack callBack;

    public interface CustomLogoListAdapterCallBack {
        void onClickItem(Template info);

        void onClickLoadMore();
    }

    public CustomLogoListAdapter(Context context, CustomLogoListAdapterCallBack callback) {
        this.context = context;
        callBack = callback;
        initData();
    }

    private void initData() {
        templates.clear();
    }

    /**
     * Keeps the caller's list by reference and ignores null. No notify call is made here.
     */
    public void resetData(List<Template> list) {
        if (list != null) {
            templates = list;
        }
    }

    /**
     * Decides whether the footer row is visible. It starts true.
     */
    private boolean hasMore = true;

    public void setHasMore(boolean more) {
        hasMore = more;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns layout ids, so the view type is also the layout to inflate.
        View layout = LayoutInflater.from(context).inflate(viewType, parent, false);
        if(viewType == R.layout.item_custom_logo_top) {
            return new CustomListTopViewHolder(layout);
        } else if(viewType == R.layout.item_custom_logo_bottom) {
            return new CustomListBottomViewHolder(layout);
        } else {
            return new CustomListCenterViewHolder(layout);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return R.layout.item_custom_logo_top;
        } else if (position <= templates.size()) {
            return R.layout.item_custom_logo;
        } else {
            return R.layout.item_custom_logo_bottom;
        }
    }

    private boolean hideLoading = false;

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CustomListTopViewHolder) {
            CustomListTopViewHolder viewHolder = (CustomListTopViewHolder) holder;
            viewHolder.setData();
        }
        if (holder instanceof CustomListCenterViewHolder) {
            CustomListCenterViewHolder viewHolder = (CustomListCenterViewHolder) holder;
            // Subtracts one for the header row, so adapter position 1 binds template index 0.
            viewHolder.setData(position - 1);
        }
        if (holder instanceof CustomListBottomViewHolder) {
            CustomListBottomViewHolder viewHolder = (CustomListBottomViewHolder) holder;
            viewHolder.setData();
        }
    }

    @Override
    public int getItemCount() {
        if (templates == null) {
            return 0;
        }
        // The two extra rows are the header and the footer, so an empty list still shows both.
        return templates.size() + 2;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // The header and footer span the whole row. Other positions keep the span from the
            // lookup installed before this one, or 1 if there was none.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == R.layout.item_custom_logo_top || getItemViewType(position) == R.layout.item_custom_logo_bottom) {
                        return gridLayoutManager.getSpanCount();
                    }
                    if (null != spanSizeLookup) {
                        return spanSizeLookup.getSpanSize(position);
                    } else {
                        return 1;
                    }
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    public class CustomListTopViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTip;

        public CustomListTopViewHolder(View itemView) {
            super(itemView);

            tvTip = itemView.findViewById(R.id.tv_tip);
        }


        public void setData() {

        }
    }

    public class CustomListCenterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView lock;
        private ImageView ivDefault;
        private ImageView ivImage;
        /**
         * Template last bound to this holder. The delayed capture compares against it to detect
         * that the holder was rebound.
         */
        private Template template;
        private FrameLayout container;
        private FrameLayout editView;
        public int editViewW;
        public int editViewH;
        /**
         * Ratio of 1242 to the preview width in px, set by initContentView and used to map
         * template coordinates onto this preview.
         */
        private float editScale;

        public CustomListCenterViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            lock =  itemView.findViewById(R.id.lock);
            ivDefault =  itemView.findViewById(R.id.iv_default);
            ivImage =  itemView.findViewById(R.id.iv_image);
            container.setOnClickListener(this);
            ivImage.setOnClickListener(this);
        }


        public void setData(int pos) {
            if(templates != null && pos < templates.size()) {
                template = templates.get(pos);
            }
            if (template == null) {
                return;
            }
            if (VipManager.getInstance().isVipTemplate(template)) {
                lock.setVisibility(View.VISIBLE);
            } else {
                lock.setVisibility(View.GONE);
            }

            ivDefault.setVisibility(View.VISIBLE);

            // Collects only resources that are not yet downloaded. Any non-empty field means the
            // preview cannot be built yet.
            CustomImageConfig config = new CustomImageConfig();

            if (template != null) {
                // The background counts as a download only for backgroundType 107, the case
                // createBackgroundR loads as an image. Other types are drawn as a color.
                if (!TextUtils.isEmpty(template.background) && template.backgroundType == 107) {
                    if (ResManager.getInstance().bgState(template.background) != DownloadState.SUCCESS) {
                        config.bgName = template.background;
                    }
                }

                List<String> stickerNames = new ArrayList<>();
                List<String> materialNames = new ArrayList<>();
                List<String> fontNames = new ArrayList<>();
                if (template.textElements != null && template.textElements.size() > 0) {
                    for (TextElement element : template.textElements) {
                        // Text effects are needed only for textType 1, while every text element's
                        // font is checked. The contains checks keep each name once, so two
                        // elements sharing a font add one entry.
                        if (element.textType == 1) {
                            if (!TextUtils.isEmpty(element.fontFx) && ResManager.getInstance().materailState(element.fontFx) != DownloadState.SUCCESS) {
                                if (!materialNames.contains(element.fontFx)) {
                                    materialNames.add(element.fontFx);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(element.fontName) && ResManager.getInstance().fontState(element.fontName) != DownloadState.SUCCESS) {
                            if (!fontNames.contains(element.fontName)) {
                                fontNames.add(element.fontName);
                            }
                        }
                    }
                }
                if (template.stickerElements != null && template.stickerElements.size() > 0) {
                    for (StickerElement element : template.stickerElements) {
                        // Materials are checked only for stickers of type 201, matching
                        // createStickerElementR, which loads a material bitmap only for that type.
                        if (element.type == 201) {
                            if (element.materialName != null && ResManager.getInstance().materailState(element.materialName) != DownloadState.SUCCESS) {
                                if (!materialNames.contains(element.materialName)) {
                                    materialNames.add(element.materialName);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(element.stickerName)) {
                            // The prefix is written back into the element, and the startsWith
                            // check keeps later binds from prefixing it again.
                            if ("WC1".equals(element.stickerGroup) && !element.stickerName.startsWith("encrypt_")) {

                                element.stickerName = "encrypt_" + element.stickerName;
                            }
                            // Same rewrite for the Basic group, but guarded by contains, so a name
                            // holding the prefix anywhere is left as is.
                            if ("Basic".equals(element.stickerGroup) && !element.stickerName.contains("new_basic_")) {
                                Log.e("====", "selectMyWork: 旧用户更新图片");

                                element.stickerName = "new_basic_" + element.stickerName;
                            }
                            // The state check and the missing list both use the rewritten name.
                            if (ResManager.getInstance().stickerState(element.stickerName, element.stickerGroup) != DownloadState.SUCCESS) {
                                if (!stickerNames.contains(element.stickerName)) {
                                    stickerNames.add(element.stickerName);
                                }
                            }
                        }
                    }
                }

                config.stickerNames = stickerNames;
                config.materailNames = materialNames;
                config.fontNames = fontNames;
            }

            // No background name and four empty lists means every resource the template uses is
            // present.
            if (config.bgName == null && (config.stickerNames == null || config.stickerNames.size() <= 0) && (config.materailNames == null || config.materailNames.size() <= 0)
                    && (config.fontNames == null || config.fontNames.size() <= 0)) {
                EventBus.getDefault().post(new CustomSuccessEvent(pos));
                if (!hideLoading) {
                    hideLoading = true;
                }
                if (template == null) {
                    return;
                }
                // A stored thumbnail, either given with the template or written by an earlier
                // capture below, is shown directly through Glide with the application context.
                if (!TextUtils.isEmpty(template.thumbnail)) {
                    ivDefault.setVisibility(View.GONE);
                    ivImage.setVisibility(View.VISIBLE);
                    container.setVisibility(View.GONE);
                    Glide.with(MyApplication.appContext).load(template.thumbnail).into(ivImage);
                } else {
                    container.setVisibility(View.VISIBLE);
                    ivDefault.setVisibility(View.GONE);
                    ivImage.setVisibility(View.GONE);
                    try {
                        // The order matters. initContentView creates editView and sets the sizes
                        // that createBackgroundR and createLevelEditViewR read. The background is
                        // added before the element layer so it sits underneath.
                        container.removeAllViewsInLayout();
                        initContentView();
                        editView.removeAllViewsInLayout();
                        createBackgroundR();
                        createLevelEditViewR();
                        // Shrinks the stage to a third on each axis, e.g. 900 by 1600 px appears
                        // as 300 by about 533.
                        editView.setScaleX(0.33333334f);
                        editView.setScaleY(0.33333334f);
                        // Holders are recycled, so the delayed capture runs only if this holder
                        // still shows the same template. Otherwise it would write one template's
                        // preview into another's thumbnail.
                        final Template boundTemplate = template;
                        ThreadHelper.runOnUIThread(() -> {
                            if (template != boundTemplate) {
                                return;
                            }
                            try {
                                Bitmap bitmap = DrawableUtil.createBitmapFromView(container);
                                Bitmap maskBp = BitmapUtil.drawCircleView01(bitmap);

                                long time = System.currentTimeMillis();
                                // The name joins the millisecond time and the position, e.g. time
                                // T and position 4 give cover_T4.jpg under the .cover folder of
                                // the temp path. The path becomes template.thumbnail, so the next
                                // bind shows it without rebuilding.
                                String fileName = FileUtil.mTempPath + ".cover/";
                                FileUtil.checkDir(fileName);
                                fileName = fileName + "cover_" + time + pos + ".jpg";
                                ImageUtil.saveBitmapPNG(maskBp, fileName);
                                template.thumbnail = fileName;
                                // Both bitmaps are recycled after saving. Glide loads the preview
                                // back from the file.
                                bitmap.recycle();
                                maskBp.recycle();
                                ivDefault.setVisibility(View.GONE);
                                ivImage.setVisibility(View.VISIBLE);
                                container.setVisibility(View.GONE);
                                Glide.with(MyApplication.appContext).load(template.thumbnail).into(ivImage);
                            } catch (Throwable e){
                                Log.e("TAG", " template.thumbnail: ");
                            }

                        }, 1000);
                    } catch (Throwable e) {
                        Log.e("TAG", "setData: preview render failed", e);
                        // On a build failure the partial views are dropped and the placeholder
                        // returns. The thumbnail stays empty, so the next bind tries the build
                        // again.
                        container.removeAllViews();
                        ivDefault.setVisibility(View.VISIBLE);
                        System.gc();
                    }
                }
            } else {
                // The position travels with the request alongside the missing names. The
                // placeholder stays until a later bind finds everything present.
                config.pos = pos;
                ivDefault.setVisibility(View.VISIBLE);
                ivImage.setVisibility(View.GONE);
                ResManager.getInstance().downloadCustomImage(config);
            }
        }

        private void initContentView() {
            editViewW = (int) DensityUtil.dp2px(300.0f);
            // Height is width times 16/9, e.g. 900 px wide gives 1600 px high. editScale below is
            // then 1242 / 900, about 1.38.
            editViewH = (int) (editViewW / (9f / 16f));
            editView = new FrameLayout(context);
            FrameLayout.LayoutParams layoutParams = new
                    FrameLayout.LayoutParams(editViewW, editViewH);
            layoutParams.gravity = Gravity.CENTER ;
            editView.setLayoutParams(layoutParams);
            editView.setBackgroundColor(Color.WHITE);
            container.addView(editView);

            editScale = 1242.0f / editViewW;
        }

        /**
         * Maps a drawing slot to its view. It is reused by each call and cleared before each
         * reorder.
         */
        private Map<Integer, View> viewMap = new HashMap<>();

        private void createLevelEditViewR() {
            FrameLayout frameLayout = new FrameLayout(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(editViewW, editViewH);
            frameLayout.setLayoutParams(layoutParams);
            frameLayout.setBackgroundColor(Color.TRANSPARENT);
            editView.addView(frameLayout);

            if (template.stickerElements != null && template.stickerElements.size() > 0) {
                for (StickerElement element : template.stickerElements) {
                    if (element.constraints != null) {
                        MathUtil.Rect rect = DensityUtil.calculatePosition(element.constraints, editViewW, editViewH);
                        // Rescales from the template's scale to this preview's: x becomes
                        // (constraints.x + CONTENT_EDGE_DISTANCE) * template.editScale /
                        // editScale, and the icon width is removed from w and h. For example,
                        // template.editScale 2.07 over editScale 1.38 enlarges every value by 1.5.
                        // All four rect fields are replaced.
                        rect.x = (int) (((element.constraints.x + OKStickerView.CONTENT_EDGE_DISTANCE) * 1.0f) * template.editScale / editScale);
                        rect.y = (int) (((element.constraints.y + OKStickerView.CONTENT_EDGE_DISTANCE) * 1.0f) * template.editScale / editScale);
                        rect.width = (int) (((element.constraints.w - OKStickerView.ICON_WIDTH) * 1.0f) * template.editScale / editScale);
                        rect.height = (int) (((element.constraints.h - OKStickerView.ICON_WIDTH) * 1.0f) * template.editScale / editScale);
                        createStickerElementR((int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height, element, frameLayout);
                    }
                }
            }

            if (template.textElements != null && template.textElements.size() > 0) {
                for (TextElement element : template.textElements) {
                    if (element.constraints != null) {
                        // The view gets the new TextElement that element.copy fills, so a level
                        // set by createTextElementR lands there. Sticker elements are passed
                        // directly and get their level written back into the template.
                        TextElement copy = new TextElement();
                        element.copy(copy);
                        MathUtil.Rect rect = DensityUtil.calculatePosition(element.constraints, editViewW, editViewH);
                        rect.x = (int) (((element.constraints.x + OKStickerView.CONTENT_EDGE_DISTANCE) * 1.0f) * template.editScale / editScale);
                        rect.y = (int) (((element.constraints.y + OKStickerView.CONTENT_EDGE_DISTANCE) * 1.0f) * template.editScale / editScale);
                        rect.width = (int) (((element.constraints.w - OKStickerView.ICON_WIDTH) * 1.0f) * template.editScale / editScale);
                        rect.height = (int) (((element.constraints.h - OKStickerView.ICON_WIDTH) * 1.0f) * template.editScale / editScale);

                        createTextElementR((int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height, copy, frameLayout);
                    }
                }
            }

            // Re-add children ordered by their level, moving clashing or out-of-range levels to the next free slot
            if (frameLayout.getChildCount() > 0) {
                viewMap.clear();
                View child;
                for (int i = 0; i < frameLayout.getChildCount(); i++) {
                    child = frameLayout.getChildAt(i);
                    if (child != null) {
                        int level = -1;
                        if (child instanceof StickerImageView) {
                            StickerElement stickerElement = ((StickerImageView) child).stickerElement;
                            level = stickerElement.level;
                        } else if (child instanceof StrokeTextView) {
                            StrokeTextView textView = (StrokeTextView) child;
                            level = textView.getTextElement().level;
                        }
                        // Moves a taken, negative or too-high level to the next slot, wrapping
                        // from the last index to 0. Fewer than count views are placed at this
                        // point, so a free slot always exists. With levels 2, 2, -1 over three
                        // views, the first takes 2, the second wraps to 0 and the third goes from
                        // -1 to 0 to 1, giving the order second, third, first.
                        while (viewMap.containsKey(level) || level >= frameLayout.getChildCount() || level < 0) {
                            if (level >= frameLayout.getChildCount() - 1) {
                                level = 0;
                            } else {
                                level++;
                            }
                        }
                        viewMap.put(level, child);
                    }
                }
                // The count is read before removal. Re-adding by slot index puts lower levels
                // underneath higher ones, since later children draw on top.
                int count = frameLayout.getChildCount();
                frameLayout.removeAllViews();
                View view;
                for (int i = 0; i < count; i++) {
                    view = viewMap.get(i);
                    if (view != null) {
                        frameLayout.addView(viewMap.get(i));
                    }
                }
            }
        }


        private void createTextElementR(int x, int y, int width, int height, TextElement element, FrameLayout  frameLayout) {
            // Elements whose scaled width or height comes out zero or negative get no view.
            // createStickerElementR applies the same rule.
            if (width > 0 && height > 0) {
                StrokeTextView view = new StrokeTextView(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                view.setLayoutParams(params);

                view.setX(x);
                view.setY(y);
                view.setRotation(element.roration);
                view.setElement(element);
                view.setAlpha(element.alpha);
                // adjustSize is deferred by 100 ms through editView's message queue.
                editView.postDelayed(() -> {
                    if (view != null) {
                        view.adjustSize();
                    }
                }, 100);
                frameLayout.addView(view);
                // An unset level of -1 becomes the view's index in the layer, which is its drawing
                // order so far.
                if (element.level == -1) {
                    element.level = frameLayout.indexOfChild(view);
                }
            }
        }

        private void createStickerElementR(int x, int y, int width, int height, StickerElement stickerElement, FrameLayout  frameLayout) {
            Bitmap materialBitmap = null;
            Bitmap stickerBitmap = null;

            if (width > 0 && height > 0) {
                // The sticker image comes from the assets sticker folder first and then from
                // ResManager's downloaded file. The material follows the same asset-then-file
                // order and is scaled to the sticker's size.
                stickerBitmap = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + stickerElement.stickerName);
                if (stickerBitmap == null) {
                    stickerBitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().stickerPath(stickerElement.stickerName).getPath());
                }
                if (stickerElement.type == 201) {
                    if (stickerElement.materialName != null) {
                        materialBitmap = EncryptShaderUtil.instance.getImageFromAsset("materail/" + stickerElement.materialName);
                        if (materialBitmap == null) {
                            materialBitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().materailPath(stickerElement.materialName).getPath());
                        }
                        if (materialBitmap != null) {
                            materialBitmap = ImageUtil.zoomImg(materialBitmap, width, height);
                        }
                    }
                }

                stickerBitmap = BitmapUtil.createZoomImg(stickerBitmap, width, height);
                StickerImageView stickerImageView = new StickerImageView(context, stickerBitmap, materialBitmap);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                stickerImageView.setLayoutParams(params);

                stickerImageView.setX(x);
                stickerImageView.setY(y);
                stickerImageView.setRotation(stickerElement.roration);
                stickerImageView.stickerElement = stickerElement;
                stickerImageView.setAlpha(stickerElement.alpha);

                frameLayout.addView(stickerImageView);
                if (stickerElement.level == -1) {
                    stickerElement.level = frameLayout.indexOfChild(stickerImageView);
                }
            }
        }

        private void createBackgroundR() {
            ImageView backgroundView = new ImageView(context);
            backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(editViewW, editViewH);
            backgroundView.setLayoutParams(layoutParams);

            if (template.backgroundType == 107) {
                // 背景是图片
                Bitmap backgroundBp = EncryptShaderUtil.instance.getImageFromAsset("background/" + template.background);
                // Falls back to the downloaded file when the asset is absent. If neither yields a
                // bitmap, the image view stays empty over the white stage.
                if (backgroundBp == null) {
                    backgroundBp = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().bgPath(template.background).getPath());
                }
                if (backgroundBp != null) {
                    Bitmap zoomedBackground = BitmapUtil.createZoomImg(backgroundBp, editViewW, editViewH);
                    backgroundView.setImageBitmap(zoomedBackground);
                }
            } else {
                // 背景是颜色
                backgroundView.setBackgroundColor(template.backgroundColor);
            }

            editView.addView(backgroundView);
        }

        @Override
        public void onClick(View v) {
            // Forwards the template last bound to this holder, which is null if no bind has set
            // one yet.
            if(v == container || v == ivImage) {
                if(callBack != null) {
                    callBack.onClickItem(template);
                }
            }
        }
    }

    public class CustomListBottomViewHolder extends RecyclerView.ViewHolder {
        private TextView btCustom;

        public CustomListBottomViewHolder(View itemView) {
            super(itemView);

            btCustom =  itemView.findViewById(R.id.bt_custom);
        }

        public void setData() {
            // The footer is hidden with GONE when there are no more pages. The click listener is
            // set again on every bind.
            if (hasMore) {
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }
            btCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onClickLoadMore();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }
}
