/*
 * Adds nothing to CouchbaseException; both constructors pass the message, and optionally a cause,
 * straight to the parent.
 */
package de.galrivio.migrationplugin.exceptions;

public class CouchbaseCreateFailedException extends CouchbaseException {

    public CouchbaseCreateFailedException(String message) {
        super(message);
    }

    public CouchbaseCreateFailedException(String message, Exception e) {
        super(message, e);
    }
}
