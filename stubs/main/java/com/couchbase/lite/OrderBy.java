package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's OrderBy (2.7+/3.x Android API): a query with its sort keys.
 */
public class OrderBy extends AbstractQuery {
    OrderBy(AbstractQuery previous, Ordering[] orderings) {
        super(previous);
        this.orderings = orderings;
    }

    public Limit limit(Expression limit, Expression offset) {
        return new Limit(this, limit, offset);
    }
}
