/*
 * Shows a tip with two buttons: close dismisses it, while the filter button only notifies the
 * ButtonCallback set through setClickFilter.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;

/**
 * Tells the user that stickers can be found by tags; its button hands over to the filter.
 */
public class FilterTipDialog extends BaseDialog<FilterTipDialog> {
    private ButtonCallback callback;
    private TextView btFilter;
    private TextView btClose;

    public FilterTipDialog(Context context) {
        super(context);
    }

    /**
     * The callback is read at click time, so it may be set before or after show.
     */
    public void setClickFilter(ButtonCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_filter_tip, null);
        btFilter = view.findViewById(R.id.bt_filter);
        btClose = view.findViewById(R.id.bt_close);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // The filter button does not dismiss, so the dialog stays on screen unless the callback
        // closes it. With no callback set, the tap does nothing.
        btFilter.setOnClickListener(v -> {
            if (callback != null) {
                callback.clickButton();
            }
        });
        btClose.setOnClickListener(v -> dismiss());
    }

    public interface ButtonCallback {
        void clickButton();
    }
}
