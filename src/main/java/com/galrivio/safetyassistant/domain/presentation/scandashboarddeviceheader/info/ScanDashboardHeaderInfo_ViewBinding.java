/*
 * ButterKnife binding class for the header info panel: the constructor looks up each of the nine
 * text views by id in the source view and assigns it to the matching target field, and unbind
 * drops the target and nulls every field.
 */
package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.info;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class ScanDashboardHeaderInfo_ViewBinding implements Unbinder {
    /**
     * Held only between binding and unbind; null marks the bindings as cleared.
     */
    private ScanDashboardHeaderInfo target;

    public ScanDashboardHeaderInfo_ViewBinding(ScanDashboardHeaderInfo target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if an id is missing from the source view or is not a
        // TextView, naming the field in the message.
        target.txtCascadeType = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_txtCascadeType, "field 'txtCascadeType'", TextView.class);
        target.txtFirstLabel = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_txtFirstLabel, "field 'txtFirstLabel'", TextView.class);
        target.txtFirst = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_txtFirst, "field 'txtFirst'", TextView.class);
        target.txtSecondLabel = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_txtSecondLabel, "field 'txtSecondLabel'", TextView.class);
        target.txtSecond = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_txtSecond, "field 'txtSecond'", TextView.class);
        // The generic third and fourth slots are bound to the supply voltage and temperature
        // fields.
        target.txtSupplyVoltageLabel = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_txtThirdLabel, "field 'txtSupplyVoltageLabel'", TextView.class);
        target.txtSupplyVoltage = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_txtThird, "field 'txtSupplyVoltage'", TextView.class);
        target.txtTemperatureLabel = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_txtFourthLabel, "field 'txtTemperatureLabel'", TextView.class);
        target.txtTemperature = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_txtFourth, "field 'txtTemperature'", TextView.class);
    }

    @Override
    public void unbind() {
        ScanDashboardHeaderInfo target = this.target;
        // Guards against a second unbind; the target is nulled before its fields, so a repeat call
        // fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtCascadeType = null;
        target.txtFirstLabel = null;
        target.txtFirst = null;
        target.txtSecondLabel = null;
        target.txtSecond = null;
        target.txtSupplyVoltageLabel = null;
        target.txtSupplyVoltage = null;
        target.txtTemperatureLabel = null;
        target.txtTemperature = null;
    }
}
