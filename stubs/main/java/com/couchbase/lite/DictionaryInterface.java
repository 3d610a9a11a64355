package com.couchbase.lite;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for Couchbase Lite's DictionaryInterface (2.7+/3.x Android API): the typed getters shared by
 * Document, Dictionary and Result. A missing value or one of another type reads as null or 0.
 */
public interface DictionaryInterface {
    List<String> getKeys();

    /** Nested dictionaries come back as {@link Dictionary}, lists as {@link Array}. */
    Object getValue(String key);

    /** The properties as plain maps and lists. */
    Map<String, Object> toMap();

    default boolean contains(String key) {
        return getKeys().contains(key);
    }

    default String getString(String key) {
        Object value = getValue(key);
        return value instanceof String ? (String) value : null;
    }

    default int getInt(String key) {
        Object value = getValue(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    default long getLong(String key) {
        Object value = getValue(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    default Dictionary getDictionary(String key) {
        Object value = getValue(key);
        return value instanceof Dictionary ? (Dictionary) value : null;
    }

    default Array getArray(String key) {
        Object value = getValue(key);
        return value instanceof Array ? (Array) value : null;
    }
}
