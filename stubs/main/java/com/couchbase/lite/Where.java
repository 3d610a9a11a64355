package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's Where (2.7+/3.x Android API): a query with a filter.
 */
public class Where extends AbstractQuery {
    Where(AbstractQuery previous, Expression expression) {
        super(previous);
        where = expression;
    }

    public OrderBy orderBy(Ordering... orderings) {
        return new OrderBy(this, orderings);
    }
}
