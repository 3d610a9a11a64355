/*
 * View of one deTec4 beam status page, given the description to show.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.detec4;

import com.galrivio.safetyassistant.data.model.scan.device.beam.BeamDescription;

public interface Detec4BeamStatusView {

    void showBeamStatus(BeamDescription description);
}
