/*
 * Adds network details to Cola2 device info: MAC address, ports and SSL capability.
 */
package de.galrivio.sopas.scl;

public interface ICola2EthernetDeviceInfo extends ICola2DeviceInfo {

	public byte[] getMacAddress();
	
	public long getPortNumber(String connectionType);

	public boolean isSSLCapable();
	
}
