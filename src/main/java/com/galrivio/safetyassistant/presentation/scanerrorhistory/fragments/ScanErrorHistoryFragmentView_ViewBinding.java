/*
 * Butter Knife binding for ScanErrorHistoryFragmentView. The constructor finds the stripe
 * container, the error list and the no-errors text in the inflated view and assigns them to the
 * fragment, failing if an id is missing or has another view type. unbind clears its own target
 * first and then nulls the three fields, so a second call throws IllegalStateException.
 */
package com.galrivio.safetyassistant.presentation.scanerrorhistory.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class ScanErrorHistoryFragmentView_ViewBinding implements Unbinder {
  private ScanErrorHistoryFragmentView target;

  public ScanErrorHistoryFragmentView_ViewBinding(ScanErrorHistoryFragmentView target,
      View source) {
    this.target = target;

    // Assigns the fields directly, so they must stay non-private in the fragment, which lives in
    // the same package.
    target.llStripeContainer = Utils.findRequiredViewAsType(source, R.id.scan_error_history_fragment_llStripeContainer, "field 'llStripeContainer'", LinearLayout.class);
    target.rclrErrors = Utils.findRequiredViewAsType(source, R.id.scan_error_history_fragment_rclrErrors, "field 'rclrErrors'", RecyclerView.class);
    target.txtNoErrorsAvailable = Utils.findRequiredViewAsType(source, R.id.scan_error_history_fragment_txtNoErrorsAvailable, "field 'txtNoErrorsAvailable'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanErrorHistoryFragmentView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields means any later unbind call hits the check above.
    this.target = null;

    target.llStripeContainer = null;
    target.rclrErrors = null;
    target.txtNoErrorsAvailable = null;
  }
}
