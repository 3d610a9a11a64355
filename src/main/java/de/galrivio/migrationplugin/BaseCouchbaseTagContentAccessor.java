/*
 * Base for accessors that read and delete documents in a Couchbase Lite database chosen by the
 * subclass through getCouchbaseLite. Each public method opens a fresh CouchbaseLiteDatabase in
 * try-with-resources, so the database is closed again when the call ends. A failure to open it is
 * rethrown as a read or delete exception. In test mode, deletion reports success without touching
 * the database.
 */
package de.galrivio.migrationplugin;

import android.content.Context;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;

import de.galrivio.migrationplugin.exceptions.CouchbaseCreateFailedException;
import de.galrivio.migrationplugin.exceptions.CouchbaseDeleteFailedException;
import de.galrivio.migrationplugin.exceptions.CouchbaseReadFailedException;

public abstract class BaseCouchbaseTagContentAccessor {

  private static final String TAG = "BaseCbTCAccessor";
  public static final String COMPAT_FAKE_DETEC4_TYPEKEY = "C4P-SA00010A00 backward compat";

  protected boolean testMode = false;

  protected Context context;

  protected BaseCouchbaseTagContentAccessor() {}

  public void setContext(Context context) { this.context = context; }

  public void setTestMode(boolean testMode) {
    this.testMode = testMode;
  }

  /**
   * Delete the document with the given id from the Couchbase database.
   *
   * @param docId id of the document to delete
   * @return whether the document was deleted
   */
  public boolean deleteByDocId(String docId) throws CouchbaseDeleteFailedException {
    Log.d(TAG, "Delete document with id " + docId);

    // Try-with-resources closes the database even when the delete throws; a
    // CouchbaseDeleteFailedException from the overload passes through unchanged.
    try (CouchbaseLiteDatabase couchbaseLite = getCouchbaseLite()) {
      return deleteByDocId(couchbaseLite, docId);

    } catch (CouchbaseCreateFailedException e) {
      throw new CouchbaseDeleteFailedException("Error on opening the Couchbase database", e);
    }
  }

  /**
   * Works on a database the caller has already opened, so a caller can delete within its own open
   * session. The result comes from CouchbaseLiteDatabase.delete: true when the document is gone
   * afterwards or was never there, false only when it can still be read after deletion.
   */
  protected boolean deleteByDocId(CouchbaseLiteDatabase couchbaseLite, String docId) throws CouchbaseDeleteFailedException {
    try {
      Log.d(TAG, "Start deletion of document with id: " + docId);

      // in test mode nothing is deleted
      boolean deletedSuccessful = true;
      // In test mode the result stays true and no document is removed, so callers cannot tell a
      // simulated deletion from a real one.
      if (!testMode) {
        deletedSuccessful = couchbaseLite.delete(docId);
      }

      Log.d(TAG, "Deletion of document with id " + docId + " completed successful: " + deletedSuccessful);
      return deletedSuccessful;
    } catch (CouchbaseLiteException e) {
      throw new CouchbaseDeleteFailedException("Deleting the document with the id " + docId + " failed.", e);
    }
  }

  /**
   * Each call must return a new opened instance, because the public methods close it when they
   * finish.
   */
  abstract protected CouchbaseLiteDatabase getCouchbaseLite() throws CouchbaseCreateFailedException;

  public Document readById(String docId) throws CouchbaseReadFailedException {
    try (CouchbaseLiteDatabase couchbaseLite = getCouchbaseLite()) {
      Document doc = couchbaseLite.getById(docId);
      // A null comes both from an unknown id and from a database file that does not exist, because
      // getById returns null in both cases.
      if (doc == null)
      {
        Log.d(TAG, "Document with id " + docId + " not found");
        throw new CouchbaseReadFailedException("Document is null");
      }
      return doc;
    } catch (CouchbaseCreateFailedException e) {
      throw new CouchbaseReadFailedException("Error on opening the Couchbase database", e);
    }
  }
}
