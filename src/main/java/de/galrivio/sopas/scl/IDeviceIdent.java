package de.galrivio.sopas.scl;

/**
 * Name and version that identify a device type (the DeviceIdent of its description).
 */
public interface IDeviceIdent
{
	String getName();

	String getVersion();
}
