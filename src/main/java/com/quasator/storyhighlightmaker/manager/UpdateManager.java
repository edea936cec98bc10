/*
 * Lists the configured update pages whose ids are not in a set stored in shared preferences, and
 * adds ids to that set once a page is looked at. getUpdateConfigs reads the stored set again on
 * each call, so a page recorded by addLookedPage drops out of the next result.
 */
package com.quasator.storyhighlightmaker.manager;

import android.content.SharedPreferences;

import com.quasator.storyhighlightmaker.bean.NewUpdateGroup;
import com.quasator.storyhighlightmaker.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which "what's new" pages the user has not looked at yet; the looked ones are stored.
 */
public class UpdateManager {
    private static final String LOOKED_PAGES = "lookedUpdatePages";
    private static final UpdateManager instance = new UpdateManager();

    public static UpdateManager getInstance() {
        return instance;
    }

    /**
     * The update pages of the configuration not looked at yet, in their order.
     */
    public List<NewUpdateGroup> getUpdateConfigs() {
        // Ids are stored as decimal strings; with nothing stored, the empty default set leaves
        // every configured page unseen.
        Set<String> looked = SharePreferenceUtil.getInstance().getPreferences().getStringSet(LOOKED_PAGES, new HashSet<>());
        List<NewUpdateGroup> groups = new ArrayList<>();
        for (NewUpdateGroup group : ConfigManager.getInstance().getUpdateConfigs()) {
            // String.valueOf gives the same form addLookedPage stores, so page 3 matches "3".
            if (!looked.contains(String.valueOf(group.pageId))) {
                groups.add(group);
            }
        }
        return groups;
    }

    public void addLookedPage(int pageId) {
        SharedPreferences preferences = SharePreferenceUtil.getInstance().getPreferences();
        // The set from getStringSet must not be modified, so the new id goes into a copy.
        Set<String> looked = new HashSet<>(preferences.getStringSet(LOOKED_PAGES, new HashSet<>()));
        // add returns false for an id already present, so a repeat call writes nothing.
        if (looked.add(String.valueOf(pageId))) {
            preferences.edit().putStringSet(LOOKED_PAGES, looked).apply();
        }
    }
}
