package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Couchbase Lite's Dictionary (2.7+/3.x Android API): a nested, read-only dictionary value of a
 * document. Its toString is its JSON.
 */
public class Dictionary implements DictionaryInterface {
    final Map<String, Object> properties;

    Dictionary(Map<String, Object> properties) {
        this.properties = properties;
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

    @Override
    public String toString() {
        return Values.toJson(properties);
    }
}
