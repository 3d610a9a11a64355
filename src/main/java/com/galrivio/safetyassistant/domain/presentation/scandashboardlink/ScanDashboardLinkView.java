/*
 * Shows one dashboard link as a label inflated from a layout, with the text view filled in by
 * ButterKnife during construction. bindLink sets the label text, then either sends taps to the
 * caller's listener together with the bound link or disables the label.
 */
package com.galrivio.safetyassistant.domain.presentation.scandashboardlink;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.model.scan.dashboard.DashboardLink;

public class ScanDashboardLinkView extends LinearLayout {

    public ScanDashboardLinkView(Context context) {
        super(context);
        setupView(context);
    }

    @BindView(R.id.scan_dashboard_link_txtLabel) TextView txtLabel;

    private void setupView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_scandashboard_link, this, true);
        ButterKnife.bind(this, view);
    }

    /*
     * Public methods
     */

    public interface OnLinkClickListener {
        void onLinkClick(DashboardLink link);
    }

    /**
     * Relies on txtLabel, which exists only after setupView has run in the constructor.
     */
    public void bindLink(final DashboardLink link, final OnLinkClickListener listener) {

        txtLabel.setText(link.getLabel());
        // Re-enables the label first, so a view bound earlier to a non-clickable link becomes
        // active again when it is rebound; the else branch clears the earlier click handler for
        // the opposite case.
        txtLabel.setEnabled(true);

        if (link.isClickable())
            txtLabel.setOnClickListener(view -> listener.onLinkClick(link));
        else {
            txtLabel.setEnabled(false);
            txtLabel.setOnClickListener(null);
        }
    }

}
