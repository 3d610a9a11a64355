package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.udd.jaxb.cid.Device;

/**
 * A device description read from a CID, which also gives access to the JAXB tree it was built from.
 */
public interface IJaxbDeviceDescription
{
    /**
     * @return the JAXB root of the device description.
     */
    Device getJaxbDevice();
}
