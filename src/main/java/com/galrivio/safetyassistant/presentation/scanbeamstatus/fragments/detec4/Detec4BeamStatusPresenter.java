/*
 * Hands the one BeamDescription it was built with to its view when the view is created. It reads
 * no repository and holds no other state, so each deTec4 beam page has its own presenter.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.detec4;

import com.galrivio.safetyassistant.data.model.scan.device.beam.BeamDescription;
import com.galrivio.safetyassistant.presentation.BasePresenter;

/**
 * Shows the beams of the description its page was made for.
 */
public class Detec4BeamStatusPresenter implements BasePresenter {

    private final Detec4BeamStatusView view;
    private final BeamDescription description;

    public Detec4BeamStatusPresenter(Detec4BeamStatusView view, BeamDescription description) {
        this.view = view;
        this.description = description;
    }

    @Override
    public void onViewCreated() {
        view.showBeamStatus(description);
    }
}
