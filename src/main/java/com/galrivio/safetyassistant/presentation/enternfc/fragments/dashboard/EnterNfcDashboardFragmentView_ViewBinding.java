/*
 * Connects the dashboard fragment's fields to views in an inflated layout. The constructor looks
 * up each id in the source view and assigns the typed view to the fragment's package-private
 * fields. unbind nulls those same fields and can succeed only once per binding.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.dashboard;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class EnterNfcDashboardFragmentView_ViewBinding implements Unbinder {
  /**
   * Kept until unbind. A null value marks the binding as already cleared.
   */
  private EnterNfcDashboardFragmentView target;

  /**
   * Every field must be found. A missing id or a view of another type makes ButterKnife's
   * findRequiredViewAsType throw, and the quoted field name appears in that error.
   */
  public EnterNfcDashboardFragmentView_ViewBinding(EnterNfcDashboardFragmentView target, View source) {
    this.target = target;

    target.radioStandardDataset = Utils.findRequiredViewAsType(source, R.id.enter_nfc_radioStandardDataset, "field 'radioStandardDataset'", RadioButton.class);
    target.radioSingleVariable = Utils.findRequiredViewAsType(source, R.id.enter_nfc_radioSingleVariable, "field 'radioSingleVariable'", RadioButton.class);
    target.linearSopasIndex = Utils.findRequiredViewAsType(source, R.id.enter_nfc_linearSopasIndex, "field 'linearSopasIndex'", LinearLayout.class);
    target.editSopasIndex = Utils.findRequiredViewAsType(source, R.id.enter_nfc_radio_single_variable_editSopasIndex, "field 'editSopasIndex'", EditText.class);
    target.radioAdditionalDataset = Utils.findRequiredViewAsType(source, R.id.enter_nfc_radioAdditionalDataset, "field 'radioAdditionalDataset'", RadioButton.class);
    target.spinnerAdditionalDatasetType = Utils.findRequiredViewAsType(source, R.id.enter_nfc_radio_additional_dataset_spinnerAdditionalDatasetType, "field 'spinnerAdditionalDatasetType'", Spinner.class);
    target.spinnerSenderReceiverType = Utils.findRequiredViewAsType(source, R.id.enter_nfc_radio_spinnerSenderReceiverType, "field 'spinnerSenderReceiverType'", Spinner.class);
    target.spinnerCascadeType = Utils.findRequiredViewAsType(source, R.id.enter_nfc_radio_spinnerCascadeType, "field 'spinnerCascadeType'", Spinner.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.enter_nfc_radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.linearDeviceType = Utils.findRequiredViewAsType(source, R.id.enter_nfc_linearDeviceType, "field 'linearDeviceType'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EnterNfcDashboardFragmentView target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null again, and code that touches them must not
    // run.
    target.radioStandardDataset = null;
    target.radioSingleVariable = null;
    target.linearSopasIndex = null;
    target.editSopasIndex = null;
    target.radioAdditionalDataset = null;
    target.spinnerAdditionalDatasetType = null;
    target.spinnerSenderReceiverType = null;
    target.spinnerCascadeType = null;
    target.radioGroup = null;
    target.linearDeviceType = null;
  }
}
