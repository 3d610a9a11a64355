package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's QueryBuilder (2.7+/3.x Android API): starts a query with its columns.
 */
public final class QueryBuilder {
    private QueryBuilder() {}

    public static Select select(SelectResult... results) {
        return new Select(results);
    }
}
