package de.galrivio.sopas.device.api;

/**
 * Connection exception related to a CoLa 2 session.
 * 
 */
public class DACola2SessionException extends DAConnectionException {

	/**
	 * Constructs an exception.
	 */
	public DACola2SessionException() {
		// This is a subtype of DAConnectionException, so handlers for connection failures also
		// receive CoLa 2 session failures.
		super();
	}

	/**
	 * Constructs an exception with detailed message.
	 * 
	 * @param message
	 *            detail message for this exception
	 */
	public DACola2SessionException(final String message) {
		super(message);
	}

	/**
	 * Constructs an exception with a cause.
	 * 
	 * @param cause
	 *            description exception
	 */
	public DACola2SessionException(final Throwable cause) {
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
	public DACola2SessionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
