/*
 * Static feature checks that combine a device's major.minor.release version with its SopasInfo
 * flags, all built on the ordered comparison in checkVersion.
 */
package de.galrivio.sopas.scl.internal;

/** Helper class to get ScanDataInfo for feature support. */
public final class ScanDataInfo {

    /**
     * The private constructor stops anyone from creating instances.
     */
    private ScanDataInfo() {
        super();
    }

    public static boolean hasSopasInfo(short major, short minor, int release) {
        return checkVersion(major, minor, release, 1, 10, 0);
    }

    public static boolean hasLocationName(short major, short minor, int release, SopasInfo sopasInfo) {
        // Any version that passes the 1.126.0 check also passes the 1.10.0 one. Short-circuiting
        // means sopasInfo is read only when both version checks pass.
        return hasSopasInfo(major, minor, release) && (checkVersion(major, minor, release, 1, 126, 0))
               && sopasInfo.isLocationNameSupported();
    }

    public static boolean isFirmwareDownloadIdentProvided(SopasInfo sopasInfo) {
        // Unlike the other checks, this one ignores the version.
        return sopasInfo.isFirmwareDownloadIdentProvided();
    }

    public static boolean isAdditionalTimeoutProvided(short major, short minor, int release, SopasInfo sopasInfo) {
        return hasSopasInfo(major, minor, release) && sopasInfo.isAdditionalTimeoutProvided();
    }

    public static boolean checkVersion(short major, short minor, int release, int majorMin, int minorMin, int releaseMin) {
        // True when the version is at or above the minimum, comparing major, then minor, then
        // release. With a minimum of 1.10.0, versions 1.10.0 and 2.0.0 pass, and 1.9.99 fails.
        return majorMin < major
               || (majorMin == major && (minorMin < minor || (minorMin == minor && releaseMin <= release)));
    }

}
