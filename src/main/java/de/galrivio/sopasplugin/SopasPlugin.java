package de.galrivio.sopasplugin;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the entry point for all asynchronous SOPAS Tasks. Each Task ("executeTask") is executed inside
 * a separate thread provided by the ThreadPool.
 * This class implements the communication layer between cordovas javascript and its native java interface
 */

public class SopasPlugin extends CordovaPlugin {

 public static final String TAG = "SopasPlugin";
 /**
  * Static, so all plugin instances share it; it is replaced each time initialize runs.
  */
 private static SerializationManager serializationManager;

 @Override
 public void initialize(CordovaInterface cordova, CordovaWebView webView) {
  super.initialize(cordova, webView);
  serializationManager = new SerializationManager(cordova);
 }

 /**
  * Each SOPAS Task gets started inside this method. The given args need to be the following (precondition for all
  * given tasks except setDebugMode): [0] CID path [1] Interface version [2] Task specific string -> This is always the 3rd
  * given argument and depends on the concrete task. So for example, for parseVariable this argument needs to be the
  * name of the variable and for parseDataset this argument needs to be the serialized dataset. [3] Task specific
  * string -> This is always the 4th given argument and depends on the concrete task. So for example, for
  * parseVariable this argument needs to be the serialized data and for serializeVariable the JSON data.
  * setDebugMode only takes a boolean as its first argument.
  */
 @Override
 public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
  // Always returns true, even for unknown actions. Returning false would make Cordova report an
  // invalid action itself, whereas here the result or error is delivered through callbackContext.
  Log.d(TAG, "SOPAS module is executing action: " + action);
  if ("parseDataset".equals(action)) {
   String cidPath = args.getString(0);
   // Arguments are read on the calling thread, so a missing or mistyped argument throws
   // JSONException from execute before any task is queued.
   int interfaceVersion = args.getInt(1);
   String base64Data = args.getString(2);
   SerializationManager.ActionParameters actionParams = serializationManager
     .createActionParameters(action, callbackContext, cidPath, interfaceVersion);
   // The work runs on Cordova's thread pool, off the thread that called execute.
   cordova.getThreadPool()
     .execute(() -> serializationManager.deserializeListOfSopasVariables(actionParams, base64Data));
   return true;
  } else if ("parseVariable".equals(action)) {
   String cidPath = args.getString(0);
   int interfaceVersion = args.getInt(1);
   String name = args.getString(2);
   String base64Data = args.getString(3);
   SerializationManager.ActionParameters actionParams = serializationManager
     .createActionParameters(action, callbackContext, cidPath, interfaceVersion);
   cordova.getThreadPool()
     .execute(() -> serializationManager.deserializeSingleSopasVariables(actionParams, name, base64Data));
   return true;
  } else if ("serializeVariable".equals(action)) {
   String cidPath = args.getString(0);
   int interfaceVersion = args.getInt(1);
   String name = args.getString(2);
   String jsonData = args.getString(3);
   // The JSON is parsed before the task is queued, so malformed data fails synchronously.
   JSONObject varValue = new JSONObject(jsonData);
   SerializationManager.ActionParameters actionParams = serializationManager
     .createActionParameters(action, callbackContext, cidPath, interfaceVersion);
   cordova.getThreadPool()
     .execute(() -> serializationManager.serializeInnerSopasVariable(actionParams, name, varValue));
   return true;
  } else if ("setDebugMode".equals(action)) {
   // Only reports the requested mode back; nothing else is changed by this action.
   final boolean mode = args.getBoolean(0);
   cordova.getThreadPool()
     .execute(() -> {
      JSONObject returnObj = new JSONObject();
      try {
       returnObj.put("message", "Debugmodus: " + (mode ? "aktiv" : "inaktiv"));
       callbackContext.success(returnObj);
      } catch (JSONException e) {
       Log.e(TAG, "json error parsing " + e);
       callbackContext.error(e.getMessage());
      }
     });
   return true;
  } else {
   // no implemented method, build error reponse
   Log.d(TAG, "Die Funktion " + action + " ist noch nicht implementiert.");
   // The error object carries an exception name and a message for the JavaScript side.
   JSONObject obj = new JSONObject();
   obj.put("exception", "SopasNotImplementedException");
   obj.put("message", "Die Funktion " + action + " ist noch nicht implementiert.");
   callbackContext.error(obj);
   return true;
  }
 }
}
