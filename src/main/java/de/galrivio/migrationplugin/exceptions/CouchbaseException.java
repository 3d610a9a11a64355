/*
 * Checked base for the Couchbase exceptions; its cause-taking constructor is package-private, so
 * only same-package classes can chain a cause.
 */
package de.galrivio.migrationplugin.exceptions;

public class CouchbaseException extends Exception {

    CouchbaseException(String message, Exception cause) {
        super(message, cause);
    }

    public CouchbaseException(String message) {
        super(message);
    }
}
