/*
 * Binds the ten annotated view fields of the user authentication dialog to the views found under
 * the given root, and nulls them again on unbind. The dialog calls ButterKnife.bind in
 * onViewCreated, which creates this binding. Every field is therefore set before the dialog wires
 * its listeners and shows the first user level.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galrivio.dataexmachina.R;

public class SopasUserAuthenticationDialogFragment_ViewBinding implements Unbinder {
  private SopasUserAuthenticationDialogFragment target;

  public SopasUserAuthenticationDialogFragment_ViewBinding(SopasUserAuthenticationDialogFragment target,
      View source) {
    this.target = target;

    // Every lookup throws if its id is absent from the inflated layout or if the view's class
    // differs from the field's.
    target.txtDeviceName = Utils.findRequiredViewAsType(source, R.id.enter_userlevel_credentials_txtDeviceNameLabel, "field 'txtDeviceName'", TextView.class);
    target.txtSerialNumber = Utils.findRequiredViewAsType(source, R.id.enter_userlevel_credentials_txtSerialNumberLabel, "field 'txtSerialNumber'", TextView.class);
    target.tvUserLevelDropdown = Utils.findRequiredViewAsType(source, R.id.enter_userlevel_credentials_tvUserLevelSelect, "field 'tvUserLevelDropdown'", AutoCompleteTextView.class);
    target.layoutPassword = Utils.findRequiredViewAsType(source, R.id.enter_userlevel_credentials_tilPasswordEdit, "field 'layoutPassword'", TextInputLayout.class);
    target.etPasswordEdit = Utils.findRequiredViewAsType(source, R.id.enter_userlevel_credentials_etPasswordEdit, "field 'etPasswordEdit'", TextInputEditText.class);
    target.txtPasswordStoreInfo = Utils.findRequiredViewAsType(source, R.id.enter_userlevel_credentials_txtInfoPasswordStore, "field 'txtPasswordStoreInfo'", TextView.class);
    // The divider is only shown and hidden, so it is looked up as a plain View without a type
    // check.
    target.viewCheckBoxDivider = Utils.findRequiredView(source, R.id.enter_userlevel_credentials_viewDividerBelowCredentials, "field 'viewCheckBoxDivider'");
    target.cbStorePassword = Utils.findRequiredViewAsType(source, R.id.enter_userlevel_credentials_cbStorePassword, "field 'cbStorePassword'", CheckBox.class);
    target.btLogin = Utils.findRequiredViewAsType(source, R.id.enter_userlevel_credentials_btnLogin, "field 'btLogin'", Button.class);
    target.btAbort = Utils.findRequiredViewAsType(source, R.id.enter_userlevel_credentials_btnAbort, "field 'btAbort'", Button.class);
  }

  @Override
  public void unbind() {
    SopasUserAuthenticationDialogFragment target = this.target;
    // A second unbind throws because target was already cleared. Target is dropped before the
    // fields, so afterwards the binding holds no reference to the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtDeviceName = null;
    target.txtSerialNumber = null;
    target.tvUserLevelDropdown = null;
    target.layoutPassword = null;
    target.etPasswordEdit = null;
    target.txtPasswordStoreInfo = null;
    target.viewCheckBoxDivider = null;
    target.cbStorePassword = null;
    target.btLogin = null;
    target.btAbort = null;
  }
}
