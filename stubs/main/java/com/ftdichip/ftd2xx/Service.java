/*
 * Stand-in for com.ftdichip.ftd2xx.Service of the Java wrapper for FTDI's D2XX USB driver (no
 * registry serves it). This machine has no FTDI devices: both lists are empty unless a test plugs
 * devices in.
 */
package com.ftdichip.ftd2xx;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Service {

	/** The FTDI devices plugged into this machine. */
	private static final List<Device> DEVICES = new CopyOnWriteArrayList<Device>();

	private Service() {
	}

	public static void plugIn(Device device) {
		DEVICES.add(device);
	}

	public static void unplug(Device device) {
		DEVICES.remove(device);
	}

	public static Device[] listDevices() throws FTD2xxException {
		return DEVICES.toArray(new Device[0]);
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
