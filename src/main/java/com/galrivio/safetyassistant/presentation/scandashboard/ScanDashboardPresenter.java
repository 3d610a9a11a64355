package com.galrivio.safetyassistant.presentation.scandashboard;

import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeItem;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.FieldView;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.scan.dashboard.DashboardLink;
import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface ScanDashboardPresenter extends BasePresenter {

    /**
     * Builds the scan's PDF report and shares it; a scanGrid's fields are drawn through the given
     * view.
     */
    void share(FieldView fieldView);

    void confirmDelete();

    void onErrorStripeClick(PowerUpEventKey eventKey);

    void onLinkClick(DashboardLink link);

    void onStripeClick(DeviceExtraStripeItem item);

    void openAttachment();

    void showDebugScan();

    void startStop();
}
