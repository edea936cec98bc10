/*
 * Walks the config held by ConfigManager and tests each home cover and sticker against the chosen
 * tags with one shared matcher; tags are compared ignoring case. Covers keep their list order and
 * are deduplicated by name, so a cover whose name was already taken from an earlier template list
 * is skipped. Stickers are not deduplicated.
 */
package com.quasator.storyhighlightmaker.utils;

import com.quasator.storyhighlightmaker.bean.HomeStoryCover;
import com.quasator.storyhighlightmaker.bean.HomeTemplateList;
import com.quasator.storyhighlightmaker.bean.Sticker;
import com.quasator.storyhighlightmaker.bean.StickerGroup;
import com.quasator.storyhighlightmaker.manager.ConfigManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds home covers and stickers by their search tags. Within styles or within scenarios any
 * chosen tag matches; when both are chosen, an item must match both. Nothing chosen finds nothing.
 */
public class SearchUtil {

    public static List<HomeStoryCover> getHomeStoryCoverListByStyleAndScenario(List<String> styles, List<String> scenarios) {
        List<HomeStoryCover> result = new ArrayList<>();
        // Names are recorded only for covers that matched, so a cover that fails the tags never
        // blocks a later matching cover of the same name.
        Set<String> names = new HashSet<>();
        for (HomeTemplateList templateList : ConfigManager.getInstance().getHomeTemplateList()) {
            for (HomeStoryCover cover : templateList.templates) {
                // names.add runs after matches and returns false for a name already seen, which
                // drops the repeat.
                if (matches(cover.styles, styles, cover.scenarios, scenarios) && names.add(cover.name)) {
                    result.add(cover);
                }
            }
        }
        return result;
    }

    public static List<Sticker> getStickerByStyleAndScenario(List<String> styles, List<String> scenarios) {
        List<Sticker> result = new ArrayList<>();
        for (StickerGroup group : ConfigManager.getInstance().getElementGroup()) {
            for (Sticker sticker : group.stickers) {
                if (matches(sticker.styles, styles, sticker.scenarios, scenarios)) {
                    result.add(sticker);
                }
            }
        }
        return result;
    }

    public static List<Sticker> getStickerByScenario(List<String> scenarios) {
        // An empty style list puts no condition on styles, so only the scenarios decide; an empty
        // scenario list here finds nothing.
        return getStickerByStyleAndScenario(new ArrayList<>(), scenarios);
    }

    private static boolean matches(List<String> itemStyles, List<String> styles, List<String> itemScenarios, List<String> scenarios) {
        if (styles.isEmpty() && scenarios.isEmpty()) {
            return false;
        }
        // Example: styles [] and scenarios ["Travel"] pass the first check, the style side is
        // true, and the result is hasAny(itemScenarios, ["Travel"]).
        return (styles.isEmpty() || hasAny(itemStyles, styles)) && (scenarios.isEmpty() || hasAny(itemScenarios, scenarios));
    }

    private static boolean hasAny(List<String> tags, List<String> wanted) {
        // An item whose tag list is null matches nothing in that group.
        if (tags != null) {
            for (String tag : tags) {
                for (String w : wanted) {
                    if (tag.equalsIgnoreCase(w)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
