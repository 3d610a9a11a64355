package de.galrivio.nfcplugin;

/**
 * Container class for NDEF payload items.
 *
 */
public class NdefContent {

    /**
     * Always returns null, so callers must treat the size as absent.
     */
    public Integer getMaxNdefMessageSize() {
        return null;
    }

}
