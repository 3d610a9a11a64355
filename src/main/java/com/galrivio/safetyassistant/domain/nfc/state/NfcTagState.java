package com.galrivio.safetyassistant.domain.nfc.state;

/**
 * The steps of reading a device's NFC tag, in the order they are done. The status list of the NFC
 * screen shows the steps up to the current one.
 */
public enum NfcTagState {
    connecting,
    writing,
    waiting,
    reading,
    storing,
    done
}
