/*
 * Looks up FastCustomActivity's four views by resource id and assigns them to the activity's
 * fields. Its unbind nulls those fields and throws if called again.
 */
package com.quasator.storyhighlightmaker.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.view.MyViewPager;

/**
 * Binds FastCustomActivity's views. unbind clears every field it set.
 */
public class FastCustomActivity_ViewBinding implements Unbinder {
  private FastCustomActivity target;

  /**
   * Searches from the window's decor view, so the activity's layout must be set before this runs.
   */
  public FastCustomActivity_ViewBinding(FastCustomActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FastCustomActivity_ViewBinding(FastCustomActivity target, View source) {
    this.target = target;

    // A missing id or a view of a different class makes the required lookup throw, naming the
    // field.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageView.class);
    target.flTop = Utils.findRequiredViewAsType(source, R.id.fl_top, "field 'flTop'", RelativeLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", MyViewPager.class);
    target.llPoint = Utils.findRequiredViewAsType(source, R.id.ll_point, "field 'llPoint'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Clearing this.target first is what makes a second unbind hit the exception.
    FastCustomActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.flTop = null;
    target.viewPager = null;
    target.llPoint = null;
  }
}
