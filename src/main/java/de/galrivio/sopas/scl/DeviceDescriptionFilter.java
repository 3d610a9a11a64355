package de.galrivio.sopas.scl;

/**
 * Selects the device descriptions to be taken from a description file.
 */
public interface DeviceDescriptionFilter
{
	boolean accept( IDeviceIdent ident );
}
