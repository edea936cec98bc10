/*
 * Looks up EditActivity's views by resource id, stores them in the activity's fields, and attaches
 * a debounced click listener to each button that forwards the click to the activity's single
 * onClick. Each lookup is required and fails if the id is absent, so the activity's layout must
 * already be in place. The button views are also kept in private fields here, so that unbind can
 * detach their listeners and null both those fields and the activity's view fields. Calling unbind
 * a second time throws.
 */
package com.quasator.storyhighlightmaker.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.view.OkStickersLayout;
import com.quasator.storyhighlightmaker.view.TouchEventView;
import com.quasator.storyhighlightmaker.view.UnderLineEditText;

/**
 * Binds EditActivity's views and its click handler. unbind clears every field it set.
 */
public class EditActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private EditActivity target;
  /**
   * Each button view is held here, including ones the activity has no field for, so that unbind
   * can remove its listener.
   */
  private View viewBtBack;
  private View viewBtHelp;
  private View viewBtUndo;
  private View viewBtRedo;
  private View viewBtSave;
  private View viewBtAddText;
  private View viewBtMulti;
  private View viewBtTextDone;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must be set
   * before this runs.
   */
  public EditActivity_ViewBinding(EditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditActivity_ViewBinding(final EditActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field description if the id is missing or the
    // view is not of the given class.
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
    target.editView = Utils.findRequiredViewAsType(source, R.id.edit_view, "field 'editView'", OkStickersLayout.class);
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
    target.levelEditView = Utils.findRequiredViewAsType(source, R.id.level_edit_view, "field 'levelEditView'", FrameLayout.class);
    target.touchEventView = Utils.findRequiredViewAsType(source, R.id.touch_event_view, "field 'touchEventView'", TouchEventView.class);
    target.llTextInput = Utils.findRequiredViewAsType(source, R.id.ll_text_input, "field 'llTextInput'", LinearLayout.class);
    target.etText = Utils.findRequiredViewAsType(source, R.id.et_text, "field 'etText'", UnderLineEditText.class);
    target.rlPanel = Utils.findRequiredViewAsType(source, R.id.rl_panel, "field 'rlPanel'", RelativeLayout.class);
    // The description names only the onClick method because this button gets no activity field and
    // exists only to receive clicks.
    view = Utils.findRequiredView(source, R.id.bt_back, "method 'onClick'");
    viewBtBack = view;
    // The debouncing listener drops clicks that arrive in quick succession. Every button forwards
    // to the same onClick, so the activity must tell them apart by the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_help, "method 'onClick'");
    viewBtHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_undo, "field 'btUndo' and method 'onClick'");
    // The undo view is both exposed as a TextView field and wired for clicks; castView fails if
    // the layout declares a different type for this id.
    target.btUndo = Utils.castView(view, R.id.bt_undo, "field 'btUndo'", TextView.class);
    viewBtUndo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_redo, "field 'btRedo' and method 'onClick'");
    target.btRedo = Utils.castView(view, R.id.bt_redo, "field 'btRedo'", TextView.class);
    viewBtRedo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_save, "method 'onClick'");
    viewBtSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_add_text, "method 'onClick'");
    viewBtAddText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_multi, "field 'btMulti' and method 'onClick'");
    target.btMulti = Utils.castView(view, R.id.bt_multi, "field 'btMulti'", TextView.class);
    viewBtMulti = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_text_done, "method 'onClick'");
    viewBtTextDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Reads and clears the target before touching anything else, so a repeated unbind is caught by
    // the null check.
    EditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlContent = null;
    target.editView = null;
    target.ivBackground = null;
    target.levelEditView = null;
    target.touchEventView = null;
    target.llTextInput = null;
    target.etText = null;
    target.btUndo = null;
    target.btRedo = null;
    target.btMulti = null;
    target.rlPanel = null;

    // Removing each listener drops the anonymous class's reference to the activity, and then the
    // held view is released.
    viewBtBack.setOnClickListener(null);
    viewBtBack = null;
    viewBtHelp.setOnClickListener(null);
    viewBtHelp = null;
    viewBtUndo.setOnClickListener(null);
    viewBtUndo = null;
    viewBtRedo.setOnClickListener(null);
    viewBtRedo = null;
    viewBtSave.setOnClickListener(null);
    viewBtSave = null;
    viewBtAddText.setOnClickListener(null);
    viewBtAddText = null;
    viewBtMulti.setOnClickListener(null);
    viewBtMulti = null;
    viewBtTextDone.setOnClickListener(null);
    viewBtTextDone = null;
  }
}
