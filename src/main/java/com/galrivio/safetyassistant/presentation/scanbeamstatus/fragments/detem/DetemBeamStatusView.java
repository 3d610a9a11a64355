/*
 * View of one deTem beam status page, given the description it shows.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.detem;

import com.galrivio.safetyassistant.device.detem.model.status.beam.DetemBeamStatusDescription;

public interface DetemBeamStatusView {

    void showDescription(DetemBeamStatusDescription description);
}
