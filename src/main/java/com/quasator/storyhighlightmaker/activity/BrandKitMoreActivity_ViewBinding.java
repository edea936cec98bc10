/*
 * Looks up four required views by id under a root view, stores them in the activity's fields, and
 * later releases them. Nothing here checks for a second unbind call beyond the guard in unbind.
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
 * Binds BrandKitMoreActivity's views. unbind clears every field it set.
 */
public class BrandKitMoreActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the activity's fields; null afterwards marks the bindings as cleared.
   */
  private BrandKitMoreActivity target;

  public BrandKitMoreActivity_ViewBinding(BrandKitMoreActivity target) {
    // The decor view roots the whole window, so ids anywhere in the set content view are found.
    this(target, target.getWindow().getDecorView());
  }

  public BrandKitMoreActivity_ViewBinding(BrandKitMoreActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted text names
    // the field in that error.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'rvList'", RecyclerView.class);
    target.flTop = Utils.findRequiredViewAsType(source, R.id.fl_top, "field 'flTop'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BrandKitMoreActivity target = this.target;
    // A second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.tvTitle = null;
    target.rvList = null;
    target.flTop = null;
  }
}
