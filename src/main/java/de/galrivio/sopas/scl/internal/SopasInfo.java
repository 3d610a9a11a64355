/*
 * Immutable value object holding the seventeen capability values a device reports. They are set
 * once through the constructor and read back through the ISopasInfo getters. Both equals and
 * hashCode cover every field, so two instances built from identical arguments are interchangeable,
 * even as keys in hash-based collections.
 */
package de.galrivio.sopas.scl.internal;

/** SopasInfo. */
public class SopasInfo implements ISopasInfo {

    /**
     * Every field is final and assigned only in the constructor, so an instance never changes
     * after creation.
     */
    private final boolean m_cidUploadProvided;
    private final boolean m_shortCidUploadProvided;
    private final boolean m_pmdUploadProvided;
    private final boolean m_locationNameSupported;
    private final int m_segmentSize;
    private final boolean m_eventPollingSupported;
    private final boolean m_procIndexSupported;
    private final boolean m_cidChecksumProvided;
    private final boolean m_checkPasswordMethodProvided;
    /**
     * Along with m_segmentSize, one of only two int fields; the other fields are all booleans.
     */
    private final int m_hubFunctionality;
    private final boolean m_jarUploadProvided;
    private final boolean m_firmwareDownloadIdentProvided;
    private final boolean m_simultaneousMethodsSupported;
    private final boolean m_hashValueSupported;
    private final boolean m_additionalTimeoutProvided;
    private final boolean m_bulkTransferSupported;
    private final boolean m_isSystemCapable;

    /**
     * Takes seventeen positional arguments, fifteen of them boolean, in an order that differs from
     * the getter order in ISopasInfo. Swapping two booleans still compiles, so callers must match
     * each position exactly. For example, the twelfth argument must be the firmware download ident
     * flag, and the fifth must be the segment size.
     */
    public SopasInfo(boolean cidUploadProvided, boolean shortCidUploadProvided, boolean pmdUploadProvided,
            boolean locationNameSupported, int segmentSize, boolean eventPollingSupported, boolean procIndexSupported,
            boolean cidChecksumProvided, boolean checkPasswordMethodProvided, int hubFunctionality,
            boolean jarUploadProvided, boolean isFirmwareDownloadIdentProvided, boolean simultaneousMethodsSupported,
            boolean hashValueSupported, boolean additionalTimeoutProvided, boolean bulkTransferSupported,
            boolean isSystemCapable) {
        m_cidUploadProvided = cidUploadProvided;
        m_shortCidUploadProvided = shortCidUploadProvided;
        m_pmdUploadProvided = pmdUploadProvided;
        m_locationNameSupported = locationNameSupported;
        m_segmentSize = segmentSize;
        m_eventPollingSupported = eventPollingSupported;
        m_procIndexSupported = procIndexSupported;
        m_cidChecksumProvided = cidChecksumProvided;
        m_checkPasswordMethodProvided = checkPasswordMethodProvided;
        m_hubFunctionality = hubFunctionality;
        m_jarUploadProvided = jarUploadProvided;
        // The parameter name carries an "is" prefix but the field name does not; the getter
        // isFirmwareDownloadIdentProvided reads this field.
        m_firmwareDownloadIdentProvided = isFirmwareDownloadIdentProvided;
        m_simultaneousMethodsSupported = simultaneousMethodsSupported;
        m_hashValueSupported = hashValueSupported;
        m_additionalTimeoutProvided = additionalTimeoutProvided;
        m_bulkTransferSupported = bulkTransferSupported;
        m_isSystemCapable = isSystemCapable;
    }

    @Override
    public boolean isCidChecksumProvided() {
        return m_cidChecksumProvided;
    }

    @Override
    public boolean isCheckPasswordMethodProvided() {
        return m_checkPasswordMethodProvided;
    }

    @Override
    public boolean isCidUploadProvided() {
        return m_cidUploadProvided;
    }

    @Override
    public boolean isEventPollingSupported() {
        return m_eventPollingSupported;
    }

    @Override
    public boolean isFirmwareDownloadIdentProvided() {
        return m_firmwareDownloadIdentProvided;
    }

    @Override
    public boolean isPmdUploadProvided() {
        return m_pmdUploadProvided;
    }

    /**
     * Returned exactly as it was passed in; this class applies no range check to either int value.
     */
    @Override
    public int getHubFunctionality() {
        return m_hubFunctionality;
    }

    @Override
    public boolean isJarUploadProvided() {
        return m_jarUploadProvided;
    }

    @Override
    public boolean isLocationNameSupported() {
        return m_locationNameSupported;
    }

    @Override
    public boolean isProcIndexSupported() {
        return m_procIndexSupported;
    }

    @Override
    public int getSegmentSize() {
        return m_segmentSize;
    }

    @Override
    public boolean isShortCidUploadProvided() {
        return m_shortCidUploadProvided;
    }

    @Override
    public boolean isHashValueSupported() {
        return m_hashValueSupported;
    }

    @Override
    public boolean isSimultaneousMethodsSupported() {
        return m_simultaneousMethodsSupported;
    }

    @Override
    public boolean isAdditionalTimeoutProvided() {
        return m_additionalTimeoutProvided;
    }

    @Override
    public boolean isBulkTransferSupported() {
        return m_bulkTransferSupported;
    }

    @Override
    public int hashCode() {
        // Accumulates every field in declaration order with a multiplier of 31. Booleans map to
        // 1231 or 1237, the same values that Boolean.hashCode uses, so a flipped flag changes the
        // result.
        final int prime = 31;
        int result = 1;
        result = prime * result + (m_cidUploadProvided ? 1231 : 1237);
        result = prime * result + (m_shortCidUploadProvided ? 1231 : 1237);
        result = prime * result + (m_pmdUploadProvided ? 1231 : 1237);
        result = prime * result + (m_locationNameSupported ? 1231 : 1237);
        // The int fields are added directly; overflow just wraps around, which still yields a
        // valid hash.
        result = prime * result + m_segmentSize;
        result = prime * result + (m_eventPollingSupported ? 1231 : 1237);
        result = prime * result + (m_procIndexSupported ? 1231 : 1237);
        result = prime * result + (m_cidChecksumProvided ? 1231 : 1237);
        result = prime * result + (m_checkPasswordMethodProvided ? 1231 : 1237);
        result = prime * result + m_hubFunctionality;
        result = prime * result + (m_jarUploadProvided ? 1231 : 1237);
        result = prime * result + (m_firmwareDownloadIdentProvided ? 1231 : 1237);
        result = prime * result + (m_simultaneousMethodsSupported ? 1231 : 1237);
        result = prime * result + (m_hashValueSupported ? 1231 : 1237);
        result = prime * result + (m_additionalTimeoutProvided ? 1231 : 1237);
        result = prime * result + (m_bulkTransferSupported ? 1231 : 1237);
        result = prime * result + (m_isSystemCapable ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing with getClass rather than instanceof means a subclass instance never equals a
        // plain SopasInfo, which keeps equals symmetric between them.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SopasInfo other = (SopasInfo) obj;
        // Compares field by field and returns false at the first mismatch. The fields checked are
        // the same ones hashed above, so equal objects always produce equal hash codes.
        if (m_cidUploadProvided != other.m_cidUploadProvided) {
            return false;
        }
        if (m_shortCidUploadProvided != other.m_shortCidUploadProvided) {
            return false;
        }
        if (m_pmdUploadProvided != other.m_pmdUploadProvided) {
            return false;
        }
        if (m_locationNameSupported != other.m_locationNameSupported) {
            return false;
        }
        // Compares the segment size by value, so a different size alone makes two otherwise
        // identical instances unequal.
        if (m_segmentSize != other.m_segmentSize) {
            return false;
        }
        if (m_eventPollingSupported != other.m_eventPollingSupported) {
            return false;
        }
        if (m_procIndexSupported != other.m_procIndexSupported) {
            return false;
        }
        if (m_cidChecksumProvided != other.m_cidChecksumProvided) {
            return false;
        }
        if (m_checkPasswordMethodProvided != other.m_checkPasswordMethodProvided) {
            return false;
        }
        if (m_hubFunctionality != other.m_hubFunctionality) {
            return false;
        }
        if (m_jarUploadProvided != other.m_jarUploadProvided) {
            return false;
        }
        if (m_firmwareDownloadIdentProvided != other.m_firmwareDownloadIdentProvided) {
            return false;
        }
        if (m_simultaneousMethodsSupported != other.m_simultaneousMethodsSupported) {
            return false;
        }
        if (m_hashValueSupported != other.m_hashValueSupported) {
            return false;
        }
        if (m_additionalTimeoutProvided != other.m_additionalTimeoutProvided) {
            return false;
        }
        if (m_bulkTransferSupported != other.m_bulkTransferSupported) {
            return false;
        }
        if (m_isSystemCapable != other.m_isSystemCapable) {
            return false;
        }
        // Reached only when all seventeen fields match.
        return true;
    }

    @Override
    public boolean isSystemCapable() {
        // Though declared after equals, it belongs to the same ISopasInfo contract; the field
        // behind it is included in both equals and hashCode.
        return m_isSystemCapable;
    }

}
