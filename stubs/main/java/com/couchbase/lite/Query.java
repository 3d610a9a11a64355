package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's Query (2.7+/3.x Android API).
 */
public interface Query {
    ResultSet execute() throws CouchbaseLiteException;
}
