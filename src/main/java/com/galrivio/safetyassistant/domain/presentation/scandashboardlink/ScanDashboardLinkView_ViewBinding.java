/*
 * Sets ScanDashboardLinkView's txtLabel from the inflated layout and fails if no TextView has that
 * id; unbind nulls the field again. Because unbind drops its target reference, a second unbind
 * throws.
 */
package com.galrivio.safetyassistant.domain.presentation.scandashboardlink;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class ScanDashboardLinkView_ViewBinding implements Unbinder {
  private ScanDashboardLinkView target;

  public ScanDashboardLinkView_ViewBinding(ScanDashboardLinkView target, View source) {
    this.target = target;

    target.txtLabel = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_link_txtLabel, "field 'txtLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanDashboardLinkView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtLabel = null;
  }
}
