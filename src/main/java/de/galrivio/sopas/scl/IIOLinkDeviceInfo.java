package de.galrivio.sopas.scl;

/**
 * This interface allows to query the device information from an IO-Link device. The device information
 * in addition to those defined in {@link IDeviceInfo} contains information about the box version.
 */
public interface IIOLinkDeviceInfo extends IDeviceInfo {
    /**
     * Returns the box version of the IO-Link device, on top of the fields from IDeviceInfo.
     */
    String getBoxVersion();
}
