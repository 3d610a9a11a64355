package de.galrivio.nfcplugin;

import android.nfc.tech.IsoDep;
import android.util.Log;

import de.galrivio.nfcplugin.exceptions.M24SRErrorStatusException;
import de.galrivio.nfcplugin.exceptions.M24SRErrorStatusUnknownErrorException;
import de.galrivio.nfcplugin.exceptions.NdefEmptyException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Wraps one IsoDep connection to an M24SR tag. Every exchange overwrites lastError with the status
 * parsed from the reply's last two bytes, so it always reflects only the most recent command.
 */
public class M24SRCommunicator {

    public static final String TAG = "M24SRCommunicator";

    protected M24SRConfiguration configuration = new M24SRConfiguration();
    private final IsoDep tag;
    private M24SRErrorCode lastError = M24SRErrorCode.OK;

    M24SRCommunicator(IsoDep tag) {
        this.tag = tag;
    }

    /**
     * Connect to the tag and set its timeout.
     */
    void connect() throws IOException {
        if(this.tag.isConnected()) {
            Log.d(TAG, "Tag connection (logical) is already opened");
        } else {
            // Closes any previous session before reconnecting. The timeout is set after connect()
            // because IsoDep resets it to the default on close().
            this.tag.close();
            this.tag.connect();
            this.tag.setTimeout(this.configuration.getNfcTimeout());
            Log.d(TAG, "Tag connection (logical) opened - timeout set to " + this.configuration.getNfcTimeout());
        }
    }

    void forceClose() throws IOException {
        Log.d(TAG, "Tag connection (logical) closed");
        this.tag.close();
    }

    /**
     * Close tag connection.
     */
    void close() throws IOException {
        Log.d(TAG, "Tag connection (logical) closed");
        this.tag.close();
    }

    /**
     * Sends the given command to the card and receives the response.
     *
     */
    byte[] transceive(byte[] data) throws IOException {
        byte[] responseBuffer;
        responseBuffer = this.tag.transceive(data);
        // The status is parsed from every reply, including data-bearing reads, so lastError is
        // replaced on each call.
        this.lastError = M24SRErrorCode.generateErrorCode(responseBuffer);
        Log.d(TAG, "received answer from NFC tag: [" + lastError.toString() + "] " + responseBuffer);
        return responseBuffer;
    }

    /**
     * Executes a command and stores any occurring errors into internal field.
     * If an errors occurs a M24SRErrorStatusException with the corresponding {@link M24SRErrorCode} is thrown.
     * @param command A byte array containing the command that shall be sent to the NFC tag.
     * @throws IOException An IOExceptions during transmission could occur.
     */
    void execute(byte[] command) throws IOException, M24SRErrorStatusException {
        if(!tag.isConnected()) {
            throw new IllegalStateException("We are not connected to any tag. Please call connect() first.");
        }
        try {
            // Gives the same code transceive() has just stored. Any non-OK status becomes an
            // exception carrying that code.
            this.lastError = M24SRErrorCode.generateErrorCode(transceive(command));
            if(this.lastError != M24SRErrorCode.OK) {
                throw new M24SRErrorStatusException(this.lastError);
            }
        } catch(IOException e) {
            // This log still shows the code from before the failure, because the reset to
            // UNKNOWN_ERROR happens on the next line.
            Log.d(TAG, "An exception occurred on execute (" + Util.byteArrayToHexString(command) + ") " + this.lastError);
            this.lastError = M24SRErrorCode.UNKNOWN_ERROR;
            throw new IOException("An exception occurred on execute()", e);
        } finally {
            // Runs for status errors and transport failures alike, but stays silent on success.
            if(lastError != M24SRErrorCode.OK) {
                Log.d(TAG, "Could not execute command {" + Util.byteArrayToHexString(command) + "} " + lastError);
            }
        }
    }

    /**
     * @return Current NDEF Length with the following frame format:
     * data: [NDEF Length High][NDEF Length Low][SW1][SW2]; -1 if the tag reported an error
     */
    int getNdefLength() throws IOException {
        // Stays -1 when the tag answers with a non-OK status. Only transport failures throw.
        int ndefLength = -1;

        Log.d(TAG, "get ndef length");

        if(!tag.isConnected()) {
            throw new IllegalStateException("We are not connected to any tag. Please call connect() first.");
        }
        try {
            byte[] response = transceive(M24SRCommandBuilder.getReadNdefLength());

            if(lastError == M24SRErrorCode.OK) {
                // Big-endian 16-bit length from the first two bytes, e.g. 0x01 0x2C gives 300.
                // Masking with 0xff stops bytes above 0x7F from sign-extending, so the result is
                // 0..65535.
                ndefLength = ((response[0] & 0xff) << 8) + (response[1] & 0xff);
            }
        } catch(IOException e) {
            Log.e(TAG, "Error reading NDEF length");
            lastError = M24SRErrorCode.UNKNOWN_ERROR;
            throw new IOException("Error reading NDEF length", e);
        } finally {
            if(lastError != M24SRErrorCode.OK) {
                Log.d(TAG, "Could not read binary " + this.lastError);
            }
        }

        return ndefLength;
    }

    /**
     * Reads a given amount of bytes from the card beginning with the specified offset.
     * Only offsets form 0x0000 up to 0xFFFF are supported by the M24SR.
     * @param offset The 16-bit offset of the first byte that is read.
     * @param size The number of bytes starting from the offset that are read. This is a 16-bit value.
     * @param flow Optional flow that receives progress messages; may be null.
     * @return The byte array containing the responses data if there is no error.
     * @throws M24SRErrorStatusException If something goes wrong while reading the various errors could occur.
     * @throws IOException If there is an unexpected response or an error while transceiving.
     */
    byte[] extendedReadBinary(int offset, int size, TagHandler.NfcCommunicationFlow flow) throws IOException, M24SRErrorStatusException {
        Log.d(TAG, "extended read binary, offset=" + offset + " size=" + size);
        return readBinary(offset, size, true, flow);
    }

    /**
     * Reads a given amount of bytes from the card beginning with the specified offset.
     * Only offsets until 0x7FFF and lengths up to 256 bytes are supported. If you want to read more bytes and
     * the tag supports it, use the extendedReadBinary() method.
     * @param offset The 16-bit offset of the first byte that is read. For reading an offset up to 0xFFFF, the extended parameter must be set to true.
     * @param size The number of bytes starting from the offset that are read. This is a 16-bit value.
     * @param isExtendedAllowed Set this flag to true if this is an extended read binary call.
     * @return The byte array containing the responses data if there is no error.
     * @throws M24SRErrorStatusException If something goes wrong while reading the various errors could occur.
     * @throws IOException If there is an unexpected response or an error while transceiving.
     */
    private byte[] readBinary(int offset, int size, boolean isExtendedAllowed, TagHandler.NfcCommunicationFlow flow) throws M24SRErrorStatusException, IOException {
        if (!tag.isConnected()) {
            throw new IllegalStateException("We are not connected to any tag. Please call connect() first.");
        }
        // A size of zero or less counts as an empty NDEF message and throws before any exchange.
        if(size <= 0) {
            throw new NdefEmptyException();
        }

        // Reset so the finally block reports only errors from this read.
        this.lastError = M24SRErrorCode.OK;
        byte[] wholeDataBuffer = new byte[size];
        byte[] responseBuffer = {};
        int dataLeftToReadCount = size;
        int chunkSize;

        int readBuffOffset = 0;
        try {
            while (dataLeftToReadCount > 0) {
                // Chunks are capped at getMaxReadBytes() (244). Size 600 is read as 244, 244 and
                // 112 bytes at offsets 0, 244 and 488.
                chunkSize = Math.min(dataLeftToReadCount, this.configuration.getMaxReadBytes());
                // Decremented before the exchange. On failure the finally log therefore counts the
                // bytes after the failing chunk, while offset still points at that chunk's start.
                dataLeftToReadCount -= chunkSize;
                Log.d(TAG, "M24SRCommunicator.readBinary - read chunk of " + chunkSize + " Byte from offset " + offset + " Byte - data left to read: " + dataLeftToReadCount + " Byte");

                responseBuffer = transceive(M24SRCommandBuilder.getReadBinary(isExtendedAllowed, offset, chunkSize));

                // status word 0x90 directly after the data field marks a successful read
                if (responseBuffer.length > chunkSize && responseBuffer[chunkSize] == (byte) 0x90) {
                    // copy the received data_field to appropriate location in wholeDataBuffer
                    System.arraycopy(responseBuffer, 0, wholeDataBuffer, readBuffOffset, chunkSize);

                    if(flow != null) {
                        flow.addProgressMessage("Read binary chunk from offset " + offset, "connected", null);
                    }

                    // Destination index and tag offset advance together, so they always differ by
                    // the start offset.
                    readBuffOffset += chunkSize;
                    offset += chunkSize;
                } else {
                    // A short reply or a missing 0x90 aborts the whole read. Data already copied
                    // is discarded.
                    return handleReadBinaryFailed(offset, chunkSize);
                }
            }
        } finally {
            if(lastError != M24SRErrorCode.OK) {
                String logMessage = String.format(Locale.getDefault(), "Could not read binary while reading remaining %d bytes from offset %d", dataLeftToReadCount, offset);
                Log.d(TAG, logMessage + this.lastError);
            }
        }
        return wholeDataBuffer;
    }

    /**
     * Never returns normally; every path throws. An OK status with a mismatched reply length is
     * reported as an unknown error. Otherwise the tag's own code is thrown.
     */
    private byte[] handleReadBinaryFailed(int offset, int chunkSize) throws M24SRErrorStatusException {
        if (this.lastError == M24SRErrorCode.OK) {
            Log.e(TAG, "Unknown error occurred during readBinary - offset " + offset + ", size " + chunkSize);
            this.lastError = M24SRErrorCode.UNKNOWN_ERROR;
            throw new M24SRErrorStatusUnknownErrorException();
        } else {
            Log.e(TAG, "An error occured " + lastError.toString() + " during readBinary - offset " + offset + ", size " + chunkSize);
            throw new M24SRErrorStatusException(this.lastError);
        }
    }

    /**
     * Reads repeatedly with the max frame size for the given amount of time.
     * @param duration The duration of reading.
     * @param unit The time unit, for example TimeUnit.SECONDS.
     * @throws IOException If the tag reports an error or the transmission fails.
     */
    void readForATime(long duration, TimeUnit unit) throws IOException {
        long startTime;
        long endTime;
        if(!tag.isConnected()) {
            throw new IllegalStateException("We are not connected to any tag. Please call connect() first.");
        }
        // Uses wall-clock time, so a clock change moves the end. A zero or negative duration sends
        // no command.
        startTime = System.currentTimeMillis();
        endTime = unit.toMillis(duration) + startTime;
        while(endTime > System.currentTimeMillis()) {
            // Always reads from offset 0 without extended addressing and discards the data. Only
            // the status matters here.
            transceive(M24SRCommandBuilder.getReadBinary(false, 0, this.configuration.getMaxReadBytes()));
            if(this.lastError != M24SRErrorCode.OK) {
                // Status errors surface as a plain IOException whose message is the code name.
                throw new IOException("" + this.lastError);
            }
        }
    }

    /**
     * Update binary with data starting from position 0.
     * @param data The data that is written.
     */
    boolean updateBinary(byte[] data) throws IOException, M24SRErrorStatusException {
        // Writes at offset 0 without progress reporting.
        return updateBinary(0, data, null);
    }

    /**
     * Writes the given data to the NFC board starting from an offset.
     * @param offset The offset the write is starting from.
     * @param data The data that should be written to the NFC board.
     */
    boolean updateBinary(int offset, byte[]data, TagHandler.NfcCommunicationFlow flow) throws IOException, M24SRErrorStatusException {
        byte[] chunkBuffer;
        int dataLength, chunkSize;
        int readOffset = 0;
        int currentIteration = 0;

        if(!tag.isConnected()) {
            throw new IllegalStateException("We are not connected to any tag. Please call connect() first.");
        }

        try {
            dataLength = data.length;

            // sending the data to the NFC board
            while (dataLength > 0) {
                // Chunks are capped at getMaxWriteBytes() (244). 500 bytes are written as 244, 244
                // and 12 at offsets +0, +244 and +488. Empty data sends nothing.
                chunkSize = Math.min(dataLength, this.configuration.getMaxWriteBytes());
                chunkBuffer = M24SRCommandBuilder.getUpdateBinary(offset, Arrays.copyOfRange(data, readOffset, readOffset + chunkSize));

                Log.d(TAG, "update binary (" + currentIteration + ") to writeOffset: " + offset + " from readOffset: " + readOffset + " chunkSize: " + chunkSize);
                Log.d(TAG, " - command (including C-APDU): " + Util.byteArrayToHexString(chunkBuffer));

                transceive(chunkBuffer);
                if (lastError != M24SRErrorCode.OK) {
                    // Chunks already accepted stay written on the tag. Nothing is rolled back.
                    throw new M24SRErrorStatusException(this.lastError);
                } else if(flow != null) {
                    flow.addProgressMessage("Wrote chunk to offset " + offset + " (" + chunkSize + " bytes)", "connected", null);
                }

                dataLength -= chunkSize;
                readOffset += chunkSize;
                offset += chunkSize;
                currentIteration++;
            }
        } catch(IOException e) {
            Log.d(TAG, "Error in update binary", e);
            this.lastError = M24SRErrorCode.UNKNOWN_ERROR;
            // Offsets advance only after a chunk succeeds, so the message names the failing chunk.
            throw new IOException("Error in update binary during iteration " + currentIteration + " while reading offset " + readOffset + " and writing offset " + offset, e);
        } finally {
            if(lastError != M24SRErrorCode.OK) {
                Log.d(TAG, "Failed to write ({})" + this.lastError );
            }
        }
        return lastError == M24SRErrorCode.OK;
    }

}
