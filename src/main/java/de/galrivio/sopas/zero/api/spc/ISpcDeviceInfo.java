package de.galrivio.sopas.zero.api.spc;

/**
 * Common informations about the device(s) inside an Spc.
 * 
 */
public interface ISpcDeviceInfo {

    /**
     * @return the UID of the device
     */
    Long getUID();

    /**
     * @return the device version
     */
    String getDeviceVersion();

    /**
     * @return the device name
     */
    String getDeviceName();

    /**
     * @return the location name given in the metadata
     */
    String getLocationName();

}
