/*
 * Finds LicenseActivity's views by resource id, stores them in its fields, and routes the clicks
 * of five buttons to its handlers; ButterKnife.bind returns this object as the Unbinder. Each
 * required lookup throws if the id is missing, with a message naming the field or method that
 * needed it. The clickable views are also kept in this class so that unbind can remove their
 * listeners, and unbind may run only once.
 */
package com.quasator.storyhighlightmaker.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quasator.storyhighlightmaker.R;

public class LicenseActivity_ViewBinding implements Unbinder {
  private LicenseActivity target;

  private View viewBtnCommercial;

  private View viewBtnPersonal;

  private View viewBtnPdf;

  private View viewBtnPurchase;

  private View viewBtnBack;

  /**
   * Uses the window's decor view as the root, so every id must be somewhere in the activity's
   * content.
   */
  public LicenseActivity_ViewBinding(LicenseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LicenseActivity_ViewBinding(final LicenseActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and castView throws when the view is not a
    // TextView.
    view = Utils.findRequiredView(source, R.id.btn_commercial, "field 'btnCommercial' and method 'onClick'");
    target.btnCommercial = Utils.castView(view, R.id.btn_commercial, "field 'btnCommercial'", TextView.class);
    viewBtnCommercial = view;
    // The debouncing listener drops a click that arrives before the previous click's posted
    // re-enable has run; the four option buttons all go to the same onClick switch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_personal, "field 'btnPersonal' and method 'onClick'");
    target.btnPersonal = Utils.castView(view, R.id.btn_personal, "field 'btnPersonal'", TextView.class);
    viewBtnPersonal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvLicense = Utils.findRequiredViewAsType(source, R.id.tv_license, "field 'tvLicense'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_pdf, "field 'btnPdf' and method 'onClick'");
    target.btnPdf = Utils.castView(view, R.id.btn_pdf, "field 'btnPdf'", TextView.class);
    viewBtnPdf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlLicense = Utils.findRequiredViewAsType(source, R.id.rl_license, "field 'rlLicense'", RelativeLayout.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    // Both containers are bound as plain View because they are only rendered into PDFs.
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    view = Utils.findRequiredView(source, R.id.btn_purchase, "field 'btnPurchase' and method 'onClick'");
    target.btnPurchase = Utils.castView(view, R.id.btn_purchase, "field 'btnPurchase'", TextView.class);
    viewBtnPurchase = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.container1 = Utils.findRequiredView(source, R.id.container1, "field 'container1'");
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.scrollView1 = Utils.findRequiredViewAsType(source, R.id.scroll_view1, "field 'scrollView1'", ScrollView.class);
    // The back button is wired to a method only, so no activity field receives it.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'clickBack'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
  }

  @Override
  public void unbind() {
    LicenseActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding its views; LicenseActivity's license
    // callback checks for these nulls.
    target.btnCommercial = null;
    target.btnPersonal = null;
    target.tvLicense = null;
    target.btnPdf = null;
    target.rlLicense = null;
    target.llBottom = null;
    target.container = null;
    target.btnPurchase = null;
    target.container1 = null;
    target.scrollView = null;
    target.scrollView1 = null;

    // Removing the listeners breaks the link from each view back to the activity through the
    // anonymous listener.
    viewBtnCommercial.setOnClickListener(null);
    viewBtnCommercial = null;
    viewBtnPersonal.setOnClickListener(null);
    viewBtnPersonal = null;
    viewBtnPdf.setOnClickListener(null);
    viewBtnPdf = null;
    viewBtnPurchase.setOnClickListener(null);
    viewBtnPurchase = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
