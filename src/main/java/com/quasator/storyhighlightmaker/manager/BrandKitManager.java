/*
 * Keeps brand-kit groups, each a category name with an ordered list of template paths, loaded from
 * a JSON file in the brand-kit folder. getInstance hands out one shared manager, and isEmpty and
 * getBrandKitGroups run init until a load completes; init fills brandKitGroups and sets the empty
 * flag. addProject moves a matching group to the front or creates one there, then rewrites the
 * whole file with saveBrandKitProject.
 */
package com.quasator.storyhighlightmaker.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilaren.utils.JsonUtil;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitGroup;
import com.quasator.storyhighlightmaker.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrandKitManager {
    private static BrandKitManager instance;

    /**
     * Builds the manager on the first call under the class lock; later calls return the same one.
     */
    public static BrandKitManager getInstance() {
        if (instance == null) {
            synchronized (BrandKitManager.class) {
                if (instance == null) {
                    instance = new BrandKitManager();
                }
            }
        }
        return instance;
    }

    private static final String TAG = "BrandKitManager";
    /**
     * Set by init: true when the file is missing, reads as null, fails to parse or holds no
     * groups.
     */
    private boolean empty;
    /**
     * Stays false when the read returns null, so the next isEmpty or getBrandKitGroups reads the
     * file again.
     */
    private boolean inited;

    public boolean isEmpty() {
        Log.e(TAG, "isEmpty: " + inited + " " + empty);
        if (!inited)
            init();
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public static final String BRAND_KIT_CONFIG_FILE_NAME = "brand_kit_project.json";

    private Gson gson = new Gson();

    public List<BrandKitGroup> brandKitGroups = new ArrayList<>();

    public void init() {
        // Clearing first makes a repeated init replace the loaded groups instead of appending to
        // them.
        brandKitGroups.clear();
        File brandKitProjectFile = new File(FileUtil.mBrandKitPath, BRAND_KIT_CONFIG_FILE_NAME);
        Log.e(TAG, "getBrandKitGroups: " + brandKitProjectFile.exists());
        if (brandKitProjectFile.exists()) {
            String path = brandKitProjectFile.getPath();
            String stringFromFile = FileUtil.getStringFromFile(path);
            Log.e(TAG, "getBrandKitGroups: " + stringFromFile);
            if (stringFromFile == null) {
                empty = true;
                return;
            }
            // Malformed JSON is logged and treated the same as an empty file.
            List<BrandKitGroup> groups;
            try {
                groups = gson.fromJson(stringFromFile, new TypeToken<List<BrandKitGroup>>(){}.getType());
            } catch (Exception e) {
                Log.e(TAG, "getBrandKitGroups: " + e);
                groups = null;
            }
            Log.e(TAG, "getBrandKitGroups: " + (groups == null ? 0 : groups.size()));
            // An empty JSON array counts as empty, the same as a missing file.
            if (groups != null && groups.size() > 0) {
                brandKitGroups.addAll(groups);
                empty = false;
            } else {
                empty = true;
            }
        } else {
            empty = true;
        }
        inited = true;
        
    }

    /**
     * 获取brandKit项目列表，优先从缓存中读取
     *
     * @return
     */
    public List<BrandKitGroup> getBrandKitGroups() {
        if (!inited)
            init();
        if (brandKitGroups == null)
            brandKitGroups = new ArrayList<>();
        return brandKitGroups;
    }

    /**
     * 增加操作，包括删除操作
     * @param categoryName
     * @param savePath
     * @param oldPath
     */
    public void addProject(String categoryName, String savePath, String oldPath) {

        // Without both a category and a path, nothing changes and nothing is saved.
        if (TextUtils.isEmpty(categoryName) || TextUtils.isEmpty(savePath)) {
            return;
        }
        if (brandKitGroups == null) {
            brandKitGroups = new ArrayList<>();
        }
        boolean contains = false;
        Iterator<BrandKitGroup> iterator = brandKitGroups.iterator();
        while (iterator.hasNext()) {
            BrandKitGroup brandKitGroup = iterator.next();
            String groupName = brandKitGroup.categoryName;
            // Case is ignored, so Logos and logos share one group.
            if (categoryName.equalsIgnoreCase(groupName)) {
                contains = true;
                if (!TextUtils.isEmpty(oldPath)) {
                    // Dropping oldPath first means an edited template is replaced rather than
                    // listed twice; if oldPath equals savePath, the path ends up once, at the
                    // front.
                    brandKitGroup.templates.remove(oldPath);
                }
                brandKitGroup.templates.add(0, savePath);
                // Moves the group to index 0, most recent first; the break right after keeps the
                // iterator from advancing past this change to the list.
                brandKitGroups.remove(brandKitGroup);
                brandKitGroups.add(0, brandKitGroup);
                break;
            }
        }
        // A new category also goes to the front, with savePath as its only template; oldPath is
        // ignored here.
        if (!contains) {
            BrandKitGroup brandKitGroup = new BrandKitGroup();
            brandKitGroup.categoryName = categoryName;
            brandKitGroup.templates.add(savePath);
            brandKitGroups.add(0, brandKitGroup);
        }
        saveBrandKitProject();
    }

    public boolean saveBrandKitProject() {
        if (brandKitGroups == null) {
            return false;
        }
        // Creates the folder first so that opening the stream doesn't fail on a missing directory.
        FileUtil.checkDir(FileUtil.mBrandKitPath);
        File brandKitProjectFile = new File(FileUtil.mBrandKitPath, BRAND_KIT_CONFIG_FILE_NAME);
        try {
            String json = JsonUtil.writeValueAsString(brandKitGroups);

            FileOutputStream outputStream = new FileOutputStream(brandKitProjectFile);
            try {
                outputStream.write(json.getBytes());
            } finally {
                // Closing in finally releases the file even when write throws; any exception,
                // including one from serializing, returns false.
                outputStream.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "saveBrandKitProject: " + e);
            return false;
        }
    }
}
