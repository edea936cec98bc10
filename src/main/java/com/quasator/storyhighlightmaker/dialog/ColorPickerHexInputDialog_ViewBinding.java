/*
 * Connects ColorPickerHexInputDialog's fields to the views in its layout and routes their events
 * to the dialog. The constructor looks up each id and stores the typed view in the dialog's field.
 * For clickable views it also keeps the view in a field of its own, so unbind can detach the
 * listener later. unbind reverses all of this once, and the dialog must not use the bound fields
 * after that.
 */
package com.quasator.storyhighlightmaker.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.quasator.storyhighlightmaker.R;

/**
 * Binds the hex keypad's views by id; key, done, cancel, dye and blank-space clicks go to onViewClicked, a long press on delete to onDeleteLongClick.
 */
public class ColorPickerHexInputDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound; unbind sets it to null, which marks the binding as cleared.
   */
  private ColorPickerHexInputDialog target;

  /**
   * Each viewX field holds a view that was given a listener here and is kept only so unbind can
   * remove that listener. Views bound without a listener get no such field.
   */
  private View viewTv0;

  private View viewTv1;

  private View viewTv2;

  private View viewTv3;

  private View viewTv4;

  private View viewTv5;

  private View viewTv6;

  private View viewTv7;

  private View viewTv8;

  private View viewTv9;

  private View viewTvA;

  private View viewTvB;

  private View viewTvC;

  private View viewTvDelete;

  private View viewTvDone;

  private View viewTvD;

  private View viewTvE;

  private View viewTvF;

  private View viewTvCancel;

  private View viewBtnDye;

  private View viewBlankSpace;

  /**
   * Uses the dialog window's decor view as the root, so the dialog's content must be in place
   * before this runs, or the lookups fail.
   */
  public ColorPickerHexInputDialog_ViewBinding(ColorPickerHexInputDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A lookup that finds no view, or finds a view of another type, throws at once with the quoted
   * field description. A layout change that drops or retypes one of these ids therefore fails here
   * rather than later.
   */
  public ColorPickerHexInputDialog_ViewBinding(final ColorPickerHexInputDialog target, View source) {
    this.target = target;

    View view;
    // The hex text field is bound without a listener, so it has no view field and unbind only
    // nulls it.
    target.etHex = Utils.findRequiredViewAsType(source, R.id.color_message, "field 'etHex'", EditText.class);
    // Clickable views are found untyped first and then cast. The untyped view takes the listener
    // and is stored, while the typed one goes into the dialog's field.
    view = Utils.findRequiredView(source, R.id.tv0, "field 'tv0' and method 'onViewClicked'");
    target.tv0 = Utils.castView(view, R.id.tv0, "field 'tv0'", TextView.class);
    viewTv0 = view;
    // DebouncingOnClickListener drops clicks on any debounced view until the main thread has run
    // its posted re-enable, so a quick double tap on a key counts once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every key passes its own view to the shared onViewClicked, and that view is the only
        // thing that tells the keys apart.
        target.onViewClicked(p0);
      }
    });
    // Keys 1 to 9 and A to F repeat the same three steps as key 0: typed field, stored view,
    // debounced click.
    view = Utils.findRequiredView(source, R.id.tv1, "field 'tv1' and method 'onViewClicked'");
    target.tv1 = Utils.castView(view, R.id.tv1, "field 'tv1'", TextView.class);
    viewTv1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv2, "field 'tv2' and method 'onViewClicked'");
    target.tv2 = Utils.castView(view, R.id.tv2, "field 'tv2'", TextView.class);
    viewTv2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv3, "field 'tv3' and method 'onViewClicked'");
    target.tv3 = Utils.castView(view, R.id.tv3, "field 'tv3'", TextView.class);
    viewTv3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv4, "field 'tv4' and method 'onViewClicked'");
    target.tv4 = Utils.castView(view, R.id.tv4, "field 'tv4'", TextView.class);
    viewTv4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv5, "field 'tv5' and method 'onViewClicked'");
    target.tv5 = Utils.castView(view, R.id.tv5, "field 'tv5'", TextView.class);
    viewTv5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv6, "field 'tv6' and method 'onViewClicked'");
    target.tv6 = Utils.castView(view, R.id.tv6, "field 'tv6'", TextView.class);
    viewTv6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv7, "field 'tv7' and method 'onViewClicked'");
    target.tv7 = Utils.castView(view, R.id.tv7, "field 'tv7'", TextView.class);
    viewTv7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv8, "field 'tv8' and method 'onViewClicked'");
    target.tv8 = Utils.castView(view, R.id.tv8, "field 'tv8'", TextView.class);
    viewTv8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv9, "field 'tv9' and method 'onViewClicked'");
    target.tv9 = Utils.castView(view, R.id.tv9, "field 'tv9'", TextView.class);
    viewTv9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvA, "field 'tvA' and method 'onViewClicked'");
    target.tvA = Utils.castView(view, R.id.tvA, "field 'tvA'", TextView.class);
    viewTvA = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvB, "field 'tvB' and method 'onViewClicked'");
    target.tvB = Utils.castView(view, R.id.tvB, "field 'tvB'", TextView.class);
    viewTvB = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvC, "field 'tvC' and method 'onViewClicked'");
    target.tvC = Utils.castView(view, R.id.tvC, "field 'tvC'", TextView.class);
    viewTvC = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Delete is the one view with two listeners; a short tap goes through onViewClicked like the
    // keys.
    view = Utils.findRequiredView(source, R.id.tvDelete, "field 'tvDelete' and methods 'onViewClicked' and 'onDeleteLongClick'");
    target.tvDelete = Utils.castView(view, R.id.tvDelete, "field 'tvDelete'", TextView.class);
    viewTvDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The long press is not debounced. Its boolean goes back to Android: true consumes the long
    // press so no click follows when the finger lifts, and false lets the click through as well.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onDeleteLongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvDone, "field 'tvDone' and method 'onViewClicked'");
    // Done is an ImageView, not a TextView like the keys; if the layout changes its type, the cast
    // throws.
    target.tvDone = Utils.castView(view, R.id.tvDone, "field 'tvDone'", ImageView.class);
    viewTvDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvD, "field 'tvD' and method 'onViewClicked'");
    target.tvD = Utils.castView(view, R.id.tvD, "field 'tvD'", TextView.class);
    viewTvD = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvE, "field 'tvE' and method 'onViewClicked'");
    target.tvE = Utils.castView(view, R.id.tvE, "field 'tvE'", TextView.class);
    viewTvE = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvF, "field 'tvF' and method 'onViewClicked'");
    target.tvF = Utils.castView(view, R.id.tvF, "field 'tvF'", TextView.class);
    viewTvF = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Cancel and Done also go through onViewClicked, so what closing the keypad does is decided
    // there, not here.
    view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", TextView.class);
    viewTvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // rlabcdef and newColorPanel are bound as fields only, with no listener and therefore no view
    // field.
    target.rlabcdef = Utils.findRequiredViewAsType(source, R.id.rl_abcdrf, "field 'rlabcdef'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_dye, "field 'btnDye' and method 'onViewClicked'");
    // The dye button is also an ImageView and is debounced like the keys.
    target.btnDye = Utils.castView(view, R.id.bt_dye, "field 'btnDye'", ImageView.class);
    viewBtnDye = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.newColorPanel = Utils.findRequiredView(source, R.id.color_view, "field 'newColorPanel'");
    // The blank area is bound as a plain View, and clicking it goes to onViewClicked like the
    // buttons.
    view = Utils.findRequiredView(source, R.id.blank_space, "field 'blankSpace' and method 'onViewClicked'");
    target.blankSpace = Utils.castView(view, R.id.blank_space, "field 'blankSpace'", View.class);
    viewBlankSpace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears the binding in three steps: the target's fields first, then the listeners, then the
   * stored views.
   */
  @Override
  public void unbind() {
    ColorPickerHexInputDialog target = this.target;
    // A second call throws, because the first call sets target to null right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the dialog's references to the views, so the dialog must not touch
    // them afterwards.
    target.etHex = null;
    target.tv0 = null;
    target.tv1 = null;
    target.tv2 = null;
    target.tv3 = null;
    target.tv4 = null;
    target.tv5 = null;
    target.tv6 = null;
    target.tv7 = null;
    target.tv8 = null;
    target.tv9 = null;
    target.tvA = null;
    target.tvB = null;
    target.tvC = null;
    target.tvDelete = null;
    target.tvDone = null;
    target.tvD = null;
    target.tvE = null;
    target.tvF = null;
    target.tvCancel = null;
    target.rlabcdef = null;
    target.btnDye = null;
    target.newColorPanel = null;
    target.blankSpace = null;

    // Removing the listeners drops their references to the dialog, so the views no longer keep it
    // reachable or call into it.
    viewTv0.setOnClickListener(null);
    viewTv0 = null;
    viewTv1.setOnClickListener(null);
    viewTv1 = null;
    viewTv2.setOnClickListener(null);
    viewTv2 = null;
    viewTv3.setOnClickListener(null);
    viewTv3 = null;
    viewTv4.setOnClickListener(null);
    viewTv4 = null;
    viewTv5.setOnClickListener(null);
    viewTv5 = null;
    viewTv6.setOnClickListener(null);
    viewTv6 = null;
    viewTv7.setOnClickListener(null);
    viewTv7 = null;
    viewTv8.setOnClickListener(null);
    viewTv8 = null;
    viewTv9.setOnClickListener(null);
    viewTv9 = null;
    viewTvA.setOnClickListener(null);
    viewTvA = null;
    viewTvB.setOnClickListener(null);
    viewTvB = null;
    viewTvC.setOnClickListener(null);
    viewTvC = null;
    viewTvDelete.setOnClickListener(null);
    // Delete is the only view whose long-click listener also needs clearing.
    viewTvDelete.setOnLongClickListener(null);
    viewTvDelete = null;
    viewTvDone.setOnClickListener(null);
    viewTvDone = null;
    viewTvD.setOnClickListener(null);
    viewTvD = null;
    viewTvE.setOnClickListener(null);
    viewTvE = null;
    viewTvF.setOnClickListener(null);
    viewTvF = null;
    viewTvCancel.setOnClickListener(null);
    viewTvCancel = null;
    viewBtnDye.setOnClickListener(null);
    viewBtnDye = null;
    viewBlankSpace.setOnClickListener(null);
    viewBlankSpace = null;
  }
}
