/*
 * Connects ScanDashboardView's annotated fields to the views found in the inflated layout, and
 * copies the disabled menu alpha from resources. unbind clears those same fields again and then
 * hands over to the base binding, which deals with the fields of the parent view.
 */
package com.galrivio.safetyassistant.presentation.scandashboard;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.presentation.bluetriplestripe.DateTimeStripe;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeContainer;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.FieldView;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class ScanDashboardView_ViewBinding extends BaseView_ViewBinding {
    private ScanDashboardView target;

    public ScanDashboardView_ViewBinding(ScanDashboardView target, View source) {
        super(target, source);
        this.target = target;

        // Each lookup fails with an exception that names the field if the id is missing from the
        // layout or the view has a different type, so a layout change shows up as soon as the
        // binding is made.
        target.dateTimeStripe = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_timeStripe, "field 'dateTimeStripe'", DateTimeStripe.class);
        target.txtLinkListLabel = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_txtLinkListLabel, "field 'txtLinkListLabel'", TextView.class);
        target.llLinkListContainer = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_llLinkListContainer, "field 'llLinkListContainer'", LinearLayout.class);
        target.llErrorContainer = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_llErrorContainer, "field 'llErrorContainer'", LinearLayout.class);
        target.deviceExtraStripeContainer = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_llExtraContainer, "field 'deviceExtraStripeContainer'", DeviceExtraStripeContainer.class);
        target.fabStartStopApplication = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_fabStartStop, "field 'fabStartStopApplication'", FloatingActionButton.class);
        target.fieldViewPDFReport = Utils.findRequiredViewAsType(source, R.id.fieldViewPDFReport, "field 'fieldViewPDFReport'", FieldView.class);

        // The integer is read once, from the resources of the source view's context, at binding
        // time.
        target.menuItemAlphaDisabled = source.getContext().getResources().getInteger(R.integer.menu_item_alpha_disabled);
    }

    @Override
    public void unbind() {
        ScanDashboardView target = this.target;
        // Clearing target before nulling the fields makes a second unbind throw instead of running
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");  this.target = null;

        target.dateTimeStripe = null;
        target.txtLinkListLabel = null;
        target.llLinkListContainer = null;
        target.llErrorContainer = null;
        target.deviceExtraStripeContainer = null;
        target.fabStartStopApplication = null;
        target.fieldViewPDFReport = null;

        // The base binding is released last, after this class's own fields.
        super.unbind();
    }
}
