/*
 * Reports a failed NDEF response as a checked exception that holds a one-byte code and the index
 * of the first failing subcommand.
 */
package de.galrivio.nfcplugin.exceptions;

public class ResponseUnsuccessfulException extends Exception {

    private final byte errorCode;
    private final byte firstFailingSubCommandIndex;

    public ResponseUnsuccessfulException(byte returnCode) {
        // The byte is concatenated as a signed decimal, so a return code of 0xFF appears as -1.
        super("Ndef response error, code: " + returnCode);
        errorCode = returnCode;
        // The single-code form always stores 0 as the subcommand index.
        firstFailingSubCommandIndex = 0;
    }

    public ResponseUnsuccessfulException(byte responseCode, byte firstFailingSubcommandIndex) {
        super("Ndef response subcommand error of subcommand #" + firstFailingSubcommandIndex + " with code " + responseCode);
        errorCode = responseCode;
        this.firstFailingSubCommandIndex = firstFailingSubcommandIndex;
    }

    public byte getCode() {
        return errorCode;
    }

    /**
     * Widens the byte with its sign, so a stored index of 0x80 comes back as -128.
     */
    public int getSubCommandIndex(){
        return firstFailingSubCommandIndex;
    }
}
