/*
 * A tutorial prompt that a touch outside cannot close. A close icon simply dismisses it. An
 * underlined how-to link reports the tap to the callback and then dismisses. Both listeners are
 * attached in setUiBeforShow, which uses the views found in onCreateView.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;

public class TutorialDialog extends BaseDialog<TutorialDialog> {
    private TutorialDialogCallback callback;
    private ImageView btClose;
    private TextView btHowto;

    public TutorialDialog(Context context, TutorialDialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.pop_save_tutorial, null);
        btClose = view.findViewById(R.id.bt_close);
        btHowto = view.findViewById(R.id.bt_howto);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        // setFlags replaces every existing paint flag with the underline flag alone, rather than
        // adding it to them.
        btHowto.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btHowto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes from this link only when a callback exists. Without one, a tap
                // on the link does nothing.
                if (callback != null) {
                    // The callback runs before dismiss, so it is called while the dialog is still
                    // showing.
                    callback.onTutorialClick();
                    dismiss();
                }
            }
        });
    }

    public interface TutorialDialogCallback {
        /**
         * on how to click.
         */
        void onTutorialClick();
    }
}
