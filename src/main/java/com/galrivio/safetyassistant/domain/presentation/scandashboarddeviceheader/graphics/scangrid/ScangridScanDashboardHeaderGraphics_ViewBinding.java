/*
 * Binding class that ButterKnife pairs with the scangrid header graphic: the constructor looks up
 * the current-beam-set image view in the given source view and stores it in the target, and unbind
 * clears it again.
 */
package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.graphics.scangrid;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class ScangridScanDashboardHeaderGraphics_ViewBinding implements Unbinder {

    private ScangridScanDashboardHeaderGraphics target;

    public ScangridScanDashboardHeaderGraphics_ViewBinding(ScangridScanDashboardHeaderGraphics target, View source) {
        this.target = target;

        target.imgCurrentBeamSet = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_scangrid_imgCurrentBeamSet, "field 'imgCurrentBeamSet'", ImageView.class);
    }

    @Override
    public void unbind() {
        ScangridScanDashboardHeaderGraphics target = this.target;
        // A second unbind call fails here because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgCurrentBeamSet = null;
    }
}
