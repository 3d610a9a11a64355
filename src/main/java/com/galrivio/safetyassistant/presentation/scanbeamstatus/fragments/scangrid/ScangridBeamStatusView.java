/*
 * Implemented by a screen that displays one ScangridBeamStatusDescription passed in through
 * showDescription.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus.fragments.scangrid;

import com.galrivio.safetyassistant.device.scangrid.model.status.beam.ScangridBeamStatusDescription;

public interface ScangridBeamStatusView {

    void showDescription(ScangridBeamStatusDescription description);
}
