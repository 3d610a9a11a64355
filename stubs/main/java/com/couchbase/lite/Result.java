package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Couchbase Lite's Result (2.7+/3.x Android API): one row of a query, keyed by column name
 * ("id" for Meta.id, the property name for a property).
 */
public class Result implements DictionaryInterface {
    private final Map<String, Object> columns;

    Result(Map<String, Object> columns) {
        this.columns = columns;
    }

    @Override
    public List<String> getKeys() {
        return new ArrayList<>(columns.keySet());
    }

    @Override
    public Object getValue(String key) {
        return Values.toApi(columns.get(key));
    }

    @Override
    public Map<String, Object> toMap() {
        return Values.toPlainMap(columns);
    }
}
