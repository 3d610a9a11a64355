/*
 * Wraps one Couchbase Lite database of a given DatabaseType that lives in the app's cache
 * directory. The constructor first moves a database found in the library's default directory into
 * the cache directory. It then opens the database only if it exists there, so no empty database is
 * created. Callers read and delete documents and close the wrapper, usually with
 * try-with-resources. Most operations pass through to the wrapped Database.
 */
package de.galrivio.migrationplugin;

import android.content.Context;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;
import com.couchbase.lite.Document;
import com.couchbase.lite.MutableDocument;

import java.io.File;

/**
 * The wrapped database is null when no database file was found. close, getById, delete and
 * getDatabase allow for that; every other method needs an existing database.
 */
public class CouchbaseLiteDatabase implements AutoCloseable {

  private static final String TAG = "CouchbaseLiteDatabase";

  private final DatabaseType databaseType;
  private final Database database;

  public CouchbaseLiteDatabase(DatabaseType databaseType, Context cordovaContext)
      throws CouchbaseLiteException {
    this.databaseType = databaseType;

    // Must run before the existence check below; otherwise a database still in the default
    // directory would be reported as missing.
    this.ensureCorrectDataBaseLocationForMigration(databaseType, cordovaContext);

    // The database is looked up in the cache directory.
    DatabaseConfiguration config = new DatabaseConfiguration();
    config.setDirectory(cordovaContext.getCacheDir().getAbsolutePath());
    Log.i(TAG, "Looking for database in cache directory " + new File(config.getDirectory()).getAbsolutePath());
    // Checking first matters because the Database constructor opens or creates a database; without
    // this check, a missing database would be created empty in the cache directory.
    if (Database.exists(databaseType.getDatabaseFilename(), new File(config.getDirectory())))
    {
      Log.i(TAG, "Database " + databaseType + " exists at location " + new File(config.getDirectory()).getAbsolutePath());
      this.database = new Database(databaseType.getDatabaseFilename(), config);
      Log.i(TAG, "Created/Loaded " + databaseType + " Couchbase Database with " + this.database.getCount() + " entries");
    }
    else
    {
      Log.i(TAG, "No existing database with name " + databaseType + " at location " + new File(config.getDirectory()).getAbsolutePath());
      this.database = null;
    }
  }

  /**
   * Moves only the db.sqlite3 file from <name>.cblite2 in the default directory into a folder of
   * the same name in the cache directory. The move is skipped once that target folder exists.
   */
  private void ensureCorrectDataBaseLocationForMigration(DatabaseType databaseType, Context cordovaContext) {
    // A fresh configuration points at the library's default directory, unlike the constructor's,
    // which is set to the cache directory.
    DatabaseConfiguration config = new DatabaseConfiguration();
    // Ensure that database exists in correct directory expected by migration
    if (Database.exists(databaseType.getDatabaseFilename(), new File(config.getDirectory()))) {
      Log.i(TAG, "Database is located in Config directory " + new File(config.getDirectory()).getAbsolutePath() + " and needs to be moved to caches for migration");
      File oldLocation = new File(config.getDirectory(), databaseType.getDatabaseFilename() + ".cblite2");
      File newLocation = new File(cordovaContext.getCacheDir().getAbsolutePath(), databaseType.getDatabaseFilename() + ".cblite2");
      // ensure this is only done once
      if (!newLocation.exists()) {
        Log.i(TAG, "Moving database from\n "+ oldLocation + "\n to " + newLocation);
        // The target folder has to exist before renameTo can place the file inside it.
        newLocation.mkdirs();
        File oldDatabaseFile = new File(oldLocation, "db.sqlite3");
        File newDatabaseFile = new File(newLocation, "db.sqlite3");
        boolean success = oldDatabaseFile.renameTo(newDatabaseFile);
        Log.i(TAG, "Result of moving database: " + (success ? "success" : "fail"));
        if (!success) {
          // remove the empty target folder so the move is tried again on the next open
          newLocation.delete();
        }
        if (success) {
          // clean up
          File oldLocationOfCblite2 = new File(config.getDirectory(), databaseType.getDatabaseFilename() + ".cblite2");
          File attachmentsDirectory = new File(oldLocationOfCblite2, "attachments");
          // File.delete removes a directory only when it is empty, so the old attachments folder
          // and the old .cblite2 folder disappear only if nothing else is left in them.
          attachmentsDirectory.delete();
          oldLocationOfCblite2.delete();
        }
      }
    } else {
      Log.i(TAG, "Database is NOT located in config directory " + new File(config.getDirectory()).getAbsolutePath() + " - this is fine!" );

    }
  }

  public long getCount() {
    return database.getCount();
  }

  @Override
  public void close() {
    // no database is opened if none existed
    if (database == null) {
      return;
    }
    try {
      database.close();
    } catch (CouchbaseLiteException exception) {
      Log.e(TAG, "An error occurred while closing the database", exception);
    }
  }

  public Document getById(String docId) {
    return database == null ? null : database.getDocument(docId);
  }

  /**
   * Returns false without writing when the document is missing. Otherwise it sets one property on
   * a mutable copy, plus the version key when couchbaseDocVersion is not null, and saves that
   * copy. Example: update("a", "name", "x", 2) stores name="x" and couchbaseVersion=2 in document
   * "a".
   */
  private boolean update(String docId, String propertyKey, Object value, Integer couchbaseDocVersion) throws CouchbaseLiteException {
    Document couchbaseDocument = database.getDocument(docId);
    if (couchbaseDocument == null) {
      Log.d(TAG, "Tried to update document " + docId + " but document is not existing in " + this.databaseType.name());
      return false;
    } else {
      MutableDocument mutableCouchbaseDocument = couchbaseDocument.toMutable();
      mutableCouchbaseDocument.setValue(propertyKey, value);
      if (couchbaseDocVersion != null) {
        mutableCouchbaseDocument.setValue(CouchbaseTagContentPropertyKeys.PROPERTY_COUCHBASE_VERSION, couchbaseDocVersion);
      }
      database.save(mutableCouchbaseDocument);
      return true;
    }
  }

  /**
   * Reports success when there is nothing to delete, including when no database exists. After
   * deleting, it reads the document again and returns false only if it is still there. Example:
   * with "a" present, delete removes it, the re-read gives null, and the result is true.
   */
  public boolean delete(String docId) throws CouchbaseLiteException {
    Log.i(TAG, "Trying to delete " + docId + " from couchbase db");
    boolean successful = true;
    Document document = getById(docId);
    if (document == null) {
      return true;
    } else {
      database.delete(document);
      document = database.getDocument(docId);
      if (document != null) {
        successful = false;
      }
    }
    return successful;
  }

  /**
   * Deletes the whole database rather than single documents.
   */
  public void deleteAll() throws CouchbaseLiteException {
    database.delete();
  }

  public Database getDatabase() {
    return this.database;
  }

}
