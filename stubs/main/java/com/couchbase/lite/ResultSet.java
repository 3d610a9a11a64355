package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Couchbase Lite's ResultSet (2.7+/3.x Android API): the rows of a query.
 */
public class ResultSet implements Iterable<Result> {
    private final List<Result> results;

    ResultSet(List<Result> results) {
        this.results = results;
    }

    @Override
    public Iterator<Result> iterator() {
        return results.iterator();
    }
}
