/*
 * Debug dialog with a button that starts a project export through ExportProjectManager and a text
 * view showing the app id returned by AdLibConfigGenerator.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.AdLibConfigGenerator;
import com.quasator.storyhighlightmaker.R;

public class DebugDialog extends BaseDialog<DebugDialog> {
    private Context context;
    private TextView appIdBtn;

    public DebugDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateView() {
        // Inflating against mLlControlHeight without attaching it lets the root take layout params
        // from that parent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.debug_dialog, mLlControlHeight, false);
        appIdBtn = view.findViewById(R.id.btn_app_id);
        view.findViewById(R.id.btn_export).setOnClickListener(v -> com.quasator.storyhighlightmaker.manager.ExportProjectManager.getInstance().exportProject());

        return view;
    }

    @Override
    public void setUiBeforShow() {
        // Set in setUiBeforShow, so the app id text is read again on every showing.
        appIdBtn.setText(AdLibConfigGenerator.logAppId(context));
    }
}
