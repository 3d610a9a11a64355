package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Couchbase Lite's Array (2.7+/3.x Android API): a nested, read-only list value of a document.
 * Its toString is its JSON.
 */
public class Array implements Iterable<Object> {
    final List<Object> values;

    Array(List<Object> values) {
        this.values = values;
    }

    public int count() {
        return values.size();
    }

    public Object getValue(int index) {
        return Values.toApi(values.get(index));
    }

    public String getString(int index) {
        Object value = values.get(index);
        return value instanceof String ? (String) value : null;
    }

    public Dictionary getDictionary(int index) {
        Object value = getValue(index);
        return value instanceof Dictionary ? (Dictionary) value : null;
    }

    @SuppressWarnings("unchecked")
    public List<Object> toList() {
        return (List<Object>) Values.toPlain(values);
    }

    @Override
    public Iterator<Object> iterator() {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            list.add(getValue(i));
        }
        return list.iterator();
    }

    @Override
    public String toString() {
        return Values.toJson(values);
    }
}
