package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.scl.IDeviceIdent;

/** The implementation of {@link IDeviceIdent}. Readonly. */
public final class DeviceIdent implements IDeviceIdent {

    private final String m_name;
    private final String m_version;

    /**
     * Constructor.
     *
     * @param name the name of the described device.
     * @param version the version of the described device.
     */
    public DeviceIdent(String name, String version) {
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

    /**
     * Name and version must both be non-null, or hashCode and equals throw. Uses the same fields
     * as equals, so equal idents hash alike.
     */
    @Override
    public int hashCode() {
        return m_name.hashCode() * 27 + m_version.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        // An instanceof check already fails on null. Since the class is final, no subclass can
        // break symmetry.
        if (object == null || !(object instanceof DeviceIdent)) {
            return false;
        }

        return getName().equals(((DeviceIdent) object).getName()) && getVersion().equals(((DeviceIdent) object).getVersion());
    }

    /**
     * Formats as name/version, so "A" with "1.0" gives "A/1.0".
     */
    @Override
    public String toString() {
        return getName() + "/" + getVersion();
    }

}
