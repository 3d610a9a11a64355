package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's Ordering (2.7+/3.x Android API): a sort key of a query, ascending unless told.
 */
public class Ordering {
    final Expression expression;
    final boolean ascending;

    Ordering(Expression expression, boolean ascending) {
        this.expression = expression;
        this.ascending = ascending;
    }

    public static SortOrder property(String path) {
        return new SortOrder(Expression.property(path));
    }

    public static class SortOrder extends Ordering {
        SortOrder(Expression expression) {
            super(expression, true);
        }

        public Ordering ascending() {
            return new Ordering(expression, true);
        }

        public Ordering descending() {
            return new Ordering(expression, false);
        }
    }
}
