/*
 * Header badge showing the safe output state: the constructor inflates and binds a single text
 * view, and setOssdContent sets its text and shows it green or red depending on whether the output
 * is active.
 */
package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.ossd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.ScanDashboardHeaderData;

public class ScanDashboardHeaderOssd extends FrameLayout {

    @BindView(R.id.scan_dashboard_header_txtSafeOutput)
    TextView txtSafeOutput;

    public ScanDashboardHeaderOssd(Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_scan_dashboard_header_ossd, this, true);
        ButterKnife.bind(this, view);
    }

    public ScanDashboardHeaderOssd setOssdContent(ScanDashboardHeaderData scanDashboardHeaderData) {

        txtSafeOutput.setText(scanDashboardHeaderData.getSafeOutputText());
        // Shown only when the device has a safe output and is connected; otherwise the text is
        // still set but the view is hidden.
        if (scanDashboardHeaderData.hasSafeOutput() && scanDashboardHeaderData.isConnected()) {
            txtSafeOutput.setVisibility(View.VISIBLE);
            txtSafeOutput.setBackgroundResource(scanDashboardHeaderData.isSafeOutputActive() ? R.drawable.background_ossd_green : R.drawable.background_ossd_red);
        } else {
            txtSafeOutput.setVisibility(View.GONE);
        }

        // Returns this so it can be chained after construction.
        return this;
    }
}
