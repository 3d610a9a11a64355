/*
 * View of the error history screen: a ScanView of ErrorHistoryDevices that can also open an
 * entry's details.
 */
package com.galrivio.safetyassistant.presentation.scanerrorhistory;

import com.galrivio.safetyassistant.core.usecase.errorhistory.ErrorHistoryDevices;
import com.galrivio.safetyassistant.presentation.ScanView;

public interface ScanErrorHistoryContract extends ScanView<ErrorHistoryDevices>, ErrorDetailListener {
}
