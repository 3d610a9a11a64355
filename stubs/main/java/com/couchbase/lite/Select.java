package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's Select (2.7+/3.x Android API): the columns of a query.
 */
public class Select extends AbstractQuery {
    Select(SelectResult[] results) {
        select = results;
    }

    public From from(DataSource dataSource) {
        return new From(this, dataSource);
    }
}
