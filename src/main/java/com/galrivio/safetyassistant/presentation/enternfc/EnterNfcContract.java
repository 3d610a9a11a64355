package com.galrivio.safetyassistant.presentation.enternfc;

import com.galrivio.safetyassistant.core.usecase.communication.dialog.DialogInfo;
import com.galrivio.safetyassistant.domain.nfc.error.NfcErrorInfo;
import com.galrivio.safetyassistant.domain.nfc.state.NfcTagState;

/**
 * The NFC screen as its presenter drives it: one fragment at a time (developer dashboard, help,
 * progress, finished, error), then the screen that shows what was read.
 */
public interface EnterNfcContract {

    void showDashboard();

    void showProgress();

    void navigateBack();

    void updateProgress(String progress);

    void reportResult(NfcTagState tagInfoState, NfcErrorInfo errorInfo);

    void showErrorFragment(NfcTagState tagInfoState, NfcErrorInfo errorInfo);

    void showHelp();

    void showErrorHelp(Throwable e);

    void showFinished(NfcTagState tagInfoState, NfcErrorInfo errorInfo, DialogInfo dialogInfo);

    void openMainScreen();

    /**
     * The wireless configuration of the read device.
     */
    void openWirelessConfiguration(String docId);

    /**
     * The developer's view of the read scan.
     */
    void openDebugScan(String docId);

    /**
     * The dashboard of the read scan.
     */
    void openScanDashboard(String docId);

    void openConfigurationCheck(String deviceUuid, String clonedConfigurationUuid);

    void setTitleForMode(EnterNfcMode mode);
}
