package de.galrivio.sopas.communication.sync.napi4;

/**
 * Thrown when error response was received from server.
 */
public final class ErrorResponseException extends Napi4Exception {

	/** Index of error. */
	private final int m_errorIndex;

	/**
	 * @param errorIndex index of the error.
	 */
	public ErrorResponseException(int errorIndex) {
		// No message is passed to the superclass, so getMessage returns null and toString supplies
		// the index text instead.
		m_errorIndex = errorIndex;
	}

	/**
	 * Get index of the error.
	 * @return error index.
	 */
	public final int getErrorIndex() {
		return m_errorIndex;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "ErrorResponse index = " + getErrorIndex();
	}
}
