package com.couchbase.lite;

import java.util.Map;

/**
 * Stand-in for Couchbase Lite's Expression (2.7+/3.x Android API): a value computed from a document's id and
 * properties, evaluated in Java when a query runs. A property that is missing is null and equals nothing.
 */
public class Expression {
    interface Evaluation {
        Object evaluate(String id, Map<String, Object> properties);
    }

    private final String name;
    private final Evaluation evaluation;

    Expression(String name, Evaluation evaluation) {
        this.name = name;
        this.evaluation = evaluation;
    }

    /** The result column this expression gives when selected (the last part of a property path). */
    String getName() {
        return name;
    }

    Object evaluate(String id, Map<String, Object> properties) {
        return evaluation.evaluate(id, properties);
    }

    public static Expression property(String path) {
        return new Expression(path.substring(path.lastIndexOf('.') + 1), (id, properties) -> Values.property(properties, path));
    }

    private static Expression constant(Object value) {
        return new Expression(null, (id, properties) -> value);
    }

    public static Expression string(String value) {
        return constant(value);
    }

    public static Expression intValue(int value) {
        return constant(value);
    }

    public Expression equalTo(Expression other) {
        return new Expression(null, (id, properties) -> {
            Object left = evaluate(id, properties);
            Object right = other.evaluate(id, properties);
            return left instanceof Number && right instanceof Number ? Values.compare(left, right) == 0
                    : left != null && left.equals(right);
        });
    }
}
