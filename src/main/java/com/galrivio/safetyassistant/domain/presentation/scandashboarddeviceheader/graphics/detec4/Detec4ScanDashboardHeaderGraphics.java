/*
 * Draws the light-grid device graphic in the dashboard header. The constructor inflates its layout
 * and binds six image views. bindModel then sets each image from a Detec4HeaderData. Images with
 * no matching state are hidden with GONE rather than showing a default. Nothing in bindModel makes
 * a hidden view visible again or restores full alpha, so a second call on the same instance keeps
 * those earlier changes.
 */
package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.graphics.detec4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.core.data.model.ReceiverType;
import com.galrivio.safetyassistant.model.status.level.StatusLevel;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.base.ScanDashboardHeaderGraphics;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.model.lightgrid.detec4.Detec4HeaderData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Detec4ScanDashboardHeaderGraphics extends ScanDashboardHeaderGraphics {

    private static final Logger logger = LoggerFactory.getLogger(Detec4ScanDashboardHeaderGraphics.class.getSimpleName());

    @BindView(R.id.scan_dashboard_header_detecm_imgTopIndicatorColor)
    ImageView imgTopIndicator;

    @BindView(R.id.scan_dashboard_header_detecm_imgReceiver)
    ImageView imgReceiver;

    @BindView(R.id.scan_dashboard_header_detecm_imgLightGrid)
    ImageView imgLightGrid;

    @BindView(R.id.scan_dashboard_header_detecm_imgSender)
    ImageView imgSender;

    @BindView(R.id.scan_dashboard_header_detecm_imgReceiverStatusIcon)
    ImageView imgReceiverStatus;

    @BindView(R.id.scan_dashboard_header_detecm_imgSenderStatusIcon)
    ImageView imgSenderStatus;


    public Detec4ScanDashboardHeaderGraphics(Context context) {

        super(context);
        setupView(context);
    }

    private void setupView(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.view_scan_dashboard_header_graphics_detecm, this, true);
        ButterKnife.bind(this, view);
    }

    /**
     * Applies the model in this order: receiver image, top indicator, sender image, dimming,
     * light-grid image, then the two status icons. Returns this so the caller can build and add
     * the graphic in one expression.
     */
    public Detec4ScanDashboardHeaderGraphics bindModel(final Detec4HeaderData scanDashboardHeadData) {

        logger.debug("Set DetecmScanDashboardHeaderGraphics content");

        // Receiver
        imgReceiver.setImageResource((scanDashboardHeadData.getReceiverType() == ReceiverType.extended) ? R.drawable.receiver_extended : R.drawable.receiver_classic);

        // Indicator
        setTopIndicator(imgTopIndicator, scanDashboardHeadData.getTopIndicatorColor(), scanDashboardHeadData.getTopIndicatorMode());

        // Sender
        int imageId = (scanDashboardHeadData.isSender14()) ? R.drawable.sender_classic_14 : R.drawable.sender_classic_30;
        imgSender.setImageResource(imageId);

        if (scanDashboardHeadData.isReceiverDimmed()) {
            // Alpha runs from 0 to 255, so 127 is just under half opacity; it is only lowered
            // here, never set back to 255.
            imgReceiver.setImageAlpha(127); // 50%
        }
        if (scanDashboardHeadData.isSenderDimmed()) {
            imgSender.setImageAlpha(127); // 50%
        }

        // Light Grid
        switch (scanDashboardHeadData.getLightGridColor()) {
            case green:
                imgLightGrid.setImageResource(R.drawable.light_curtain_field_green);
                break;
            case yellow:
                imgLightGrid.setImageResource(R.drawable.light_curtain_field_yellow);
                break;
            case red:
                imgLightGrid.setImageResource(R.drawable.light_curtain_field_red);
                break;
            case grey:
                imgLightGrid.setImageResource(R.drawable.light_curtain_field_grey);
                break;
            default:
                imgLightGrid.setVisibility(GONE);
        }

        // Receiver Status
        if (scanDashboardHeadData.getReceiverStatus() == StatusLevel.error) {
            imgReceiverStatus.setImageResource(R.drawable.ic_status_error_red);
        } else if (scanDashboardHeadData.getReceiverStatus() == StatusLevel.warning) {
            imgReceiverStatus.setImageResource(R.drawable.ic_status_warning_yellow);
        } else {
            imgReceiverStatus.setVisibility(GONE);
        }

        // Sender Status
        if (scanDashboardHeadData.getSenderStatus() == StatusLevel.error) {
            imgSenderStatus.setImageResource(R.drawable.ic_status_error_red);
        } else if (scanDashboardHeadData.getSenderStatus() == StatusLevel.warning) {
            imgSenderStatus.setImageResource(R.drawable.ic_status_warning_yellow);
        } else {
            imgSenderStatus.setVisibility(GONE);
        }
        return this;
    }
}
