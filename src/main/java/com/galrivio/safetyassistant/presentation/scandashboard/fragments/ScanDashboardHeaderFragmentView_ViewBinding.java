/*
 * Butter Knife binding for ScanDashboardHeaderFragmentView. The constructor finds the required
 * content LinearLayout in the inflated view and assigns it to the fragment, and unbind sets that
 * field back to null. Because unbind clears its own target first, a second call throws
 * IllegalStateException.
 */
package com.galrivio.safetyassistant.presentation.scandashboard.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class ScanDashboardHeaderFragmentView_ViewBinding implements Unbinder {
  private ScanDashboardHeaderFragmentView target;

  public ScanDashboardHeaderFragmentView_ViewBinding(ScanDashboardHeaderFragmentView target,
      View source) {
    this.target = target;

    // Fails if the id is missing from the layout or the view found is not a LinearLayout.
    target.content = Utils.findRequiredViewAsType(source, R.id.fragment_scan_dashboard_header_content, "field 'content'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ScanDashboardHeaderFragmentView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
  }
}
