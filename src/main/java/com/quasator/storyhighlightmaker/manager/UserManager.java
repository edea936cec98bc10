/*
 * Keeps per-user settings in shared preferences through SharePreferenceUtil: a flag for the unlock
 * button and the sticker-group list as JSON, plus a December check on the device calendar. After
 * the first read, the group list is held in a field. saveUserIconManger writes back whatever that
 * held list contains, so callers change the returned list in place and then save it.
 */
package com.quasator.storyhighlightmaker.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasator.storyhighlightmaker.bean.IconManagerBean;
import com.quasator.storyhighlightmaker.bean.StickerGroup;
import com.quasator.storyhighlightmaker.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The user's own settings: the home unlock button, the season and the sticker groups of the
 * sticker panel.
 */
public class UserManager {
    private static final String SHOW_BTN_UNLOCK = "showBtnUnlock";
    private static final String USER_ICON_MANAGER = "userIconManager";
    private static UserManager instance;

    /**
     * Holds the list after the first getUserIconManger call; null before that.
     */
    private List<IconManagerBean> userIconManger;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * True until the user dismisses the button; the dismissal is stored.
     */
    public boolean isShowBtnUnlock() {
        return SharePreferenceUtil.getInstance().readTrue(SHOW_BTN_UNLOCK);
    }

    public void setShowBtnUnlock(boolean show) {
        SharePreferenceUtil.getInstance().save(SHOW_BTN_UNLOCK, show);
    }

    /**
     * December.
     */
    public boolean isChristmasTime() {
        // Calendar.MONTH counts from zero, so the value is compared with the DECEMBER constant
        // rather than 12.
        return Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER;
    }

    /**
     * The sticker groups in the user's order as saveUserIconManger kept them, else all shown.
     */
    public List<IconManagerBean> getUserIconManger() {
        if (userIconManger != null) {
            return userIconManger;
        }
        String saved = SharePreferenceUtil.getInstance().readString(USER_ICON_MANAGER);
        if (saved != null) {
            // The TypeToken gives Gson the full generic list type, so the elements are built as
            // IconManagerBean objects.
            userIconManger = new Gson().fromJson(saved, new TypeToken<List<IconManagerBean>>(){}.getType());
        } else {
            userIconManger = new ArrayList<>();
            // With nothing saved, one bean is made per configured element group, in config order,
            // named after the group's category; its other fields keep their defaults.
            for (StickerGroup group : ConfigManager.getInstance().getElementGroup()) {
                IconManagerBean bean = new IconManagerBean();
                bean.name = group.category;
                userIconManger.add(bean);
            }
        }
        return userIconManger;
    }

    public void saveUserIconManger() {
        // Going through getUserIconManger means a save made before any read still writes the
        // default list.
        SharePreferenceUtil.getInstance().save(USER_ICON_MANAGER, new Gson().toJson(getUserIconManger()));
    }
}
