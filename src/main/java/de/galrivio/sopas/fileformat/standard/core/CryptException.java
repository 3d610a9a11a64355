/*
 * Checked exception with the four standard constructors (none, cause, message, message plus
 * cause), each passing straight to the superclass.
 */
package de.galrivio.sopas.fileformat.standard.core;

@SuppressWarnings("javadoc")
public class CryptException extends Exception {

	public CryptException() {
		super();
	}

	public CryptException(Throwable cause) {
		super(cause);
	}

	public CryptException(String message) {
		super(message);
	}

	public CryptException(String message, Throwable cause) {
		super(message, cause);
	}

}
