/*
 * Looks up nine views in the purchase screen's layout and stores them in HasItemPurchaseActivity's
 * fields, then clears those fields on unbind. Each lookup is a required one, so a missing id fails
 * binding with the field description given. The one-argument constructor uses the window's decor
 * view as the root to search. unbind works once; a second call throws because target has already
 * been set to null.
 */
package com.quasator.storyhighlightmaker.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quasator.storyhighlightmaker.R;

public class HasItemPurchaseActivity_ViewBinding implements Unbinder {
  private HasItemPurchaseActivity target;

  public HasItemPurchaseActivity_ViewBinding(HasItemPurchaseActivity target) {
    // The decor view holds the whole content view, so every id in the activity's layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  public HasItemPurchaseActivity_ViewBinding(HasItemPurchaseActivity target, View source) {
    this.target = target;

    target.tvLicensePdf = Utils.findRequiredViewAsType(source, R.id.tv_license_pdf, "field 'tvLicensePdf'", TextView.class);
    target.containerPdf = Utils.findRequiredView(source, R.id.container_pdf, "field 'containerPdf'");
    target.scrollViewPdf = Utils.findRequiredViewAsType(source, R.id.scroll_view_pdf, "field 'scrollViewPdf'", ScrollView.class);
    target.rlTip = Utils.findRequiredView(source, R.id.rl_tip, "field 'rlTip'");
    target.rlTip1 = Utils.findRequiredView(source, R.id.rl_tip1, "field 'rlTip1'");
    target.cbCommercial = Utils.findRequiredViewAsType(source, R.id.cb_commercial, "field 'cbCommercial'", ImageView.class);
    target.tvCommercial = Utils.findRequiredViewAsType(source, R.id.tv_commercial, "field 'tvCommercial'", TextView.class);
    target.ivHelp = Utils.findRequiredView(source, R.id.iv_pro_help, "field 'ivHelp'");
    target.btnPersonal = Utils.findRequiredViewAsType(source, R.id.btn_personal, "field 'btnPersonal'", TextView.class);
  }

  @Override
  public void unbind() {
    HasItemPurchaseActivity target = this.target;
    // A null target means unbind already ran, so this second call fails instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLicensePdf = null;
    target.containerPdf = null;
    target.scrollViewPdf = null;
    target.rlTip = null;
    target.rlTip1 = null;
    target.cbCommercial = null;
    target.tvCommercial = null;
    target.ivHelp = null;
    target.btnPersonal = null;
  }
}
