/*
 * Looks up HomeLogoActivity's five views inside a root view and stores them in its fields, then
 * clears them all again on unbind.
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
 * Binds HomeLogoActivity's views. unbind clears every field it set.
 */
public class HomeLogoActivity_ViewBinding implements Unbinder {
  private HomeLogoActivity target;

  public HomeLogoActivity_ViewBinding(HomeLogoActivity target) {
    // Uses the window's decor view, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public HomeLogoActivity_ViewBinding(HomeLogoActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or has the wrong type, so layout and fields must
    // agree.
    target.flTop = Utils.findRequiredViewAsType(source, R.id.fl_top, "field 'flTop'", RelativeLayout.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HomeLogoActivity target = this.target;
    // A second unbind throws instead of clearing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flTop = null;
    target.btnBack = null;
    target.tvTitle = null;
    target.tvCount = null;
    target.recyclerView = null;
  }
}
