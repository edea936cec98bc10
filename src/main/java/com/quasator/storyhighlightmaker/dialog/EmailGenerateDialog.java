/*
 * Checks an email address in a modal dialog before handing it on. Generate trims the input and
 * matches it against Android's Patterns.EMAIL_ADDRESS. On a failure it shows a toast and leaves
 * the dialog open with the text; on a success it closes the dialog and then calls the callback.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.ToastUtil;

/**
 * Asks for the email a commercial licence is issued to, after a commercial purchase. Generate
 * hands a well-formed address to PersonalCallback.generate and closes.
 */
public class EmailGenerateDialog extends BaseDialog<EmailGenerateDialog> {
    private final PersonalCallback callback;
    private ImageView btCancel;
    private EditText etEmail;
    private TextView btGenerate;

    public interface PersonalCallback {
        void generate(String email);
    }

    public EmailGenerateDialog(Context context, PersonalCallback callback) {
        super(context);
        // The callback is called on Generate without a null check, so the constructor needs a
        // non-null one.
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        @SuppressLint("InflateParams") View inflate = View.inflate(mContext, R.layout.dialog_email_generate, null);
        btCancel = inflate.findViewById(R.id.bt_cancel);
        etEmail = inflate.findViewById(R.id.et_email);
        btGenerate = inflate.findViewById(R.id.bt_generate);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        // Cancel closes the dialog without calling the callback.
        btCancel.setOnClickListener(v -> dismiss());
        btGenerate.setOnClickListener(v -> {
            String email = etEmail.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                ToastUtil.showMessageShort(mContext.getString(R.string.pu_email_invalid));
                return;
            }
            dismiss();
            callback.generate(email);
        });
    }
}
