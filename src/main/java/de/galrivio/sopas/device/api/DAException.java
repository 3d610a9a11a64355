package de.galrivio.sopas.device.api;

/**
 * Every exception of DeviceAccess refers to this super class.
 * 
 */
public class DAException extends Exception {
	/**
	 * Least specific exception for DeviceAccess handling.
	 */
	public DAException() {
		// This is the root of the DeviceAccess checked exceptions, so catching it handles every
		// exception type in this package.
		super();
	}

	/**
	 * Constructs an exception with a cause.
	 * 
	 * @param cause
	 *            description exception
	 */
	public DAException(final Throwable cause) {
		// With only a cause, the detail message becomes the cause's toString(), or null when the
		// cause is null.
		super(cause);
	}

	/**
	 * Constructs an exception with detailed message.
	 * 
	 * @param message
	 *            detail message for this exception
	 */
	public DAException(final String message) {
		super(message);
	}

	/**
	 * Constructs an exception with detailed message and a cause.
	 * 
	 * @param message
	 *            detail message for this exception
	 * @param cause
	 *            description exception
	 */
	public DAException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
