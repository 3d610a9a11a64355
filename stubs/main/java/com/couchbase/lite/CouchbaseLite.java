package com.couchbase.lite;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for Couchbase Lite's CouchbaseLite (2.7+/3.x Android API): remembers the context whose files
 * directory is the default database directory.
 */
public final class CouchbaseLite {
    private static Context context;

    private CouchbaseLite() {}

    public static synchronized void init(Context ctx) {
        context = ctx;
    }

    static synchronized File getDefaultDirectory() {
        if (context == null) {
            throw new IllegalStateException("CouchbaseLite.init(Context) must be called first");
        }
        return context.getFilesDir();
    }
}
