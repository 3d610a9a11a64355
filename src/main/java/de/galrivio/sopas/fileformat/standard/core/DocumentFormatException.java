/*
 * Checked exception offering the four usual constructors (empty, cause, message, message plus
 * cause), each delegating unchanged to the matching Exception constructor.
 */
package de.galrivio.sopas.fileformat.standard.core;

@SuppressWarnings("javadoc")
public class DocumentFormatException extends Exception {

	public DocumentFormatException() {
		super();
	}

	public DocumentFormatException(Throwable cause) {
		super(cause);
	}

	public DocumentFormatException(String message) {
		super(message);
	}

	public DocumentFormatException(String message, Throwable cause) {
		super(message, cause);
	}

}
