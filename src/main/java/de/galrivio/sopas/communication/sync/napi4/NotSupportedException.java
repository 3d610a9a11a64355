package de.galrivio.sopas.communication.sync.napi4;

/**
 * Thrown, when a request is not supported by the underlying Napi4 communication.
 */

public class NotSupportedException extends Napi4Exception {

	/**
	 * Extends Napi4Exception, so handlers for Napi4Exception also catch this.
	 */
	public NotSupportedException() {
		super();
	}

	public NotSupportedException(String message) {
		super(message);
	}

	public NotSupportedException(String message, Throwable cause) {
		super(message, cause);
	}

}
