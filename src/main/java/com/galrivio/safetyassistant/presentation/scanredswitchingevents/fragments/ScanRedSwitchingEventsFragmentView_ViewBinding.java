/*
 * Binds the fragment's three view fields to views found by id in the inflated layout, and clears
 * them again on unbind. Each lookup is required, so a layout missing one of the ids fails while
 * binding instead of leaving a null field.
 */
package com.galrivio.safetyassistant.presentation.scanredswitchingevents.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class ScanRedSwitchingEventsFragmentView_ViewBinding implements Unbinder {
  private ScanRedSwitchingEventsFragmentView target;

  public ScanRedSwitchingEventsFragmentView_ViewBinding(ScanRedSwitchingEventsFragmentView target,
      View source) {
    // The target is kept so unbind can clear the same fields later.
    this.target = target;

    target.rclrEvents = Utils.findRequiredViewAsType(source, R.id.scan_red_switching_events_fragment_rclrEvents, "field 'rclrEvents'", RecyclerView.class);
    target.viewVerticalDashed = Utils.findRequiredView(source, R.id.scan_red_switching_events_fragment_viewVerticalDashed, "field 'viewVerticalDashed'");
    target.txtNoEventsAvailable = Utils.findRequiredViewAsType(source, R.id.scan_red_switching_events_fragment_txtNoEventsAvailable, "field 'txtNoEventsAvailable'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanRedSwitchingEventsFragmentView target = this.target;
    // A second unbind throws, because the first one already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rclrEvents = null;
    target.viewVerticalDashed = null;
    target.txtNoEventsAvailable = null;
  }
}
