/*
 * Runs request and response sessions with an NFC tag for a Cordova plugin. requestNfcAction stores
 * an action in an NfcCommunicationFlow, then reuses the last tag after a successful ping or turns
 * on reader mode, whose tag callback connects and runs executeCurrentRequest on the main thread.
 * Read actions return the NDEF message or a memory dump. Command writes personalize the command
 * record with command id, device, arguments, UUID, timestamp and CRC16, then re-read the response
 * record every three seconds until its UUID matches. The flow queues progress messages for a
 * polling callback and reports the final result or error once on the action callback, while a
 * 60-second Timer bounds each action.
 */
package de.galrivio.nfcplugin;

import android.app.Activity;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import de.galrivio.nfcplugin.enums.NdefCommandType;
import de.galrivio.nfcplugin.exceptions.FirmwareTooFastException;
import de.galrivio.nfcplugin.exceptions.FirmwareTookOverSessionException;
import de.galrivio.nfcplugin.exceptions.M24SRErrorStatusException;
import de.galrivio.nfcplugin.exceptions.NdefEmptyException;
import de.galrivio.nfcplugin.exceptions.NdefException;
import de.galrivio.nfcplugin.exceptions.ResponseUnsuccessfulException;
import de.galrivio.nfcplugin.exceptions.SessionException;
import de.galrivio.nfcplugin.exceptions.SessionTimeoutException;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the communication with an NFC tag.
 */
public class TagHandler {





    /**
     * Positions of records inside the tag's NDEF message. The command record supplies the command
     * layout, the response record is read back and matched by UUID, and byte 1 of the version
     * record payload becomes lastNdef_interfaceVersion.
     */
    public static final int COMMAND_RECORD_INDEX = 4;
    public static final int RESPONSE_RECORD_INDEX = 5;
    public static final int VERSION_RECORD_INDEX = 2;
    /**
     * Byte offsets inside the command payload, written little-endian by prepareNdefCommand. The
     * UUID takes 16 bytes (6 to 21), the timestamp 8 bytes (22 to 29) and the CRC16 the two bytes
     * at 32 and 33.
     */
    private static final int OFFSET_COMMAND = 0;
    private static final int OFFSET_DEVICE_TYPE = 1;
    private static final int OFFSET_COMMAND_ARGUMENTS = 2;
    private static final int OFFSET_UUID = 6;
    private static final int OFFSET_TIMESTAMP = 22;
    private static final int OFFSET_CRC16 = 32;

    /**
     * Milliseconds passed to readForATime in determinePowerStatus; if that wait ends without an
     * exception, the device is taken as unpowered.
     */
    private static final int FIELD_BREAKDOWN_WAITING_TIME_IN_MILLIS = 500;
    /**
     * Delay between two response checks after a command has been written. Each
     * COMMAND_RESPONSE_MISMATCH schedules one more check after this delay.
     */
    private static final int TIMEOUT_CHECK_NFC_IDLE_IN_SECONDS = 3;

    public static final String TAG = "TagHandler";

    /**
     * Static, so these values outlive a single TagHandler and flow. checkResponse fills the first
     * three from the response record on a UUID match, prepareNdefCommand sets the timestamp, and
     * fetchNdefMessage sets the interface version; createNfcActionFeedbackJson reads them for
     * READ_DATA results.
     */
    private static int lastCommand_powerUpCounter;
    private static int lastCommand_milliSecondsDaily;
    private static short lastCommand_daysSinceLastPowerUp;
    private static long lastCommand_unixTimestampMillis;
    private static byte lastNdef_interfaceVersion;


    private final CordovaInterface cordova;
    /**
     * Wraps the IsoDep of the most recent tag from reader mode. It stays null until the first tag
     * arrives, so pingTag calls are only reached once a tag was seen, and invalidate does not
     * reset it.
     */
    private M24SRCommandCenter commandCenter;
    /**
     * Last tag handed over by reader mode. initiateCurrentRequest reuses it after a ping, and it
     * is cleared by invalidate or by a failed ping.
     */
    private Tag connectedTag;
    /**
     * Created lazily by getCurrentCommunication and set to null by invalidate; while null,
     * executeCurrentRequest only reports the tag arrival on backgroundDispatchContext.
     */
    private NfcCommunicationFlow currentCommunication;
    /**
     * Guards one action with a 60-second timeout. It is replaced on each initiateCurrentRequest
     * and cancelled and nulled by the stopTimer methods before they report.
     */
    private Timer actionTimeoutTimer = null;
    /**
     * One-shot callback: executeCurrentRequest answers it once when a tag arrives with no active
     * flow, then drops it.
     */
    private CallbackContext backgroundDispatchContext;
    /**
     * Holds the pending idle-check timers. It is built on the first add and cleared and nulled by
     * disposeDisposables, which finish, finishUnpowered and emitError all call.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Looked up again on every call; it is null on devices without NFC, and each caller checks for
     * that before use.
     */
    private NfcAdapter getNfcAdapter() {

        return NfcAdapter.getDefaultAdapter(getActivity());
    }

    public TagHandler(CordovaInterface cordova){
        // A null CordovaInterface is only logged; every later getActivity call dereferences it, so
        // it must be non-null before reader mode is used.
        if (cordova == null){
            Log.e("TagHandler","CordovaInterface is null");
        }
        this.cordova = cordova;
    }

    /**
     * Enables reader mode for NFC-A tags without platform sounds. With no adapter it returns
     * silently, and the pending action then ends only through its timeout.
     */
    public void startForegroundDispatch(){
        if (getNfcAdapter() == null)
        {
            Log.d(TAG,"Cannot enable ReaderMode - Default NfcAdapter is not available - no nfc tag dispatching");
            return;
        }

        Log.d(TAG,"EnableReaderMode - NFC_A | NO_PLATFORM_SOUNDS - start nfc tag dispatching");
        getNfcAdapter().enableReaderMode(
                getActivity(),
                tag -> {
                    // A handler on the main looper, so dispatchTag and the request it starts run
                    // on the main thread rather than on the reader-mode callback thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The connection is built before the post, so commandCenter already wraps this
                    // tag when dispatchTag runs executeCurrentRequest.
                    createConnection(tag);
                    handler.post(() -> dispatchTag(tag));
                },
                NfcAdapter.FLAG_READER_NFC_A |
                        NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
                null);

    }


    protected void addDisposable(Disposable d) {
        // Lazy creation pairs with disposeDisposables, which nulls the container; the next add
        // therefore starts a fresh one.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(d);
    }

    protected void disposeDisposables() {
        if (compositeDisposable != null) {
            // clear disposes every pending timer, such as a scheduled idle check, so none of them
            // fires after the action has ended.
            compositeDisposable.clear();
            compositeDisposable = null;
        }
    }

    private void createConnection(Tag tag) {
        Log.d(TAG, "Create connection..." + tag.toString());
        // Each new tag replaces both the stored tag and the command center, so an older IsoDep is
        // no longer used.
        connectedTag = tag;
        commandCenter = new M24SRCommandCenter(IsoDep.get(tag));

    }

    private void dispatchTag(Tag tag){
        Log.d(TAG, "dispatching tag now..." + tag.toString());
        // Sets the tag again on the main thread before running the current request, which reads
        // connectedTag for the NDEF template and cached messages.
        connectedTag = tag;
        executeCurrentRequest();
    }

    private ResponseStatus checkResponse(NdefMessage tagMessage) {
        // Works out the status of the response record. Bytes 8 to 15 and 16 to 23 are the low and
        // high halves of the UUID, little-endian, and they are compared with the UUID of the last
        // prepared command. Bytes 0 and 1 carry the status: 00 00 gives SUCCESS; with interface
        // version 3, 00 01 gives SUCCESS with more chunks; 05 00 gives NDEF_RESPONSE_ERROR with
        // code 5; 05 02 gives NDEF_RESPONSE_SUBCOMMAND_ERROR with index 2 and code 5.
        byte[] rawResponse = tagMessage.getRecords()[RESPONSE_RECORD_INDEX].getPayload();

        Log.d(TAG, "Payload response record v" + lastNdef_interfaceVersion + ": " + Util.byteArrayToHexString(rawResponse));

        byte[] lsbByteArray = Arrays.copyOfRange(rawResponse, 8, 16);
        byte[] msbByteArray = Arrays.copyOfRange(rawResponse, 16, 24);

        long lsb = ByteBuffer.wrap(lsbByteArray).order(ByteOrder.LITTLE_ENDIAN).getLong();
        long msb = ByteBuffer.wrap(msbByteArray).order(ByteOrder.LITTLE_ENDIAN).getLong();
        // UUID takes the high half first, so msb and lsb are swapped relative to their order in
        // the payload, which mirrors how prepareNdefCommand writes them.
        UUID commandUUID = new UUID(msb, lsb);

        Log.d(TAG, "Response UUID: " + commandUUID);
        Log.d(TAG, "Current UUID : " + currentCommunication.getcurrentUUID());

        // A different UUID means the record still holds an older response, so the status bytes are
        // not looked at.
        if (commandUUID.equals(currentCommunication.getcurrentUUID())){
            ResponseStatus responseStatus = new ResponseStatus(ResponseStatusType.SUCCESS, (byte)0);
            // Message matches

            // last error code telling there are more data chunks to read?
            if (lastNdef_interfaceVersion==3 &&
                    rawResponse[0] == (byte) 0 &&
                    rawResponse[1] == (byte) 1) {
                Log.i(TAG, "Response status: There are more data chunks to read!");
                responseStatus.setHasMoreChunks(true);
            } else if (rawResponse[0] != (byte) 0 || rawResponse[1] != (byte) 0){
                Log.i(TAG, String.format("Response status is not ok but 0x%02X%02X",rawResponse[0],rawResponse[1]));

                if (rawResponse[1] == (byte) 0){
                    // error without a failing sub-command
                    return new ResponseStatus(ResponseStatusType.NDEF_RESPONSE_ERROR, rawResponse[0]);
                } else {
                    // The constructor takes the sub-command index first, so byte 1 becomes the
                    // failing index and byte 0 the error code.
                    return new ResponseStatus(ResponseStatusType.NDEF_RESPONSE_SUBCOMMAND_ERROR, rawResponse[1], rawResponse[0]);
                }
            }

            // Parsed only on a matching UUID with an ok or more-chunks status: a 32-bit power-up
            // counter at bytes 24 to 27, a 32-bit millisecond value at 28 to 31 and a 16-bit day
            // count at 32 to 33, all little-endian.
            lastCommand_powerUpCounter = ByteBuffer
                    .wrap(Arrays.copyOfRange(rawResponse, 24, 28))
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .getInt();
            lastCommand_milliSecondsDaily = ByteBuffer
                    .wrap(Arrays.copyOfRange(rawResponse, 28, 32))
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .getInt();
            lastCommand_daysSinceLastPowerUp = ByteBuffer
                    .wrap(Arrays.copyOfRange(rawResponse, 32, 34))
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .getShort();

            return responseStatus;
        } else {

            // Error code 0 is a placeholder here; callers only test the status type of a mismatch.
            return new ResponseStatus(ResponseStatusType.COMMAND_RESPONSE_MISMATCH, (byte)0);
        }
    }



    private byte[] extractCommandData (NdefMessage ndefMessage) throws NdefEmptyException {
        // Returns the payload of the command record at index 4. An empty serialized message throws
        // NdefEmptyException, and a message with fewer than five records fails on the array
        // access.
        NdefRecord[] records  = ndefMessage.getRecords();
        if (ndefMessage.toByteArray().length <= 0)
        {
            throw new NdefEmptyException();
        }

        NdefRecord record = records[COMMAND_RECORD_INDEX];

        if (ndefMessage.toByteArray().length <= 0)
        {
            throw new NdefEmptyException();
        }

        // Command layout:
        // 0 [CO]MMAND + 1 [DEV]ICE + 2 [ARGS 32bit] + 6 [UUI]D + 22 TIMESTAMP + 32 CRC16
        // only the fields of the main (first) command are filled in
        byte[] commandRecordPayload = record.getPayload();
        // The logged payload is the same array content that is returned, so the log shows exactly
        // what prepareNdefCommand receives.
        Log.d(TAG,"command payload v" + lastNdef_interfaceVersion + ":" + Util.byteArrayToHexString(commandRecordPayload));


        return record.getPayload();
    }



    private  byte[] prepareNdefCommand(NdefMessage ndef, UUID commandUUID, Long timeStamp) throws NdefEmptyException {

        // Builds the command bytes written to the tag. It returns null when the flow has no
        // parameters, and it throws NdefEmptyException from extractCommandData. A missing command
        // type is replaced by NO_OP inside the stored parameters, so later feedback sees NO_OP
        // too.
        ActionParameters actionParameters = currentCommunication.getActionParameters();
        if (actionParameters == null){
            Log.e(TAG,"Cannot prepare NdefCommand without non-null action parameters");
            return null;
        }

        // command initialized with NFC tag content (template)
        byte[] command = extractCommandData(ndef);

        // This is the record payload read from the tag's NDEF message; only its length carries
        // into the new buffer.
        Log.d(TAG,"Command data before personalization:\n" + Util.byteArrayToHexString(command));

        if (actionParameters.getCommandType() == null)
        {
            // Written back into the parameters object, not only into a local, so
            // createNfcActionFeedbackJson later sees NO_OP.
            actionParameters.commandType(NdefCommandType.NO_OP);
        }


        // create a new byte buffer of same length as the original command data
        ByteBuffer bb = ByteBuffer.allocate(command.length);
        // The order only affects the multi-byte putInt and putLong calls; the single bytes at
        // offsets 0 and 1 are unaffected.
        bb.order(ByteOrder.LITTLE_ENDIAN);

        bb.put(OFFSET_COMMAND, actionParameters.getCommandType().getCommandId());                                  // [CO]MMAND
        bb.put(OFFSET_DEVICE_TYPE, actionParameters.getCascadeDevice().getId());        // [DEV]ICE type
        // The four argument bytes land at offsets 2 to 5 in little-endian order, so the lowest
        // byte of the int goes to offset 2.
        bb.putInt(OFFSET_COMMAND_ARGUMENTS, actionParameters.getNdefCommandArgs());   // 32 bit command arguments (4*8 bit)

        // default to random UUID if no UUID passed.
        if (commandUUID == null){
            commandUUID = UUID.randomUUID();
        }
        // The low 64 bits go first, at 6 to 13, and the high 64 bits at 14 to 21. checkResponse
        // reads the halves back in the same order from the response record.
        bb.putLong(OFFSET_UUID, commandUUID.getLeastSignificantBits());                  // unique command [UUI]D
        bb.putLong(OFFSET_UUID + Long.BYTES, commandUUID.getMostSignificantBits());

        // The flow keeps the UUID, so checkResponse can tell a response to this command from an
        // older one.
        currentCommunication.setUUID(commandUUID);

        // default to current millis if no timestamp passed
        if (timeStamp == null){
            timeStamp = System.currentTimeMillis();
        }
        // Kept statically and reported as unixTimestampMillis in READ_DATA feedback.
        lastCommand_unixTimestampMillis = timeStamp;
        bb.putLong(OFFSET_TIMESTAMP, timeStamp);                    // current timestamp in millis [UTS]


        // The CRC input is every byte except the last two. With a 34-byte payload that is bytes 0
        // to 31, and the CRC then goes to 32 and 33.
        byte[] commandWithoutCrc16 = new byte[command.length - 2];
        // Absolute puts do not move the position, but rewind makes sure the relative get starts at
        // byte 0.
        bb.rewind();
        bb.get(commandWithoutCrc16);
        // Util.calculate returns two bytes, stored in the order received.
        byte[] aCrc16 = Util.calculate(commandWithoutCrc16);
        bb.put(OFFSET_CRC16,aCrc16[0]);
        bb.put(OFFSET_CRC16+1,aCrc16[1]);

        // Copies the personalized buffer over the template array, which is what the method
        // returns.
        bb.rewind();
        bb.get(command);

        Log.d(TAG,"Command data after personalization:\n" + Util.byteArrayToHexString(command));

        return command;

    }

    private Activity getActivity()
    {
        // Fails with a NullPointerException if the constructor received a null CordovaInterface.
        return cordova.getActivity();
    }

    public void setActionCallback(CallbackContext actionCallbackContext) {
        Log.d(TAG,"new action callback :"+ actionCallbackContext.toString());
        // Creating the flow here also turns reader mode on, and the call resets the action start
        // time used for the duration fields.
        getCurrentCommunication().setActionCallback(actionCallbackContext);
    }

    public void setPollingCallback(CallbackContext pollingCallbackContext) {
        Log.d(TAG,"new polling callback :"+ pollingCallbackContext.toString());
        // The callback is used up by the next pollSession that has messages to send.
        getCurrentCommunication().setPollingCallback(pollingCallbackContext);
    }

    private NfcCommunicationFlow getCurrentCommunication() {
        // A new flow starts in FINISHED status, so the first setAction is accepted.
        if (currentCommunication == null) {
            currentCommunication = new NfcCommunicationFlow();
        }
        return currentCommunication;
    }

    //region Methods of TagHandler
    private void stopTimerAndFinish(JSONArray data) {
        // Cancelling first keeps the 60-second task from emitting a timeout after the result has
        // been sent. currentCommunication must be non-null here.
        if (actionTimeoutTimer != null) {
            actionTimeoutTimer.cancel();
            actionTimeoutTimer = null;
        }
        currentCommunication.finish(data);
    }

    private void stopTimerAndFinishUnpowered() {
        // Same timer handling as stopTimerAndFinish, then an unpowered error is reported while the
        // flow is marked FINISHED.
        if (actionTimeoutTimer != null) {
            actionTimeoutTimer.cancel();
            actionTimeoutTimer = null;
        }
        currentCommunication.finishUnpowered();
    }

    private void stopTimerAndEmitError(Exception e) {
        // Cancels the timer even when there is no flow, so no timeout fires later.
        if (actionTimeoutTimer != null) {
            actionTimeoutTimer.cancel();
            actionTimeoutTimer = null;
        }
        if (currentCommunication == null){
            Log.e(TAG,"No NFC communication active available. Cannot inform main app");
            return;
        }
        currentCommunication.emitError(e);
    }

    private void initiateCurrentRequest() {
        // Arms a 60-second timeout, then runs the request at once if the last tag still answers a
        // ping. Otherwise it drops the tag and enables reader mode so the next tag runs the
        // request through dispatchTag. The timeout fires on the Timer thread and emits
        // SessionTimeoutException on the current flow.
        if (actionTimeoutTimer != null) {
            // The previous timer is cancelled and replaced, so only one timeout is pending at a
            // time.
            actionTimeoutTimer.cancel();
        }

        actionTimeoutTimer = new Timer();
        TimerTask actionTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                // Cleared first, so a later stop call does not cancel a timer that has already
                // fired.
                actionTimeoutTimer= null;
                if (currentCommunication == null){
                    Log.e(TAG,"No NFC communication active available. Cannot inform main app");
                    return;
                }

                // emitError sets the flow to ERROR, which lets the next setAction be accepted.
                currentCommunication.emitError(new SessionTimeoutException());
            }
        };
        actionTimeoutTimer.schedule(actionTimeoutTask, 60000L);


        if (connectedTag != null){
            // if there is a previously connected tag (e.g. from the last request), try to just reuse it
            // the reader mode / foreground dispatch mechanisms will only process the tag probably as soon
            // as you try to talk to it. Therefore, issue a no-op ping to see if the connection is really still valid

            try {
                // pingTag throws IOException when the earlier connection is gone; on success the
                // same command center is reused.
                commandCenter.pingTag();

                Log.d(TAG, "Tag is already connected -> immediately execute request");
                // Runs synchronously on the caller's thread, not on the main looper as the
                // reader-mode path does.
                executeCurrentRequest();
                return;

            } catch (IOException e) {
                Log.d(TAG, "... remove invalid connected tag ...");

                // connection not valid: Stop dispatching and discard old tag
                stopForegroundDispatch();
                connectedTag = null;
            }
        }

        Log.d(TAG,"No tag connected -> start ForegroundDispatch");
        startForegroundDispatch();
    }
    //endregion

    private synchronized void executeCurrentRequest() {
        // still exists?
        if (currentCommunication == null) {
            // With no flow (before any request or after invalidate) a tag arrival is reported once
            // on backgroundDispatchContext, which is then cleared. Without that context nothing is
            // reported.
            if (backgroundDispatchContext == null){
                Log.e(TAG,"No NFC communication active and no background dispatch context available. Cannot inform main app");
                return;
            }
            JSONObject json = new JSONObject();
            try {
                // connectedTag was set by dispatchTag or an earlier request, so it is non-null on
                // the dispatch path.
                json.put("message", "Connection to NFC tag established " + connectedTag.toString());
            } catch (JSONException e) {
                Log.e(TAG, "Json exception");
            }
            backgroundDispatchContext.success(json);
            backgroundDispatchContext = null;
            return;
        }


        // Otherwise the method acts on the flow's action and status. It is synchronized because it
        // is reached from tag dispatch, timers, ping retries and initiateCurrentRequest.
        NfcAction currentAction = currentCommunication.getCurrentAction();

        if (currentAction == null) {
            Log.e(TAG, "No Nfc plugin action specified");
            return;
        }

        ActionStatus currentActionStatus = currentCommunication.getStatus();
        // A finished action is not run again, so a second tag dispatch after a result does
        // nothing.
        if (currentActionStatus == ActionStatus.FINISHED) {
            Log.e(TAG , "Action is already executed");
            return;
        }

        ActionParameters actionParameters = currentCommunication.getActionParameters();
        int from;
        int to;
        switch (currentAction) {
            case READ_NDEF:
                //region read NDEF message
                NdefMessage message = null;
                try {
                    // Parameters are optional for READ_NDEF; without them the cached message is
                    // used when present.
                    boolean enforceRawRead = actionParameters!=null && actionParameters.getEnforceRawRead();
                    message = fetchNdefMessage(enforceRawRead);
                } catch (NdefException e) {
                    stopTimerAndEmitError(e);
                    return;
                }

                // An NdefException returned above, so message is non-null here.
                JSONArray jsonArray = Util.ndefToJSON(message);

                stopTimerAndFinish(jsonArray);
                break;
            case READ_DATA:
                // Returns without reporting, so this action then ends only through the 60-second
                // timeout.
                if (actionParameters == null){
                    Log.e(TAG," No action parameters specified");
                    return;
                }
                from = actionParameters.getFrom();
                to = actionParameters.getTo();
                Log.d(TAG, "Dataset from " + from + " to " + to);
                // Rejects negative bounds and a reversed range. from 100 and to 164 read 64 bytes
                // starting at 100, and from equal to to reads zero bytes.
                if (from < 0 || to < 0 || (from > to)){
                    stopTimerAndEmitError(new SessionException("Dataset range invalid, from = " + from + " to = " + to));
                    return;
                }
                try {
                    byte[] rawMessage = commandCenter.readData(from, to - from, currentCommunication);

                    Log.d(TAG,"Read " + rawMessage.length + " data bytes:");
                    // The dump is logged in slices of 1000 bytes, one log line per slice.
                    int logChunkSize = 1000;
                    for (int ndx = 0; ndx < rawMessage.length; ndx+=logChunkSize){
                        Log.d(TAG,Util.byteArrayToHexString(rawMessage,ndx,logChunkSize));

                    }

                    // The start offset is passed, so the JSON can place each byte at its memory
                    // position.
                    jsonArray = Util.memoryDumpToJSON(from, rawMessage);
                    Log.d(TAG, "Successfully parsed dataset " + jsonArray.toString(1));

                    stopTimerAndFinish(jsonArray);
                } catch (IOException | M24SRErrorStatusException | JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "message: " + e.getMessage());
                    Log.e(TAG, "cause: " + e.getCause() );
                    stopTimerAndEmitError(new SessionException("Error reading dataset.", e));
                    return;
                }

                break;

            case WRITE_DATA:
                if (actionParameters == null){
                    Log.e(TAG," No action parameters specified");
                    return;
                }

				// Only the data block is written here; no response record is polled for this
				// action.
				Log.d(TAG, "Dataset from " + actionParameters.getAdditionalDataBlockOffset());
				try {
					boolean result = commandCenter.writeDataBlock(actionParameters.getAdditionalDataBlockPayload(), actionParameters.getAdditionalDataBlockOffset(), currentCommunication);
					// A false result leaves the status at WAITING_FOR_TAG with the timeout still
					// running, so a later tag dispatch tries the write again.
					if (result){
					    currentCommunication.addProgressMessage("Wrote command " + currentAction.name(), "connected", null);
                        stopTimerAndFinish(null);
					} else {
					    currentCommunication.addProgressMessage("Unsuccessfully tried to write command " + currentAction.name());
                    }

				} catch (IOException | M24SRErrorStatusException e) {
					stopTimerAndEmitError(new SessionException("Error writing NDEF command", e));
					return;
				}
                break;
            case WRITE_NDEF_COMMAND_AND_WAIT_FOR_RESPONSE:
                // Two steps driven by the flow status: WAITING_FOR_TAG writes the command and
                // moves on through waitForResponse, and WAITING_FOR_RESPONSE re-reads the response
                // record and acts on its status.
                switch(currentCommunication.getStatus()) {
                    case FINISHED:
                        break;
                    case WAITING_FOR_TAG:
                        if (actionParameters == null){
                            stopTimerAndEmitError(new SessionException("No action parameters specified"));
                            return;
                        }
                        try {
                            Log.d(TAG, "About to write NDEF command " + actionParameters.getCommandType());
                            UUID currentCommandUUID = actionParameters.getUUID();
                            Long timeStamp = actionParameters.getTimestamp();
                            // The template is the message Android cached when the tag was
                            // discovered, and prepareNdefCommand also stores the new UUID in the
                            // flow.
                            byte[] commandWithContext = prepareNdefCommand(Ndef.get(connectedTag).getCachedNdefMessage(), currentCommandUUID, timeStamp);

                            boolean result;

                            // Uses the longer write path only when an additional data block offset
                            // and a non-empty payload are both given.
                            if (commandUsesAdditionalDataBlock(actionParameters)){
                                Log.d(TAG, "Command uses additional data block");
                                result = commandCenter.writeNdefCommandWithAdditionalDataBlock(
                                        commandWithContext,
                                        actionParameters.getAdditionalDataBlockPayload(),
                                        actionParameters.getCommandOffset(),
                                        actionParameters.getAdditionalDataBlockOffset(),
                                        currentCommunication);
                            } else {
                                Log.d(TAG, "Regular short command without additional data block");
                                result = commandCenter.writeNdefCommand(
                                        commandWithContext,
                                        actionParameters.getCommandOffset());
                            }
                            Log.d(TAG,"Wrote Ndef command "
                                            + (result?"":"un") +  "succesfully"
                            );

                            // waitForResponse moves the flow to WAITING_FOR_RESPONSE and starts
                            // the 3-second idle check, so the response is examined later, not in
                            // this run.
                            if (result){
                                currentCommunication.addProgressMessage("Wrote command " + currentAction.name(), "connected", null);
                                currentCommunication.waitForResponse();
                            } else {
                                // The status stays at WAITING_FOR_TAG, so the next tag dispatch
                                // writes the command again.
                                currentCommunication.addProgressMessage("Unsuccessfully tried to write command " + currentAction.name());
                            }
                        } catch (IOException | M24SRErrorStatusException e) {
                            stopTimerAndEmitError(new SessionException("Error writing NDEF command", e));
                            return;
                        }
                        break;
                    case WAITING_FOR_RESPONSE:
                        try {
                            // check ndef response
                            ResponseStatus responseStatus = checkResponse(fetchNdefMessage(true));

                            // error handling
                            switch (responseStatus.getStatusType()){
                                case NDEF_RESPONSE_SUBCOMMAND_ERROR:
                                    // Both error types end the action through emitError, with the
                                    // code and, for sub-commands, the failing index.
                                    stopTimerAndEmitError(new ResponseUnsuccessfulException(responseStatus.getErrorCode(), responseStatus.getFirstFailingSubCommandIndex()));
                                    break;
                                case NDEF_RESPONSE_ERROR:
                                    stopTimerAndEmitError(new ResponseUnsuccessfulException(responseStatus.getErrorCode()));
                                    break;
                                case COMMAND_RESPONSE_MISMATCH:
                                    // response is not a response to current UUID > check response again
                                    Log.i(TAG,"Response is not a response to current request -> start another idle check timeout");
                                    // Keeps waiting without ending the action; the 60-second timer
                                    // still bounds the whole wait.
                                    startNfcIdleCheckTimeout();
                                    break;
                                case SUCCESS:
                                    Log.d(TAG, "Response matches");
                                    JSONArray data = null;
                                    currentCommunication.addProgressMessage("Executed command", "connected",null);
                                    // Only the version 3 chunk status sets this; the caller then
                                    // gets a one-element array holding hasMoreChunks true.
                                    if (responseStatus.hasMoreChunks()){
                                        try {
                                            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                                            JSONObject json = new JSONObject();
                                            json.put("hasMoreChunks", true);
                                            jsonValues.add(json);
                                            data = new JSONArray(jsonValues);
                                        } catch (JSONException jE) {
                                        }
                                    }
                                    stopTimerAndFinish(data);
                            }
                        } catch (NdefException e) {
                            Log.e(TAG, "Ndef exception while checking response status -> try again.");
                            // The status stays at WAITING_FOR_RESPONSE, so once the tag answers a
                            // ping or reconnects, the next run checks the response again.
                            initiateCurrentRequest();
                        }
                        break;
                    case ERROR:
                        // An errored action has already been reported through emitError.
                        break;
                }
                break;
            default:
                // INVALIDATE and WRITE_NDEF_COMMAND have no case above and end here as a session
                // error.
                stopTimerAndEmitError(new SessionException("Unexpected currentAction is " + currentAction.name()));

        }
    }



    private boolean commandUsesAdditionalDataBlock(ActionParameters actionParameters){
        // An offset of 0 with a 10-byte payload gives true; an offset of -1 gives false whatever
        // the payload.
        boolean hasDataBlock = actionParameters.getAdditionalDataBlockOffset() >= 0
                && actionParameters.getAdditionalDataBlockPayload().length > 0;

        if (hasDataBlock){
            // Logs the command type only when the data block is used.
            Log.d(TAG, "Befehl " + actionParameters.getCommandType() + " nutzt additional datablock");
        }
        return hasDataBlock;

    }

    private NdefMessage fetchNdefMessage(boolean enforceRawRead) throws NdefException {

        NdefMessage ndefMessage = null;
        // Tries the cached message first unless a raw read is forced, then falls back to reading
        // the NDEF file through commandCenter. Any read or format failure is wrapped in
        // NdefException.
        Ndef ndef = Ndef.get(connectedTag);

        if (ndef != null && !enforceRawRead) {
            ndefMessage = ndef.getCachedNdefMessage();
            // Reported as a progress message, so the polling callback sees that the cached copy
            // was used.
            currentCommunication.addProgressMessage("Got cached ndef message", "connected", null);
        }

        if (ndefMessage == null) {
            // if cached NDEF message not available for some reason, fetch explicitly
            Log.i(TAG, "explicit fallback reading of Ndef message...");

            try {
                ndefMessage = new NdefMessage(commandCenter.readNdefFile(currentCommunication));
            } catch (FormatException |IOException |M24SRErrorStatusException  e) {
                throw new NdefException("Could not fetch Ndef message explicitly from tag, reason: " + e);
            }
        }

        // set inteface version
        lastNdef_interfaceVersion = ndefMessage.getRecords()[VERSION_RECORD_INDEX].getPayload()[1];

        Log.i(TAG, "fetched NDEF message, interfaceVersion " + lastNdef_interfaceVersion);
        return ndefMessage;
    }

    public void requestNfcAction(NfcAction action) {
        // setAction emits an error instead of replacing an unfinished action;
        // initiateCurrentRequest runs in either case and re-arms the timeout for whichever action
        // is current.
        getCurrentCommunication().setAction(action, null);
        initiateCurrentRequest();
    }

    public void requestNfcAction(NfcAction action, int from, int to) {
        // Wraps the range into fresh parameters for READ_DATA; from and to are checked only when
        // the request runs.
        getCurrentCommunication().setAction(action, new ActionParameters().from(from).to(to));
        initiateCurrentRequest();
    }
    public void requestNfcAction(NfcAction action, ActionParameters actionParameters) {
        // Parameters may be null; actions that need them check for that when they run.
        getCurrentCommunication().setAction(action, actionParameters);
        initiateCurrentRequest();
    }

    public void pollSession(){
        // Sends queued progress messages if a polling callback is waiting.
        if (currentCommunication != null){
            currentCommunication.pollSession();
        } else {
            Log.e(TAG,"cannot poll non-existig communication");
        }

    }


    public void invalidate() {
        // The flow reports an INVALIDATE result before it is dropped; afterwards reader mode is
        // off and the tag is forgotten, while commandCenter is kept.
        if (currentCommunication != null){
            currentCommunication.invalidate();
        }
        currentCommunication = null;
        stopForegroundDispatch();
        Log.d(TAG,"Invalidate and remove tag " + (connectedTag != null ? connectedTag.toString() : "'null'"));
        connectedTag = null;
    }

    private void stopForegroundDispatch() {
        // stop observing NFC tags/intents in this activity
        if (getNfcAdapter() != null) {
            AppCompatActivity activity = cordova.getActivity();
            if (activity!= null){
                getNfcAdapter().disableReaderMode(activity);
            }

        }
    }



    private void determinePowerStatus() {
        // Only runs for a written command, since the UUID is set by prepareNdefCommand and cleared
        // by finish.
        if (currentCommunication == null){
            return;
        }
        UUID uuid = currentCommunication.getcurrentUUID();
        if (uuid == null){
            return;
        }

        try {
            // The three outcomes set the power status: a normal return means unpowered,
            // FirmwareTooFastException means powered with the response already due, and
            // FirmwareTookOverSessionException means powered while the idle check keeps waiting.
            commandCenter.readForATime(uuid,RESPONSE_RECORD_INDEX,FIELD_BREAKDOWN_WAITING_TIME_IN_MILLIS,TimeUnit.MILLISECONDS,currentCommunication);
            Log.d(TAG,"Waiting for field breakdown timeout reached -> device is unpowered");
            currentCommunication.setPowerSupplyStatus(PowerSupplyStatus.UNPOWERED);
            currentCommunication.addProgressMessage("Determined power status: UNPOWERED");

            // Ends the action with the unpowered error; the status set above stays in the flow, so
            // later commands in it end the same way right after their write.
            stopTimerAndFinishUnpowered();
        } catch (FirmwareTooFastException e) {
            currentCommunication.setPowerSupplyStatus(PowerSupplyStatus.POWERED);
            currentCommunication.addProgressMessage("Determined power status: POWERED");
            Log.d(TAG,"Firmware too fast -> execute current request");
            // The flow is in WAITING_FOR_RESPONSE by now, so this run goes straight to checking
            // the response record.
            executeCurrentRequest();
        } catch (FirmwareTookOverSessionException e){
            currentCommunication.setPowerSupplyStatus(PowerSupplyStatus.POWERED);
            // No immediate run; the pending idle check handles the response.
            currentCommunication.addProgressMessage("Determined power status: POWERED");
        }
    }


    public void setBackgroundTagPollingContext(CallbackContext ctx) {
        Log.d(TAG,"Listening now to NFC dispatch events...");
        // Used only while no flow exists; executeCurrentRequest answers it once and clears it.
        backgroundDispatchContext = ctx;
    }

    //region ==================================== Enums =====================================
    public enum PowerSupplyStatus {
        /**
         * UNKNOWN at flow start; determinePowerStatus sets one of the other two after the first
         * written command.
         */
        POWERED,
        UNPOWERED,
        UNKNOWN
    }

    /**
     * Progress of the current action. setAction moves FINISHED or ERROR to WAITING_FOR_TAG,
     * waitForResponse moves on to WAITING_FOR_RESPONSE, and finish or emitError end it.
     */
    public enum ActionStatus {
        WAITING_FOR_TAG,
        WAITING_FOR_RESPONSE,
        FINISHED,
        ERROR
    }

    /**
     * Actions a caller can request. executeCurrentRequest handles the first four; INVALIDATE is
     * used by NfcCommunicationFlow.invalidate to label its result.
     */
    public enum NfcAction {
        READ_NDEF,
        READ_DATA,
        WRITE_DATA,
        WRITE_NDEF_COMMAND_AND_WAIT_FOR_RESPONSE,
        INVALIDATE,
        WRITE_NDEF_COMMAND
    }
    //endregion ================================= End Enums ====================================

    //region ================================ Inner Classes ===============================

    public class NfcCommunicationFlow {
        //region Member

        private final static String TAG = "TagHandler.CFlow";

        /**
         * Start of the current action, reset by setActionCallback and reported as duration. The
         * flow as a whole holds one action at a time, its callbacks, the progress queue, the last
         * command UUID and the power status.
         */
        private long actionStartTime;
        /**
         * Fixed at construction; time fields in results, errors and progress messages are counted
         * from it.
         */
        private final long sessionStartTime;
        /**
         * Shared counter for results and errors, so the caller can order them across the session.
         */
        private int sessionMessageIndex;

        /**
         * Queue of progress messages, drained in full by pollSession when a polling callback is
         * present.
         */
        final ArrayList<ProgressMessage> progressMessages;
        private CallbackContext actionCallback;
        private CallbackContext pollingCallback;

        private NfcAction currentAction;
        private ActionParameters currentActionParameters;

        /**
         * Starts at FINISHED, so setAction accepts the first action.
         */
        ActionStatus status;
        /**
         * Set by prepareNdefCommand and cleared by finish and finishUnpowered, but not by
         * emitError.
         */
        private UUID currentUUID;
        private PowerSupplyStatus powerSupplyStatus;


        //endregion ================== End Member region ==============================

        NfcCommunicationFlow(){
            Log.d(TAG,"Starting new communication flow, enable foreground dispatching.");
            // Constructing a flow turns reader mode on, so tags are dispatched from the first
            // getCurrentCommunication call.
            startForegroundDispatch();
            status = ActionStatus.FINISHED;
            sessionStartTime = System.currentTimeMillis();
            sessionMessageIndex = 0;
            currentUUID = null;
            powerSupplyStatus = PowerSupplyStatus.UNKNOWN;
            progressMessages = new ArrayList<ProgressMessage>();
        }

        void setActionCallback(CallbackContext actionCallbackContext) {
            actionCallback = actionCallbackContext;
            actionStartTime = System.currentTimeMillis();
        }

        void setPollingCallback(CallbackContext pollingCallbackContext) {
            Log.d(TAG,"set new polling callback: " + pollingCallbackContext.toString());
            pollingCallback = pollingCallbackContext;
        }

        public void emitError(Exception e){
            // Pending idle checks are disposed first, so no check runs after the error. ERROR
            // status lets the next setAction through.
            disposeDisposables();
            status = ActionStatus.ERROR;
            currentCommunication.addProgressError();
            JSONObject errorJson = new JSONObject();
            String message = e.getMessage();
            String exception = e.getClass().getSimpleName();
            try {
                errorJson.put("type","Error");
                errorJson.put("exception", exception);
                errorJson.put("message", message);
                errorJson.put("scope", "Tag");
                // time counts from session start and duration from the last setActionCallback.
                errorJson.put("time", System.currentTimeMillis() - sessionStartTime);
                errorJson.put("duration", System.currentTimeMillis() - actionStartTime);
                errorJson.put("index", sessionMessageIndex++);
                if (e instanceof ResponseUnsuccessfulException){
                    ResponseUnsuccessfulException responseUEx = (ResponseUnsuccessfulException)e;
                    errorJson.put("code", responseUEx.getCode());
                    int subCommandIndex = responseUEx.getSubCommandIndex();
                    // 0 means no failing sub-command, which is what the single-code ResponseStatus
                    // carries.
                    if (subCommandIndex > 0){
                        errorJson.put("subCommand", subCommandIndex);
                    }
                }

            } catch (JSONException ex) {
                Log.e(TAG,"cannot convert message to Json");
            }
            Log.e(TAG,"will emit error: " + errorJson.toString());
            if (actionCallback != null) {
                Log.d(TAG,"Error callback on actionCallback " + actionCallback.toString());
                // Errors go only to the action callback; the polling side sees just the progress
                // message added above.
                actionCallback.error(errorJson);
            }
            else
            {
                Log.e(TAG,"Could not emit error, CallbackContext is null");
            }
        }

        public void setAction(NfcAction action, ActionParameters parameters) {
            // A running action is not replaced; the new request is answered with a
            // SessionException on the current action callback.
            if (status != ActionStatus.FINISHED && status != ActionStatus.ERROR){
                emitError(new SessionException("Tried to set new Nfc Action but the current action " + action + " is still " + status));
                return;
            }
            currentAction = action;
            currentActionParameters = parameters;
            addProgressMessage("Processing " + action.name());
            // Only this status lets the write step in executeCurrentRequest run.
            status = ActionStatus.WAITING_FOR_TAG;
        }

        public NfcAction getCurrentAction(){
            return currentAction;
        }

        public ActionParameters getActionParameters(){
            return currentActionParameters;
        }

        public ActionStatus getStatus(){
            return status;
        }

        public void finishUnpowered(){
            // Reported as an error on the action callback with a fixed exception name, yet the
            // status becomes FINISHED and the UUID is cleared, so the next setAction is accepted.
            disposeDisposables();
            JSONObject errorJson = new JSONObject();
            String message = "Timeout beim Warten auf Response (PowerOff/On)";
            String exception = "PowerOffOnTimeoutException";
            try {
                errorJson.put("type","Error");
                errorJson.put("exception", exception);
                errorJson.put("message", message);
                errorJson.put("time", System.currentTimeMillis() - sessionStartTime);
                errorJson.put("duration", System.currentTimeMillis() - actionStartTime);
                errorJson.put("index", sessionMessageIndex++);
            } catch (JSONException ex) {
                Log.e(TAG,"JSON error");
            }
            status = ActionStatus.FINISHED;
            currentUUID = null;
            if (actionCallback != null) {
                Log.d(TAG,"UnpoweredError on callback: " + actionCallback.toString());
                actionCallback.error(errorJson);
            }
            else
            {
                Log.e(TAG,"Callback is null");
            }
        }

        /**
         * Finishes the current action and reports the result on the action callback.
         * @param data additional result data, may be null
         */
        public void finish(JSONArray data){
            // Pending idle checks are disposed before the result is built, so none of them re-runs
            // the request.
            disposeDisposables();
            JSONObject json = createNfcActionFeedbackJson(data);
            if (json != null) {
                Log.d(TAG, "Finish action : " + currentAction + " returning " + json.toString());
            } else {
                Log.e(TAG, "Finish action : " + currentAction + " Feedback is null");
            }

            // FINISHED makes later dispatches skip this action, and clearing the UUID stops
            // determinePowerStatus for it. If the feedback JSON failed, success is called with
            // null.
            status = ActionStatus.FINISHED;
            currentUUID = null;
            if (actionCallback != null) {
                Log.d(TAG,"Success on callback: " + actionCallback.toString());
                actionCallback.success(json);
            }
            else
            {
                Log.e(TAG,"Callback is null");
            }
        }

        /**
         * must only be called if the command is physically written to the tag to await the response.
         * Starts an NFC idle check timeout and determines the power status if it is still unknown.
         * If the device is known to be unpowered, the action is finished as unpowered right away.
         */
        public void waitForResponse(){
            Log.d(TAG,"Wait for response " + System.currentTimeMillis());
            // Only valid right after the write step, in WAITING_FOR_TAG; any other status is
            // reported as an inconsistent flow.
            if (status != ActionStatus.WAITING_FOR_TAG){
                emitError(new SessionException("inconsistent communication flow"));
                return;
            }
            currentCommunication.addProgressMessage("Sent command " + currentCommunication.currentAction.name());

            // A device already found unpowered ends the action at once, without polling for a
            // response.
            if (powerSupplyStatus == PowerSupplyStatus.UNPOWERED){
                stopTimerAndFinishUnpowered();
            } else {
                status = ActionStatus.WAITING_FOR_RESPONSE;
                startNfcIdleCheckTimeout();

                // Runs only once per flow, because determinePowerStatus leaves POWERED or
                // UNPOWERED in place afterwards.
                if (powerSupplyStatus == PowerSupplyStatus.UNKNOWN){
                    determinePowerStatus();
                }
            }

        }


        public void addProgressMessage(String message){
            // Every overload triggers pollSession, so a waiting polling callback receives the
            // message at once.
            addProgressMessage(message,null);
        }
        public void addProgressMessage(String message, String dataJson) {
            try {
                progressMessages.add(new ProgressMessage(message, sessionStartTime, dataJson));
                pollSession();

            } catch (JSONException ex) {
                Log.e(TAG, "JSON Fehler");
            }
        }
        public void addProgressMessage(String message, String connection, String dataJson) {
            try {
                ProgressMessage msg = new ProgressMessage(message, sessionStartTime, dataJson);
                // Adds a connection field, for example connected after a successful write.
                msg.put("connection", connection);
                progressMessages.add(msg);
                pollSession();
            } catch (JSONException ex) {
                Log.e(TAG,"JSON Fehler");
            }
        }
        public void addProgressMessage(ProgressMessage message) {
            progressMessages.add(message);
            pollSession();
        }
        public void addDisconnectError() {
            try {
                // Same shape as other progress messages, with connection set to disconnect.
                ProgressMessage msg = new ProgressMessage("Tag was lost", sessionStartTime, null);
                msg.put("connection", "disconnect");
                addProgressMessage(msg);
            } catch (JSONException ex) {
                Log.e(TAG,"JSON Fehler");
            }
        }

        private void addProgressError() {
            // Reads currentAction, so it needs an action to have been set.
            addProgressMessage("Error executing " + currentAction.name(), null);
        }

        public void pollSession() {

            //region Try send
            try {
                // All queued messages go out together in one success call, then the queue and the
                // callback are cleared. With three messages queued, the caller gets one answer
                // whose data is a string holding a three-element array, and later messages wait
                // for a new callback.
                if (pollingCallback!=null) {
                    if (progressMessages.size()>0) {
                        Log.d(TAG,"pollSession returning " + progressMessages.size() + " messages");

                        JSONObject answer = new JSONObject();
                        answer.put("message", "Status");
                        // data is sent as a JSON string, not as a nested array.
                        answer.put("data", new JSONArray(progressMessages).toString());
                        Log.d(TAG, "Success on polling callback " + pollingCallback.toString() + answer.getString("data"));
                        pollingCallback.success(answer);
                        progressMessages.clear();
                        pollingCallback = null;
                    } else {
                        Log.d(TAG,"pollSession but no messages in queue");
                    }
                } else {
                    Log.d(TAG,"pollSession but no callback, " + progressMessages.size() + " messages waiting");
                }
            }
            catch (Exception e) {
                // Failures are only logged; the queue then stays intact for the next poll.
                Log.e(TAG,"An error occurred during pollSession() ", e);
            }

        }
        //endregion


        private JSONObject createNfcActionFeedbackJson(JSONArray additionalData) {
            // Builds the success JSON: common time fields, then a message chosen by action and,
            // for write-and-wait, by command type. READ_DATA adds the static values from the last
            // matching response plus the last command timestamp. A JSON failure returns null.
            JSONObject feedbackJson = new JSONObject();
            try {
                feedbackJson.put("type", "result");
                feedbackJson.put("scope", "Plugin");
                feedbackJson.put("time", System.currentTimeMillis() - sessionStartTime);
                feedbackJson.put("duration", System.currentTimeMillis() - actionStartTime);
                // Increments the same counter as emitError and finishUnpowered.
                feedbackJson.put("index", sessionMessageIndex++);

                switch (currentAction) {
                    case INVALIDATE:
                        feedbackJson.put("message", "NFC Scan beendet");
                        break;
                    case READ_NDEF:
                        feedbackJson.put("message", "NDEF-Nachricht gelesen");
                        break;
                    case WRITE_DATA:
                        feedbackJson.put("message", "Daten geschrieben");
                        break;
                    case READ_DATA:
                        feedbackJson.put("message", "Daten gelesen");
                        // These come from the last matching response of any flow, not necessarily
                        // from this read.
                        feedbackJson.put("powerUpCounter", lastCommand_powerUpCounter);
                        feedbackJson.put("milliSecondsDaily", lastCommand_milliSecondsDaily);
                        feedbackJson.put("daysSinceLastPowerUp", lastCommand_daysSinceLastPowerUp);
                        feedbackJson.put("unixTimestampMillis", lastCommand_unixTimestampMillis);
                        break;
                    case WRITE_NDEF_COMMAND:
                        feedbackJson.put("message", "NDEF Befehl geschrieben");
                        break;
                    case WRITE_NDEF_COMMAND_AND_WAIT_FOR_RESPONSE:
                        // Parameters are non-null here, because the write step reports an error
                        // without them, and prepareNdefCommand fills in NO_OP when the type is
                        // missing.
                        switch (currentActionParameters.getCommandType()) {
                            case EXECUTE_LIST_OF_SUBCOMMANDS:
                                feedbackJson.put("message", "List of Subcommands wurde ausgeführt");
                                break;
                            case ENTER_EXTENDED_WRITE_MODE:
                                feedbackJson.put("message", "Extended write mode aktiviert");
                                break;
                            case READ_ADDITIONAL_DATASET:
                                feedbackJson.put("message", "Additional Dataset erfolgreich angefragt");
                                break;
                            case REQUEST_SINGLE_VARIABLE:
                                feedbackJson.put("message", "Einzele Sopas-Variable erfolgreich angefragt");
                                break;
                            default:
                                feedbackJson.put("message", "Unbekannter NDEF Befehl " + currentActionParameters.getCommandType() + " geschrieben");
                                break;
                        }
                        break;

                }
                if (additionalData != null){
                    // Stored as a string, like progress message data.
                    feedbackJson.put("data", additionalData.toString());
                }


            } catch (JSONException e) {
                Log.e(TAG, "JSON error");
                return null;
            }

            try {
                // Logging failure does not affect the returned object.
                Log.d(TAG, "About to return action feedback:" + feedbackJson.toString(1));
            } catch (JSONException e) {
                Log.e(TAG, "Cannot log, JSON exception " + e);
            }
            return feedbackJson;
        }

        public void setUUID(UUID  currentUUID){
            // Called by prepareNdefCommand for every command written.
            this.currentUUID = currentUUID;
        }

        public UUID getcurrentUUID(){
            return  currentUUID;
        }

        public void invalidate() {
            // Relabels the flow before finishing, so the result message is the INVALIDATE text and
            // the callback gets a success.
            currentAction = NfcAction.INVALIDATE;
            currentActionParameters = null;
            finish(null);

        }

        public void setPowerSupplyStatus(PowerSupplyStatus powerSupplyStatus) {
            this.powerSupplyStatus = powerSupplyStatus;
        }
    }

    /**
     * A JSONObject progress entry of type Debug with time measured from the session start; data is
     * added only when given.
     */
    public static class ProgressMessage extends JSONObject{
        public ProgressMessage(final String message,final long sessionStart, final String dataJson) throws JSONException {
            put("message", message);
            put("scope", "Tag");
            put("type", "Debug");
            put("time", System.currentTimeMillis() - sessionStart);
            if (dataJson != null) {
                put("data", dataJson);
            }
        }
    }
    //endregion ===========================================================================


    //region NFC idle check
    /**
     * After an NDEF command has been written, waits for the idle check timeout and then
     * checks whether the response has arrived on the tag unnoticed.
     */
    private void startNfcIdleCheckTimeout() {

        // The timer is emitted on the main looper, so the check runs on the same thread as tag
        // dispatch. Success disposes every pending disposable before pinging, and a new check may
        // be scheduled from there.
        addDisposable(Single.timer(TIMEOUT_CHECK_NFC_IDLE_IN_SECONDS, TimeUnit.SECONDS,
                        Schedulers.from(new Handler(Looper.getMainLooper())::post))
                .subscribeWith(new DisposableSingleObserver<Long>() {
                    @Override
                    public void onSuccess(Long aLong) {
                        Log.d(TAG, "Timeout while waiting for NDEF response - 3 sec.");
                        disposeDisposables();
                        unnoticedResponsePing();
                    }

                    @Override
                    public void onError(Throwable th) {
                        // Ends the action with a SessionException wrapping the timer error.
                        stopTimerAndEmitError(new SessionException("Error while waiting for timeout (3 sec.) of the Ndef command", th));
                        disposeDisposables();
                    }
                }));
    }

    private void unnoticedResponsePing() {
        // Any status other than a mismatch is handed to executeCurrentRequest, which re-reads the
        // record and reports the success or error. A mismatch schedules the next check, and a read
        // failure re-initialises NFC.
        Log.i(TAG,"unnoticed response ping");
        // tag is still present but response not ready? check now...
        try {
            // check ndef response
            ResponseStatus responseStatus = checkResponse(fetchNdefMessage(true));

            if (responseStatus.getStatusType() != ResponseStatusType.COMMAND_RESPONSE_MISMATCH){
                Log.i(TAG, "checked response, response is ready -> execute request");
                executeCurrentRequest();
            } else {
                Log.d(TAG, "tag still present but response not ready ...");
                startNfcIdleCheckTimeout();
            }
        } catch (NdefException e) {
            Log.i(TAG,"unnoticed response ping resulted in error " + e.getMessage());
            reInitNfc();
        }
    }

    public void reInitNfc() {
        // Restarts reader mode and, when a command center exists, pings it and re-runs the current
        // request. A failed ping is only logged; the 60-second timeout then ends the action unless
        // a new tag arrives.
        Log.d(TAG, "Re-Init NFC communication");
        stopForegroundDispatch();
        startForegroundDispatch();

        try {
            if (commandCenter != null){
                commandCenter.pingTag();
                executeCurrentRequest();
            } else {
                Log.d(TAG, "CommandCenter not initialized yet");
            }

        } catch (IOException e) {
            Log.e(TAG, "Ping failed also after re-enabling dispatch", e);
        }
    }

    //endregion

    //region ================================ Response Status ===============================

    public static class ResponseStatus {
        /**
         * Result of checkResponse. The error code and sub-command index come from the two status
         * bytes of the response record, and hasMoreChunks is set afterwards for the version 3
         * chunk status.
         */
        private final ResponseStatusType statusType;
        private final byte errorCode;
        private final byte firstFailingSubCommandIndex;
        private boolean hasMoreChunks;

        /**
         * Used for success, mismatch and plain errors; the failing sub-command index is 0.
         */
        public ResponseStatus(ResponseStatusType statusType, byte errorCode){
            this.statusType = statusType;
            this.errorCode = errorCode;
            firstFailingSubCommandIndex = 0;
            this.hasMoreChunks = false;
        }

        /**
         * The index comes before the code in the parameter list; checkResponse passes byte 1 then
         * byte 0.
         */
        public ResponseStatus(ResponseStatusType statusType, byte firstFailingSubCommandIndex, byte errorCode){
            this.statusType = statusType;
            this.firstFailingSubCommandIndex = firstFailingSubCommandIndex;
            this.errorCode = errorCode;
            this.hasMoreChunks = false;
        }

        public ResponseStatusType getStatusType(){
            return statusType;
        }

        public byte getErrorCode() {
            return errorCode;
        }

        public byte getFirstFailingSubCommandIndex() {
            return firstFailingSubCommandIndex;
        }

        public void setHasMoreChunks(boolean hasMoreChunks) {

            this.hasMoreChunks = hasMoreChunks;
        }


        public boolean hasMoreChunks() {
            return hasMoreChunks;
        }
    }

    public enum ResponseStatusType {
        /**
         * Response status is ok
         */
        SUCCESS,
        /**
         * A non-zero first status byte with a zero second byte.
         */
        NDEF_RESPONSE_ERROR,
        /**
         * A non-zero second status byte, read as the failing sub-command index.
         */
        NDEF_RESPONSE_SUBCOMMAND_ERROR,
        /**
         * The response record carries a UUID other than the last prepared command's, so it still
         * holds an older response.
         */
        COMMAND_RESPONSE_MISMATCH
    }

}
