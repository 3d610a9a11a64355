package de.galrivio.sopas.device.api;

/**
 * Information about the channel a device is reached through.
 */
public interface IDAChannelInfo {

	/**
	 * @return the hub address of the device.
	 */
	public String getHubAddress();

	/**
	 * @return a text describing the channel for display.
	 */
	public String getDisplayInfo();
}
