/*
 * Converts document values between a stored form (String, Number, Boolean, null, LinkedHashMap,
 * ArrayList), Dictionary and Array wrappers, and plain deep copies; it also reads dotted paths,
 * orders values for queries, and round-trips stored maps through org.json.
 */
package com.couchbase.lite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the Couchbase Lite stand-in: how values are kept (String, Number, Boolean, null, Map, List), handed
 * out (maps as Dictionary, lists as Array), compared and written as JSON.
 */
final class Values {
    private Values() {}

    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        } else if (value instanceof Dictionary) {
            return toStored(((Dictionary) value).properties);
        } else if (value instanceof Array) {
            return toStored(((Array) value).values);
        } else if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toStored(entry.getValue()));
            }
            return map;
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(toStored(item));
            }
            return list;
        }
        // A Date or Blob value throws here, unlike Couchbase Lite, which accepts both as document
        // values.
        throw new IllegalArgumentException("Unsupported value type " + value.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    static Object toApi(Object stored) {
        if (stored instanceof Map) {
            return new Dictionary((Map<String, Object>) stored);
        } else if (stored instanceof List) {
            return new Array((List<Object>) stored);
        }
        return stored;
    }

    /** A deep copy in plain HashMaps and ArrayLists. */
    static Object toPlain(Object stored) {
        if (stored instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet()) {
                map.put((String) entry.getKey(), toPlain(entry.getValue()));
            }
            return map;
        } else if (stored instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) stored) {
                list.add(toPlain(item));
            }
            return list;
        }
        return stored;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toPlainMap(Map<String, Object> stored) {
        return (Map<String, Object>) toPlain(stored);
    }

    static Object property(Map<String, Object> properties, String path) {
        Object value = properties;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    /** Order of a query: missing first, then booleans, numbers, strings, arrays, dictionaries. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        // Null ranks with a missing value and ties with it in this stub, while Couchbase Lite's
        // query order puts a missing value before null.
        if (rank != 0 || a == null) {
            return rank;
        } else if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof Boolean || a instanceof String) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2
                : value instanceof String ? 3 : value instanceof List ? 4 : 5;
    }

    static String toJson(Object stored) {
        return toJsonValue(stored).toString();
    }

    private static Object toJsonValue(Object stored) {
        if (stored instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet()) {
                try {
                    object.put((String) entry.getKey(), toJsonValue(entry.getValue()));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return object;
        } else if (stored instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) stored) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return stored == null ? JSONObject.NULL : stored;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> fromJson(String json) {
        try {
            return (Map<String, Object>) fromJsonValue(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalStateException("Corrupt document " + json, e);
        }
    }

    private static Object fromJsonValue(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJsonValue(object.get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
