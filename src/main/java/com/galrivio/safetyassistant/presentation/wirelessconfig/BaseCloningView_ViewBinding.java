/*
 * Adds the login stripe, accepted as any View type, to the base view bindings for cloning screens.
 * On unbind it clears the stripe before the base class clears its fields.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig;

import android.view.View;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class BaseCloningView_ViewBinding extends BaseView_ViewBinding {
  private BaseCloningView target;

  public BaseCloningView_ViewBinding(BaseCloningView target, View source) {
    super(target, source);

    this.target = target;

    target.clLoginStripe = Utils.findRequiredView(source, R.id.cloning_base_login_stripe, "field 'clLoginStripe'");
  }

  @Override
  public void unbind() {
    BaseCloningView target = this.target;
    // Throws on a second unbind, because the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clLoginStripe = null;

    super.unbind();
  }
}
