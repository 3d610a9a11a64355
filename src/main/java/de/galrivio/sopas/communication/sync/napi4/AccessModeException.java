package de.galrivio.sopas.communication.sync.napi4;

/**
 * The device refused the request because the access mode (user level) is too low.
 */
public final class AccessModeException extends Napi4Exception {

	public AccessModeException() {
		super();
	}

	public AccessModeException(String message) {
		super(message);
	}

}
