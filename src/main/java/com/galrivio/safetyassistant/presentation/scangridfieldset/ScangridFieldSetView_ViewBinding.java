/*
 * Butter Knife binding for ScangridFieldSetView, built on the base view binding. The constructor
 * first lets BaseView_ViewBinding bind the inherited fields, then looks up the eleven field set
 * views by id and assigns them to the activity, failing if any id is missing or has another view
 * type. unbind works in reverse: it clears its own target, so a repeated call throws
 * IllegalStateException, nulls each of the eleven fields, and only then calls the base unbind.
 */
package com.galrivio.safetyassistant.presentation.scangridfieldset;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeContainer;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.FieldView;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class ScangridFieldSetView_ViewBinding extends BaseView_ViewBinding {
  /**
   * Typed reference used to reach the subclass fields, and it is set to null once unbind has run.
   */
  private ScangridFieldSetView target;

  public ScangridFieldSetView_ViewBinding(ScangridFieldSetView target, View source) {
    // The super call comes first, so inherited bindings are in place before the subclass fields
    // are assigned.
    super(target, source);
    this.target = target;

    target.deviceExtraStripeContainer = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_llExtraContainer, "field 'deviceExtraStripeContainer'", DeviceExtraStripeContainer.class);
    target.textHeadlineNumber = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_txtHeadline, "field 'textHeadlineNumber'", TextView.class);
    // The found view must be a FieldView, otherwise the typed lookup fails.
    target.viewBeamPreview = Utils.findRequiredViewAsType(source, R.id.viewBeamPreview, "field 'viewBeamPreview'", FieldView.class);
    target.btnZoomToFit = Utils.findRequiredViewAsType(source, R.id.btnZoomToFit, "field 'btnZoomToFit'", Button.class);
    target.checkProtectiveField = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_checkProtectiveField, "field 'checkProtectiveField'", CheckBox.class);
    target.checkWarningField = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_checkWarningField, "field 'checkWarningField'", CheckBox.class);
    target.tlBeamList = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_tlBeamList, "field 'tlBeamList'", TableLayout.class);
    target.tlBeamListHeaderProtective = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_tlBeamList_header_protective, "field 'tlBeamListHeaderProtective'", TextView.class);
    target.tlBeamListHeaderWarning = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_tlBeamList_header_warning, "field 'tlBeamListHeaderWarning'", TextView.class);
    target.tlBeamListSubHeaderProtective = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_tlBeamList_subheader_protective, "field 'tlBeamListSubHeaderProtective'", TextView.class);
    target.tlBeamListSubHeaderWarning = Utils.findRequiredViewAsType(source, R.id.scangrid_field_set_tlBeamList_subheader_warning, "field 'tlBeamListSubHeaderWarning'", TextView.class);
  }

  @Override
  public void unbind() {
    ScangridFieldSetView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceExtraStripeContainer = null;
    target.textHeadlineNumber = null;
    target.viewBeamPreview = null;
    target.btnZoomToFit = null;
    target.checkProtectiveField = null;
    target.checkWarningField = null;
    target.tlBeamList = null;
    target.tlBeamListHeaderProtective = null;
    target.tlBeamListHeaderWarning = null;
    target.tlBeamListSubHeaderProtective = null;
    target.tlBeamListSubHeaderWarning = null;

    // The base bindings are released last, after all subclass fields are cleared.
    super.unbind();
  }
}
