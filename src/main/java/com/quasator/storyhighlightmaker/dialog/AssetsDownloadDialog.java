/*
 * Ties a progress dialog to EventBus only while it is shown: show registers it and onStop
 * unregisters it. In between, each ImageDownloadEvent for this very imageConfig updates the
 * percent and rechecks the state. onDownloadState is the single place that ends the dialog: it
 * closes on SUCCESS or FAIL and leaves the dialog open in any other state.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.event.ImageDownloadEvent;
import com.quasator.storyhighlightmaker.download.DownloadState;
import com.quasator.storyhighlightmaker.download.ImageConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the progress of the download the caller started for imageConfig (ResManager.downloadImage).
 * When every file is in place it closes and tells the callback; a failed download closes it and
 * shows CdnErrorDialog. Closing it any other way drops the result.
 */
public class AssetsDownloadDialog extends BaseDialog<AssetsDownloadDialog> {

    private final Activity activity;
    private final AssetsDownloadCallback callback;
    private final ImageConfig imageConfig;
    private TextView tvProgress;

    public AssetsDownloadDialog(Activity activity, AssetsDownloadCallback callback, ImageConfig imageConfig) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        this.imageConfig = imageConfig;
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_assets_download, null);
        tvProgress = inflate.findViewById(R.id.tv_progress);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        // Reads the percent from imageConfig itself, so a value of 40 shows "40%".
        tvProgress.setText(imageConfig.getPercent() + "%");
    }

    @Override
    public void show() {
        super.show();
        // Registering after super.show pairs with the unregister in onStop. show must not be
        // called again while the dialog is shown, since EventBus rejects a second registration of
        // the same object.
        EventBus.getDefault().register(this);
        // The download may have ended before this dialog listened for it.
        onDownloadState();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN delivery runs this on the UI thread whatever thread posts the event, so views can be
     * touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(ImageDownloadEvent event) {
        // The check compares references, so events for other downloads are ignored even when their
        // config has equal content.
        if (event.target != imageConfig) {
            return;
        }
        if (tvProgress != null) {
            tvProgress.setText(imageConfig.getPercent() + "%");
        }
        onDownloadState();
    }

    private void onDownloadState() {
        if (imageConfig.downloadState == DownloadState.SUCCESS) {
            dismiss();
            // The dialog is dismissed before the callback runs, so the caller finds it already
            // closed.
            if (callback != null) {
                callback.onDownloadFinished();
            }
        } else if (imageConfig.downloadState == DownloadState.FAIL) {
            dismiss();
            new CdnErrorDialog(activity).show();
        }
    }

    public interface AssetsDownloadCallback {
        void onDownloadFinished();
    }
}
