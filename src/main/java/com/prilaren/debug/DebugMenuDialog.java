/*
 * Shows a fixed menu of four actions. Three open a debug screen and the last one just closes the
 * menu. Every action dismisses the dialog first, so it is not left over the screen it opens.
 */
package com.prilaren.debug;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prilaren.common.R;
import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.googleanalysis.debug.activity.EventSelectActivity;

/**
 * Debug menu shown by Debugger. It links to the event-statistics screen, the crash browser and
 * the app's own debug dialog.
 */
public class DebugMenuDialog extends Dialog {
    public DebugMenuDialog(Context context) {
        this(context, 0);
    }

    /**
     * The style is always R.style.Dialog.
     */
    public DebugMenuDialog(Context context, int themeResId) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById searches the content view.
        setContentView(R.layout.dialog_debug_menu);
        initViews();
    }

    private void initViews(){
        findViewById(R.id.tv_event_debug).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only handler that checks for a null context before starting an
                // activity.
                if(getContext() == null){
                    return;
                }
                dismiss();
                Intent intent = new Intent(getContext(), EventSelectActivity.class);
                getContext().startActivity(intent);
            }
        });
        findViewById(R.id.tv_crash_debug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(getContext(), CrashBrowseActivity.class);
                getContext().startActivity(intent);
            }
        });
        // Opens the app's own debug dialog with the same context, after this menu is gone.
        findViewById(R.id.tv_app_debug).setOnClickListener(v -> {
            dismiss();
            new com.quasator.storyhighlightmaker.dialog.DebugDialog(getContext()).show();
        });
        findViewById(R.id.tv_close).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
