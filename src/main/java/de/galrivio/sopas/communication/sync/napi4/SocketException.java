package de.galrivio.sopas.communication.sync.napi4;

/**
 * Thrown, when a communications error occurs.
 */
public class SocketException extends Napi4Exception {
	/**
	 * This is distinct from java.net.SocketException; imports must name the intended class.
	 */
	public SocketException(String message) {
		super(message);
	}

	public SocketException(String message, Throwable cause) {
		super(message, cause);
	}
}
