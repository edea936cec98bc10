/*
 * Provides the single entry point for feedback. init stores the version type in a static field and
 * passes the version file name to MessageManager. loadUnreadCount is forwarded to MessageManager,
 * and showFeedbackActivity opens FeedbackActivity on top of the given Activity.
 */
package com.prilaren.feedback;

import android.app.Activity;
import android.content.Intent;

import com.prilaren.feedback.message.MessageManager;
import com.prilaren.feedback.message.callback.LoadUnreadCallback;

public class FeedbackManager {

    /**
     * app版本类型
     */
    public static VersionType versionType = VersionType.VERSION_GP;

    private FeedbackManager() {
    }

    /**
     * The JVM creates the instance when getInstance first loads this holder class, and class
     * initialisation makes that thread-safe.
     */
    private static class InstanceHolder {
        private final static FeedbackManager instance = new FeedbackManager();
    }

    public static FeedbackManager getInstance() {
        return FeedbackManager.InstanceHolder.instance;
    }

    /**
     * 初始化方法
     *
     * @param versionFileName 版本名称文件
     * @param versionType   app的版本类型
     */
    public void init(String versionFileName, VersionType versionType) {
        // Static, so the latest init call sets the type for the whole process; before any call it
        // is VERSION_GP.
        FeedbackManager.versionType = versionType;
        MessageManager.getInstance().init(versionFileName);
    }

    /**
     * 加载未读数量
     */
    public void loadUnreadCount(LoadUnreadCallback callback) {
        MessageManager.getInstance().loadUnreadCount(callback);
    }

    /**
     * 显示反馈界面
     *
     * @param parent 上一个Activity
     */
    public void showFeedbackActivity(Activity parent) {
        // parent must be a live Activity, since it both builds the intent and starts the screen.
        Intent intent = new Intent(parent, FeedbackActivity.class);
        parent.startActivity(intent);
    }

}
