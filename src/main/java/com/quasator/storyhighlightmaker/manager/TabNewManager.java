/*
 * Builds, on first use, the lists of home template groups and tags that show a NEW badge, both
 * taken from ConfigManager's flags. Group names come straight from each list's isNew flag. Tag
 * names are also filtered against a string set kept in shared preferences, and removeNewTab adds
 * to that set. Creating this manager therefore creates ConfigManager too, if it does not exist
 * yet.
 */
package com.quasator.storyhighlightmaker.manager;

import android.content.SharedPreferences;

import com.quasator.storyhighlightmaker.bean.HomeTemplateList;
import com.quasator.storyhighlightmaker.bean.TemplateCommonTagConfig;
import com.quasator.storyhighlightmaker.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What carries a NEW badge: the home template groups and the tags the configuration marks new. A
 * tag keeps its badge until it is selected once; that is stored.
 */
public class TabNewManager {
    private static final String SEEN_NEW_TABS = "seenNewTabs";
    private static TabNewManager instance;

    /**
     * Nothing here shortens newCategory, so a group keeps its badge for as long as its isNew flag
     * is set.
     */
    public List<String> newCategory = new ArrayList<>();
    public List<String> newTab = new ArrayList<>();

    public static TabNewManager getInstance() {
        if (instance == null) {
            synchronized (TabNewManager.class) {
                if (instance == null) {
                    instance = new TabNewManager();
                }
            }
        }
        return instance;
    }

    private TabNewManager() {
        for (HomeTemplateList templateList : ConfigManager.getInstance().getHomeTemplateList()) {
            if (templateList.isNew) {
                newCategory.add(templateList.name);
            }
        }
        // A tag stored as seen stays off the list even while the configuration still marks it new.
        Set<String> seen = SharePreferenceUtil.getInstance().getPreferences().getStringSet(SEEN_NEW_TABS, new HashSet<>());
        for (TemplateCommonTagConfig tag : ConfigManager.getInstance().getTemplateCommonTagConfigs()) {
            if (tag.isNew && !seen.contains(tag.tagName)) {
                newTab.add(tag.tagName);
            }
        }
    }

    public void removeNewTab(String tagName) {
        // Writes only when the tag was still in newTab, so repeat calls, and tags that were never
        // new, store nothing.
        if (newTab.remove(tagName)) {
            SharedPreferences preferences = SharePreferenceUtil.getInstance().getPreferences();
            // Edits a copy, because the set getStringSet returns must not be modified in place.
            Set<String> seen = new HashSet<>(preferences.getStringSet(SEEN_NEW_TABS, new HashSet<>()));
            seen.add(tagName);
            preferences.edit().putStringSet(SEEN_NEW_TABS, seen).apply();
        }
    }
}
