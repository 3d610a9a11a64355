package de.galrivio.sopas.communication.sync.napi4;

/**
 * Told about an error of a NAPI connection.
 */
public interface IErrorListener {

	void reportError(String message, Throwable cause);
}
