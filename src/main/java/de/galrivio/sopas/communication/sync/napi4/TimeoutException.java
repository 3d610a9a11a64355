/*
 * Napi4Exception subtype for communication timeouts, offering the usual empty, message, and
 * message-with-cause constructors.
 */
package de.galrivio.sopas.communication.sync.napi4;

/**
 * Thrown, when a communications timeout occurs.
 */
public final class TimeoutException extends Napi4Exception {

	public TimeoutException() {
		super();
	}

	public TimeoutException(String message) {
		super(message);
	}

	public TimeoutException(String message, Throwable cause) {
		super(message, cause);
	}

}
