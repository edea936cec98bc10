/*
 * Connects CropBackgroundActivity's annotated fields and click method to the views of its inflated
 * layout. The constructor looks up each view by id under a source view, which is the window's
 * decor view by default, and casts it to the field's type. The back, undo and done buttons each
 * get a listener that calls target.onClick. unbind clears the fields and removes those listeners,
 * and can run only once.
 */
package com.quasator.storyhighlightmaker.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.edmodo.cropper.CropImageView;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.view.MyImageView;

public class CropBackgroundActivity_ViewBinding implements Unbinder {
  private CropBackgroundActivity target;

  /**
   * Button views are kept only so unbind can remove their click listeners.
   */
  private View view2131165519;

  private View view2131165520;

  private View view2131165538;

  public CropBackgroundActivity_ViewBinding(CropBackgroundActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CropBackgroundActivity_ViewBinding(final CropBackgroundActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife's required lookups throw, naming the field, if the id is absent or the view has
    // another type.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    view2131165519 = view;
    // ButterKnife's debouncing listener drops a second click that arrives before the first has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onClick'");
    target.ivUndo = Utils.castView(view, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
    view2131165538 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivDone, "field 'ivDone' and method 'onClick'");
    target.ivDone = Utils.castView(view, R.id.ivDone, "field 'ivDone'", ImageView.class);
    view2131165520 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cropImageView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'cropImageView'", CropImageView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.cropDebugHint = Utils.findRequiredViewAsType(source, R.id.cropDebugHint, "field 'cropDebugHint'", TextView.class);
  }

  @Override
  public void unbind() {
    CropBackgroundActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainContainer = null;
    target.container = null;
    target.ivBack = null;
    target.ivUndo = null;
    target.ivDone = null;
    target.cropImageView = null;
    target.imageView = null;
    target.cropDebugHint = null;

    // Removing the listeners stops the views from holding the activity through their callbacks.
    view2131165519.setOnClickListener(null);
    view2131165519 = null;
    view2131165538.setOnClickListener(null);
    view2131165538 = null;
    view2131165520.setOnClickListener(null);
    view2131165520 = null;
  }
}
