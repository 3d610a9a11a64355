package de.galrivio.sopas.communication.sync.napi4;

/**
 * Thrown on session related errors of an {@link INapi4Connection}.
 */

public final class SessionException extends Napi4Exception {
	
	/**
	 * Extends Napi4Exception, and no constructor here takes a cause.
	 */
	public SessionException(final String a_message) {
		super(a_message);
	}
	
	public SessionException() {
		super();
	}
}
