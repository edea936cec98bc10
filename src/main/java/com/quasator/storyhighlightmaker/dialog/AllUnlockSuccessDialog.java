/*
 * Builds a purchase-confirmation dialog whose message and button handlers come from setters.
 * setMessage must be called before the dialog is shown, because its value is read once in
 * setUiBeforShow. The two callbacks are read at click time, so they can be set later. Both buttons
 * close the dialog first and only then notify.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.utils.billing.Goods;

/**
 * Tells the user a purchase went through: all features, or the single goods given to setMessage.
 * OK closes it and reports onClickCancel; the close icon reports onCancel when a CancelOnClick is
 * set.
 */
public class AllUnlockSuccessDialog extends BaseDialog<AllUnlockSuccessDialog> {
    private ImageView btCancel;
    private TextView btOk;
    private TextView tvMessage;
    private Goods goods;
    private AllUnlockSuccessOnClick callback;
    private CancelOnClick cancelOnClick;

    public interface AllUnlockSuccessOnClick {
        void onClickCancel();
    }

    public interface CancelOnClick {
        void onCancel();
    }

    public AllUnlockSuccessDialog(Context context) {
        super(context);
    }

    public void setCallback(AllUnlockSuccessOnClick callback) {
        this.callback = callback;
    }

    public void setCancelOnClick(CancelOnClick cancelOnClick) {
        this.cancelOnClick = cancelOnClick;
    }

    public void setMessage(Goods goods) {
        this.goods = goods;
    }

    @Override
    public View onCreateView() {
        @SuppressLint("InflateParams") View inflate = View.inflate(mContext, R.layout.dialog_all_unlock_success, null);
        btCancel = inflate.findViewById(R.id.bt_cancel);
        btOk = inflate.findViewById(R.id.bt_ok);
        tvMessage = inflate.findViewById(R.id.tv_message);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        // Without goods, the layout's own text stays. The abbreviation fills the string's
        // placeholder, except that "WC1" becomes "Watercolor"; any other value is passed on
        // unchanged.
        if (goods != null) {
            tvMessage.setText(mContext.getString(R.string.pu_unlock_good, "WC1".equals(goods.abbreviation) ? "Watercolor" : goods.abbreviation));
        }
        // Either listener may be absent, in which case its button only dismisses.
        btCancel.setOnClickListener(v -> {
            dismiss();
            if (cancelOnClick != null) cancelOnClick.onCancel();
        });
        btOk.setOnClickListener(v -> {
            dismiss();
            if (callback != null) callback.onClickCancel();
        });
    }
}
