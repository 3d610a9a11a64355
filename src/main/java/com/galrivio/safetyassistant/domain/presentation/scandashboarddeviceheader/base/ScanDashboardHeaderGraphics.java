/*
 * Gives the device pictures of a dashboard header one shared routine that maps a beam colour and
 * an indicator mode to a single drawable for the top indicator image.
 */
package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.base;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.common.view.color.BeamColor;

/**
 * Base of the device pictures in a dashboard header.
 */
public abstract class ScanDashboardHeaderGraphics extends FrameLayout {

    public ScanDashboardHeaderGraphics(Context context) {
        super(context);
    }

    /**
     * Shows the top indicator in its colour, as a ring while it flashes; without a colour it is
     * hidden.
     */
    protected void setTopIndicator(ImageView indicator, BeamColor color, TopIndicatorMode mode) {
        // Only this branch changes visibility, so a view hidden here stays hidden on later calls
        // unless the caller makes it visible again.
        if (color == null) {
            indicator.setVisibility(View.GONE);
            return;
        }
        // A null mode counts as steady, so the non-flashing drawable is chosen.
        boolean flashing = mode == TopIndicatorMode.flashing;
        switch (color) {
            case green:
                indicator.setImageResource(flashing ? R.drawable.top_indicator_flashing_green : R.drawable.top_indicator_green);
                break;
            case yellow:
                indicator.setImageResource(flashing ? R.drawable.top_indicator_flashing_yellow : R.drawable.top_indicator_yellow);
                break;
            case red:
                indicator.setImageResource(flashing ? R.drawable.top_indicator_flashing_red : R.drawable.top_indicator_red);
                break;
            // Any other colour, such as grey or none, gets the grey drawable, and the flashing
            // mode is ignored for it.
            default:
                indicator.setImageResource(R.drawable.top_indicator_grey);
                break;
        }
    }
}
