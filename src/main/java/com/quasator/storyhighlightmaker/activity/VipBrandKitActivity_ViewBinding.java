/*
 * Looks up VipBrandKitActivity's views under the given root and stores them straight into the
 * activity's fields, so the activity must expose those fields to this package. No listeners are
 * attached here; the activity sets its own. unbind nulls each stored field, releasing the views,
 * and can run only once.
 */
package com.quasator.storyhighlightmaker.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quasator.storyhighlightmaker.R;
import com.quasator.storyhighlightmaker.view.MyViewPager;

/**
 * Binds VipBrandKitActivity's views; the activity sets its own click listeners. unbind clears
 * every field it set.
 */
public class VipBrandKitActivity_ViewBinding implements Unbinder {
  private VipBrandKitActivity target;

  public VipBrandKitActivity_ViewBinding(VipBrandKitActivity target) {
    // The window's decor view is used as the root, so this must run after the activity's content
    // view is set.
    this(target, target.getWindow().getDecorView());
  }

  public VipBrandKitActivity_ViewBinding(VipBrandKitActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id raises an error whose message names the field. The
    // AsType form also casts the found view to the given class.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'ivBack'", ImageView.class);
    target.btnUnlockAll = Utils.findRequiredViewAsType(source, R.id.btn_unlock_all, "field 'btnUnlockAll'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", MyViewPager.class);
    // btnCommercial, btnPersonal, tilte6 and containerPdf are kept as plain Views, so no type is
    // checked for them.
    target.btnCommercial = Utils.findRequiredView(source, R.id.btn_commercial, "field 'btnCommercial'");
    target.tvCommercial = Utils.findRequiredViewAsType(source, R.id.tv_commercial, "field 'tvCommercial'", TextView.class);
    target.tvCommercialOff = Utils.findRequiredViewAsType(source, R.id.tv_commercial_off, "field 'tvCommercialOff'", TextView.class);
    target.ivCommercialSelect = Utils.findRequiredViewAsType(source, R.id.iv_commercial_select, "field 'ivCommercialSelect'", ImageView.class);
    target.btnPersonal = Utils.findRequiredView(source, R.id.btn_personal, "field 'btnPersonal'");
    target.tvPersonal = Utils.findRequiredViewAsType(source, R.id.tv_personal, "field 'tvPersonal'", TextView.class);
    target.tvPersonalOff = Utils.findRequiredViewAsType(source, R.id.tv_personal_off, "field 'tvPersonalOff'", TextView.class);
    target.ivPersonalSelect = Utils.findRequiredViewAsType(source, R.id.iv_personal_select, "field 'ivPersonalSelect'", ImageView.class);
    target.tilte6 = Utils.findRequiredView(source, R.id.tilte6, "field 'tilte6'");
    target.scrollMain = Utils.findRequiredViewAsType(source, R.id.scroll_main, "field 'scrollMain'", ScrollView.class);
    target.containerPdf = Utils.findRequiredView(source, R.id.container_pdf, "field 'containerPdf'");
    target.scrollViewPdf = Utils.findRequiredViewAsType(source, R.id.scroll_view_pdf, "field 'scrollViewPdf'", ScrollView.class);
    target.tvLicensePdf = Utils.findRequiredViewAsType(source, R.id.tv_license_pdf, "field 'tvLicensePdf'", TextView.class);
  }

  @Override
  public void unbind() {
    // The binding is copied into a local before this.target is cleared, so the activity's fields
    // can still be nulled after the binding is marked as cleared. The null check makes a second
    // unbind fail.
    VipBrandKitActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The sixteen fields cleared here match, one for one, the sixteen assigned in the constructor;
    // a field added there needs its null here too.
    target.ivBack = null;
    target.btnUnlockAll = null;
    target.viewPager = null;
    target.btnCommercial = null;
    target.tvCommercial = null;
    target.tvCommercialOff = null;
    target.ivCommercialSelect = null;
    target.btnPersonal = null;
    target.tvPersonal = null;
    target.tvPersonalOff = null;
    target.ivPersonalSelect = null;
    target.tilte6 = null;
    target.scrollMain = null;
    target.containerPdf = null;
    target.scrollViewPdf = null;
    target.tvLicensePdf = null;
  }
}
