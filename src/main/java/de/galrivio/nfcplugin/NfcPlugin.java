/*
 * Receives Cordova action calls from the JavaScript side and routes them to a TagHandler created
 * in initialize. Tag actions first register the call's CallbackContext with the handler and then
 * request an NfcAction, whose arguments are packed into an ActionParameters built with chained
 * setters. Queries such as isNfcAvailable, setTestMode and setPollingActive reply at once through
 * the callback. Every branch returns true, including the fallback for unknown actions, which
 * reports an error object instead.
 */
package de.galrivio.nfcplugin;

import android.nfc.NfcAdapter;
import android.util.Log;

import de.galrivio.nfcplugin.enums.CascadeDevice;
import de.galrivio.nfcplugin.enums.NdefCommandType;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the plugin interface to NFC commands coming from the JavaScript side.
 *
 */
public class NfcPlugin extends CordovaPlugin {

    public static final String TAG = "NfcPlugin";

    /**
     * Set only in initialize, so execute depends on Cordova calling initialize first.
     */
    private TagHandler tagHandler;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.tagHandler = new TagHandler(cordova);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "NFC module is executing action: " + action);

        if("isNfcAvailable".equals(action)) {
            JSONObject nfcResponse = new JSONObject();
            // getDefaultAdapter returns null on a device without NFC hardware, so NFC counts as
            // available only when an adapter exists and is enabled.
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(cordova.getContext());
            boolean isNfcAvailable = adapter != null && adapter.isEnabled();
            Log.d(TAG, "NFC is " + (isNfcAvailable ? "" : "not " ) + "available");
            nfcResponse.put("message", (isNfcAvailable ? "Nfc verfügbar" : "Nfc nicht verfügbar"));
            callbackContext.success(nfcResponse);
            return true;
        }

        if("readNDEF".equals(action)) {
            // getBoolean throws JSONException if the first argument is missing or not a boolean,
            // and that exception leaves execute.
            boolean shallSmartpollReadRaw = args.getBoolean(0);
            // The callback is registered before the action is requested, in the same order as
            // every other tag action in this method.
            this.tagHandler.setActionCallback(callbackContext);
            ActionParameters parameter = new ActionParameters()
                .enforceRawRead(shallSmartpollReadRaw);
            this.tagHandler.requestNfcAction(TagHandler.NfcAction.READ_NDEF, parameter);
            return true;
        }

        if("read".equals(action)) {
            this.tagHandler.setActionCallback(callbackContext);
            // Both values are byte offsets on the tag, for example 16 and 64 to request the range
            // between those two offsets.
            int from = args.getInt(0);
            int to = args.getInt(1);

            Log.d(TAG, "Reading raw data from the NFC tag now. Byte range : " + from + " to " + to);
            // The second argument is an end offset, not a length.
            this.tagHandler.requestNfcAction(TagHandler.NfcAction.READ_DATA, from, to);
            return true;
        }

        if("write".equals(action)) {
            this.tagHandler.setActionCallback(callbackContext);
            String payload = args.getString(0);
            int offset = args.getInt(1);
            Log.d(TAG, "Writing raw data to the NFC tag now. Offset : " + offset);
            // The raw payload travels as the additional data block, with its offset giving where
            // on the tag it is written.
            ActionParameters parameter = new ActionParameters().additionalDataBlockPayload(payload).additionalDataBlockOffset(offset);
            this.tagHandler.requestNfcAction(TagHandler.NfcAction.WRITE_DATA, parameter);
            return true;
        }

        if("writeCommand".equals(action)) {
            this.tagHandler.setActionCallback(callbackContext);
            ActionParameters parameter;

            // The first argument is a JSON string, not an object, so it is parsed here; malformed
            // text throws JSONException out of execute.
            JSONObject commandDetails = new JSONObject(args.getString(0));
            Log.d(TAG, "Command details: " + commandDetails);

            // The ids are cast to byte before lookup, so a value such as 200 becomes -56.
            NdefCommandType commandType = NdefCommandType.fromId((byte) commandDetails.getInt("commandId"));
            CascadeDevice cascadeDevice = CascadeDevice.fromId((byte) commandDetails.getInt("cascadeDeviceId"));
            byte[] commandArgs = Util.jsonToByteArray(commandDetails.getJSONArray("arguments"));
            // Only the first four bytes of the arguments array are combined into one int; later
            // entries are ignored, and fewer than four throws ArrayIndexOutOfBoundsException.
            int commandArgsInt = Util.littleEndianIntFromBytes(commandArgs[0], commandArgs[1], commandArgs[2], commandArgs[3]);

            JSONObject offsetInformations = new JSONObject(args.getString(1));
            Log.d(TAG, "Offset details: " + offsetInformations);
            int commandOffset = offsetInformations.getInt("command");
            int responseOffset = offsetInformations.getInt("response");

            parameter = new ActionParameters()
                .commandType(commandType)
                .ndefCommandArgs(commandArgsInt)
                .commandOffset(commandOffset)
                .responseOffset(responseOffset);

            // fromId can yield null for an unrecognised id, so the parameters fall back to
            // CascadeDevice.UNKNOWN and always carry a device.
            if(cascadeDevice != null) {
                parameter.cascadeDevice(cascadeDevice);
            } else {
                parameter.cascadeDevice(CascadeDevice.UNKNOWN);
            }
            this.tagHandler.requestNfcAction(TagHandler.NfcAction.WRITE_NDEF_COMMAND_AND_WAIT_FOR_RESPONSE, parameter);

            return true;
        }

        if("writeCommandWithAdditionalData".equals(action)) {
            this.tagHandler.setActionCallback(callbackContext);

            JSONObject commandDetails = new JSONObject(args.getString(0));
            Log.d(TAG, "Command details: " + commandDetails);

            NdefCommandType commandType = NdefCommandType.fromId((byte) commandDetails.getInt("commandId"));
            CascadeDevice cascadeDevice = CascadeDevice.fromId((byte) commandDetails.getInt("cascadeDeviceId"));
            byte[] commandArgs = Util.jsonToByteArray(commandDetails.getJSONArray("arguments"));
            int commandArgsInt = Util.littleEndianIntFromBytes(commandArgs[0], commandArgs[1], commandArgs[2], commandArgs[3]);

            JSONObject commandIdentifierInformations = new JSONObject(args.getString(1));
            Log.d(TAG, "Command identifier details: " + commandIdentifierInformations);

            String uuid = commandIdentifierInformations.getString("UUID");
            // The timestamp arrives as a string; Long.parseLong throws NumberFormatException for
            // non-numeric text, which is unchecked and not a JSONException.
            long timeStamp = Long.parseLong(commandIdentifierInformations.getString("timestamp"));

            String additionalData = args.getString(2);

            JSONObject offsetInformations = new JSONObject(args.getString(3));
            Log.d(TAG, "Offset details: " + offsetInformations);
            int commandOffset = offsetInformations.getInt("command");
            int responseOffset = offsetInformations.getInt("response");
            // Unlike writeCommand, this call also requires an additionalDataset offset, and getInt
            // throws if it is absent.
            int additionalDatasetOffset = offsetInformations.getInt("additionalDataset");

            ActionParameters parameter = new ActionParameters()
                .commandType(commandType)
                .ndefCommandArgs(commandArgsInt)
                .timeStampAndUuid(timeStamp,uuid)
                .additionalDataBlockPayload(additionalData)
                .commandOffset(commandOffset)
                .responseOffset(responseOffset)
                .additionalDataBlockOffset(additionalDatasetOffset);

            if(cascadeDevice != null) {
                parameter.cascadeDevice(cascadeDevice);
            } else {
                parameter.cascadeDevice(CascadeDevice.UNKNOWN);
            }
            // Uses the same NfcAction as writeCommand; this request differs only in carrying the
            // UUID, the timestamp and the additional data block.
            this.tagHandler.requestNfcAction(TagHandler.NfcAction.WRITE_NDEF_COMMAND_AND_WAIT_FOR_RESPONSE, parameter);

            return true;
        }

        if("invalidate".equals(action)) {
            this.tagHandler.setActionCallback(callbackContext);
            // The same invalidate call is also used when polling is switched off.
            this.tagHandler.invalidate();
            return true;
        }

        if("setTestMode".equals(action)) {
            boolean testMode = args.getBoolean(0);
            JSONObject testModeResponse = new JSONObject();
            testModeResponse.put("message", "Testmodus: " + (testMode ? "aktiv" : "inaktiv"));
            callbackContext.success(testModeResponse);
            return true;
        }

        if("pollStatusUpdate".equals(action)) {
            // Polling keeps its own callback, apart from the action callback, so a status poll
            // does not replace the callback of a pending tag action.
            this.tagHandler.setPollingCallback(callbackContext);
            this.tagHandler.pollSession();
            return true;
        }

        if("setPollingActive".equals(action)) {
            boolean pollingActive = args.getBoolean(0);
            if(pollingActive) {
                // true reinitialises NFC and false invalidates the handler; either way the reply
                // is sent immediately.
                this.tagHandler.reInitNfc();
            } else {
                this.tagHandler.invalidate();
            }
            JSONObject pollingActiveResponse = new JSONObject();
            pollingActiveResponse.put("message", "Polling: " + (pollingActive ? "aktiv" : "inaktiv"));
            callbackContext.success(pollingActiveResponse);
            return true;
        }

        if("pollDetectedTag".equals(action)) {
            // Only stores the context; no reply is sent from this branch.
            this.tagHandler.setBackgroundTagPollingContext(callbackContext);
            return true;
        }

        // An unknown action still returns true, so Cordova does not raise its own invalid-action
        // error; the caller instead receives this object with type, exception and message fields.
        JSONObject exception = new JSONObject();
        exception.put("type", "Error");
        exception.put("exception", "NFCNotImplementedException");
        exception.put("message", "Die Funktion " + action + " ist noch nicht implementiert.");
        callbackContext.error(exception);

        return true;
    }

}
