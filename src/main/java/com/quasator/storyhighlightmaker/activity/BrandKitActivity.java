/*
 * Builds three areas: a horizontal logo strip, one button per template category from
 * ConfigManager, and a My designs strip of groups with a two-column grid of the chosen group's
 * designs. Choosing a logo sets logoPath and writes it into every template in ConfigManager's
 * lists, clearing their thumbnails; the preview button and onBrandKit then use that logo. The
 * designs are read again on every onResume, which keeps designGroup on the same group where it
 * can.
 */
package com.quasator.storyhighlightmaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.adapter.BrandKitLogoAdapter;
import com.quasator.storyhighlightmaker.adapter.MyDesignGroupAdapter;
import com.quasator.storyhighlightmaker.adapter.MyDesignMoreAdapter;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitGroup;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplate;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplateList;
import com.quasator.storyhighlightmaker.bean.brandkit.LogoBean;
import com.quasator.storyhighlightmaker.dialog.BrandKitCustomDialog;
import com.quasator.storyhighlightmaker.dialog.BrandKitCustomDialog1;
import com.quasator.storyhighlightmaker.manager.BrandKitManager;
import com.quasator.storyhighlightmaker.manager.ConfigManager;
import com.quasator.storyhighlightmaker.manager.VipManager;
import com.quasator.storyhighlightmaker.utils.BitmapUtil;
import com.quasator.storyhighlightmaker.utils.DensityUtil;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.utils.ImageUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The brand kit home: pick a logo (a demo, one of the user's covers, or an imported image), preview
 * the brand kit with it, open a template category, or reopen one of My designs.
 */
public class BrandKitActivity extends AppCompatActivity implements BrandKitLogoAdapter.LogoClickListener,
        MyDesignGroupAdapter.MyDesignGroupCallBack, MyDesignMoreAdapter.BrandKitAdapterCallBack,
        BrandKitCustomDialog.Callback, BrandKitCustomDialog1.Callback {
    /**
     * Matched in onActivityResult to tell an imported image from other results.
     */
    private static final int REQUEST_IMPORT_LOGO = 1002;
    /**
     * True while the chosen logo is an imported image.
     */
    public static boolean isImportLogo;

    private ImageView ivLogo;
    /**
     * Shared with the logo adapter, so a position there indexes this list directly; position 0 is
     * always the add tile.
     */
    private List<LogoBean> logoBeans = new ArrayList<>();
    private BrandKitLogoAdapter logoAdapter;
    /**
     * Stays null until a logo is picked; onBrandKit then starts the preview without extras.
     */
    private LogoBean logoBean;
    /** The chosen logo as a file, drawn on every template cover. */
    private String logoPath;
    private MyDesignGroupAdapter groupAdapter;
    private MyDesignMoreAdapter designAdapter;
    /**
     * The group whose designs fill the grid, or null when there are no groups.
     */
    private BrandKitGroup designGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_kit);
        DensityUtil.calculateScreenSize(this);
        // Reset here because the static flag outlives an earlier instance of this screen.
        isImportLogo = false;
        ivLogo = findViewById(R.id.iv_logo);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.bt_preview).setOnClickListener(v -> onPreview());
        initLogos();
        initCategories();
        // initDesigns only creates the adapters; showDesigns in onResume fills them, and onResume
        // also runs right after onCreate.
        initDesigns();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showDesigns();
    }

    /**
     * The add tile first, then imported logos and the user's covers (newest first), then the demos.
     */
    private void initLogos() {
        // Type codes as setLogo reads them: 0 is a demo asset name, 1 is a cover file name, and 2
        // is a full path. The add tile is never passed to setLogo, because onLogoClick handles
        // position 0 itself.
        logoBeans.add(new LogoBean("", 0));
        for (File file : newestFirst(FileUtil.mLogoPath)) {
            logoBeans.add(new LogoBean(file.getPath(), 2));
        }
        for (File file : newestFirst(FileUtil.mStoryPath + ".cover/")) {
            // Covers are kept by file name only; setLogo rebuilds their folder path.
            logoBeans.add(new LogoBean(file.getName(), 1));
        }
        // If the demo folder cannot be listed, the IOException is ignored and the strip simply has
        // no demos.
        try {
            for (String name : getAssets().list("brandkit/demo")) {
                logoBeans.add(new LogoBean(name, 0));
            }
        } catch (IOException e) {
        }
        RecyclerView rvLogo = findViewById(R.id.rv_logo);
        rvLogo.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        logoAdapter = new BrandKitLogoAdapter(logoBeans, this);
        logoAdapter.setLogoClickListener(this);
        rvLogo.setAdapter(logoAdapter);
    }

    private List<File> newestFirst(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles gives null when the folder is missing or is not a folder, which yields an
        // empty list.
        if (files == null) {
            return new ArrayList<>();
        }
        // Sorted by last-modified time, descending: a file changed at 2000 ms comes before one
        // changed at 1000 ms.
        Arrays.sort(files, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
        return Arrays.asList(files);
    }

    private void initCategories() {
        LinearLayout llCategory = findViewById(R.id.ll_category);
        List<BrandKitTemplateList> lists = ConfigManager.getInstance().getBrandKitTemplateList();
        // Without a template config, no category buttons are added.
        if (lists == null) {
            return;
        }
        for (BrandKitTemplateList list : lists) {
            TextView tvCategory = (TextView) getLayoutInflater().inflate(R.layout.item_brand_kit_category, llCategory, false);
            tvCategory.setText(list.categoryName);
            // Each button captures its own list, so a tap opens that button's category.
            tvCategory.setOnClickListener(v -> {
                Intent intent = new Intent(this, BrandKitMoreActivity.class);
                intent.putExtra("templateGroup", list.categoryName);
                startActivity(intent);
            });
            llCategory.addView(tvCategory);
        }
    }

    private void initDesigns() {
        RecyclerView rvGroup = findViewById(R.id.rv_group);
        rvGroup.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        groupAdapter = new MyDesignGroupAdapter(BrandKitManager.getInstance().getBrandKitGroups(), this, this);
        rvGroup.setAdapter(groupAdapter);
        RecyclerView rvDesign = findViewById(R.id.rv_design);
        rvDesign.setLayoutManager(new GridLayoutManager(this, 2));
        designAdapter = new MyDesignMoreAdapter(this, this);
        rvDesign.setAdapter(designAdapter);
    }

    /**
     * Re-reads the groups (the editor adds to them) and keeps the group shown before, if it is
     * still there, or else the first one.
     */
    private void showDesigns() {
        List<BrandKitGroup> groups = BrandKitManager.getInstance().getBrandKitGroups();
        // The whole My designs section is hidden when there are no groups.
        findViewById(R.id.ll_my_design).setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
        groupAdapter.setData(groups);
        // A return of -1 is taken to mean the name was not found, which also covers the first
        // call, when designGroup is null.
        int pos = groupAdapter.selectGroup(designGroup == null ? null : designGroup.categoryName);
        // Example: if the group shown before is gone, -1 becomes 0, the first group. With no
        // groups, it stays -1 and onClickGroup empties the grid.
        if (pos == -1 && !groups.isEmpty()) {
            pos = 0;
        }
        groupAdapter.notifyDataSetChanged();
        onClickGroup(pos);
    }

    @Override
    public void onClickGroup(int pos) {
        // The groups are read again so that pos indexes the current list; a negative pos means no
        // group.
        designGroup = pos < 0 ? null : BrandKitManager.getInstance().getBrandKitGroups().get(pos);
        designAdapter.resetData(designGroup == null ? new ArrayList<>() : designGroup.templates);
    }

    /**
     * A locked design goes to the brand kit purchase; any other opens in the brand kit editor.
     */
    @Override
    public void onClickItem(int pos) {
        // The id names a saved work whose JSON lies at the brand kit path under .work/work_
        // followed by the id.
        String id = designGroup.templates.get(pos);
        if (VipManager.getInstance().isVipTemplate(ConfigManager.getInstance().getBrandKitTemplateForJson(FileUtil.mBrandKitPath + ".work/work_" + id))) {
            Intent intent = new Intent(this, VipBrandKitActivity.class);
            intent.putExtra("mode", "BrandKit");
            intent.putExtra("categoryName", designGroup.categoryName);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(this, BrandKitEditActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("path", id);
        intent.putExtra("categoryName", designGroup.categoryName);
        startActivity(intent);
    }

    /**
     * Position 0 is the add tile: it asks for an image to import.
     */
    @Override
    public void onLogoClick(int position) {
        if (position == 0) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMPORT_LOGO);
            return;
        }
        setLogo(logoBeans.get(position));
    }

    /**
     * The picked image is kept as logo/work_<ms>.png and becomes the chosen logo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request, or a result without a URI changes nothing.
        if (requestCode != REQUEST_IMPORT_LOGO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = BitmapUtil.compressBitmap(data.getData());
        // A null bitmap means the picked image could not be loaded, so nothing is saved.
        if (bitmap == null) {
            return;
        }
        FileUtil.checkDir(FileUtil.mLogoPath);
        String path = FileUtil.mLogoPath + "work_" + System.currentTimeMillis() + ".png";
        ImageUtil.saveBitmapPNG(bitmap, path);
        // Recycled right after saving, because from here on only the file is used.
        bitmap.recycle();
        LogoBean bean = new LogoBean(path, 2);
        // Inserted at position 1, right after the add tile, which keeps the newest-first order
        // that initLogos builds.
        logoBeans.add(1, bean);
        logoAdapter.setSelectName(path);
        setLogo(bean);
    }

    /**
     * Shows the logo and puts it on every template, whose covers are then drawn again. A demo logo
     * is an asset, so it is first copied to a file.
     */
    private void setLogo(LogoBean bean) {
        logoBean = bean;
        // Cleared for demos and covers, so the flag always follows the latest pick.
        isImportLogo = bean.type == 2;
        if (bean.type == 0) {
            // Example: demo "a.png" is copied to the temp folder as "brandkit_a.png" the first
            // time only; later picks reuse the file that is already there.
            logoPath = FileUtil.mTempPath + "brandkit_" + bean.name;
            if (!new File(logoPath).exists()) {
                FileUtil.checkDir(FileUtil.mTempPath);
                ImageUtil.saveBitmapPNG(ImageUtil.getAssetsImage("brandkit/demo/" + bean.name), logoPath);
            }
        } else if (bean.type == 1) {
            logoPath = FileUtil.mStoryPath + ".cover/" + bean.name;
        } else {
            logoPath = bean.name;
        }
        Picasso.get().load(new File(logoPath)).into(ivLogo);
        List<BrandKitTemplateList> lists = ConfigManager.getInstance().getBrandKitTemplateList();
        // With no template config, only the logo view changes.
        if (lists == null) {
            return;
        }
        for (BrandKitTemplateList list : lists) {
            for (BrandKitTemplate template : list.brandKitTemplates) {
                template.logoImagePath = logoPath;
                // Clearing the thumbnail makes each cover get drawn again with the new logo.
                template.thumbnailPath = null;
            }
        }
    }

    /**
     * The chosen logo on a social profile, or the social pages when there is no logo to show.
     */
    private void onPreview() {
        // With no logo picked yet, or a logo file that cannot be read, the dialog without a cover
        // is shown instead.
        Bitmap cover = logoPath == null ? null : BitmapUtil.compressBitmap(logoPath);
        if (cover == null) {
            new BrandKitCustomDialog(this, this).show();
        } else {
            new BrandKitCustomDialog1(this, this, cover).show();
        }
    }

    @Override
    public void onBrandKit() {
        Intent intent = new Intent(this, BrandKitPreviewActivity.class);
        if (logoBean != null) {
            // Passes the bean's name and type, not logoPath: a demo sends its asset name, a cover
            // its file name, and an import its full path.
            intent.putExtra("path", logoBean.name);
            intent.putExtra("mode", logoBean.type);
        }
        startActivity(intent);
    }
}
