package de.galrivio.sopas.communication.sync.napi4;

/**
 * Abstract checked base of the NAPI4 exceptions. Catching it covers every subtype, such as
 * ConnectException and ErrorResponseException.
 */
public abstract class Napi4Exception extends Exception {

	/**
	 * Create an exception.
	 */
	public Napi4Exception() {
		super();
	}

	/**
	 * Create an exception.
	 *
	 * @param msg
	 *            Message for exception
	 */
	public Napi4Exception(String msg) {
		super(msg);
	}

	/**
	 * Create an exception.
	 *
	 * @param msg
	 *            Message for exception
	 * @param throwable
	 *            causing exception.
	 */
	public Napi4Exception(String msg, Throwable throwable) {
		super(msg, throwable);
	}
}
