package com.couchbase.lite;

import java.util.List;

/**
 * Stand-in for Couchbase Lite's Array (2.7+/3.x Android API): a nested, read-only list value of a document.
 * Its toString is its JSON.
 */
public class Array {
    final List<Object> values;

    Array(List<Object> values) {
        this.values = values;
    }

    public int count() {
        return values.size();
    }

    public String getString(int index) {
        Object value = values.get(index);
        return value instanceof String ? (String) value : null;
    }

    @Override
    public String toString() {
        return Values.toJson(values);
    }
}
