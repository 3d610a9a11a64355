/*
 * Stand-in for com.ftdichip.ftd2xx.Service of the Java wrapper for FTDI's D2XX USB driver (no
 * registry serves it). This machine has no FTDI devices: both lists are empty.
 */
package com.ftdichip.ftd2xx;

import java.util.ArrayList;
import java.util.List;

public class Service {

	/** The FTDI devices plugged into this machine: none. */
	private static final Device[] DEVICES = new Device[0];

	private Service() {
	}

	public static Device[] listDevices() throws FTD2xxException {
		return DEVICES.clone();
	}

	public static Device[] listDevicesByType(DeviceType type) throws FTD2xxException {
		final List<Device> devices = new ArrayList<Device>();
		for (Device device : listDevices()) {
			if (device.getType() == type) {
				devices.add(device);
			}
		}
		return devices.toArray(new Device[devices.size()]);
	}
}
