/*
 * View of one device's error history page: it shows an ErrorHistoryDevice's entries and passes on
 * requests to delete an entry or to open its details.
 */
package com.galrivio.safetyassistant.presentation.scanerrorhistory.fragments;

import com.galrivio.safetyassistant.core.data.event.ErrorEventKey;
import com.galrivio.safetyassistant.core.usecase.errorhistory.ErrorHistoryDevice;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;

public interface ScanErrorHistoryFragmentContract {

    void deleteError(ErrorEventKey errorKey);

    void openErrorDetail(PowerUpEventKey key);

    void showErrors(ErrorHistoryDevice data);
}
