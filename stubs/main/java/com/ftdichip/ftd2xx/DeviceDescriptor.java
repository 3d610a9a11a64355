/*
 * Stand-in for com.ftdichip.ftd2xx.DeviceDescriptor of the Java wrapper for FTDI's D2XX USB driver
 * (no registry serves it): the strings a device reports about itself.
 */
package com.ftdichip.ftd2xx;

public class DeviceDescriptor {

	private final String serialNumber;
	private final String productDescription;
	private final String manufacturer;

	public DeviceDescriptor(String serialNumber, String productDescription, String manufacturer) {
		this.serialNumber = serialNumber;
		this.productDescription = productDescription;
		this.manufacturer = manufacturer;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public String getManufacturer() {
		return manufacturer;
	}
}
