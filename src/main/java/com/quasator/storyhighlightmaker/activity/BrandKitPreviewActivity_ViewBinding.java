/*
 * Connects a BrandKitPreviewActivity to its layout. The constructor finds the brand-kit recycler
 * and the unlock button under a source view and stores them in the activity's fields. It also
 * routes debounced taps on the button to onUnlock. unbind reverses all of this and may run only
 * once.
 */
package com.quasator.storyhighlightmaker.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.view.WrapRecycleView.WrapRecyclerView;

/**
 * Binds BrandKitPreviewActivity's views and its unlock click. unbind clears every field it set.
 */
public class BrandKitPreviewActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses the null to tell that it has already run.
   */
  private BrandKitPreviewActivity target;

  /**
   * A second reference to the unlock button, so unbind can still remove its listener after the
   * activity's own field is nulled.
   */
  private View viewBtUnlock;

  public BrandKitPreviewActivity_ViewBinding(BrandKitPreviewActivity target) {
    // The decor view is the root of the activity's window, so setContentView must already have
    // run, or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  public BrandKitPreviewActivity_ViewBinding(final BrandKitPreviewActivity target, View source) {
    this.target = target;

    View view;
    target.rvBrandKit = Utils.findRequiredViewAsType(source, R.id.rvBrandKit, "field 'rvBrandKit'", WrapRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.bt_unlock, "field 'bt_unlock' and method 'onUnlock'");
    target.bt_unlock = view;
    viewBtUnlock = view;
    // Butter Knife's debouncing listener ignores a second click that arrives before its posted
    // re-enable runs, so a quick double tap calls onUnlock once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnlock();
      }
    });
  }

  @Override
  public void unbind() {
    BrandKitPreviewActivity target = this.target;
    // A repeated unbind throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvBrandKit = null;
    target.bt_unlock = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    viewBtUnlock.setOnClickListener(null);
    viewBtUnlock = null;
  }
}
