/*
 * Connects a CropMediaActivity to its layout. The constructor resolves each view id under a source
 * view and writes the view into the matching activity field. For the back, done, undo and scale
 * buttons, it adds a debounced click listener that calls the activity's onClick with the tapped
 * view. The clickable views are kept a second time in private fields, so unbind can null the
 * activity's fields first and still detach every listener. One bind is meant to be followed by
 * exactly one unbind; a second unbind throws.
 */
package com.quasator.storyhighlightmaker.activity;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.edmodo.cropper.CropImageView;
import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.view.MyImageView;

/**
 * Binds CropMediaActivity's views by id and sends clicks on back, done, undo and the ratio buttons to onClick.
 */
public class CropMediaActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind. A null here is how unbind recognises a repeated
   * call.
   */
  private CropMediaActivity target;

  /**
   * Private copies of each clickable view, independent of the activity's fields. unbind needs them
   * to clear the listeners once the activity no longer points at the views.
   */
  private View viewIvBack;

  private View viewIvDone;

  private View viewIvUndo;

  /**
   * One kept view per scale button, matched in unbind by a setOnClickListener(null) and a null
   * assignment.
   */
  private View viewIvScaleFree;

  private View viewIvScaleOriginal;

  private View viewIvScale11;

  private View viewIvScale12;

  private View viewIvScale21;

  private View viewIvScale23;

  private View viewIvScale32;

  private View viewIvScale34;

  private View viewIvScale43;

  private View viewIvScale45;

  private View viewIvScale54;

  private View viewIvScale916;

  private View viewIvScale169;

  /**
   * Binds against the whole window, so it must run after the layout is set; otherwise the first
   * required lookup throws.
   */
  public CropMediaActivity_ViewBinding(CropMediaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The listeners below capture the final target and call it on every click until unbind takes
   * them off.
   */
  public CropMediaActivity_ViewBinding(final CropMediaActivity target, View source) {
    this.target = target;

    // A single local is reused for every clickable view: found untyped, cast for the field, then
    // kept for unbind.
    View view;
    // A required lookup: if the id is absent under source, Butter Knife throws with this
    // description, which names the field and the click method.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
    // The cast throws, naming the field, when the view is not an ImageView, so a layout change to
    // another widget type fails here.
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    // Every listener forwards the view itself, so a single onClick in the activity serves all
    // these buttons. Debouncing drops a click that arrives before the previous one's re-enable has
    // run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivDone, "field 'ivDone' and method 'onClick'");
    target.ivDone = Utils.castView(view, R.id.ivDone, "field 'ivDone'", ImageView.class);
    viewIvDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Non-clickable views are looked up and type-checked in a single step; no private copy is kept
    // for them.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", HorizontalScrollView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    // The crop view comes from the cropper library; only its type is checked here.
    target.cropImageView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'cropImageView'", CropImageView.class);
    target.cropDebugHint = Utils.findRequiredViewAsType(source, R.id.cropDebugHint, "field 'cropDebugHint'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    // The undo button sits between the container lookups. Since lookups are independent, their
    // order has no effect.
    view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onClick'");
    target.ivUndo = Utils.castView(view, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
    viewIvUndo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    // Each scale button follows the same pattern: required lookup, cast to ImageView, private
    // copy, forwarding listener.
    view = Utils.findRequiredView(source, R.id.ivScaleFree, "field 'ivScaleFree' and method 'onClick'");
    target.ivScaleFree = Utils.castView(view, R.id.ivScaleFree, "field 'ivScaleFree'", ImageView.class);
    viewIvScaleFree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivScaleOriginal, "field 'ivScaleOriginal' and method 'onClick'");
    target.ivScaleOriginal = Utils.castView(view, R.id.ivScaleOriginal, "field 'ivScaleOriginal'", ImageView.class);
    viewIvScaleOriginal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivScale11, "field 'ivScale11' and method 'onClick'");
    target.ivScale11 = Utils.castView(view, R.id.ivScale11, "field 'ivScale11'", ImageView.class);
    viewIvScale11 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivScale12, "field 'ivScale12' and method 'onClick'");
    target.ivScale12 = Utils.castView(view, R.id.ivScale12, "field 'ivScale12'", ImageView.class);
    viewIvScale12 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivScale21, "field 'ivScale21' and method 'onClick'");
    target.ivScale21 = Utils.castView(view, R.id.ivScale21, "field 'ivScale21'", ImageView.class);
    viewIvScale21 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivScale23, "field 'ivScale23' and method 'onClick'");
    target.ivScale23 = Utils.castView(view, R.id.ivScale23, "field 'ivScale23'", ImageView.class);
    viewIvScale23 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivScale32, "field 'ivScale32' and method 'onClick'");
    target.ivScale32 = Utils.castView(view, R.id.ivScale32, "field 'ivScale32'", ImageView.class);
    viewIvScale32 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivScale34, "field 'ivScale34' and method 'onClick'");
    target.ivScale34 = Utils.castView(view, R.id.ivScale34, "field 'ivScale34'", ImageView.class);
    viewIvScale34 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivScale43, "field 'ivScale43' and method 'onClick'");
    target.ivScale43 = Utils.castView(view, R.id.ivScale43, "field 'ivScale43'", ImageView.class);
    viewIvScale43 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivScale45, "field 'ivScale45' and method 'onClick'");
    target.ivScale45 = Utils.castView(view, R.id.ivScale45, "field 'ivScale45'", ImageView.class);
    viewIvScale45 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivScale54, "field 'ivScale54' and method 'onClick'");
    target.ivScale54 = Utils.castView(view, R.id.ivScale54, "field 'ivScale54'", ImageView.class);
    viewIvScale54 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivScale916, "field 'ivScale916' and method 'onClick'");
    target.ivScale916 = Utils.castView(view, R.id.ivScale916, "field 'ivScale916'", ImageView.class);
    viewIvScale916 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The final scale button. Adding one more requires a field, this block, and two lines in
    // unbind.
    view = Utils.findRequiredView(source, R.id.ivScale169, "field 'ivScale169' and method 'onClick'");
    target.ivScale169 = Utils.castView(view, R.id.ivScale169, "field 'ivScale169'", ImageView.class);
    viewIvScale169 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Taken into a local first, so the binding is marked unbound before any field of the activity
    // is touched.
    CropMediaActivity target = this.target;
    // Throws on a second call rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All view fields that the constructor set are cleared, so later reads of them in the activity
    // return null.
    target.ivBack = null;
    target.ivDone = null;
    target.scrollView = null;
    target.imageView = null;
    target.cropImageView = null;
    target.cropDebugHint = null;
    target.container = null;
    target.ivUndo = null;
    target.mainContainer = null;
    target.ivScaleFree = null;
    target.ivScaleOriginal = null;
    target.ivScale11 = null;
    target.ivScale12 = null;
    target.ivScale21 = null;
    target.ivScale23 = null;
    target.ivScale32 = null;
    target.ivScale34 = null;
    target.ivScale43 = null;
    target.ivScale45 = null;
    target.ivScale54 = null;
    target.ivScale916 = null;
    target.ivScale169 = null;

    // Listeners come off the kept views, releasing each anonymous listener's hold on the activity.
    // The kept references are then cleared too.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvDone.setOnClickListener(null);
    viewIvDone = null;
    viewIvUndo.setOnClickListener(null);
    viewIvUndo = null;
    viewIvScaleFree.setOnClickListener(null);
    viewIvScaleFree = null;
    viewIvScaleOriginal.setOnClickListener(null);
    viewIvScaleOriginal = null;
    viewIvScale11.setOnClickListener(null);
    viewIvScale11 = null;
    viewIvScale12.setOnClickListener(null);
    viewIvScale12 = null;
    viewIvScale21.setOnClickListener(null);
    viewIvScale21 = null;
    viewIvScale23.setOnClickListener(null);
    viewIvScale23 = null;
    viewIvScale32.setOnClickListener(null);
    viewIvScale32 = null;
    viewIvScale34.setOnClickListener(null);
    viewIvScale34 = null;
    viewIvScale43.setOnClickListener(null);
    viewIvScale43 = null;
    viewIvScale45.setOnClickListener(null);
    viewIvScale45 = null;
    viewIvScale54.setOnClickListener(null);
    viewIvScale54 = null;
    viewIvScale916.setOnClickListener(null);
    viewIvScale916 = null;
    viewIvScale169.setOnClickListener(null);
    viewIvScale169 = null;
  }
}
