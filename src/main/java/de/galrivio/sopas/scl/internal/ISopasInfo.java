/*
 * Read-only view of the capabilities a device reports. It has fifteen boolean queries plus two
 * integers, hub functionality and segment size, and is implemented by SopasInfo.
 */
package de.galrivio.sopas.scl.internal;

/** Sopas Info. */
public interface ISopasInfo {

    /**
     * An int rather than a flag; SopasInfo returns it exactly as it was constructed.
     */
    public int getHubFunctionality();

    public boolean isAdditionalTimeoutProvided();

    public boolean isBulkTransferSupported();

    public boolean isCheckPasswordMethodProvided();

    public boolean isCidChecksumProvided();

    public boolean isCidUploadProvided();

    public boolean isEventPollingSupported();

    public boolean isFirmwareDownloadIdentProvided();

    public boolean isHashValueSupported();

    public boolean isJarUploadProvided();

    public boolean isLocationNameSupported();

    public boolean isPmdUploadProvided();

    public boolean isProcIndexSupported();

    public boolean isShortCidUploadProvided();

    public boolean isSimultaneousMethodsSupported();

    public boolean isSystemCapable();

    public int getSegmentSize();

}
