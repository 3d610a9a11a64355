/*
 * Fills the five views of LoginDialogFragment (three buttons, the password field and its
 * surrounding layout) from the dialog's view, and sets them back to null on unbind.
 */
package com.galrivio.safetyassistant.presentation.passwordstore.loginfragment;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galrivio.dataexmachina.R;

public class LoginDialogFragment_ViewBinding implements Unbinder {
  private LoginDialogFragment target;

  /**
   * Binding fails at once if any id is missing or its view has another widget type; each lookup is
   * independent, so their order does not matter.
   */
  public LoginDialogFragment_ViewBinding(LoginDialogFragment target, View source) {
    this.target = target;

    target.btForgotPassword = Utils.findRequiredViewAsType(source, R.id.dialog_login_btForgotPassword, "field 'btForgotPassword'", Button.class);
    target.btCancel = Utils.findRequiredViewAsType(source, R.id.dialog_login_btCancel, "field 'btCancel'", Button.class);
    target.btOk = Utils.findRequiredViewAsType(source, R.id.dialog_login_btOk, "field 'btOk'", Button.class);
    target.layoutPassword = Utils.findRequiredViewAsType(source, R.id.dialog_login_tilPasswordEdit, "field 'layoutPassword'", TextInputLayout.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.dialog_login_etPasswordEdit, "field 'etPassword'", TextInputEditText.class);
  }

  @Override
  public void unbind() {
    LoginDialogFragment target = this.target;
    // A second unbind throws. target is cleared before the fields, so this binding cannot be used
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btForgotPassword = null;
    target.btCancel = null;
    target.btOk = null;
    target.layoutPassword = null;
    target.etPassword = null;
  }
}
