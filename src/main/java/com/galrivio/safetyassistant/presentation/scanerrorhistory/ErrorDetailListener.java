package com.galrivio.safetyassistant.presentation.scanerrorhistory;

import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;

/**
 * Host of the error history pages: opens the details of an entry.
 */
public interface ErrorDetailListener {

    void openErrorDetail(PowerUpEventKey key);
}
