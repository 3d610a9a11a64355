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

    public static Expression value(Object value) {
        Object stored = Values.toStored(value);
        return new Expression(null, (id, properties) -> stored);
    }

    public static Expression string(String value) {
        return value(value);
    }

    public static Expression intValue(int value) {
        return value(value);
    }

    public static Expression booleanValue(boolean value) {
        return value(value);
    }

    public Expression equalTo(Expression other) {
        return new Expression(null, (id, properties) -> {
            Object left = evaluate(id, properties);
            Object right = other.evaluate(id, properties);
            return left instanceof Number && right instanceof Number ? Values.compare(left, right) == 0
                    : left != null && left.equals(right);
        });
    }

    public Expression and(Expression other) {
        return new Expression(null, (id, properties) -> Boolean.TRUE.equals(evaluate(id, properties))
                && Boolean.TRUE.equals(other.evaluate(id, properties)));
    }
}
