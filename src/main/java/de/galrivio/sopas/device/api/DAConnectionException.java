package de.galrivio.sopas.device.api;

/**
 * Exception thrown on connection failures.
 * 
 */
public class DAConnectionException extends DAException {
	/**
	 * Constructs an exception.
	 */
	public DAConnectionException() {
		// Connection failures, including CoLa 2 session failures, can also be caught as
		// DAException.
		super();
	}

	/**
	 * Constructs an exception with detailed message.
	 * 
	 * @param message
	 *            detail message for this exception
	 */
	public DAConnectionException(final String message) {
		super(message);
	}

	/**
	 * Constructs an exception with a cause.
	 * 
	 * @param cause
	 *            description exception
	 */
	public DAConnectionException(final Throwable cause) {
		// With only a cause, the detail message becomes the cause's toString(), or null when the
		// cause is null.
		super(cause);
	}

	/**
	 * Constructs a new exception with the specified detail message and cause.
	 * Note that the detail message associated with cause is not automatically
	 * incorporated into this exception's detail message
	 * 
	 * @param message
	 *            detail message for this exception
	 * @param cause
	 *            description exception
	 */
	public DAConnectionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
