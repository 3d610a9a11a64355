package de.galrivio.sopas.communication.sync.napi4;

/**
 * Checked exception for a failed connect. It carries a message and, optionally, the cause.
 */
public class ConnectException extends Napi4Exception {

	/**
	 * Create an exception.
	 *
	 * @param msg          Message for exception
	 */
	public ConnectException(String msg) {
		super(msg);
	}

	/**
	 * Create an exception.
	 *
	 * @param msg          Message for exception
	 * @param throwable    causing exception.
	 */
	public ConnectException(String msg, Throwable throwable) {
		super(msg, throwable);
	}
}
