package com.couchbase.lite;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Couchbase Lite's MutableDocument (2.7+/3.x Android API): a document to be saved. Values may be
 * strings, numbers, booleans, maps, lists, Dictionary and Array.
 */
public class MutableDocument extends Document {
    public MutableDocument() {
        this(UUID.randomUUID().toString());
    }

    public MutableDocument(String id) {
        super(id, new LinkedHashMap<>());
    }

    MutableDocument(String id, Map<String, Object> properties) {
        super(id, properties);
    }

    public MutableDocument setValue(String key, Object value) {
        properties.put(key, Values.toStored(value));
        return this;
    }

    public MutableDocument setString(String key, String value) {
        return setValue(key, value);
    }

    public MutableDocument setInt(String key, int value) {
        return setValue(key, value);
    }

    public MutableDocument setLong(String key, long value) {
        return setValue(key, value);
    }

}
