/*
 * A progress dialog for a save job. It shows a pie-style progress view and a text label, which the
 * caller drives through setProgress and setProgressText. A cancel label is hidden at first and
 * appears 3000 ms after setup. Tapping it only tells the listener, which decides what to do.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.ThreadHelper;
import com.quasator.storyhighlightmaker.view.ProgressView;

public class SaveSdWorkProgressDialog extends BaseDialog<SaveSdWorkProgressDialog> {
    private Context context;
    private DialogCommonListener deleteCallback;
    private ProgressView progressPieView;
    private TextView tvProgress;
    private TextView tvCancel;

    public SaveSdWorkProgressDialog(Context context, DialogCommonListener deleteCallback) {
        super(context);
        this.context = context;
        this.deleteCallback = deleteCallback;
        // Set in the constructor, so a touch outside the dialog cannot close it while the save is
        // running.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        // Inflating against the dialog's control container with attachToRoot false lets the root's
        // layout params come from that parent without adding the view to it.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_save_sd_work_progress, mLlControlHeight, false);
        progressPieView = view.findViewById(R.id.progress_pie_view);
        tvProgress = view.findViewById(R.id.tv_progress);
        tvCancel = view.findViewById(R.id.tv_cancel);
        return view;
    }

    /**
     * This only works after onCreateView has created progressPieView; the value goes straight to
     * ProgressView.updateProgress.
     */
    public void setProgress(float progress) {
        progressPieView.updateProgress(progress);
    }

    public void setProgressText(String text) {
        tvProgress.setText(text);
    }

    @Override
    public void setUiBeforShow() {
        tvCancel.setVisibility(View.INVISIBLE);
        // The tap does not dismiss the dialog; closing it, if wanted, is up to the listener.
        tvCancel.setOnClickListener((view) -> {
            deleteCallback.onAny();
        });
        // 3秒后显示cancel按钮
        ThreadHelper.runOnUIThread(() -> {
            if (tvCancel != null) {
                tvCancel.setVisibility(View.VISIBLE);
            }
        }, 3000L);
    }

    /**
     * Single-method listener called when the user taps cancel.
     */
    public interface DialogCommonListener {
        void onAny();
    }
}
