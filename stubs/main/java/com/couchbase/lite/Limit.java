package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's Limit (2.7+/3.x Android API): a query with a limit and an offset.
 */
public class Limit extends AbstractQuery {
    Limit(AbstractQuery previous, Expression limit, Expression offset) {
        super(previous);
        this.limit = limit;
        this.offset = offset;
    }
}
