/*
 * Hands the one ScangridBeamStatusDescription it was built with to its view when the view is
 * created. It reads no repository and holds no other state, so each scanGrid beam page has its own
 * presenter.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.scangrid;

import com.galrivio.safetyassistant.device.scangrid.model.status.beam.ScangridBeamStatusDescription;
import com.galrivio.safetyassistant.presentation.BasePresenter;

/**
 * Shows the beams of the description its page was made for.
 */
public class ScangridBeamStatusPresenter implements BasePresenter {

    private final ScangridBeamStatusView view;
    private final ScangridBeamStatusDescription description;

    public ScangridBeamStatusPresenter(ScangridBeamStatusView view, ScangridBeamStatusDescription description) {
        this.view = view;
        this.description = description;
    }

    @Override
    public void onViewCreated() {
        view.showDescription(description);
    }
}
