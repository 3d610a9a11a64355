/*
 * Names the two Couchbase Lite databases. Each file name is used for lookup, and with ".cblite2"
 * appended it is also the database folder name.
 */
package de.galrivio.migrationplugin;

import android.content.Context;
import android.os.Environment;

public enum DatabaseType {

  DIAGNOSIS("com_galrivio_dete4nfc"),
  CLONING("com_galrivio_dete4nfc_cloning");

  private final String databaseFilename;

  DatabaseType(String databaseFilename) {
    this.databaseFilename = databaseFilename;
  }

  public String getDatabaseFilename() {
    return this.databaseFilename;
  }

  /**
   * Builds <data dir>/data/<package>/files/<name>.cblite2/, which is a different location from the
   * cache directory that CouchbaseLiteDatabase searches.
   */
  public String getFullPath(Context context) {
    //path of app data in system
	  return Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/files/" + this.databaseFilename + ".cblite2/";
  }
}
