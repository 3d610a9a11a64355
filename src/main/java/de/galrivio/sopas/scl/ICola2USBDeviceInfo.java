/*
 * Adds USB pipe settings to Cola2 device info: transfer timeouts and short-packet termination
 * flags per pipe.
 */
package de.galrivio.sopas.scl;

public interface ICola2USBDeviceInfo extends ICola2DeviceInfo {

	public long getInputPipeTransferTimeout();
	
	public long getOutputPipeTransferTimeout();

	public boolean isInputPipeShortPacketTerminateEnabled();

	public boolean isOutputPipeShortPacketTerminateEnabled();
	
}
