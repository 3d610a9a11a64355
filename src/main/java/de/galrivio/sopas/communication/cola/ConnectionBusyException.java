package de.galrivio.sopas.communication.cola;

import java.io.IOException;

/**
 * Thrown when the telegram connection is blocked by another host.
 */
public final class ConnectionBusyException
				extends IOException
{
	/**
	 * Constructs a ConnectionBusyException with <tt>null</tt> as its detail message.
	 */
	public ConnectionBusyException()
	{
		// With this constructor, getMessage() returns null.
		super();
	}
	
	
	/**
	 * Constructs a ConnectionBusyException with the specified detail message.
	 * 
	 * @param msg The detail message.
	 */
	public ConnectionBusyException(final String msg)
	{
		super(msg);
	}
	

	/**
	 * Constructs a ConnectionBusyException with the specified cause.
	 *
	 * @param cause The cause.
	 */
	public ConnectionBusyException(final Throwable cause)
	{
		// The detail message becomes cause.toString(), or null when cause is null.
		super(cause);
	}

	
	/**
	 * Constructs a ConnectionBusyException with the specified detail message and cause.
	 *
	 * @param msg The detail message.
	 * @param cause The cause.
	 */
	public ConnectionBusyException(final String msg, final Throwable cause)
	{
		super(msg, cause);
	}
}
