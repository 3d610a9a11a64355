package de.galrivio.sopas.scl;

/**
 * Name and version of the firmware download algorithm a device supports.
 */
public interface IFirmwareDownloadIdent
{
	String getName();

	String getVersion();
}
