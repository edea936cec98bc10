/*
 * Moves a user's saved works and brand kit templates from the older storage paths under FileUtil
 * into the sandbox paths under SandboxFileManager, rewriting the file paths stored in their JSON
 * along the way. needSaveSdWork must run first: it returns false once the done flag is saved, and
 * otherwise counts works plus brand kit templates into projectCount. checkSaveSdWorkToScopeStorage
 * caps that count at 300 and reports progress through Callback. It copies works newest first
 * through getCopyWorkUnit, then brand kit templates through copyTemplate, then starts background
 * copies of the logo and media folders. The sandbox work list and brand kit group list are lazily
 * loaded fields shared by the migration and the public add, delete and save methods.
 */
package com.quasator.storyhighlightmaker.manager;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.prilaren.utils.JsonUtil;
import com.quasator.storyhighlightmaker.bean.UserWorkUnit;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitGroup;
import com.quasator.storyhighlightmaker.bean.brandkit.Template;
import com.quasator.storyhighlightmaker.bean.entity.MediaElement;
import com.quasator.storyhighlightmaker.bean.entity.StickerElement;
import com.quasator.storyhighlightmaker.bean.entity.TextElement;
import com.quasator.storyhighlightmaker.utils.FileUtil;
import com.quasator.storyhighlightmaker.utils.SharePreferenceUtil;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Singleton reached through getInstance; the holder class below creates the single instance on
 * first access.
 */
public class SandboxUserWorkManager {
    private static final String TAG = "SandboxUserWorkManager";
    /**
     * Upper bound on how many items, works and brand kit templates together, one migration run
     * copies.
     */
    private static final int SD_TO_SCOPED_STORAGE_NUM = 300;
    /**
     * Written by needSaveSdWork and read by checkSaveSdWorkToScopeStorage; while it is still zero
     * the migration calls only onFinish.
     */
    public static int projectCount;

    public Gson projectGson = new Gson();
    /**
     * Sandbox work list, loaded lazily by getUserWorks; null means not loaded yet, and
     * saveUserWorks writes nothing while it is null.
     */
    private List<UserWorkUnit> userWorks;
    private List<BrandKitGroup> brandKitUserWorks;
    /**
     * Snapshot of the old works sorted newest first, rebuilt by sortUserWorks on each migration
     * run.
     */
    private List<UserWorkUnit> allUserWorks;
    /**
     * Volatile so that a stop set from another thread is seen by the migration loops, which check
     * it before each item.
     */
    private volatile boolean stopSaveSdWork;

    private SandboxUserWorkManager() {

    }

    public static SandboxUserWorkManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setStopSaveSdWork(boolean stopSaveSdWork) {
        this.stopSaveSdWork = stopSaveSdWork;
    }

    public void updateSaveSdWork() {
        // Marks the migration as done, so later needSaveSdWork calls return false without counting
        // anything.
        SharePreferenceUtil.getInstance().save("hasSaveSdWork", true);
    }

    public boolean hasSaveSdWork() {
        return SharePreferenceUtil.getInstance().read("hasSaveSdWork");
    }

    /**
     * Example: 250 works plus two brand kit groups with 40 and 30 templates give 320, stored in
     * projectCount; the migration later copies at most 300 of them.
     */
    public boolean needSaveSdWork() {
        if (hasSaveSdWork()) {
            return false;
        }
        // Reloads the old work list into UserDataManager and loads the sandbox list, so the count
        // below reflects the old data.
        getUserWork();
        int count = UserDataManager.getInstance().getUserWorks().size();
        List<BrandKitGroup> brandKitGroups = BrandKitManager.getInstance().getBrandKitGroups();
        if (brandKitGroups != null) {
            for (BrandKitGroup brandKitGroup : brandKitGroups) {
                if (brandKitGroup.templates != null) {
                    count += brandKitGroup.templates.size();
                }
            }
        }
        Log.e(TAG, "needSaveSdWork: " + count);
        projectCount = count;
        return count > 0;
    }

    private void getUserWork() {
        UserDataManager.getInstance().recoverUserWorks();
        getUserWorks();
    }

    /**
     * Synchronized so two runs cannot interleave. Progress counts only successful copies and is
     * shared by the work loop and the template loop, so the cap applies to both together.
     */
    public synchronized void checkSaveSdWorkToScopeStorage(Callback callback) {
        stopSaveSdWork = false;
        // Progress starts at zero. A rerun after a stop copies every work again, so each work is
        // counted once.
        int progress = 0;
        final int count = Math.min(SD_TO_SCOPED_STORAGE_NUM, projectCount);
        // When there is nothing to migrate, onStart and onProgress are skipped and only onFinish
        // fires.
        if (progress >= count) {
            callback.onFinish();
            return;
        }
        callback.onStart(count);

        // Newest first, so when the cap is reached the most recent works are the ones migrated.
        sortUserWorks();
        for (UserWorkUnit userWork : allUserWorks) {
            if (stopSaveSdWork || progress >= count) {
                break;
            }
            // Removes any sandbox entry with the same id, along with its files, so a rerun
            // replaces entries instead of adding duplicates.
            deleteWork(userWork.id);
            UserWorkUnit copyWorkUnit = getCopyWorkUnit(userWork);
            // A work whose JSON or cover failed to copy is skipped without advancing progress.
            if (copyWorkUnit == null) {
                continue;
            }
            callback.onProgress(++progress, count);
            // Saving after each copy keeps finished works on disk if the run is stopped partway.
            getUserWorks().add(copyWorkUnit);
            saveUserWorks();
        }

        // This call makes sure the sandbox group list is loaded, so clear() below finds a non-null
        // list; its return value is then replaced by the old groups.
        List<BrandKitGroup> brandKitGroups = getBrandKitUserWorks();
        brandKitGroups = BrandKitManager.getInstance().getBrandKitGroups();
        if (brandKitGroups != null) {
            // The sandbox groups are rebuilt from the old groups, in the same order.
            brandKitUserWorks.clear();
            for (BrandKitGroup brandKitGroup : brandKitGroups) {
                if (stopSaveSdWork || progress >= count) {
                    break;
                }
                BrandKitGroup copyGroup = new BrandKitGroup();
                copyGroup.categoryName = brandKitGroup.categoryName;
                copyGroup.templates = new ArrayList<>();
                // The group joins the list even if none of its templates copy, but it reaches disk
                // only through a later saveBrandKitProject call.
                brandKitUserWorks.add(copyGroup);
                if (brandKitGroup.templates != null) {
                    for (String templateId : brandKitGroup.templates) {
                        if (stopSaveSdWork || progress >= count) {
                            break;
                        }
                        Template brandKitTemplateForJson = ConfigManager.getInstance()
                                .getBrandKitTemplateForJson(FileUtil.mBrandKitPath + ".work/work_" + templateId);
                        if (brandKitTemplateForJson == null) {
                            continue;
                        }
                        // copyTemplate returns true when the JSON or cover copy failed; such
                        // templates stay out of the group and are not counted.
                        if (copyTemplate(brandKitTemplateForJson, templateId)) {
                            continue;
                        }
                        copyGroup.templates.add(templateId);
                        saveBrandKitProject();
                        callback.onProgress(++progress, count);
                    }
                }
            }
        }

        // Both copies run on background threads, so onFinish can fire before they complete; they
        // start even after a stop.
        copyLogo();
        copyMedia();
        // The done flag is saved only for a run that was not stopped, so a stopped migration is
        // offered again later.
        if (!stopSaveSdWork) {
            updateSaveSdWork();
        }
        callback.onFinish();
    }

    /**
     * Copies at most 30 logo files, highest number first: work_12.png sorts before work_5.png. A
     * name that is not a number once work_ and .png are stripped makes the sort throw; the error
     * is logged and copying goes on with the list as it stands.
     */
    private void copyLogo() {
        ThreadHelper.runBackground(() -> {
            try {
                File logoFile = new File(FileUtil.mLogoPath);
                File[] filesArrays = logoFile.listFiles();
                // listFiles gives null when the folder is missing or unreadable, in which case
                // nothing is copied.
                if (filesArrays != null) {
                    ArrayList<File> files = new ArrayList<>(Arrays.asList(filesArrays));
                    try {
                        Collections.sort(files, new Comparator<File>() {
                            @Override
                            public int compare(File o1, File o2) {
                                return Long.compare(Long.valueOf(o2.getName().replace("work_", "").replace(".png", "")),
                                        Long.valueOf(o1.getName().replace("work_", "").replace(".png", "")));
                            }
                        });
                    } catch (Throwable e) {
                        Log.e(TAG, "initData: " + e);
                    }

                    int count = 0;
                    for (File file : files) {
                        Log.e(TAG, "copyLogo: " + file.getPath());
                        FileUtil.copyFile(file.getPath(), SandboxFileManager.getInstance().toLogoPath(file.getPath()));
                        ++count;
                        if (count >= 30) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "initData: " + e);
            }
        });
    }

    /**
     * Same scheme as copyLogo for the media folder, but only .png is stripped before the names are
     * compared as numbers, and at most 30 files are copied.
     */
    private void copyMedia() {
        ThreadHelper.runBackground(() -> {
            try {
                File mediaFile = new File(FileUtil.mMediaPath);
                File[] filesArrays = mediaFile.listFiles();
                if (filesArrays != null) {
                    ArrayList<File> files = new ArrayList<>(Arrays.asList(filesArrays));
                    try {
                        Collections.sort(files, new Comparator<File>() {
                            @Override
                            public int compare(File o1, File o2) {
                                return Long.compare(Long.valueOf(o2.getName().replace(".png", "")), Long.valueOf(o1.getName().replace(".png", "")));
                            }
                        });
                    } catch (Throwable e) {
                        Log.e(TAG, "initData: " + e);
                    }

                    int count = 0;
                    for (File file : files) {
                        Log.e(TAG, "copyLogo: " + file.getPath());
                        FileUtil.copyFile(file.getPath(), SandboxFileManager.getInstance().toMediaPath(file.getPath()));
                        ++count;
                        if (count >= 30) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "initData: " + e);
            }
        });
    }

    /**
     * Rewrites the given brand kit template's paths in place to sandbox paths, copies the files
     * they point to, then writes the JSON and cover under the template id. Returns true when the
     * JSON or cover copy failed and false on success. With a null template or an empty
     * templatePath, the old JSON and cover files are copied unchanged.
     */
    public boolean copyTemplate(Template copyTemplate, String templateId) {
        boolean jsonCopied, coverCopied;
        if (copyTemplate != null && !TextUtils.isEmpty(copyTemplate.templatePath)) {
            // The old folder is kept here as the copy source, since the field is overwritten on
            // the next line.
            String templatePath = copyTemplate.templatePath;
            copyTemplate.templatePath = SandboxFileManager.getInstance().toTemplatePath(copyTemplate.templatePath);
            FileUtil.checkDir(copyTemplate.templatePath);
            // Media and logo folders are created up front because backgrounds, logos and media may
            // be copied into them below.
            FileUtil.checkDir(SandboxFileManager.mMediaPath);
            FileUtil.checkDir(SandboxFileManager.mLogoPath);
            com.prilaren.utils.FileUtil.copyFolder(templatePath, copyTemplate.templatePath);

            // Only background type 105 is treated as a file path. A path inside a .Media folder
            // goes to the sandbox media folder, and any other path goes to the template folder.
            if (copyTemplate.backgroundType == 105 && !TextUtils.isEmpty(copyTemplate.background)) {
                String background = copyTemplate.background;
                if (background.contains(".Media")) {
                    copyTemplate.background = SandboxFileManager.getInstance().toMediaPath(background);
                } else {
                    copyTemplate.background = SandboxFileManager.getInstance().toTemplatePath(background);
                }
                Log.e(TAG, "copyTemplate: " + background);
                Log.e(TAG, "copyTemplate: " + copyTemplate.background);
                FileUtil.copyFile(background, copyTemplate.background);
            }

            if (copyTemplate.stickerElements != null) {
                for (StickerElement stickerElement : copyTemplate.stickerElements) {
                    if (!TextUtils.isEmpty(stickerElement.imagePath)) {
                        stickerElement.imagePath = SandboxFileManager.getInstance().toTemplatePath(stickerElement.imagePath);
                    }

                    if (stickerElement.isLogo && !TextUtils.isEmpty(stickerElement.stickerName)) {
                        // The sticker names a .webp file, but the .png with the same name is what
                        // gets copied; a name containing .Logo is sent to the sandbox logo folder.
                        String logoPath = stickerElement.stickerName.replace(".webp", ".png");
                        if (logoPath.contains(".Logo")) {
                            stickerElement.stickerName = SandboxFileManager.getInstance().toLogoPath(logoPath);
                        } else {
                            stickerElement.stickerName = SandboxFileManager.getInstance().toTemplatePath(logoPath);
                        }
                        FileUtil.copyFile(logoPath, stickerElement.stickerName);
                    }
                }
            }

            if (copyTemplate.textElements != null) {
                for (TextElement textElement : copyTemplate.textElements) {
                    // Text element images are only re-pointed here; no file is copied for them.
                    if (!TextUtils.isEmpty(textElement.imagePath)) {
                        textElement.imagePath = SandboxFileManager.getInstance().toTemplatePath(textElement.imagePath);
                    }
                }
            }

            if (copyTemplate.mediaElements != null) {
                for (MediaElement mediaElement : copyTemplate.mediaElements) {
                    if (!TextUtils.isEmpty(mediaElement.imagePath)) {
                        mediaElement.imagePath = SandboxFileManager.getInstance().toTemplatePath(mediaElement.imagePath);
                    }
                    // The media file is routed like the background: to the media folder if its
                    // path has .Media, otherwise to the template folder.
                    if (!TextUtils.isEmpty(mediaElement.mediaPath)) {
                        String mediaPath = mediaElement.mediaPath;
                        if (mediaPath.contains(".Media")) {
                            mediaElement.mediaPath = SandboxFileManager.getInstance().toMediaPath(mediaPath);
                        } else {
                            mediaElement.mediaPath = SandboxFileManager.getInstance().toTemplatePath(mediaPath);
                        }
                        FileUtil.copyFile(mediaPath, mediaElement.mediaPath);
                    }
                }
            }

            String json = projectGson.toJson(copyTemplate);
            if (json != null) {
                // Written under the same work_<templateId> name that the migration reads from the
                // old brand kit path.
                jsonCopied = FileUtil.writeStringToFile(json, SandboxFileManager.mBrandKitPath + ".work/work_" + templateId);
            } else {
                jsonCopied = false;
            }
            // The cover is copied from the old cover folder whatever the JSON result was; both
            // copies must succeed.
            coverCopied = FileUtil.copyFile(FileUtil.mBrandKitPath + ".cover/cover_" + templateId + ".jpg",
                    SandboxFileManager.mBrandKitPath + ".cover/cover_" + templateId + ".jpg");
            if (!jsonCopied || !coverCopied) {
                return true;
            }
        } else {
            // Without a usable template the JSON is copied byte for byte, so the paths inside it
            // are not rewritten.
            jsonCopied = FileUtil.copyFile(FileUtil.mBrandKitPath + ".work/work_" + templateId,
                    SandboxFileManager.mBrandKitPath + ".work/work_" + templateId);
            coverCopied = FileUtil.copyFile(FileUtil.mBrandKitPath + ".cover/cover_" + templateId + ".jpg",
                    SandboxFileManager.mBrandKitPath + ".cover/cover_" + templateId + ".jpg");
            if (!jsonCopied || !coverCopied) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the sandbox brand kit config; a missing file or null content leaves an empty list, so
     * the field is never null afterwards.
     */
    private void loadBrandKitUserWorks() {
        File file = new File(SandboxFileManager.mBrandKitPath, BrandKitManager.BRAND_KIT_CONFIG_FILE_NAME);
        Log.e(TAG, "getBrandKitGroups: " + file.exists());
        if (file.exists()) {
            String stringFromFile = FileUtil.getStringFromFile(file.getPath());
            Log.e(TAG, "getBrandKitGroups: " + stringFromFile);
            if (stringFromFile != null) {
                brandKitUserWorks = JSON.parseArray(stringFromFile, BrandKitGroup.class);
            }
        }

        if (brandKitUserWorks == null) {
            brandKitUserWorks = new ArrayList<>();
        }
    }

    /**
     * Lazily loads the sandbox groups on first use and returns the shared list, not a copy.
     */
    public List<BrandKitGroup> getBrandKitUserWorks() {
        if (brandKitUserWorks == null) {
            loadBrandKitUserWorks();
        }
        return brandKitUserWorks;
    }

    /**
     * Puts a template at the front of its category, and the category at the front of the list.
     * Example: groups [A, B], adding "9" to b with old id "3" removes "3" from B, inserts "9"
     * first, and the order becomes [B, A]. Empty category or id does nothing.
     */
    public void addProject(String categoryName, String templateId, String oldTemplateId) {
        if (TextUtils.isEmpty(categoryName) || TextUtils.isEmpty(templateId)) {
            return;
        }
        if (brandKitUserWorks == null) {
            loadBrandKitUserWorks();
        }
        boolean hasGroup = false;
        for (BrandKitGroup group : brandKitUserWorks) {
            if (categoryName.equalsIgnoreCase(group.categoryName)) {
                hasGroup = true;
                if (!TextUtils.isEmpty(oldTemplateId)) {
                    // Drops the template being replaced, so an edited template keeps one entry.
                    group.templates.remove(oldTemplateId);
                }
                group.templates.add(0, templateId);
                // Moving the group changes the list inside the for-each, which is why the loop
                // breaks right after.
                brandKitUserWorks.remove(group);
                brandKitUserWorks.add(0, group);
                break;
            }
        }
        if (!hasGroup) {
            BrandKitGroup newGroup = new BrandKitGroup();
            newGroup.categoryName = categoryName;
            newGroup.templates.add(templateId);
            brandKitUserWorks.add(0, newGroup);
        }
        // Every change is written straight to the config file.
        saveBrandKitProject();
    }

    /**
     * Snapshot of UserDataManager's works ordered by saveDate, newest first.
     */
    private void sortUserWorks() {
        allUserWorks = new ArrayList<>();
        allUserWorks.addAll(UserDataManager.getInstance().getUserWorks());
        Collections.sort(allUserWorks, (o1, o2) -> Long.compare(o2.saveDate, o1.saveDate));
    }

    /**
     * Works on the object returned by copyFile, pointing its JSON and cover at sandbox paths and
     * copying the files they need. Returns that object, or null when the JSON or cover copy
     * failed.
     */
    public synchronized UserWorkUnit getCopyWorkUnit(UserWorkUnit userWorkUnit) {
        UserWorkUnit copyUserWorkUnit = userWorkUnit.copyFile();
        String oldProjectJson = copyUserWorkUnit.projectJson;
        String oldCover = copyUserWorkUnit.cover;

        copyUserWorkUnit.projectJson = SandboxFileManager.getInstance().toJsonPath(oldProjectJson);
        copyUserWorkUnit.cover = SandboxFileManager.getInstance().toThumbPath(oldCover);

        // The template is read from the old JSON path, before any sandbox file exists.
        com.quasator.storyhighlightmaker.bean.entity.Template copyTemplate = ConfigManager.getInstance().getTemplateForJson(oldProjectJson);
        boolean jsonCopied, coverCopied;
        if (copyTemplate != null && !TextUtils.isEmpty(copyTemplate.templatePath)) {
            String templatePath = copyTemplate.templatePath;
            copyTemplate.templatePath = SandboxFileManager.getInstance().toTemplatePath(copyTemplate.templatePath);
            FileUtil.checkDir(copyTemplate.templatePath);
            com.prilaren.utils.FileUtil.copyFolder(templatePath, copyTemplate.templatePath);

            if (copyTemplate.backgroundType == 105 && !TextUtils.isEmpty(copyTemplate.background)) {
                String background = copyTemplate.background;
                // Unlike brand kit templates, a work's background always goes to the sandbox temp
                // folder.
                copyTemplate.background = SandboxFileManager.getInstance().toTempPath(background);
                FileUtil.copyFile(background, copyTemplate.background);
            }

            if (copyTemplate.stickerElements != null) {
                for (StickerElement stickerElement : copyTemplate.stickerElements) {
                    if (!TextUtils.isEmpty(stickerElement.imagePath)) {
                        stickerElement.imagePath = SandboxFileManager.getInstance().toTemplatePath(stickerElement.imagePath);
                    }

                    // Album stickers name a .webp, but the .png with the same name is copied into
                    // the sandbox template folder.
                    if ("Album".equalsIgnoreCase(stickerElement.stickerGroup) && !TextUtils.isEmpty(stickerElement.stickerName)) {
                        String logoPath = stickerElement.stickerName.replace(".webp", ".png");
                        stickerElement.stickerName = SandboxFileManager.getInstance().toTemplatePath(logoPath);
                        FileUtil.copyFile(logoPath, stickerElement.stickerName);
                    }
                }
            }

            if (copyTemplate.textElements != null) {
                for (TextElement textElement : copyTemplate.textElements) {
                    if (!TextUtils.isEmpty(textElement.imagePath)) {
                        textElement.imagePath = SandboxFileManager.getInstance().toTemplatePath(textElement.imagePath);
                    }
                }
            }

            // The rewritten template becomes the sandbox JSON, so the copy no longer refers to old
            // paths.
            String json = projectGson.toJson(copyTemplate);
            if (json != null) {
                jsonCopied = FileUtil.writeStringToFile(json, copyUserWorkUnit.projectJson);
            } else {
                jsonCopied = false;
            }
            coverCopied = FileUtil.copyFile(oldCover, copyUserWorkUnit.cover);
            if (!jsonCopied || !coverCopied) {
                return null;
            }
        } else {
            // Without a usable template the old JSON is copied unchanged, paths included.
            jsonCopied = FileUtil.copyFile(oldProjectJson, copyUserWorkUnit.projectJson);
            coverCopied = FileUtil.copyFile(oldCover, copyUserWorkUnit.cover);
            if (!jsonCopied || !coverCopied) {
                return null;
            }
        }
        return copyUserWorkUnit;
    }

    /**
     * A missing file or a parse error leaves userWorks null, and it then falls back to an empty
     * list; errors are dropped silently.
     */
    private void loadUserWorks() {
        File file = new File(SandboxFileManager.getInstance().getSDFile(), "user_works_config.json");
        if (file.exists()) {
            try {
                userWorks = JSON.parseArray(FileUtil.getStringFromFile(file.getPath()), UserWorkUnit.class);
            } catch (Exception e) {
            }
        }
        if (userWorks == null) {
            Log.d(TAG, "loadDynamicUserWorks: init");
            userWorks = new ArrayList<>();
        }
    }

    public List<UserWorkUnit> getUserWorks() {
        if (userWorks == null) {
            loadUserWorks();
        }
        return userWorks;
    }

    /**
     * Removes the first sandbox work with this id and deletes its JSON and cover files; breaking
     * right after the removal stops the for-each from going on over the changed list. An unknown
     * id does nothing. The list is not saved here.
     */
    public void deleteWork(long id) {
        List<UserWorkUnit> userWorks = this.getUserWorks();
        for (UserWorkUnit userWork : userWorks) {
            if (userWork.id == id) {
                this.getUserWorks().remove(userWork);
                FileUtil.deleteFile(userWork.projectJson);
                FileUtil.deleteFile(userWork.cover);
                break;
            }
        }

    }

    /**
     * Writes only a list that has been loaded, so an unloaded list never overwrites the file with
     * an empty one.
     */
    public void saveUserWorks() {
        if (userWorks != null) {
            saveModelsToSDPath(userWorks, "user_works_config.json");
        }
    }

    /**
     * Overwrites the sandbox brand kit config. Returns false if the group list was never loaded or
     * the write throws.
     */
    public boolean saveBrandKitProject() {
        if (brandKitUserWorks == null) {
            return false;
        }
        FileUtil.checkDir(SandboxFileManager.mBrandKitPath);
        File file = new File(SandboxFileManager.mBrandKitPath, BrandKitManager.BRAND_KIT_CONFIG_FILE_NAME);
        try {
            String json = JsonUtil.writeValueAsString(brandKitUserWorks);
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(json.getBytes());
            outputStream.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "saveBrandKitProject: " + e);
            return false;
        }
    }

    /**
     * Synchronized so concurrent saves do not interleave their writes; empty output is not
     * written, and exceptions are swallowed.
     */
    public synchronized void saveModelsToSDPath(Object models, String fileName) {
        try {
            File file = new File(SandboxFileManager.getInstance().getSDFile(), fileName);
            String output = JSON.toJSONString(models);
            if (!TextUtils.isEmpty(output)) {
                FileUtil.writeStringToFile(output, file.getPath());
            }
        } catch (Exception e) {
        }
    }

    /**
     * onStart gets the capped count once; onProgress then reports 1-based progress against it;
     * onFinish is called at the end of every run, including empty and stopped ones.
     */
    public interface Callback {
        void onStart(int count);

        void onProgress(int progress, int projectCount);

        void onFinish();
    }

    /**
     * The JVM creates INSTANCE on the first getInstance call, and class initialization makes that
     * creation thread-safe.
     */
    private static class InstanceHolder {
        private static final SandboxUserWorkManager INSTANCE = new SandboxUserWorkManager();
    }
}
