/*
 * Hands the one DetemBeamStatusDescription it was built with to its view when the view is created.
 * It reads no repository and holds no other state, so each deTem beam page has its own presenter.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.detem;

import com.galrivio.safetyassistant.device.detem.model.status.beam.DetemBeamStatusDescription;
import com.galrivio.safetyassistant.presentation.BasePresenter;

/**
 * Shows the beams of the description its page was made for.
 */
public class DetemBeamStatusPresenter implements BasePresenter {

    private final DetemBeamStatusView view;
    private final DetemBeamStatusDescription description;

    public DetemBeamStatusPresenter(DetemBeamStatusView view, DetemBeamStatusDescription description) {
        this.view = view;
        this.description = description;
    }

    @Override
    public void onViewCreated() {
        view.showDescription(description);
    }
}
