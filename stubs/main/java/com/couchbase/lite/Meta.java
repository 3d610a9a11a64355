package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's Meta (2.7+/3.x Android API): the document id, selected under the column "id".
 */
public final class Meta {
    public static final Expression id = new Expression("id", (id, properties) -> id);

    private Meta() {}
}
