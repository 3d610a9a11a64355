/*
 * Cordova entry point for the migration features. initialize builds the shared MigrationManager.
 * execute maps each action name sent from JavaScript to a manager call that runs on Cordova's
 * thread pool, passing the first argument as the document id, passphrase or test mode flag.
 * Results reach JavaScript later through the callback context. Unknown actions get an error object
 * at once.
 */
package de.galrivio.migrationplugin;

import android.util.Log;

import de.galrivio.migrationplugin.diagnosis.CouchbaseDiagnosisTagContentAccessor;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin giving JavaScript access to data left from the previous native Android version.
 */
public class MigrationPlugin extends CordovaPlugin {
    public static final String TAG = "MigrationPlugin";
    /**
     * Static, so it is shared by all plugin instances; each initialize replaces it with a new
     * manager.
     */
    private static MigrationManager migrationManager;
    private CouchbaseDiagnosisTagContentAccessor couchbaseDiagnosisTagContentAccessor;

    public MigrationPlugin() {}

    @Override
    public void initialize(final CordovaInterface cordova, CordovaWebView webView) {
      super.initialize(cordova, webView);
      migrationManager = new MigrationManager(cordova);
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
      Log.d(TAG, "Migration module is executing action: " + action);
      if ("getAvailableData".equals(action)) {
        // Database and file work runs off the calling thread; the lambda reads the static manager
        // only when it runs.
        cordova.getThreadPool().execute(() -> MigrationPlugin.migrationManager.checkForDataFromPreviousVersion(callbackContext));
      } else if ("getScanReport".equals(action)){
        // args.getString throws JSONException when the argument is missing; that exception leaves
        // execute before any work is queued.
        final String docId = args.getString(0);
        cordova.getThreadPool().execute(() -> MigrationPlugin.migrationManager.getScanReport(callbackContext, docId));
      } else if ("deleteScanReport".equals(action)){
        final String docId = args.getString(0);
        cordova.getThreadPool().execute(() -> MigrationPlugin.migrationManager.deleteScanReport(callbackContext, docId));
      } else if ("getConfiguration".equals(action)){
        final String docId = args.getString(0);
        cordova.getThreadPool().execute(() -> MigrationPlugin.migrationManager.getConfiguration(callbackContext, docId));
      } else if ("deleteConfiguration".equals(action)){
        final String docId = args.getString(0);
        cordova.getThreadPool().execute(() -> MigrationPlugin.migrationManager.deleteConfiguration(callbackContext, docId));
      } else if ("getPasswordStore".equals(action)){
        final String verificationPassphrase = args.getString(0);
        cordova.getThreadPool().execute(() -> MigrationPlugin.migrationManager.getPasswordStore(callbackContext, verificationPassphrase));
      } else if ("deletePasswordStore".equals(action)){
        final String verificationPassphrase = args.getString(0);
        cordova.getThreadPool().execute(() -> MigrationPlugin.migrationManager.deletePasswordStore(callbackContext, verificationPassphrase));
      } else if ("setTestMode".equals(action)){
        final boolean testMode = args.getBoolean(0);
        cordova.getThreadPool().execute(() -> {
          MigrationPlugin.migrationManager.setTestMode(testMode);

          JSONObject jsonResult = new JSONObject();
          try {
            jsonResult.put("message", "Testmodus: " + (testMode ? "aktiv" : "inaktiv"));
            callbackContext.success(jsonResult);
          } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "json error parsing " + e);
            callbackContext.error(e.getMessage());
          }
        });
      } else {
        // send error
        JSONObject jsonError = new JSONObject();
        jsonError.put("exception", "MigrationNotImplementedException");
        jsonError.put("message", "Die Funktion " + action + " ist noch nicht implementiert.");
        callbackContext.error(jsonError);
      }
      // Cordova treats false as an invalid action. Here true is returned for every name, and
      // unknown names are reported through the callback instead.
      return true;
    }
}
