package com.couchbase.lite;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Couchbase Lite's DictionaryInterface (2.7+/3.x Android API): the typed getters shared by
 * Document, Dictionary and Result. A missing value or one of another type reads as null, 0 or false.
 */
public interface DictionaryInterface {
    List<String> getKeys();

    /** Nested dictionaries come back as {@link Dictionary}, lists as {@link Array}. */
    Object getValue(String key);

    /** The properties as plain maps and lists. */
    Map<String, Object> toMap();

    default int count() {
        return getKeys().size();
    }

    default boolean contains(String key) {
        return getKeys().contains(key);
    }

    default String getString(String key) {
        Object value = getValue(key);
        return value instanceof String ? (String) value : null;
    }

    default Number getNumber(String key) {
        Object value = getValue(key);
        return value instanceof Number ? (Number) value : null;
    }

    default int getInt(String key) {
        Number value = getNumber(key);
        return value == null ? 0 : value.intValue();
    }

    default long getLong(String key) {
        Number value = getNumber(key);
        return value == null ? 0 : value.longValue();
    }

    default double getDouble(String key) {
        Number value = getNumber(key);
        return value == null ? 0 : value.doubleValue();
    }

    default boolean getBoolean(String key) {
        Object value = getValue(key);
        return value instanceof Boolean ? (Boolean) value : getDouble(key) != 0;
    }

    default Date getDate(String key) {
        return Values.parseDate(getValue(key));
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
