/*
 * Documents are JSON text in one table with no revisions: save overwrites the row and deleting a
 * document drops it, where Couchbase Lite keeps revisions and leaves a tombstone for a deleted
 * document.
 */
package com.couchbase.lite;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Couchbase Lite's Database (2.7+/3.x Android API). Each database is the SQLite file
 * {@code <directory>/<name>.cblite2/db.sqlite3}, one row a document: its id and its properties as JSON.
 */
public class Database {
    private final File bundle;
    private SQLiteDatabase sqlite;

    public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
        this.bundle = bundle(name, new File(config.getDirectory()));
        try {
            bundle.mkdirs();
            sqlite = SQLiteDatabase.openOrCreateDatabase(new File(bundle, "db.sqlite3"), null);
            sqlite.execSQL("CREATE TABLE IF NOT EXISTS docs (id TEXT PRIMARY KEY, body TEXT NOT NULL)");
        } catch (SQLException e) {
            throw new CouchbaseLiteException("Cannot open database " + name, e);
        }
    }

    public static boolean exists(String name, File directory) {
        return bundle(name, directory).exists();
    }

    private static File bundle(String name, File directory) {
        return new File(directory, name + ".cblite2");
    }

    public long getCount() {
        return DatabaseUtils.queryNumEntries(sqlite, "docs");
    }

    public Document getDocument(String id) {
        try (Cursor cursor = sqlite.rawQuery("SELECT body FROM docs WHERE id = ?", new String[]{id})) {
            return cursor.moveToFirst() ? new Document(id, Values.fromJson(cursor.getString(0))) : null;
        }
    }

    public void save(MutableDocument document) throws CouchbaseLiteException {
        try {
            sqlite.execSQL("INSERT OR REPLACE INTO docs (id, body) VALUES (?, ?)",
                    new Object[]{document.getId(), Values.toJson(document.properties)});
        } catch (SQLException e) {
            throw new CouchbaseLiteException("Cannot save document " + document.getId(), e);
        }
    }

    public void delete(Document document) throws CouchbaseLiteException {
        try {
            sqlite.execSQL("DELETE FROM docs WHERE id = ?", new Object[]{document.getId()});
        } catch (SQLException e) {
            throw new CouchbaseLiteException("Cannot delete document " + document.getId(), e);
        }
    }

    /** Closes and removes the whole database. */
    public void delete() throws CouchbaseLiteException {
        close();
        deleteTree(bundle);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    public void close() throws CouchbaseLiteException {
        sqlite.close();
    }

    /** All documents as [id, properties], in the order they were last saved. */
    List<Object[]> allDocuments() {
        List<Object[]> documents = new ArrayList<>();
        try (Cursor cursor = sqlite.rawQuery("SELECT id, body FROM docs ORDER BY rowid", null)) {
            while (cursor.moveToNext()) {
                Map<String, Object> properties = Values.fromJson(cursor.getString(1));
                documents.add(new Object[]{cursor.getString(0), properties});
            }
        }
        return documents;
    }
}
