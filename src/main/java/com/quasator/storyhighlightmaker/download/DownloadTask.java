/*
 * Tracks one file download's progress and turns it into percent updates on a DownloadTarget and
 * into EventBus events. Callers set the total length with init, and may set count, index and
 * extra, then feed byte counts to updateProgress or call fail. The event is created lazily by
 * reflection from the target's event class and reused for every post. A ListcoverDownloadEvent is
 * posted only on completion; other event types are posted on each progress change and on failure.
 */
package com.quasator.storyhighlightmaker.download;

import android.util.Log;

import com.quasator.storyhighlightmaker.bean.event.ListcoverDownloadEvent;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.greenrobot.eventbus.EventBus;

public class DownloadTask {
    public String url;
    public File file;
    public DownloadState state;
    private DownloadTarget target;
    private long totalLength;
    private long length = 0;
    /**
     * count and index let several tasks share one 0 to 100 range, with the task at index filling
     * its own 1/count slice.
     */
    private int count = 1;
    private int index = 0;
    private Object extra;
    private DownloadEvent event;

    public DownloadTask(String url, File file, DownloadTarget downloadTarget) {
        this.url = url;
        this.file = file;
        this.target = downloadTarget;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    private boolean hasInitEvent = false;

    /**
     * Runs once per task even if construction fails; in that case event stays null and nothing is
     * ever posted. The event class needs a public (Object, Object) constructor. The extra stored
     * in the event is whatever was set before the first post.
     */
    private DownloadEvent initEvent() {
        if (hasInitEvent) return event;
        hasInitEvent = true;
        Class eventClass = this.target.getDownloadEventClass();
        try {
            Constructor constructor = eventClass.getConstructor(Object.class, Object.class);
            event = (DownloadEvent) constructor.newInstance(this.target, this.extra);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return event;
    }

    public void init(long totalLength) {
        this.totalLength = totalLength;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    public long getTotalLength() {
        return totalLength;
    }

    public void updateProgress(long length) {
        if (this.target == null) {
            return;

        }
        // length adds up the chunk sizes. progress = (index*100 + length*100/totalLength)/count;
        // for example, index 1 of count 3 with 50 of 100 bytes gives (100+50)/3 = 50. A
        // totalLength of 0 throws an ArithmeticException, which is caught, so progress stays 0.
        this.length += length;
        int progress = 0;
        try {
            progress = (int) ((index * 100 + ((this.length * 100) / this.totalLength)) / count);
        } catch (Exception e) {
        }
        // Only a change in percent pushes an update; when an extra is set, the two-argument
        // setPercent receives it.
        if (progress != this.target.getPercent()) {
            if (this.extra == null) {
                this.target.setPercent(progress);
            } else {
                this.target.setPercent(progress, this.extra);
            }
            if (progress == 100) {
                this.state = DownloadState.SUCCESS;
                this.target.downloadState = DownloadState.SUCCESS;
                postSuccessEvent();
            }
            // List-cover targets skip the per-change post, so they get only the completion event
            // posted above.
            if (this.target instanceof ListcoverDownloadConfig) {
                return;
            }
            postEvent();
        }
    }

    public void fail(String msg) {
        Log.e("DownloadTask", "fail: " + msg);
        this.state = DownloadState.FAIL;
        if (this.target == null) {
            return;
        }
        this.target.downloadState = DownloadState.FAIL;
        Log.e("DownloadTask", "updateProgress: 2");
        postEvent();
    }

    private void postEvent() {
        if (event == null) {
            initEvent();
        }
        if (event != null && !(event instanceof ListcoverDownloadEvent)) {
            EventBus.getDefault().post(event);
        }
    }

    private void postSuccessEvent() {
        if (event == null) {
            initEvent();
        }
        if (event != null && (event instanceof ListcoverDownloadEvent)) {
            EventBus.getDefault().post(event);
        }
    }
}
