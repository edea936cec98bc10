package com.quasator.storyhighlightmaker.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quasator.storyhighlightmaker.MyApplication;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.bean.IconManagerBean;
import com.quasator.storyhighlightmaker.manager.UserManager;

/**
 * The sticker panel's group manager: the sticker groups in the user's order, each with a switch
 * that shows or hides it in the panel. Each change is kept at once; the caller's dismiss listener
 * refreshes the panel.
 */
public class IconManagerDialog extends BaseDialog<IconManagerDialog> {
    private LinearLayout llGroups;
    private View btDone;

    public IconManagerDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(MyApplication.appContext, R.layout.dialog_icon_manager, null);
        llGroups = view.findViewById(R.id.ll_groups);
        btDone = view.findViewById(R.id.bt_done);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        llGroups.removeAllViews();
        for (IconManagerBean bean : UserManager.getInstance().getUserIconManger()) {
            Switch item = new Switch(mContext);
            item.setText(bean.name);
            item.setChecked(!bean.isInvisiable);
            item.setOnCheckedChangeListener((v, checked) -> {
                bean.isInvisiable = !checked;
                UserManager.getInstance().saveUserIconManger();
            });
            llGroups.addView(item, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        btDone.setOnClickListener(v -> dismiss());
    }
}
