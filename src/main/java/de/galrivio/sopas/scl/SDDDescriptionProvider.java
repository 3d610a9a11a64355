/*
 * Supplies a device description parsed from the SDD at a fixed URL, ignoring the device info and
 * reader it is passed.
 */
package de.galrivio.sopas.scl;

import java.io.IOException;
import java.net.URL;

public final class SDDDescriptionProvider extends DescriptionProvider {
    private final URL m_sdd;

    public SDDDescriptionProvider(final URL sdd) {
        m_sdd = sdd;
    }

    @Override
    public IDeviceDescription getDescription(IDeviceInfo devInfo, ISDDReader sddReader) throws IOException {
        return createFromSDD(m_sdd).get(0);
    }
}
