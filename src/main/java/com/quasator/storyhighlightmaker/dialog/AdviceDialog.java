/*
 * Collects a line of free text in a modal dialog: onCreateView finds the views, setUiBeforShow
 * fills in the title and wires both buttons, and Send passes the trimmed text to AdviceCallback.
 * The view fields are set only by onCreateView, so setUiBeforShow depends on the base class
 * calling it first.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.R;

/**
 * Asks the user for advice under the given title. Send hands the text to the callback and closes;
 * an empty text is not sent.
 */
public class AdviceDialog extends BaseDialog<AdviceDialog> {
    private final String title;
    private final AdviceCallback callback;
    private TextView tvTitle;
    private EditText etAdvice;
    private TextView btSend;
    private TextView btCancel;

    public AdviceDialog(Context context, String title, AdviceCallback callback) {
        super(context);
        this.title = title;
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(mContext, R.layout.dialog_advice, null);
        tvTitle = view.findViewById(R.id.tv_title);
        etAdvice = view.findViewById(R.id.et_advice);
        btSend = view.findViewById(R.id.bt_send);
        btCancel = view.findViewById(R.id.bt_cancel);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // Touches outside the dialog do not close it, and Cancel closes it without calling the
        // callback.
        setCanceledOnTouchOutside(false);
        tvTitle.setText(title);
        btCancel.setOnClickListener(v -> dismiss());
        btSend.setOnClickListener(v -> {
            // Trimming turns input of only spaces into an empty string, so Send then does nothing
            // and the dialog stays open with its text.
            String advice = etAdvice.getText().toString().trim();
            if (TextUtils.isEmpty(advice)) {
                return;
            }
            // With no callback, Send still closes the dialog; when there is one, it runs before
            // dismiss.
            if (callback != null) {
                callback.send(advice);
            }
            dismiss();
        });
    }

    public interface AdviceCallback {
        void send(String advice);
    }
}
