package de.galrivio.sopas.device.api;

/**
 * A path does not exist. Details can be derived from the cause of this
 * exception.
 * 
 * 
 */
public class DAInvalidPathException extends DAException {

	public DAInvalidPathException() {
	}

	public DAInvalidPathException(String message) {
		super(message);
	}

	/**
	 * With only a cause, the detail message is taken from the cause's toString().
	 */
	public DAInvalidPathException(Throwable cause) {
		super(cause);
	}

	public DAInvalidPathException(String message, Throwable cause) {
		super(message, cause);
	}

}
