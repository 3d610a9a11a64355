/*
 * Adds no state to CouchbaseException; each constructor forwards the message, and optionally a
 * cause, unchanged to the parent.
 */
package de.galrivio.migrationplugin.exceptions;

public class CouchbaseDeleteFailedException extends CouchbaseException {

    public CouchbaseDeleteFailedException(String message) {
        super(message);
    }

    public CouchbaseDeleteFailedException(String message, Exception e) {
        super(message, e);
    }
}
