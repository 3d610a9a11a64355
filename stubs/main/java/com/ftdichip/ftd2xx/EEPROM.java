/*
 * Stand-in for com.ftdichip.ftd2xx.EEPROM of the Java wrapper for FTDI's D2XX USB driver (no
 * registry serves it): the device's EEPROM, which holds its descriptor.
 */
package com.ftdichip.ftd2xx;

public class EEPROM {

	private final DeviceDescriptor descriptor;

	EEPROM(DeviceDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public DeviceDescriptor readDeviceDescriptor() throws FTD2xxException {
		return descriptor;
	}
}
