package de.galrivio.sopas.communication.sync.napi4;

/**
 * The device answered with a message that does not fit the request.
 */
public final class ProtocolException extends Napi4Exception {

	public ProtocolException() {
		super();
	}

	public ProtocolException(String message) {
		super(message);
	}

}
