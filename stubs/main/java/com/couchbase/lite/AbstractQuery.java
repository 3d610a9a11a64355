/*
 * A query runs in Java: every document is loaded, filtered, sorted stably with Values.compare,
 * then cut by offset and limit; Couchbase Lite instead compiles the query for its own engine,
 * which can use indexes.
 */
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Couchbase Lite's AbstractQuery (2.7+/3.x Android API): the parts of a query, run over all
 * documents of the database: filter, sort, offset and limit, then the selected columns.
 */
public abstract class AbstractQuery implements Query {
    SelectResult[] select;
    DataSource from;
    Expression where;
    Ordering[] orderings = {};
    Expression limit;
    Expression offset;

    AbstractQuery() {}

    AbstractQuery(AbstractQuery previous) {
        select = previous.select;
        from = previous.from;
        where = previous.where;
        orderings = previous.orderings;
        limit = previous.limit;
        offset = previous.offset;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ResultSet execute() throws CouchbaseLiteException {
        if (from == null) {
            throw new CouchbaseLiteException("The query has no data source");
        }
        List<Object[]> documents = new ArrayList<>();
        for (Object[] document : from.database.allDocuments()) {
            if (where == null || Boolean.TRUE.equals(where.evaluate((String) document[0], (Map<String, Object>) document[1]))) {
                documents.add(document);
            }
        }
        documents.sort((a, b) -> {
            for (Ordering ordering : orderings) {
                int order = Values.compare(ordering.expression.evaluate((String) a[0], (Map<String, Object>) a[1]),
                        ordering.expression.evaluate((String) b[0], (Map<String, Object>) b[1]));
                if (order != 0) {
                    return ordering.ascending ? order : -order;
                }
            }
            return 0;
        });
        int first = offset == null ? 0 : ((Number) offset.evaluate(null, null)).intValue();
        int count = limit == null ? Integer.MAX_VALUE : ((Number) limit.evaluate(null, null)).intValue();
        List<Result> results = new ArrayList<>();
        for (int i = Math.max(first, 0); i < documents.size() && results.size() < count; i++) {
            String id = (String) documents.get(i)[0];
            Map<String, Object> properties = (Map<String, Object>) documents.get(i)[1];
            Map<String, Object> columns = new LinkedHashMap<>();
            for (int c = 0; c < select.length; c++) {
                Expression expression = select[c].expression;
                Object value = expression.evaluate(id, properties);
                if (value != null) {
                    columns.put(expression.getName() == null ? "$" + (c + 1) : expression.getName(), value);
                }
            }
            results.add(new Result(columns));
        }
        return new ResultSet(results);
    }
}
