/*
 * Loads the app's configuration from JSON assets into lists of beans when the singleton is first
 * requested, then answers lookups on those lists. The constructor parses each file through
 * readList and readAsset. It then writes back-links into the beans: each home cover gets its
 * list's name and position, and each sticker, material and background gets its group's category.
 * It also collects the sticker groups flagged noMaterial. Lookups match group names ignoring case,
 * and some strip ".webp" before comparing. Logo and work templates are not cached: each of their
 * readers parses a new object from an asset or a file.
 */
package com.quasator.storyhighlightmaker.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.bean.BackgroundBean;
import com.quasator.storyhighlightmaker.bean.BackgroundGroup;
import com.quasator.storyhighlightmaker.bean.CustomCategory;
import com.quasator.storyhighlightmaker.bean.ExportSize;
import com.quasator.storyhighlightmaker.bean.Font;
import com.quasator.storyhighlightmaker.bean.HomeLogoList;
import com.quasator.storyhighlightmaker.bean.HomeStoryCover;
import com.quasator.storyhighlightmaker.bean.HomeTemplateList;
import com.quasator.storyhighlightmaker.bean.Materail;
import com.quasator.storyhighlightmaker.bean.MaterialGroup;
import com.quasator.storyhighlightmaker.bean.NewUpdateGroup;
import com.quasator.storyhighlightmaker.bean.SearchTagConfig;
import com.quasator.storyhighlightmaker.bean.Sticker;
import com.quasator.storyhighlightmaker.bean.StickerGroup;
import com.quasator.storyhighlightmaker.bean.TemplateCommonTagConfig;
import com.quasator.storyhighlightmaker.bean.Tutorial;
import com.quasator.storyhighlightmaker.bean.brandkit.BrandKitTemplateList;
import com.quasator.storyhighlightmaker.bean.entity.CustomLogoType;
import com.quasator.storyhighlightmaker.bean.entity.LogoTemplate;
import com.quasator.storyhighlightmaker.bean.entity.QuestionAndAnswer;
import com.quasator.storyhighlightmaker.bean.entity.Template;
import com.quasator.storyhighlightmaker.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration, read once from the JSON files under assets/config/. The lists and
 * their beans are shared: callers get the same instances on every call.
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";
    private static ConfigManager instance;

    /**
     * Double-checked creation takes the lock only while instance is still null, and the inner
     * check stops two threads that both saw null from building two managers. The first call runs
     * the constructor, which reads and parses every config asset on the calling thread.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sticker groups that take no colour or material.
     */
    public List<String> stickerNMGroup = new ArrayList<>();

    private Gson gson = new Gson();
    /**
     * None of these lists is null after construction, because readList turns a missing or empty
     * asset into an empty list.
     */
    private List<HomeTemplateList> homeTemplateList;
    private List<HomeLogoList> homeLogoList;
    private List<TemplateCommonTagConfig> templateCommonTagConfigs;
    private List<SearchTagConfig> templateSearchTagConfigs;
    private List<SearchTagConfig> iconSearchTagConfigs;
    private List<StickerGroup> stickerGroups;
    private List<MaterialGroup> materialGroups;
    private List<BackgroundGroup> backgroundGroups;
    private List<Font> fonts;
    private List<BrandKitTemplateList> brandKitTemplateList;
    private List<CustomCategory> customCategories;
    private List<CustomLogoType> customLogoTypes;
    private List<Tutorial> tutorials;
    private List<NewUpdateGroup> updateConfigs;
    private List<ExportSize> socialExportSizes;
    private List<QuestionAndAnswer> questionAndAnswers;

    /**
     * The reads do not depend on one another, but the back-link loops below must come after them
     * because they walk the parsed lists. A missing file leaves its list empty, so its loop does
     * nothing.
     */
    private ConfigManager() {
        homeTemplateList = readList("home_templates.json", HomeTemplateList.class);
        homeLogoList = readList("home_logos.json", HomeLogoList.class);
        templateCommonTagConfigs = readList("template_tags.json", TemplateCommonTagConfig.class);
        templateSearchTagConfigs = readList("template_search_tags.json", SearchTagConfig.class);
        iconSearchTagConfigs = readList("icon_search_tags.json", SearchTagConfig.class);
        stickerGroups = readList("stickers.json", StickerGroup.class);
        materialGroups = readList("materials.json", MaterialGroup.class);
        backgroundGroups = readList("backgrounds.json", BackgroundGroup.class);
        fonts = readList("fonts.json", Font.class);
        brandKitTemplateList = readList("brand_kit_templates.json", BrandKitTemplateList.class);
        customCategories = readList("custom_categories.json", CustomCategory.class);
        customLogoTypes = readList("custom_logo_types.json", CustomLogoType.class);
        tutorials = readList("tutorials.json", Tutorial.class);
        updateConfigs = readList("update.json", NewUpdateGroup.class);
        socialExportSizes = readList("export_sizes.json", ExportSize.class);
        questionAndAnswers = readList("questions.json", QuestionAndAnswer.class);

        // A cover's category and type are the name and index of its list; a bean's group is the
        // category that lists it.
        for (int i = 0; i < homeTemplateList.size(); i++) {
            // With lists named "Sale" then "Food" in home_templates.json, every cover of "Food"
            // gets category "Food" and type 1, so type follows the file's order.
            for (HomeStoryCover cover : homeTemplateList.get(i).templates) {
                cover.category = homeTemplateList.get(i).name;
                cover.type = i;
            }
        }
        for (StickerGroup group : stickerGroups) {
            // Groups are added in file order, once per group whose flag is set, and nothing here
            // removes a duplicate category.
            if (group.noMaterial) {
                stickerNMGroup.add(group.category);
            }
            for (Sticker sticker : group.stickers) {
                // Code holding only a Sticker can use this name with the group-based lookups
                // below, such as isFrame.
                sticker.group = group.category;
            }
        }
        for (MaterialGroup group : materialGroups) {
            for (Materail materail : group.materails) {
                materail.group = group.category;
            }
        }
        for (BackgroundGroup group : backgroundGroups) {
            for (BackgroundBean bean : group.backgrounds) {
                bean.group = group.category;
            }
        }
    }

    /**
     * TypeToken.getParameterized builds the runtime type List of clazz, which a bare List.class
     * would lose to erasure, so Gson creates clazz beans rather than maps.
     */
    private <T> List<T> readList(String fileName, Class<T> clazz) {
        Type type = TypeToken.getParameterized(List.class, clazz).getType();
        // Gson returns null for a null or empty string, which readAsset yields for a missing file.
        // Malformed JSON throws here and is not caught, so it ends the constructor.
        List<T> list = gson.fromJson(readAsset("config/" + fileName), type);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Null when the asset is missing.
     */
    private String readAsset(String path) {
        // Copies the stream in 8 KB chunks until read reports the end, then decodes the bytes as
        // UTF-8. Any exception, including the one open throws for a missing asset, yields null,
        // which readList turns into an empty list and readLogoJson into a fallback to the
        // downloaded file.
        try (InputStream inputStream = MyApplication.appContext.getAssets().open(path)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            return outputStream.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public List<HomeTemplateList> getHomeTemplateList() {
        return homeTemplateList;
    }

    /**
     * Returns the first list whose name matches ignoring case, so "food" finds "Food". It returns
     * null when none matches, including for a null name, since equalsIgnoreCase(null) is false.
     */
    public HomeTemplateList getTemplateListByGroupName(String name) {
        for (HomeTemplateList templateList : homeTemplateList) {
            if (templateList.name.equalsIgnoreCase(name)) {
                return templateList;
            }
        }
        return null;
    }

    /**
     * The name of the home cover a resource of an update page names ("cover_1" or
     * "cover_1.webp"), or null.
     */
    public String getHomeStoryCover(String resource) {
        for (HomeTemplateList templateList : homeTemplateList) {
            for (HomeStoryCover cover : templateList.templates) {
                // Both sides lose ".webp" before comparing ignoring case, so "Cover_1" matches a
                // cover named "cover_1.webp". The cover's own name is returned with its extension.
                if (cover.name.replace(".webp", "").equalsIgnoreCase(resource.replace(".webp", ""))) {
                    return cover.name;
                }
            }
        }
        return null;
    }

    public List<HomeLogoList> getHomeLogoList() {
        return homeLogoList;
    }

    public List<TemplateCommonTagConfig> getTemplateCommonTagConfigs() {
        return templateCommonTagConfigs;
    }

    public List<SearchTagConfig> getTemplateSearchTagConfigs() {
        return templateSearchTagConfigs;
    }

    public List<SearchTagConfig> getIconSearchTagConfigs() {
        return iconSearchTagConfigs;
    }

    /**
     * A linear search by category, ignoring case; the sticker lookups below read its null as an
     * unknown group.
     */
    private StickerGroup findStickerGroup(String group) {
        for (StickerGroup stickerGroup : stickerGroups) {
            if (stickerGroup.category.equalsIgnoreCase(group)) {
                return stickerGroup;
            }
        }
        return null;
    }

    public List<StickerGroup> getElementGroup() {
        return stickerGroups;
    }

    public List<Sticker> getElementByGroup(String group) {
        return getStickerByGroup(group);
    }

    public List<Sticker> getStickerByGroup(String group) {
        StickerGroup stickerGroup = findStickerGroup(group);
        // An unknown group gets a new empty list that is not kept, while a known group gets the
        // group's own shared list.
        return stickerGroup == null ? new ArrayList<>() : stickerGroup.stickers;
    }

    /**
     * Stickers of a paid group are paid.
     */
    public boolean isVipElement(String group, String name) {
        StickerGroup stickerGroup = findStickerGroup(group);
        // An unknown group counts as free.
        return stickerGroup != null && stickerGroup.vip;
    }

    public boolean isFrame(String stickerGroup) {
        StickerGroup group = findStickerGroup(stickerGroup);
        // Returns false both for an unknown group and for a group whose frame flag is off.
        return group != null && group.frame;
    }

    /**
     * A paid sticker group, or a material group with a paid material.
     */
    public boolean isVipGroup(String group) {
        // The sticker group's vip flag is checked first, and the null name plays no part in that
        // check.
        if (isVipElement(group, null)) {
            return true;
        }
        // Then the material group of the same name is checked, and one material that is not free
        // makes the group paid. For "shapes" with materials free, free, paid, the loop returns
        // true at the third. A name unknown to both lists returns false.
        for (Materail materail : getMaterailByGroup2(group)) {
            if (!materail.free) {
                return true;
            }
        }
        return false;
    }

    public List<MaterialGroup> getMaterailGroup() {
        return materialGroups;
    }

    public List<Materail> getMaterailByGroup(String group) {
        return getMaterailByGroup2(group);
    }

    /**
     * The group's materials, its name matched ignoring case; empty for an unknown group.
     */
    public List<Materail> getMaterailByGroup2(String group) {
        for (MaterialGroup materialGroup : materialGroups) {
            // The first group that matches wins, and the caller gets the group's own list, not a
            // copy.
            if (materialGroup.category.equalsIgnoreCase(group)) {
                return materialGroup.materails;
            }
        }
        return new ArrayList<>();
    }

    public boolean isVipMaterial(String group, String name) {
        for (Materail materail : getMaterailByGroup2(group)) {
            // Material names are compared exactly, case included, unlike group names. A name not
            // found in the group, or an unknown group, counts as free.
            if (materail.name.equals(name)) {
                return !materail.free;
            }
        }
        return false;
    }

    public List<BackgroundGroup> getBackgroundGroup() {
        return backgroundGroups;
    }

    public List<BackgroundBean> getBgByGroup(String group) {
        return getBgByGroup2(group);
    }

    /**
     * The group's backgrounds, its name matched ignoring case; empty for an unknown group.
     */
    public List<BackgroundBean> getBgByGroup2(String group) {
        // The first group that matches wins; as with materials, the list handed back is the
        // group's own.
        for (BackgroundGroup backgroundGroup : backgroundGroups) {
            if (backgroundGroup.category.equalsIgnoreCase(group)) {
                return backgroundGroup.backgrounds;
            }
        }
        return new ArrayList<>();
    }

    /**
     * The background of that name ("sky" or "sky.webp", any case), or null.
     */
    private BackgroundBean findBackground(String name) {
        // A null or empty name stops here, so the replace calls below never see null.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (BackgroundGroup backgroundGroup : backgroundGroups) {
            for (BackgroundBean bean : backgroundGroup.backgrounds) {
                // Every ".webp" is removed from both names before a case-blind compare, so "SKY"
                // finds a bean named "sky.webp"; the first match in group order wins.
                if (bean.name.replace(".webp", "").equalsIgnoreCase(name.replace(".webp", ""))) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * A background the configuration does not list (none, a colour, a user picture) is free.
     */
    public boolean isBackgroundBeanFree(String name) {
        BackgroundBean bean = findBackground(name);
        // A "sky" bean with free false gives false, while a name no bean has, such as "#ff0000",
        // gives true.
        return bean == null || bean.free;
    }

    public String findBackgroundGroup(String name) {
        BackgroundBean bean = findBackground(name);
        // The group was written onto each background by the constructor; an unknown name gives
        // null.
        return bean == null ? null : bean.group;
    }

    public List<Font> getFonts() {
        return fonts;
    }

    public List<BrandKitTemplateList> getBrandKitTemplateList() {
        return brandKitTemplateList;
    }

    public BrandKitTemplateList getBrandKitTemplateByGroup(int index) {
        // index is a position in brand_kit_templates.json order. A value outside 0 to size minus 1
        // throws IndexOutOfBoundsException from List.get.
        return brandKitTemplateList.get(index);
    }

    public List<CustomCategory> getCustomCategories() {
        return customCategories;
    }

    public List<CustomLogoType> getCustomLogoTypes() {
        return customLogoTypes;
    }

    public List<Tutorial> getTutorials() {
        return tutorials;
    }

    public List<NewUpdateGroup> getUpdateConfigs() {
        return updateConfigs;
    }

    public List<ExportSize> getSocialExportSizes() {
        return socialExportSizes;
    }

    public List<QuestionAndAnswer> getQuestionAndAnswers() {
        return questionAndAnswers;
    }

    /**
     * A logo template file ("logo12.json"): the one shipped under assets/logo/, else the
     * downloaded one. Null when neither is there.
     */
    private String readLogoJson(String fileName) {
        // A shipped asset wins over a downloaded file of the same name. readAsset's null for a
        // missing asset triggers the read of the same name under ResManager's logo folder.
        String json = readAsset("logo/" + fileName);
        if (json == null) {
            json = FileUtil.getStringFromFile(ResManager.getInstance().logoPath(fileName).getPath());
        }
        return json;
    }

    /**
     * A new Template from a logo template file on every call, so callers may change it.
     */
    public Template getTemplateJson(String fileName) {
        try {
            // Gson returns null for a null or empty string, so a file that is in neither place
            // gives null without logging. Bad JSON throws, is logged with the file name, and also
            // gives null.
            return gson.fromJson(readLogoJson(fileName), Template.class);
        } catch (Exception e) {
            Log.e(TAG, "getTemplateJson: " + fileName + " " + e);
            return null;
        }
    }

    public LogoTemplate getLogoTemplateForJson(int templateId) {
        try {
            // templateId 12 reads "logo12.json", the same file getTemplateJson("logo12.json")
            // reads, but parses it as a LogoTemplate.
            return gson.fromJson(readLogoJson("logo" + templateId + ".json"), LogoTemplate.class);
        } catch (Exception e) {
            Log.e(TAG, "getLogoTemplateForJson: " + templateId + " " + e);
            return null;
        }
    }

    /**
     * A work JSON file read into a Template; null when it cannot be read or parsed.
     */
    public Template getTemplateForJson(String path) {
        try {
            // The same handling as the logo readers, but path is a full file path and no asset is
            // tried.
            return gson.fromJson(FileUtil.getStringFromFile(path), Template.class);
        } catch (Exception e) {
            Log.e(TAG, "getTemplateForJson: " + path + " " + e);
            return null;
        }
    }

    public com.quasator.storyhighlightmaker.bean.brandkit.Template getBrandKitTemplateForJson(String path) {
        try {
            // The same as getTemplateForJson, but parsed into the brand-kit Template class. That
            // class shares its simple name with the imported entity Template, so it is written out
            // in full.
            return gson.fromJson(FileUtil.getStringFromFile(path), com.quasator.storyhighlightmaker.bean.brandkit.Template.class);
        } catch (Exception e) {
            Log.e(TAG, "getBrandKitTemplateForJson: " + path + " " + e);
            return null;
        }
    }
}
