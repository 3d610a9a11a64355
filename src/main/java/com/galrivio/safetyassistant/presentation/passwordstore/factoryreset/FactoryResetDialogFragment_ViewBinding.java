/*
 * Fills the two buttons and the checkbox of FactoryResetDialogFragment from the dialog's view, and
 * sets them back to null on unbind.
 */
package com.galrivio.safetyassistant.presentation.passwordstore.factoryreset;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class FactoryResetDialogFragment_ViewBinding implements Unbinder {
  private FactoryResetDialogFragment target;

  /**
   * If any of the three ids is missing from the view, or its view has the wrong widget type,
   * binding fails.
   */
  public FactoryResetDialogFragment_ViewBinding(FactoryResetDialogFragment target, View source) {
    this.target = target;

    target.btCancel = Utils.findRequiredViewAsType(source, R.id.dialog_password_store_factory_reset_btCancel, "field 'btCancel'", Button.class);
    target.btOk = Utils.findRequiredViewAsType(source, R.id.dialog_password_store_factory_reset_btOk, "field 'btOk'", Button.class);
    target.cbConfirm = Utils.findRequiredViewAsType(source, R.id.dialog_password_store_factory_reset_cbConfirm, "field 'cbConfirm'", CheckBox.class);
  }

  @Override
  public void unbind() {
    FactoryResetDialogFragment target = this.target;
    // Unbinding twice throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btCancel = null;
    target.btOk = null;
    target.cbConfirm = null;
  }
}
