/*
 * Wires RateUsActivity's rate and close buttons to its onClick through ButterKnife's debouncing
 * listeners, and keeps both views so unbind can detach their listeners and drop the references.
 * unbind can run only once; a second call throws.
 */
package com.quasator.storyhighlightmaker.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quasator.storyhighlightmaker.R;

/**
 * Binds RateUsActivity's click handlers. unbind detaches them.
 */
public class RateUsActivity_ViewBinding implements Unbinder {
  private RateUsActivity target;

  private View viewBtnRate;

  private View viewBtnClose;

  public RateUsActivity_ViewBinding(RateUsActivity target) {
    // The window's decor view is used as the root, so this constructor must run after the
    // activity's layout has been set, or the required views are not found.
    this(target, target.getWindow().getDecorView());
  }

  public RateUsActivity_ViewBinding(final RateUsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_rate, "method 'onClick'");
    viewBtnRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // target doubles as the bound flag: it is null after the first unbind, so a second call fails
    // here instead of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewBtnRate.setOnClickListener(null);
    viewBtnRate = null;
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}
