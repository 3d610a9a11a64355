package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite's DatabaseConfiguration (2.7+/3.x Android API): only the database directory,
 * by default the files directory of the context given to CouchbaseLite.init.
 */
public class DatabaseConfiguration {
    private String directory = CouchbaseLite.getDefaultDirectory().getAbsolutePath();

    public DatabaseConfiguration setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    public String getDirectory() {
        return directory;
    }
}
