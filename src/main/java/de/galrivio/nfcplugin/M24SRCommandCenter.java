/*
 * Runs sessions against an M24SR tag through an M24SRCommunicator built on IsoDep. Each public
 * operation connects, selects the NDEF application and then the NDEF file, reads or writes, and
 * closes the connection in a finally block. Command writes land five bytes past the given message
 * offset, behind the two-byte length header and a three-byte record header. readForATime combines
 * a full NDEF read, a UUID comparison on the response record and an optional timed read to tell
 * whether the device answered a command before the wait began or took over the session.
 */
package de.galrivio.nfcplugin;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.util.Log;

import de.galrivio.nfcplugin.exceptions.FirmwareTooFastException;
import de.galrivio.nfcplugin.exceptions.FirmwareTookOverSessionException;
import de.galrivio.nfcplugin.exceptions.M24SRErrorStatusException;
import de.galrivio.nfcplugin.exceptions.NdefEmptyException;
import de.galrivio.nfcplugin.exceptions.NdefException;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class M24SRCommandCenter {

    public static final String TAG = "M24SRCommandCenter";
    private final M24SRCommunicator communicator;
    private static final int OFFSET_RANGE_SELF_HEALING_TRIGGER = 1000;
    protected M24SRConfiguration configuration;
    /**
     * The command UUID sits at payload bytes 8 to 23 of the response record.
     */
    private static final int NDEF_RESPONSE_OFFSET_UUID = 8;
    private static final int RELEVANT_NDEF_COMMAND_RECORD_PAYLOAD_OFFSET_COMMAND = 3;
    /**
     * NDEF message data begins right after the two-byte length header.
     */
    private static final int NDEF_MESSAGE_START_OFFSET = 2;
    private static final int NDEF_RECORD_HEADER_SIZE = 3;

    public M24SRCommandCenter(final IsoDep isoDep) {
        configuration = new M24SRConfiguration();
        communicator = new M24SRCommunicator(isoDep);
    }

    /**
     * Read and return the current raw Ndef data from the tag connected at construction time
     * @return A byte array representing the ndef data on the connected tag
     * @throws IOException thrown, if an underlying IO Exception occurs on reading data
     * @throws M24SRErrorStatusException thrown, if a non-recoverable Exception occurs on reading
     * data which should propagate to the calling method
     */
    public byte[] readNdefFile(TagHandler.NfcCommunicationFlow communicationFlow) throws IOException, M24SRErrorStatusException {
        try {
            communicator.connect();
            if (communicationFlow != null) {
                communicationFlow.addProgressMessage("Connected tag", "connected", null);
            }
        } catch (IOException e) {
            Log.d(TAG, "An exception occurred on connect()");
            // Connect failures are wrapped and rethrown before the try below, so close is not
            // attempted for a connection that never opened.
            throw new IOException("An exception occurred during connect()", e);
        }

        try {
            prepareNdefRead();
            int ndefLength = communicator.getNdefLength();
            // A zero length means no message; nothing further is read and the finally block still
            // closes the session.
            if (ndefLength <= 0) {
                throw new NdefEmptyException();
            }
            // Reads exactly the header's length starting behind it; a length of 32 reads tag bytes
            // 2 to 33.
            byte[] ndefBuffer = communicator.extendedReadBinary(NDEF_MESSAGE_START_OFFSET, ndefLength, null);
            Log.d(TAG, "Read raw Ndef data from NFC ("+ndefBuffer.length+" Byte) from position 2 Byte (after length info)");
            return ndefBuffer;
        }
        finally {
            try {
                communicator.close();
            } catch (IOException e) {
                // Close errors are only logged, so they neither replace the returned data nor hide
                // an exception already thrown.
                Log.e(TAG, "Could not close NFC connection, due to an IOException" + e);
            }
        }
    }

    public boolean writeDataBlock(byte[] dataBlockArray, int offset, TagHandler.NfcCommunicationFlow communicationFlow) throws IOException, M24SRErrorStatusException {
        Log.d(TAG, "Write data block to the tag now");
        // connect sits outside the try, so a failed connect propagates without a close call; the
        // other write methods and readData behave the same way.
        communicator.connect();
        try {
            prepareNdefWrite();
            // A false result from the communicator is passed on as false; a lost tag is reported
            // to the flow, if one is given, and rethrown.
            if (!communicator.updateBinary(offset, dataBlockArray, communicationFlow)) {
                return false;
            }
            return true;
        }
        catch (TagLostException ex) {
            if (communicationFlow != null) {
                communicationFlow.addDisconnectError();
            }
            throw ex;
        }
        finally {
            Log.d(TAG, "closing nfc session now");
            communicator.close();
        }
    }

    /**
     * Write a command record to the Ndef file
     * @param commandRecord the modified NdefRecord which contains the command triplet
     * @param offset The byte offset of the command in the NdefMessage
     * @throws IOException
     * @throws M24SRErrorStatusException
     * @return True on success, else false
     */
    public boolean writeNdefCommand(byte[] commandRecord, int offset) throws IOException, M24SRErrorStatusException {
        communicator.connect();
        try {
            prepareNdefWrite();
            return writeNdefCommandWithoutConnect(communicator, offset, commandRecord);
        }
        finally {
            Log.d(TAG, "closing nfc session now");
            communicator.close();
        }
    }

    public boolean writeNdefCommandWithAdditionalDataBlock(byte[] commandArray, byte[] additionalDataBlockArray, int commandOffset, int additionalDataBlockOffset, TagHandler.NfcCommunicationFlow communicationFlow) throws IOException, M24SRErrorStatusException {
        Log.d(TAG, "Write command + additional data block to the tag now");
        communicator.connect();
        try {
            prepareNdefWrite();
            // The data block goes first, and if that write reports false the command is never
            // written. Both writes share one connection and one NDEF selection.
            if (!communicator.updateBinary(additionalDataBlockOffset, additionalDataBlockArray, communicationFlow)) {
                return false;
            }
            if (communicationFlow != null) {
                communicationFlow.addProgressMessage("Wait for sensor", "connected", null);
            }
            // Send the command triplet directly after the additional data block
            return writeNdefCommandWithoutConnect(communicator, commandOffset, commandArray);
        }
        catch (TagLostException ex) {
            if (communicationFlow != null) {
                communicationFlow.addDisconnectError();
            }
            throw ex;
        }
        finally {
            Log.d(TAG, "closing nfc session now");
            communicator.close();
        }
    }
    
    private boolean writeNdefCommandWithoutConnect(M24SRCommunicator communicator, int offset, byte[] commandRecord) throws IOException, M24SRErrorStatusException {
        // Only the header's length, always 2, is used; the header bytes themselves are not
        // written.
        byte[] ndefLengthHeader = M24SRCommandBuilder.getNdefLengthHeader(commandRecord.length);
        Log.d(TAG, "Write complete NdefRecord COMMAND (" + commandRecord.length + " byte) to NFC  + " + ndefLengthHeader.length + " byte ndef length information - byte offset of command in NdefMessage: " + offset + " byte offset on NFC: " + (ndefLengthHeader.length+offset));
        // Needs an open session with the NDEF file selected. Tag offset is message offset plus 2
        // plus 3, so a command at message offset 10 is written at byte 15.
        if (!communicator.updateBinary(offset + ndefLengthHeader.length + NDEF_RECORD_HEADER_SIZE, commandRecord, null)) {
            return false;
        }

        return true;
    }

    private byte[] extractNdefRecordPayload(NdefMessage ndefMessage, int recordIndex) throws NdefException {
        NdefRecord[] recordArray = ndefMessage.getRecords();
        // Negative or too large indices raise NdefException instead of an array index error.
        if (recordArray.length <= recordIndex || recordIndex < 0) {
            throw new NdefException("Record index " + recordIndex + " not in NdefMessage");
        }
        return recordArray[recordIndex].getPayload();
    }

    /**
     * Read raw data blob from a specified offset
     * @param startOffset Offset to start reading from
     * @param amountOfBytesToRead Amount of bytes to read
     * @param communicationFlow The communication flow to report progress and errors to; may be null
     * @return A byte-Array containing the data from the tag
     * @throws IOException
     * @throws M24SRErrorStatusException
     */
    public byte[] readData(int startOffset, int amountOfBytesToRead, TagHandler.NfcCommunicationFlow communicationFlow) throws IOException, M24SRErrorStatusException {
        communicator.connect();
        byte[] readDataBlob;
        try {
            prepareNdefRead();
            // Unlike readNdefFile, the start offset is used as given, not shifted past the length
            // header.
            readDataBlob = communicator.extendedReadBinary(startOffset, amountOfBytesToRead, communicationFlow);
            Log.d(TAG, "Read "+amountOfBytesToRead+" bytes from NFC from offset "+startOffset);
        }
        catch (TagLostException ex) {
            if (communicationFlow != null) {
                communicationFlow.addDisconnectError();
            }
            throw ex;
        }
        finally {
            communicator.close();
        }

        return readDataBlob;
    }

    private boolean isUnnoticedNdefResponsePresent(UUID commandUUID, int responseRecordIndex, TagHandler.NfcCommunicationFlow communicationFlow) throws IOException, M24SRErrorStatusException {
        byte[] responsePayload;
        try {
            // readNdefFile opens and closes its own session, so this check needs no connection of
            // its own; bytes that do not parse as NDEF count as no response.
            NdefMessage ndefMessage = new NdefMessage(readNdefFile(communicationFlow));
            responsePayload = extractNdefRecordPayload(ndefMessage, responseRecordIndex);
        } catch (FormatException e) {
            Log.e(TAG, "Error extracting Ndef message to check for unnoticed response " + e);
            return false;
        }

        Log.d(TAG, "UUID of issued command: " + commandUUID.toString());
        Log.d(TAG, "ResponsePayload before timeout " + Util.byteArrayToHexString(responsePayload));
        byte[] comparablePayload = Util.uuidToLittleEndianPayload(commandUUID);
        // A payload of 8 to 23 bytes is zero-padded up to the 16 compared bytes, while one shorter
        // than 8 bytes makes copyOfRange throw.
        byte[] uuidFromNdefPayload = Arrays.copyOfRange(responsePayload, M24SRCommandCenter.NDEF_RESPONSE_OFFSET_UUID, 16+ M24SRCommandCenter.NDEF_RESPONSE_OFFSET_UUID);
        if (Arrays.equals(comparablePayload, uuidFromNdefPayload)) {
            Log.i(TAG, "Ndef response is a response to the isssued command -> command has been processed before the timeout has started");
            return true;
        }
        return false;
    }

    /**
     * The outcome is signalled only through exceptions: FirmwareTooFastException if the response
     * record already carries this UUID, FirmwareTookOverSessionException if any IO or status error
     * occurs in the check, the timed read or the close. A normal return means no response was
     * found and the timed read, if requested, ended without error.
     */
    public void readForATime(UUID uuid, int responseRecordIndex, long maxReadTime, TimeUnit unit, TagHandler.NfcCommunicationFlow communicationFlow) throws FirmwareTooFastException, FirmwareTookOverSessionException {
        try {
            if (isUnnoticedNdefResponsePresent(uuid, responseRecordIndex,communicationFlow)) {
                throw new FirmwareTooFastException("Command has already been processed before the timeout started");
            }
            Log.d(TAG, "firmware has not yet processed the command, wait for breakdown");
            // The timed read runs only for a positive duration with a unit; otherwise the method
            // just checks and closes.
            if (maxReadTime > 0 && unit != null) {
                communicator.connect();
                prepareNdefRead();
                communicator.readForATime(maxReadTime, unit);
            }
        }
        catch (IOException | M24SRErrorStatusException ex) {
            throw new FirmwareTookOverSessionException("Device is powered, expected Exception occurred");
        }
        finally {
            // Close runs on every path, and an exception thrown here replaces any exception from
            // the try block, including FirmwareTooFastException.
            try {
                communicator.close();
            }
            catch (IOException ex) {
                throw new FirmwareTookOverSessionException("Device is powered, expected Exception occurred");
            }
        }
    }
    
    /**
     * The application must be selected before the file; read and write preparation are the same
     * two steps.
     */
    private void prepareNdefRead() throws IOException, M24SRErrorStatusException {
        selectNdefTagApplication();
        selectNdef();
    }
    
    private void prepareNdefWrite() throws IOException, M24SRErrorStatusException {
        selectNdefTagApplication();
        selectNdef();
    }

    private void selectNdefTagApplication() throws IOException, M24SRErrorStatusException {
        Log.d(TAG, "select ndef tag application");
        communicator.execute(M24SRCommandBuilder.getSelectNdefTagApplication());
    }
    
    private void selectNdef() throws IOException, M24SRErrorStatusException {
        Log.d(TAG, "select ndef");
        communicator.execute(M24SRCommandBuilder.getSelectNdef());
    }

    /**
     * Short throwaway session to test, whether the tag is connected at all
     * @throws IOException if the tag cannot be connected
     */
    public void pingTag() throws IOException {
        Log.d(TAG, "Ping: Try to connect to tag");
        // close is reached only when connect succeeds; a connect failure surfaces as the
        // IOException.
        communicator.connect();
        communicator.close();
    }
}
