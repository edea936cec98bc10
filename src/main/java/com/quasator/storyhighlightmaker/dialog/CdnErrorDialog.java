/*
 * Tells the user about a content-loading failure and offers two ways out. One closes the dialog.
 * The other closes it and opens the feedback screen, using the Activity kept from the constructor.
 * Outside taps cannot cancel it.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.feedback.FeedbackActivity;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;

public class CdnErrorDialog extends BaseDialog<CdnErrorDialog> {

    private View btnOk;

    private View btnFeedback;

    /**
     * Kept so the feedback button can start an activity from it.
     */
    private Activity activity;

    public CdnErrorDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    public View onCreateView() {
        // 初始化布局及控件
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_cdn_error, null);

        btnOk = inflate.findViewById(R.id.btn_ok);
        btnFeedback = inflate.findViewById(R.id.btn_feedback);

        return inflate;
    }

    @Override
    public void setUiBeforShow() {

        setCanceledOnTouchOutside(false);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the feedback screen is started, so it is not left
                // showing behind it.
                dismiss();
                // Without an activity, the feedback button only closes the dialog.
                if (activity != null)
                    activity.startActivity(new Intent(activity, FeedbackActivity.class));
            }
        });
    }


    @Override
    public void show() {
        super.show();
    }
}
