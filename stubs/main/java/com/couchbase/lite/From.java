package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's From (2.7+/3.x Android API): a query on a data source.
 */
public class From extends AbstractQuery {
    From(AbstractQuery previous, DataSource dataSource) {
        super(previous);
        from = dataSource;
    }

    public Where where(Expression expression) {
        return new Where(this, expression);
    }

    public OrderBy orderBy(Ordering... orderings) {
        return new OrderBy(this, orderings);
    }
}
