/*
 * Cordova plugin that hands the web layer the data URI of the intent the host activity was started
 * with or last received. initialize stores the activity's intent, onNewIntent replaces it, and
 * execute reads whichever is current at call time. Only "getFileUrlToOpen" is served; any other
 * action gets an error object naming SSAExchangePluginNotImplementedException, with a German
 * message.
 */
package de.galrivio.ssaexchangeplugin;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSAExchangePlugin extends CordovaPlugin {
        public static final String TAG = "SSAExchangePlugin";
        public static final String LOG_TAG = "LogTag";

        private Intent intent;

        @Override
        public void initialize(CordovaInterface cordova, CordovaWebView webView) {
                super.initialize(cordova, webView);
                intent = cordova.getActivity().getIntent();
        }

        @Override
        public void onNewIntent(Intent intent) {
                // Without this replacement, a file opened while the app is already running would
                // report the launch intent's URI instead.
                this.intent = intent;
        }

        @Override
        public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
                Log.d(LOG_TAG, TAG + " module is executing action: " + action);

                if ("getFileUrlToOpen".equals(action)) {
                        // The data URL of the latest intent the host activity received; no payload when there is none.
                        Uri fileUrl = intent.getData();
                        callbackContext.success(fileUrl == null ? null : fileUrl.toString());
                        return true;
                }

                // Send out error: the function is not implemented.
                JSONObject exceptionObject = new JSONObject();
                exceptionObject.put("exception", "SSAExchangePluginNotImplementedException");
                exceptionObject.put("message", "Die Funktion " + action + " ist noch nicht implementiert.");
                callbackContext.error(exceptionObject);
                // Returning true here too keeps Cordova from treating the action as unknown, so
                // the error callback above is the only failure signal the caller sees.
                return true;
        }

}
