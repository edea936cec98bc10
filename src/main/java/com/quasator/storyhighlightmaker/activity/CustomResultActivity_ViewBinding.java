/*
 * Connects a CustomResultActivity to its layout by finding nine ids under a source view and
 * writing them into the activity's fields. No click listeners are set, so unbind only has to null
 * those fields, and it may run once.
 */
package com.quasator.storyhighlightmaker.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quasator.storyhighlightmaker.R;

/**
 * Binds CustomResultActivity's views. unbind clears every field it set.
 */
public class CustomResultActivity_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; a null here means the binding has already been released.
   */
  private CustomResultActivity target;

  public CustomResultActivity_ViewBinding(CustomResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CustomResultActivity_ViewBinding(CustomResultActivity target, View source) {
    this.target = target;

    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageView.class);
    // btnCancel and btnRemake are stored as plain Views, found without a type check. The other
    // lookups throw if the view's class differs from the declared one.
    target.btnCancel = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel'");
    // The id and the field name differ here; the description names the field, so a failed lookup
    // points at rvList.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'rvList'", RecyclerView.class);
    target.btnRemake = Utils.findRequiredView(source, R.id.bt_remake, "field 'btnRemake'");
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.rlResult = Utils.findRequiredViewAsType(source, R.id.rl_result, "field 'rlResult'", RelativeLayout.class);
    target.rlLoading = Utils.findRequiredViewAsType(source, R.id.rl_loading, "field 'rlLoading'", RelativeLayout.class);
    target.flTop = Utils.findRequiredViewAsType(source, R.id.fl_top, "field 'flTop'", RelativeLayout.class);
    target.rlError = Utils.findRequiredViewAsType(source, R.id.rl_error, "field 'rlError'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CustomResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.btnCancel = null;
    target.rvList = null;
    target.btnRemake = null;
    target.tvProgress = null;
    target.rlResult = null;
    target.rlLoading = null;
    target.flTop = null;
    target.rlError = null;
  }
}
