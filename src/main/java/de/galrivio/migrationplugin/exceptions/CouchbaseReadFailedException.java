/*
 * Adds nothing to CouchbaseException; each constructor forwards the message, and optionally a
 * cause, unchanged to the parent.
 */
package de.galrivio.migrationplugin.exceptions;

public class CouchbaseReadFailedException extends CouchbaseException {

    public CouchbaseReadFailedException(String message, Exception cause) {
        super(message, cause);
    }

    public CouchbaseReadFailedException(String message) {
        super(message);
    }
}
