package de.galrivio.iolink.communication.silink.driver;

/**
 * Represents an exception that is thrown from a driver if an error occurred while interacting with that driver.
 */
public class DriverException extends Exception
{
	/**
	 * Constructors are package-private, so only code in this package creates these.
	 */
	private static final long serialVersionUID = 8911196765275887549L;

	DriverException()
	{
		super();
	}

	DriverException(final String message)
	{
		super(message);
	}

	DriverException(final String message, final Throwable cause)
	{
		super(message, cause);
	}

	DriverException(final Throwable cause)
	{
		super(cause);
	}
}
