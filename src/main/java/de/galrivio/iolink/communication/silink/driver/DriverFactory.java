/*
 * Creates driver instances through a replaceable singleton, so one swap changes which drivers
 * every caller of getInstance gets.
 */
package de.galrivio.iolink.communication.silink.driver;

import javax.comm.CommPortIdentifier;

/**
 * Represents a factory that can create driver instances for SiLink boxes.
 */
public class DriverFactory
{
	private static DriverFactory ms_instance = new DriverFactory();

	protected DriverFactory()
	{
	}

	/**
	 * Replaces the shared instance and returns the previous one so it can be put back.
	 */
	protected static DriverFactory setFactory(final DriverFactory factory)
	{
		final DriverFactory previous = ms_instance;
		ms_instance = factory;
		return previous;
	}

	public static DriverFactory getInstance()
	{
		return ms_instance;
	}

	public IDriver getSiLinkDriver(final CommPortIdentifier identifier)
	{
		return new SiLinkDriver(identifier);
	}

	public IDriver getD2xxDriver(final D2xxIdentifier identifier)
	{
		return new D2xxDriver(identifier);
	}
}
