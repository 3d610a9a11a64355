package de.galrivio.sopasplugin;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopasplugin.enums.CascadeDeviceType;
import de.galrivio.sopasplugin.exceptions.SopasDeviceVariableContainerTransformationException;
import de.galrivio.sopasplugin.exceptions.SopasSerializationException;
import de.galrivio.sopasplugin.exceptions.SopasVectorException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SerializationManager {


    private static final String TAG = "SerializationManager";
    /**
     * Helpers keyed by CID path. Each is built once from the copied CID file and reused by later
     * actions with the same path.
     */
    private final HashMap<String, SopasSerializationHelper> serializationHelperCache;
    private final CordovaInterface cordova;

    public SerializationManager(CordovaInterface cordova) {
        this.serializationHelperCache = new HashMap<>();

        // A null interface is only logged and stored. Every later call that reaches cordova
        // depends on it.
        if(null == cordova){
            Log.e(TAG, "CordovaInterface is null");
        }
        this.cordova = cordova;

    }

    /**
     * Holds the per-call Cordova callback, CID path and interface version. It is an inner class so
     * that getHelper can use the manager's helper cache.
     */
    public class ActionParameters{

        private final CallbackContext callbackContext;
        private final String actionName;
        private final String cidPath;
        private final int interfaceVersion;

        public ActionParameters(String actionName, CallbackContext callbackContext, String cidPath, int interfaceVersion) {
            this.actionName = actionName;
            this.cidPath = cidPath;
            this.interfaceVersion = interfaceVersion;
            this.callbackContext = callbackContext;
        }

        public String getActionName() {
            return actionName;
        }

        public int getInterfaceVersion() {
            return interfaceVersion;
        }

        /**
         * Returns the cached SopasSerializationHelper for the CID path of this action. If none is
         * cached yet, it is instantiated from the CID file on the UI thread, cached and returned.
         * @return SopasSerializationHelper for the CID path
         * @throws SopasSerializationException Thread interruption or helper construction failed
         */
        public synchronized SopasSerializationHelper getHelper() throws SopasSerializationException {
            SopasSerializationHelper sopasSerializationHelper = SerializationManager.this.serializationHelperCache.get(cidPath);

            if (null == sopasSerializationHelper) {
                Log.d(TAG, "No serialization helper cached for path: " + cidPath);

                final SopasSerializationHelper[] helper = {null};
                Semaphore helperSemaphore = new Semaphore(0);
                // The Thread is only used as a Runnable: runOnUiThread runs it on the UI thread,
                // and no separate thread is started. The one-element array lets the lambda hand
                // back the helper, since a captured local must be effectively final.
                Thread helperInstantiationThread = new Thread(() -> {
                    try {
                        helper[0] = instantiateSopasHelperFromCidFile(cidPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Released after the try, so the waiting caller is woken even when loading the
                    // CID file threw an IOException.
                    helperSemaphore.release();
                });

                long timeBefore = System.currentTimeMillis();
                Log.d(TAG, "Run instantiation thread...");
                SerializationManager.this.cordova.getActivity().runOnUiThread(helperInstantiationThread);
                try {
                    // Blocks the calling thread until the UI thread has built the helper. When
                    // this runs on the UI thread itself, runOnUiThread executes the action
                    // immediately, so the permit is already available here.
                    helperSemaphore.acquire();
                } catch (InterruptedException e) {
                    throw new SopasSerializationException("Thread initiating sopas helper construction interrupted", e);
                }
                Log.d(TAG, "Instantiation finished in " + (System.currentTimeMillis() - timeBefore) + "ms");

                Log.d(TAG, "Helper is now " + helper[0]);
                // A failed build is not cached, so the next call for this path tries again.
                if (null == helper[0]) {
                    throw new SopasSerializationException("Could not instantiate serialization helper for " + cidPath);
                }

                sopasSerializationHelper = helper[0];

                Log.d(TAG, "Found SopasSerializationHelper for " + cidPath);

                SerializationManager.this.serializationHelperCache.put(cidPath, sopasSerializationHelper);
            }

            return sopasSerializationHelper;
        }

        public CallbackContext getCallbackContext() {
            return callbackContext;
        }

    }

    public SopasSerializationHelper instantiateSopasHelperFromCidFile(String cidPath) throws IOException {
        File cidFile = null;
        cidFile = fetchCidFileContent(cidPath);

        Log.d(TAG, "Successfully loaded CID file : " + cidFile.getName());
        Log.d(TAG, "CID file path = " + cidFile.getCanonicalPath());

        // This little-endian order matches the ByteBuffer order used when the records are parsed
        // below.
        SopasSerializationHelper helper = new SopasSerializationHelper(cidFile, ByteOrder.LITTLE_ENDIAN);

        Log.d(TAG, "Helper successfully instantiated -> return it");
        return helper;
    }

    /**
     * Copies the CID asset at cidPath into the app's files directory and returns the copy. A null
     * path throws FileNotFoundException; any other IOException is rethrown wrapped.
     */
    private File fetchCidFileContent(String cidPath) throws IOException {
        if (null == cidPath) {
            Log.e(TAG, "No CID file path specified");
            throw new FileNotFoundException("No CID file path specified");
        }
        Log.d(TAG, "Load CID.processed file: " + cidPath);

        Context cxt =  cordova.getContext();

        File cidFile;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        final int bufsize = 1024;
        final byte[] buffer = new byte[bufsize];
        int available;


        try {
            // Assets are only readable as streams, while SopasSerializationHelper takes a File.
            // The asset is therefore copied into the app's files directory first.
            inputStream = cxt.getAssets().open(cidPath);
            File cidOriginFile = new File(cxt.getFilesDir(), cidPath);

            // Only the file name of the asset path is used. Assets with the same name in different
            // folders therefore share one cache file, and the copy is rewritten on every call.
            cidFile = new File(cxt.getFilesDir(), "cache_" + cidOriginFile.getName());
            fileOutputStream = new FileOutputStream(cidFile);

            while ( (available = inputStream.read(buffer)) >0 ) {
                fileOutputStream.write(buffer, 0, available);
            }
            fileOutputStream.close();

        } catch (IOException e) {
            Log.e(TAG, "IOException" + e);
            throw new IOException(e);
        } finally {
            if (null != fileOutputStream)
                fileOutputStream.close();
            if (null != inputStream)
                inputStream.close();

        }


        return cidFile;
    }

    /**
     * Fills the CID variable varName from varValue, serializes it padded and answers through the
     * callback with the bytes as Base64 in "data". Without action parameters or a callback context
     * it returns without answering through any callback.
     */
    public void serializeInnerSopasVariable(ActionParameters actionParams, String varName, JSONObject varValue) {
        if(actionParams == null) {
            Log.e(TAG, "No actionParameters");
            return;
        }

        CallbackContext callbackContext = actionParams.getCallbackContext();
        if(callbackContext == null) {
            Log.e(TAG, "No callbackContext");
            return;
        }

        SopasSerializationHelper helper;
        try {
            helper = actionParams.getHelper();
        } catch (SopasSerializationException e) {
            callbackContext.error(e.getMessage());
            return;
        }

        SopasDeviceVariable toSerialize = null;
        try {
            // The helper hands out an empty variable as defined in the CID, which is then filled
            // from the JSON.
            toSerialize = helper.getVariable(varName);

            if (null == toSerialize) {
                callbackContext.error("Could not create canvas of SopasDeviceVariable");
                return;
            }
        } catch (DAException e) {
            callbackContext.error("Could not create canvas of SopasDeviceVariable" + e.toString());
            return;
        }

        try {
            toSerialize.fromJSON(varValue);
        } catch (JSONException | DAException e) {
            callbackContext.error("Could not fill empty SopasVariable with passed JSON content");
            return;
        }

        byte[] serializedVar = null;

        try {
            serializedVar = toSerialize.toBytesPadded();
        } catch (SerializerException e) {
            callbackContext.error("Error serializing sopas Variable " + e.toString());
            return;
        }

        Log.d(TAG, "Serialized variable = " + Util.toHexString(serializedVar));

        // NO_WRAP keeps the Base64 string on one line, so no line breaks end up inside the JSON
        // value.
        String base64Data = Base64.encodeToString(serializedVar, Base64.NO_WRAP);

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("message", "Sopas variable serialized");
            jsonObject.put("data", base64Data);

            callbackContext.success(jsonObject);

        } catch (JSONException e) {
            callbackContext.error("Error preparing response JSON with serialized variable" + e.toString());
        }
    }

    /**
     * Parses the passed base 64 {@code base64Data} and handles the received sopas deviceValues.
     *
     * @param actionParameters the {@link ActionParameters} of the current action, containing the
     *                         cordova specific callback context to pass results and CID related
     *                         sopas infomation
     * @param base64Data       the raw base 64 encoded sopas data
     */
    public void deserializeListOfSopasVariables(ActionParameters actionParameters, String base64Data) {

        if(actionParameters == null) {
            Log.e(TAG, "No actionParameters");
            return;
        }

        CallbackContext callbackContext = actionParameters.getCallbackContext();
        if(callbackContext == null) {
            Log.e(TAG, "No callbackContext");
            return;
        }

        SopasSerializationHelper helper;
        try {
            helper = actionParameters.getHelper();
        } catch (SopasSerializationException e) {
            callbackContext.error(e.getMessage());
            return;
        }

        // Malformed Base64 makes decode throw IllegalArgumentException, which is answered through
        // the callback as an error.
        byte[] decoded;
        try {
            decoded = android.util.Base64.decode(base64Data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            callbackContext.error("Error decoding base64 data: " + e);
            return;
        }

        SopasVariableContainerMap decodedVariables = null;
        try {
            decodedVariables = transformRawSopasDataToSopasDeviceVariableContainerMap(helper, decoded, actionParameters.getInterfaceVersion());
        } catch (SopasDeviceVariableContainerTransformationException | SopasSerializationException e) {
            Log.e(TAG, "Error decoding variables: " + e);
            callbackContext.error("Error decoding variables: " + e);
            return;
        }



        JSONObject jsonObject = new JSONObject();

        try {
            if (null != decodedVariables) {
                Log.d(TAG, "Decoded " + decodedVariables.size() + " variables");
            } else {
                Log.e(TAG, "decodedVariables is null");
            }
            if (null == decodedVariables) {
                throw new SopasSerializationException("Decoded variables are null");
            }

            jsonObject.put("message", "Sopas Daten gelesen");
            jsonObject.put("data", decodedVariables.toJson().toString());
            callbackContext.success(jsonObject);
        } catch (JSONException | SopasSerializationException e) {
            Log.e(TAG, "json error parsing " + e);
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * Parses the raw base 64 encoded sopas data and handles the received sopas deviceValue.
     * Currently thought for single variables like the sopas fingerprint.
     *
     * @param actionParameters the {@link ActionParameters} of the current action, containing the
     *                         cordova specific callback context to pass results and CID related
     *                         sopas information
     * @param sopasVarName     the sopas variable name (defined within the CID)
     * @param base64Data       the raw base64 encoded sopas data
     */
    public void deserializeSingleSopasVariables(ActionParameters actionParameters, String sopasVarName, String base64Data) {

        if(actionParameters == null) {
            Log.e(TAG, "No actionParameters");
            return;
        }

        CallbackContext callbackContext = actionParameters.getCallbackContext();
        if(callbackContext == null) {
            Log.e(TAG, "No callbackContext");
            return;
        }

        SopasSerializationHelper helper;
        try {
            helper = actionParameters.getHelper();
        } catch (SopasSerializationException e) {
            callbackContext.error(e.getMessage());
            return;
        }

        byte[] decoded;
        try {
            decoded = android.util.Base64.decode(base64Data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            callbackContext.error("Error decoding base64 data: " + e);
            return;
        }
        ArrayList<SopasDeviceVariableContainer> decodedVariables = new ArrayList<SopasDeviceVariableContainer>();

        try {
            // The list is only replaced when the transform returns. A payload that fails to decode
            // is answered with an error; after any other error, the response below still reports
            // success with an empty "data" array.
            decodedVariables = transformRawSopasDataToSingleSopasDeviceVariableContainer(helper, sopasVarName, decoded);

            Log.d(TAG, "decoded variables: ");
            for (SopasDeviceVariableContainer sopasDeviceVariableContainer : decodedVariables) {
                Log.d(TAG, sopasDeviceVariableContainer.toJSON().toString(1));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Fehla : " + e);
        } catch (DAException e) {
            Log.e(TAG, "DAExceotion Fehla : " + e);
        } catch (SerializerException e) {
            Log.e(TAG, "Fehler : " + e);
            callbackContext.error("Error decoding single variable: " + e);
            return;
        } catch (SopasVectorException e) {
            Log.e(TAG, "Fehler : " + e);
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("message", "Sopas Daten gelesen");

            JSONArray sopasArray = new JSONArray();
            // Containers without a variable are left out of the array.
            for (SopasDeviceVariableContainer sopasDeviceVariableContainer : decodedVariables) {
                SopasDeviceVariable sopasDeviceVariable = sopasDeviceVariableContainer.getSopasDeviceVariable();
                if(null != sopasDeviceVariable){
                    sopasArray.put(sopasDeviceVariable.toJSON());
                }
            }
            jsonObject.put("data", sopasArray.toString());
            callbackContext.success(jsonObject);
            return;
        } catch (JSONException | DAException e) {
            Log.e(TAG, "json error parsing " + e);
        }

        Log.e(TAG, "Error decoding single variable (fingerprint)");
        callbackContext.error("Error decoding single variable (fingerprint)");
    }

    /**
     * Transformation of the raw payload data of a received or to be sent sopas telegram to
     * {@link SopasDeviceVariableContainer} structural elements. This method will only provide the
     * variable containers, which carry the parsed payload or the serialization error that
     * occurred for a variable.
     *
     * @param helper           the {@link SopasSerializationHelper} instance, containing the configuration
     *                         of the sopas device from the cid file, necessary for decoding purposes
     * @param data             the raw sopas payload data, starting with the first carried data
     * @param interfaceVersion the sopas interface version, which determines how the checksum is
     *                         calculated
     * @return map of the transformed sopas variable containers (SopasVariableContainerMap)
     * @throws SopasDeviceVariableContainerTransformationException if a variable container could not be created
     * @throws SopasSerializationException             if the byte size of a variable could not be determined
     */
    private SopasVariableContainerMap transformRawSopasDataToSopasDeviceVariableContainerMap(SopasSerializationHelper helper, byte[] data, int interfaceVersion) throws SopasDeviceVariableContainerTransformationException, SopasSerializationException {

        SopasVariableContainerMap decodedVariables = new SopasVariableContainerMap();

        SopasDeviceVariableContainer container;
        SopasDeviceVariable sopasDeviceVariable = null;

        int byteOffset = 0;
        int variableIndex = 0;

        // prepare bytes buffer to read meta information and create container elements
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(java.nio.ByteOrder.LITTLE_ENDIAN);

        // Each record is a 2-byte little-endian variable index, 1 device id byte, the payload and
        // a 2-byte checksum. The loop ends at the end of the data or at the four 0xFF terminator
        // bytes.
        while (byteOffset < data.length) {

            // Break loop in case that all variables has been used and the termination marker 0xff 0xff 0xff 0xff appears
            if (byteBuffer.getInt(byteOffset) == -1) {
                Log.e(TAG, "------------- Found terminator 0xff 0xff 0xff 0xff bytes at offset " + byteOffset + " - read " + decodedVariables.size() + " variables so far - END OF TRANSFORMATION");
                break;
            }

            // The index is read as unsigned. Bytes 0x01 0x80 give 0x8001 = 32769, where the signed
            // short would be -32767.
            variableIndex = byteBuffer.getShort(byteOffset) & 0xFFFF;
            try {
                // This call only checks the index. An unknown index aborts the whole parse,
                // because without its byte size the start of the next record cannot be found.
                helper.getVariableName(variableIndex);
            } catch (DAException e) {
                throw new SopasDeviceVariableContainerTransformationException("Could not create sopasVariable with index "
                        + variableIndex + ". Impossible to continue the byte stream parsing.", e);
            }

            container = createSopasDeviceVariableContainer(helper, byteBuffer, byteOffset, variableIndex);

            boolean isVariableVector = container.isVector();

            Log.e(TAG, String.format("--------------- Process offset: %d for variable: %s (%d) - %s - deviceType: (%s) - no error, just verbose", byteOffset, container.getVariableName(), variableIndex, (isVariableVector?"vector":"no vector"), container.getCascadeDeviceType()));

            int sopasDeviceVariableByteSize;
            try {
                sopasDeviceVariableByteSize = helper.getVariableByteSize(variableIndex);
            } catch (SopasSerializationHelper.SopasVariableNotFoundException | DAException e) {
                throw new SopasSerializationException("Could not determine byte size for sopasDeviceVariable " + container.getVariableName() + " (" + variableIndex + ")", e);
            }

            // Sizes must be positive; extractSopasVariableRawData and checkCrc reject the same
            // values.
            if (sopasDeviceVariableByteSize <= 0) {
                throw new SopasSerializationException("Returned byte size is " + sopasDeviceVariableByteSize + " for sopasDeviceVariable " + container.getVariableName() + " (" + variableIndex + "), but should be greater than 0");
            }

            sopasDeviceVariable = null;
            try {
                if (container.isVector()) {
                    int vectorListSize;
                    // Vector elements arrive as separate records under the same key. The container
                    // already in the map is reused, and its current list size becomes the index of
                    // the new element, so the first element gets index 0.
                    if (decodedVariables.containsKey(container.getKey())) {
                        container = decodedVariables.get(container.getKey());
                        if (null != container)
                            vectorListSize = container.getSopasDeviceVariableVectorListSize();
                        else {
                            throw new SopasVectorException("SopasContainerMap implementation returns null for a get method on a key where containsKey returned true");
                        }

                    } else {
                        vectorListSize = 0;
                    }
                        // createVectorVariableName builds the CID name of element vectorListSize
                        // of this vector.
                        sopasDeviceVariable = helper.getVariable(SopasDeviceVariableContainer.createVectorVariableName(container.getVariableName(), vectorListSize));
                        if (null != sopasDeviceVariable) {
                            sopasDeviceVariable.fromBytes(extractSopasVariableRawData(data, byteOffset, sopasDeviceVariableByteSize, container.getVariableName(), interfaceVersion));
                            container.addSopasDeviceVariable(sopasDeviceVariable, container.getVariableName());
                        } else {
                            throw new SopasVectorException("SopasDeviceVariable canvas could not be created from variable name " + SopasDeviceVariableContainer.createVectorVariableName(container.getVariableName(), vectorListSize));
                        }

                } else {
                        sopasDeviceVariable = helper.getVariable(container.getVariableName());
                        if (null != sopasDeviceVariable) {
                            sopasDeviceVariable.fromBytes(extractSopasVariableRawData(data, byteOffset, sopasDeviceVariableByteSize, container.getVariableName(), interfaceVersion));
                            container.setSopasDeviceVariable(sopasDeviceVariable);
                        } else {
                            throw new SopasVectorException("SopasDeviceVariable canvas could not be created from variable name " + container.getVariableName());
                        }
                }

                // From interface version 3 on, the size reported by the helper is replaced by the
                // length of the parsed variable serialized again. That length drives both the
                // checksum range and the next offset.
                if (interfaceVersion >= 3) {
                    sopasDeviceVariableByteSize = sopasDeviceVariable.toBytes().length;
                }

                checkCrc(data, byteOffset, sopasDeviceVariableByteSize, container.getVariableName(), interfaceVersion);

            } catch (SopasVectorException | SerializerException | DAException e) {

                Log.e(TAG, "Error " + e);
                // If the variable is NULL we continue without marking an error. Otherwise the error is stored on the variable as well as on the variable container.
                if (sopasDeviceVariable != null) {
                    if (container != null) {
                        if (container.isVector()) {
                            addSopasDeviceVariableError(sopasDeviceVariable, container, e);
                        } else {
                            setSopasDeviceVariableError(sopasDeviceVariable, container, e);
                        }
                    } else {
                        throw new SopasDeviceVariableContainerTransformationException("Container is null, cannot create sopas variable");
                    }
                }
            }
            // The offset advances even when the record failed with an error caught above, so one
            // bad variable does not stop the following ones from being read.
            byteOffset = calculateNewOffset(byteOffset, sopasDeviceVariableByteSize);

            if (container == null) {
                throw new SopasDeviceVariableContainerTransformationException("Container is null, cannot create sopas variable");
            }

            // For a vector element this puts back the same container that was taken from the map.
            decodedVariables.put(container.getKey(), container);
        }

        return decodedVariables;
    }

    /**
     * Stores a non-vector variable on its container together with the error. A failure to store it
     * is only logged.
     */
    private void setSopasDeviceVariableError(SopasDeviceVariable sopasDeviceVariable, SopasDeviceVariableContainer sopasDeviceVariableContainer, Throwable e) {
        try {
            sopasDeviceVariableContainer.setSopasDeviceVariable(sopasDeviceVariable);
            sopasDeviceVariableContainer.setError(e);

        } catch (SopasVectorException e1) {
            Log.e(TAG, "Could not set sopas variable error", e1);
        }
    }

    /**
     * Appends the vector element and records the error at the list position the append returned. A
     * failure is only logged.
     */
    private void addSopasDeviceVariableError(SopasDeviceVariable sopasDeviceVariable, SopasDeviceVariableContainer sopasDeviceVariableContainer, Throwable e) {
        try {
            int elementInListPos = sopasDeviceVariableContainer.addSopasDeviceVariable(sopasDeviceVariable, sopasDeviceVariableContainer.getVariableName());
            sopasDeviceVariableContainer.setError(elementInListPos, e);
        } catch (SopasVectorException e1) {
            Log.e(TAG, "Could not set sopas variable error", e1);
        }
    }

    /**
     * Extract a defined amount of bytes behind the 3 byte header at a certain offset from a byte arry
     *
     * @param rawData                 the byte vector holding the amount of bytes, that shall be extracted
     * @param offset                  the offset of the variable header in {@code rawData}
     * @param sopasDeviceVariableSize the amount of bytes that shall be extracted from {@code rawData}
     * @param sopasVarName            the sopas variable name in order to identify it within CID and thrown exceptions
     * @param interfaceVersion        the sopas interface version
     * @return the extracted data with the length {@code sopasDeviceVariableSize}
     * @throws SopasSerializationException if passed size or offset values exceeds the content of
     *                                     {@code rawData} byte vector
     */
    private byte[] extractSopasVariableRawData(byte[] rawData, int offset, int sopasDeviceVariableSize, String sopasVarName, int interfaceVersion) throws SopasSerializationException {
        byte[] sopasDeviceVariableData;

        if (sopasDeviceVariableSize <= 0) {
            Log.e(TAG, "SopasDeviceVariable '" + sopasVarName + "' cannot be extracted from rawData. Passed size is to small" + " (" + sopasDeviceVariableSize + ")");
            throw new SopasSerializationException("Passed size (" + sopasDeviceVariableSize + ") to small");
        } else if (rawData.length < ((offset) + 3 + sopasDeviceVariableSize)) {
            Log.e(TAG, "Passed offset and size of bytes of SopasDeviceVariable '" + sopasVarName + "' " + "exceeds the available rawData. " + "Amount of rawData: " + rawData.length + " - Offset: " + offset + " - Size: " + sopasDeviceVariableSize + " - Offset + size: " + ((offset) + sopasDeviceVariableSize));
            throw new SopasSerializationException("Passed offset (" + offset + ") and size (" + sopasDeviceVariableSize + ") exceeds the rawData content (" + rawData.length + " Byte)");
        }
        sopasDeviceVariableData = new byte[sopasDeviceVariableSize];
        // The payload starts after the 3 header bytes, so offset 15 and size 4 copy bytes 18 to
        // 21.
        System.arraycopy(rawData, (offset) + 3, sopasDeviceVariableData, 0, sopasDeviceVariableSize);
        return sopasDeviceVariableData;
    }


    /**
     * Calculates the checksum of a sopas variable and compares it with the added
     * checksum from the sopas data.
     *
     * @param rawData       the complete sopas data package
     * @param offset        the offset of the variable header in {@code rawData}
     * @param sopasVarSize  the byte size of the complete sopasVariable
     * @param sopasVarName  the name of the varibale (used for error generation when checksums
     *                      differ)
     * @param interfaceVersion the sopas interface version; from version 3 on the header is part
     *                         of the checksum
     * @throws SopasSerializationException if the checksums does not fit
     */
    private void checkCrc(byte[] rawData, int offset, int sopasVarSize, String sopasVarName, int interfaceVersion) throws SopasSerializationException {
        byte[] calculatedChecksumBytes;
        byte[] foundChecksumBytes = new byte[2];

        if (sopasVarSize <= 0) {
            Log.e(TAG, "Passed size is to small" + " (" + sopasVarSize + ")");
            throw new SopasSerializationException("Passed size (" + sopasVarSize + ") to small");
        } else if (rawData.length < ((offset) + 3 + sopasVarSize + 2)) {
            Log.e(TAG, "Passed offset and size of bytes of SopasDeviceVariable '" + sopasVarName + "' " + "exceeds the available rawData. " + "Amount of rawData: " + rawData.length + " - Offset: " + offset + " - Size: " + sopasVarSize + " - Offset + size: " + ((offset) + sopasVarSize));
            throw new SopasSerializationException("Passed offset (" + offset + ") and size (" + sopasVarSize + ") exceeds the rawData content (" + rawData.length + " Byte)");
        }

        // With version 3 or later the checksum covers the 3 header bytes plus the payload; older
        // versions cover only the payload. With offset 0 and size 10, version 3 checks bytes 0 to
        // 12 and older versions bytes 3 to 12. The stored checksum is bytes 13 and 14 in both
        // cases.
        if (interfaceVersion >= 3) {
            byte[] checksumPassedData = new byte[sopasVarSize + 3];
            System.arraycopy(rawData, offset, checksumPassedData, 0, sopasVarSize + 3);
            calculatedChecksumBytes = Util.calculate(checksumPassedData);
        } else {
            byte[] checksumPassedData = new byte[sopasVarSize];
            System.arraycopy(rawData, (offset + 3), checksumPassedData, 0, sopasVarSize);
            calculatedChecksumBytes = Util.calculate(checksumPassedData);
        }

        System.arraycopy(rawData, offset + 3 + sopasVarSize, foundChecksumBytes, 0, 2);
        if (!Arrays.equals(foundChecksumBytes, calculatedChecksumBytes)) {
            Log.e(TAG, "Checksum validation failed for SopasDeviceVariable '" + sopasVarName + "'" + " Checksum expected: " + Util.toHexString(foundChecksumBytes) + " actual: " + Util.toHexString(calculatedChecksumBytes));
            throw new SopasSerializationException("Checksum fail: " + sopasVarName + " expected " + ": " + Util.toHexString(foundChecksumBytes) + " got " + ": " + Util.toHexString(calculatedChecksumBytes));
        } else {
            Log.d(TAG, "Checksum validation SUCCESS for SopasDeviceVariable '" + sopasVarName + "'" + " Checksum expected: " + Util.toHexString(foundChecksumBytes) + " actual: " + Util.toHexString(calculatedChecksumBytes));
        }
    }

    /**
     * Transformation of the raw payload data of a received sopas telegram to
     * {@link SopasDeviceVariableContainer} structural elements, all holding the same sopas
     * variable. Trailing bytes that are too few for another variable are skipped.
     *
     * @param helper       the {@link SopasSerializationHelper} instance, containing the configuration
     *                     of the sopas device from the cid file, necessary for decoding purposes
     * @param sopasVarName the name of the sopasVariable to be created
     * @param data         the raw sopas payload data, starting with the first carried data
     * @return list of the filled sopas variable containers
     * @throws DAException          if the variable could not be created or filled
     * @throws SopasVectorException if the variable canvas could not be created or set
     * @throws SerializerException  if a serializing error occurred
     */
    private ArrayList<SopasDeviceVariableContainer> transformRawSopasDataToSingleSopasDeviceVariableContainer(SopasSerializationHelper helper, String sopasVarName, byte[] data) throws DAException, SopasVectorException, SerializerException {

        ArrayList<SopasDeviceVariableContainer> decodedVariables = new ArrayList<>();

        SopasDeviceVariableContainer container;
        SopasDeviceVariable var;

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(java.nio.ByteOrder.LITTLE_ENDIAN);

        // Empty data yields an empty list.
        while (byteBuffer.hasRemaining()) {
            Log.d(TAG, "position is " + byteBuffer.position() + " capacity is " + byteBuffer.capacity());

            // Every record is decoded as the same non-vector variable with the RECEIVER_HOST
            // device type.
            container = new SopasDeviceVariableContainer(helper, sopasVarName, false, CascadeDeviceType.RECEIVER_HOST);

            Log.d(TAG, "transforming " + sopasVarName + " to Sopas variable, payload = " + Util.toHexString(data));
            var = helper.getVariable(container.getVariableName());
            if (null != var) {
                // Each record takes the variable's size with gaps plus 2 bytes. Unlike the list
                // format, no 3-byte header is read here.
                byte[] varBytes = new byte[var.getGeneratedSizeWithGaps() +2];
                // assure to not try to read beyond bytebuffer capacity
                if (byteBuffer.capacity() - byteBuffer.position() >= varBytes.length) {
                    byteBuffer.get(varBytes);

                    var.fromBytes(varBytes);
                    container.setSopasDeviceVariable(var);
                    decodedVariables.add(container);
                } else {
                    ((Buffer) byteBuffer).position(byteBuffer.limit());
                }

            } else {
                throw new SopasVectorException("SopasDeviceVariable canvas could not be created from variable name " + container.getVariableName());
            }
        }

        return decodedVariables;
    }

    /**
     * Returns the start of the next record: 3 header bytes, the payload, then 2 checksum bytes.
     * Offset 0 with a 10-byte payload gives 15.
     */
    private int calculateNewOffset(int currentOffset, int sopasDeviceVariableSize) {
        int newOffset = currentOffset;

        newOffset += 3; // add variable index and device id
        newOffset += sopasDeviceVariableSize; // add variable size
        newOffset += 2; // add checksum

        return newOffset;
    }



    private SopasDeviceVariableContainer createSopasDeviceVariableContainer(SopasSerializationHelper helper, ByteBuffer byteBuffer, int offset, int variableIndex) throws SopasDeviceVariableContainerTransformationException {
        // get returns a signed byte, so a device id of 0xFF becomes -1 here and in the error
        // message. The cast below restores the original byte for the lookup.
        int deviceId = byteBuffer.get(offset + 2);
        String variableName;
        boolean isVariableVector;
        CascadeDeviceType deviceType;

        try {
            variableName = helper.getVariableName(variableIndex);
            isVariableVector = helper.isVariableVector(variableIndex);
            deviceType = CascadeDeviceType.fromDeviceId((byte) deviceId);
        } catch (DAException e) {
            throw new SopasDeviceVariableContainerTransformationException("Could not create sopasVariable with index "
                    + variableIndex + ". Impossible to continue the byte stream parsing.", e);
        }

        // An unknown device id aborts the parse instead of producing a container without a device
        // type.
        if (deviceType == null) {
            throw new SopasDeviceVariableContainerTransformationException("Could not determine CascadeDeviceType from id " + deviceId);
        }

        return new SopasDeviceVariableContainer(helper, variableName, isVariableVector, deviceType);
    }

    ActionParameters createActionParameters(String action,
                                            CallbackContext callbackContext,
                                            String sopasCidPath,
                                            int sopasInterfaceVersion) {
        return new ActionParameters(action, callbackContext, sopasCidPath, sopasInterfaceVersion);
    }


}
