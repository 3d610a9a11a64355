package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's CouchbaseLiteException (2.7+/3.x Android API).
 */
public class CouchbaseLiteException extends Exception {
    public CouchbaseLiteException(String message) {
        super(message);
    }

    public CouchbaseLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
