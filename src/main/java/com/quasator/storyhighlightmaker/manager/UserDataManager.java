package com.quasator.storyhighlightmaker.manager;

import com.alibaba.fastjson.JSON;
import com.quasator.storyhighlightmaker.bean.UserWorkUnit;
import com.quasator.storyhighlightmaker.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The works of the old storage: the list that earlier versions kept beside them in
 * FileUtil.mStoryPath/user_works_config.json. SandboxUserWorkManager moves them once.
 */
public class UserDataManager {
    private static final UserDataManager instance = new UserDataManager();
    private List<UserWorkUnit> userWorks;

    public static UserDataManager getInstance() {
        return instance;
    }

    public List<UserWorkUnit> getUserWorks() {
        if (userWorks == null) {
            recoverUserWorks();
        }
        return userWorks;
    }

    /**
     * Reads the list again from its file; empty when there is none or it cannot be read.
     */
    public void recoverUserWorks() {
        userWorks = null;
        String json = FileUtil.getStringFromFile(FileUtil.mStoryPath + "user_works_config.json");
        if (json != null) {
            try {
                userWorks = JSON.parseArray(json, UserWorkUnit.class);
            } catch (Exception e) {
            }
        }
        if (userWorks == null) {
            userWorks = new ArrayList<>();
        }
    }
}
