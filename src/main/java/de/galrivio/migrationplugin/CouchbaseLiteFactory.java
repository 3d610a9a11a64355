/*
 * Creates a new CouchbaseLiteDatabase for the diagnosis or cloning type on each call; the
 * constructor opens it, and the caller must close it.
 */
package de.galrivio.migrationplugin;

import android.content.Context;

import com.couchbase.lite.CouchbaseLiteException;

public class CouchbaseLiteFactory {

  public CouchbaseLiteDatabase createDiagnosisInstance(Context context) throws CouchbaseLiteException {
    return new CouchbaseLiteDatabase(DatabaseType.DIAGNOSIS, context);
  }

  public CouchbaseLiteDatabase createCloningInstance(Context cordovaContext) throws CouchbaseLiteException {
    return new CouchbaseLiteDatabase(DatabaseType.CLONING, cordovaContext);
  }
}
