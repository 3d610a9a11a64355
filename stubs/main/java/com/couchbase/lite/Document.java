/*
 * Holds a document's id and property map, and passes every read through Values before returning
 * it.
 */
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Couchbase Lite's Document (2.7+/3.x Android API): a saved document, its id and its properties.
 */
public class Document implements DictionaryInterface {
    private final String id;
    final Map<String, Object> properties;

    Document(String id, Map<String, Object> properties) {
        this.id = id;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    @Override
    public List<String> getKeys() {
        return new ArrayList<>(properties.keySet());
    }

    @Override
    public Object getValue(String key) {
        return Values.toApi(properties.get(key));
    }

    @Override
    public Map<String, Object> toMap() {
        return Values.toPlainMap(properties);
    }

    @SuppressWarnings("unchecked")
    public MutableDocument toMutable() {
        return new MutableDocument(id, (Map<String, Object>) Values.toStored(properties));
    }
}
