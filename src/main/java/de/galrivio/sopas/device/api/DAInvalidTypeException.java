package de.galrivio.sopas.device.api;

/**
 * A type does not exist, but is wanted for a special internal representation.
 * Details can be derived from the cause of this exception.
 * 
 * 
 */
public class DAInvalidTypeException extends DAException {

	/**
	 * Carries no details. A cause can still be attached once through initCause.
	 */
	public DAInvalidTypeException() {
	}

	public DAInvalidTypeException(String message) {
		super(message);
	}

	public DAInvalidTypeException(Throwable cause) {
		super(cause);
	}

	public DAInvalidTypeException(String message, Throwable cause) {
		super(message, cause);
	}

}
