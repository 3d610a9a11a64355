/*
 * Immutable name and version pair for a firmware download, with value equality on both strings and
 * a matching hash, so instances can serve as map keys.
 */
package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.scl.IFirmwareDownloadIdent;

/**
 * The implementation of {@link IFirmwareDownloadIdent}. Readonly.
 *
 */
public final class FirmwareDownloadIdent implements IFirmwareDownloadIdent {

    private final String m_name;
    private final String m_version;

    /**
     * Constructor.
     *
     * @param name the name of the described firmwareDownload.
     * @param version the version of the described firmwareDownload.
     */
    public FirmwareDownloadIdent(String name, String version) {
        m_name = name;
        m_version = version;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public String getVersion() {
        return m_version;
    }

    @Override
    public int hashCode() {
        // Computes name hash times 27 plus version hash, so equal name and version always give
        // equal hashes, as equals requires. A null name or version throws NullPointerException
        // here.
        return m_name.hashCode() * 27 + m_version.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if ((object == null) || !(object instanceof FirmwareDownloadIdent)) {
            return false;
        }
        // A null field on this instance throws, while a null field on the other instance only
        // yields false.
        return getName().equals(((FirmwareDownloadIdent) object).getName())
               && getVersion().equals(((FirmwareDownloadIdent) object).getVersion());
    }

    @Override
    public String toString() {
        // Joins the name and version with a slash, so name X and version 1.0 give "X/1.0".
        return getName() + "/" + getVersion();
    }
}
