/*
 * Supplies fixed limits for M24SRCommunicator: the timeout it passes to IsoDep.setTimeout, in
 * milliseconds, and the largest chunk sizes used to split reads and writes.
 */
package de.galrivio.nfcplugin;

public class M24SRConfiguration {

    private static final int NFC_SIZE_BYTES = 8192;

    private static final int NFC_TIMEOUT = 8000;

    private static final int MAX_READ_BYTES = 244;
    private static final int MAX_WRITE_BYTES = 244;

    public int getNfcSizeBytes() {
        return NFC_SIZE_BYTES;
    }

    public int getNfcTimeout() { return NFC_TIMEOUT; }

    public int getMaxReadBytes() { return MAX_READ_BYTES; }

    public int getMaxWriteBytes() { return MAX_WRITE_BYTES; }

}
