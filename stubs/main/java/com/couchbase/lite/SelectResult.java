package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's SelectResult (2.7+/3.x Android API): one column of a query's results.
 */
public class SelectResult {
    final Expression expression;

    private SelectResult(Expression expression) {
        this.expression = expression;
    }

    public static SelectResult expression(Expression expression) {
        return new SelectResult(expression);
    }

    public static SelectResult property(String path) {
        return expression(Expression.property(path));
    }
}
