/*
 * Connects the ten TextView fields of a RedSwitchingDetailsView to views in the given root by id,
 * after the base class has made its own bindings, and sets them back to null on unbind. Each
 * lookup is required: a missing id or a view of another type makes the constructor fail, and the
 * quoted field name appears in the message. unbind may run only once; target is cleared first, so
 * a second call throws IllegalStateException.
 */
package com.galrivio.safetyassistant.presentation.redswitchingdetails;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class RedSwitchingDetailsView_ViewBinding extends BaseView_ViewBinding {
  private RedSwitchingDetailsView target;

  @UiThread
  public RedSwitchingDetailsView_ViewBinding(RedSwitchingDetailsView target, View source) {
    super(target, source);

    this.target = target;

    target.txtCategory = Utils.findRequiredViewAsType(source, R.id.red_switching_details_txtCategory, "field 'txtCategory'", TextView.class);
    target.txtTimestamp = Utils.findRequiredViewAsType(source, R.id.red_switching_details_txtTimestamp, "field 'txtTimestamp'", TextView.class);
    // The field name txtEventcode differs in case from the id name txtEventCode; the binding
    // follows the id.
    target.txtEventcode = Utils.findRequiredViewAsType(source, R.id.red_switching_details_txtEventCode, "field 'txtEventcode'", TextView.class);
    target.txtCause = Utils.findRequiredViewAsType(source, R.id.red_switching_details_txtCause, "field 'txtCause'", TextView.class);
    target.txtInfo1Label = Utils.findRequiredViewAsType(source, R.id.red_switching_details_txtInfo1Label, "field 'txtInfo1Label'", TextView.class);
    target.txtInfo1 = Utils.findRequiredViewAsType(source, R.id.red_switching_details_txtInfo1, "field 'txtInfo1'", TextView.class);
    target.txtInfo2 = Utils.findRequiredViewAsType(source, R.id.red_switching_details_txtInfo2, "field 'txtInfo2'", TextView.class);
    target.txtInfo3 = Utils.findRequiredViewAsType(source, R.id.red_switching_details_txtInfo3, "field 'txtInfo3'", TextView.class);
    target.txtInfo4 = Utils.findRequiredViewAsType(source, R.id.red_switching_details_txtInfo4, "field 'txtInfo4'", TextView.class);
    target.txtTroubleshooting = Utils.findRequiredViewAsType(source, R.id.red_switching_details_txtTroubleshooting, "field 'txtTroubleshooting'", TextView.class);
  }

  @Override
  public void unbind() {
    RedSwitchingDetailsView target = this.target;
    // A second unbind fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the screen's hold on its views once bindings are cleared.
    target.txtCategory = null;
    target.txtTimestamp = null;
    target.txtEventcode = null;
    target.txtCause = null;
    target.txtInfo1Label = null;
    target.txtInfo1 = null;
    target.txtInfo2 = null;
    target.txtInfo3 = null;
    target.txtInfo4 = null;
    target.txtTroubleshooting = null;

    // The base unbind runs last, after this class's own fields are cleared.
    super.unbind();
  }
}
