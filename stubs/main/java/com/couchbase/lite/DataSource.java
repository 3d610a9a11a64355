package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's DataSource (2.7+/3.x Android API): the database a query reads.
 */
public class DataSource {
    final Database database;

    private DataSource(Database database) {
        this.database = database;
    }

    public static DataSource database(Database database) {
        return new DataSource(database);
    }
}
