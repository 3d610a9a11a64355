/*
 * Serves the plugin's requests for data left by the previous Android version: diagnosis scan
 * reports and cloning configurations in two Couchbase Lite databases, and a password store. The
 * constructor initialises Couchbase Lite and wires the accessors once with the Cordova context.
 * Each request method then makes accessor calls and answers through the given CallbackContext.
 * Read, delete and JSON errors are sent back as the exception message instead of being thrown.
 */
package de.galrivio.migrationplugin;

import android.content.Context;
import android.util.Log;

import com.couchbase.lite.CouchbaseLite;

import de.galrivio.migrationplugin.cloning.CouchbaseCloningQueries;
import de.galrivio.migrationplugin.cloning.CouchbaseCloningTagContentAccessor;
import de.galrivio.migrationplugin.cloning.CouchbaseCloningTransformator;
import de.galrivio.migrationplugin.cloning.TagContentCloning;
import de.galrivio.migrationplugin.diagnosis.CouchbaseDiagnosisQueries;
import de.galrivio.migrationplugin.diagnosis.CouchbaseDiagnosisTagContentAccessor;
import de.galrivio.migrationplugin.diagnosis.CouchbaseDiagnosisTransformator;
import de.galrivio.migrationplugin.diagnosis.TagContentDiagnosis;
import de.galrivio.migrationplugin.exceptions.CouchbaseDeleteFailedException;
import de.galrivio.migrationplugin.exceptions.CouchbaseReadFailedException;
import de.galrivio.migrationplugin.passwordstore.PasswordstoreAccessor;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MigrationManager {

  private static final String TAG = "MigrationManager";

  /**
   * Kept only in this object; setTestMode does not pass it on, and the accessors have their own
   * test mode flags.
   */
  private boolean testMode = false;

  private final CouchbaseDiagnosisTagContentAccessor couchbaseDiagnosisTagContentAccessor;
  private final CouchbaseCloningTagContentAccessor couchbaseCloningTagContentAccessor;
  private final PasswordstoreAccessor passwordstoreAccessor;

  private Context context;

  public MigrationManager(CordovaInterface cordova) {
    // With no Cordova interface, the accessors stay null and the context stays unset, so any later
    // request method throws a NullPointerException.
    if (cordova == null) {
      Log.e(TAG, "CordovaInterface is null");
      this.couchbaseDiagnosisTagContentAccessor = null;
      this.couchbaseCloningTagContentAccessor = null;
      this.passwordstoreAccessor = null;
    } else {
      this.context = cordova.getContext();
      Log.d(TAG, "Context: " + context.getCacheDir().getAbsolutePath());
      // Couchbase Lite has to be initialised with a context before any Database is opened, so this
      // must precede the accessors' first use.
      CouchbaseLite.init(this.context);
      CouchbaseDiagnosisTransformator couchbaseDiagnosisTransformator = new CouchbaseDiagnosisTransformator();
      couchbaseDiagnosisTransformator.setContext(this.context);
      this.couchbaseDiagnosisTagContentAccessor = new CouchbaseDiagnosisTagContentAccessor(
        new CouchbaseLiteFactory(),
          new CouchbaseDiagnosisQueries(),
        couchbaseDiagnosisTransformator);
      this.couchbaseDiagnosisTagContentAccessor.setContext(this.context);

      CouchbaseCloningTransformator couchbaseCloningTransformator = new CouchbaseCloningTransformator();
      this.couchbaseCloningTagContentAccessor = new CouchbaseCloningTagContentAccessor(
          new CouchbaseLiteFactory(),
          new CouchbaseCloningQueries(),
          couchbaseCloningTransformator
      );
      this.couchbaseCloningTagContentAccessor.setContext(this.context);

      this.passwordstoreAccessor = new PasswordstoreAccessor();
      this.passwordstoreAccessor.setContext(this.context);
    }
  }

  public void setTestMode(boolean testMode) {
    this.testMode = testMode;
    // TODO auch andere beteiligte Klassen auf den TestMode umstellen
  }

  /**
   * Answers with {reports, configurations, passwords}: the document ids of all remaining scans,
   * the ids of all configurations, and the device list of the password store. If any read fails,
   * only the error is sent and no partial result is returned.
   */
  public void checkForDataFromPreviousVersion(CallbackContext cbContext) {
    JSONObject jsonResult = new JSONObject();
    try {
      List<TagContentDiagnosis> resultList = this.couchbaseDiagnosisTagContentAccessor.queryAllScans();
      Log.d(TAG, "There were " + resultList.size() + " diagnosis scans left from previous native Android version");

      JSONArray scanReportDocIds = new JSONArray();
      for (TagContentDiagnosis tcd : resultList) {
        Log.d(TAG, tcd.getName());
        scanReportDocIds.put(tcd.getDocId());
      }
      jsonResult.put("reports", scanReportDocIds);

      List<TagContentCloning> cloningList = this.couchbaseCloningTagContentAccessor.queryAllConfigurations();
      Log.d(TAG, "There were " + cloningList.size() + " configurations left from previous native Android version");

      JSONArray configurationDocIds = new JSONArray();
      for (TagContentCloning tcc : cloningList) {
        Log.d(TAG, tcc.getName() + " - " + tcc.getSafetyChecksum());
        configurationDocIds.put(tcc.getDocId());
      }
      jsonResult.put("configurations", configurationDocIds);

      JSONArray devicesWithPasswords = this.passwordstoreAccessor.getAvailableDevices();
      jsonResult.put("passwords", devicesWithPasswords);

      cbContext.success(jsonResult);
    } catch (JSONException| CouchbaseReadFailedException e) {
      e.printStackTrace();
      Log.e(TAG, "json error parsing " + e);
      cbContext.error(e.getMessage());
    }
  }

  /**
   * The accessor returns the scan already converted to JSON; a missing document or database ends
   * in the error callback.
   */
  public void getScanReport(CallbackContext cbContext, String docId) {
    Log.d(TAG, "getScanReport(" + docId + ")");
    try {
      JSONObject result = this.couchbaseDiagnosisTagContentAccessor.querySingleScan(docId);
      cbContext.success(result);
    } catch (JSONException | CouchbaseReadFailedException e) {
      e.printStackTrace();
      Log.e(TAG, "Error reading and converting " + e);
      cbContext.error(e.getMessage());
    }
  }

  public void deleteScanReport(CallbackContext cbContext, String docId) {
    Log.d(TAG, "deleteScanReport(" + docId + ")");
    try {
      // False only when the document still exists after deletion; an unknown id counts as success.
      boolean success = this.couchbaseDiagnosisTagContentAccessor.deleteByDocId(docId);
      JSONObject resultObject = new JSONObject();
      resultObject.put("success", success);
      cbContext.success(resultObject);
    } catch (JSONException | CouchbaseDeleteFailedException e) {
      e.printStackTrace();
      Log.e(TAG, "Error reading and converting " + e);
      cbContext.error(e.getMessage());
    }
  }

  public void getConfiguration(CallbackContext cbContext, String docId) {
    Log.d(TAG, "getConfiguration(" + docId + ")");
    try {
      JSONObject result = this.couchbaseCloningTagContentAccessor.querySingleConfiguration(docId);
      cbContext.success(result);
    } catch (JSONException | CouchbaseReadFailedException e) {
      e.printStackTrace();
      Log.e(TAG, "Error reading and converting " + e);
      cbContext.error(e.getMessage());
    }
  }

  public void deleteConfiguration(CallbackContext cbContext, String docId) {
    Log.d(TAG, "deleteConfiguration(" + docId + ")");
    try {
      // Same rule as for scan reports: false only if the configuration can still be read after
      // deletion.
      boolean success = this.couchbaseCloningTagContentAccessor.deleteByDocId(docId);
      JSONObject resultObject = new JSONObject();
      resultObject.put("success", success);
      cbContext.success(resultObject);
    } catch (JSONException | CouchbaseDeleteFailedException e) {
      e.printStackTrace();
      Log.e(TAG, "Error reading and converting " + e);
      cbContext.error(e.getMessage());
    }
  }

  /**
   * Only a successful login with the passphrase gives access; a failed login gives only "Login
   * failed", with no further detail.
   */
  public void getPasswordStore(CallbackContext cbContext, String verificationPassphrase) {
    Log.d(TAG, "getPasswordStore()");
    if (this.passwordstoreAccessor.login(verificationPassphrase)) {
      JSONObject result = this.passwordstoreAccessor.getPasswordStore();
      cbContext.success(result);
    } else {
      cbContext.error("Login failed");
    }
  }

  public void deletePasswordStore(CallbackContext cbContext, String verificationPassphrase) {
    Log.d(TAG, "deletePasswordStore()");
    // Deletion runs only after a successful login, and success is reported without a result
    // object.
    if (this.passwordstoreAccessor.login(verificationPassphrase)) {
      this.passwordstoreAccessor.deletePasswordStore();
      cbContext.success();
    } else {
      cbContext.error("Login failed");
    }
  }
}
