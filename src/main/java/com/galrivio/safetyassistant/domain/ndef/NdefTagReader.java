package com.galrivio.safetyassistant.domain.ndef;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;
import com.galrivio.safetyassistant.domain.ndef.data.SopasDatasetParser;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefOffsets;

import de.galrivio.nfcplugin.M24SRCommandCenter;
import de.galrivio.nfcplugin.TagHandler;
import de.galrivio.nfcplugin.Util;
import de.galrivio.nfcplugin.enums.CascadeDevice;
import de.galrivio.nfcplugin.enums.NdefCommandType;
import de.galrivio.nfcplugin.exceptions.FirmwareTooFastException;
import de.galrivio.nfcplugin.exceptions.FirmwareTookOverSessionException;
import de.galrivio.nfcplugin.exceptions.M24SRErrorStatusException;
import de.galrivio.nfcplugin.exceptions.ResponseUnsuccessfulException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Talks to the M24SR tag of a device the way the NFC plug-in does (its M24SRCommandCenter, the
 * record layout of its TagHandler): reads the NDEF message, writes a command into the command
 * record, learns whether the device takes it up, reads the device's response and the datasets.
 * Each call is a session of its own and blocks: call it off the main thread.
 */
public class NdefTagReader {

    public static final int DEVICE_NAME_RECORD_INDEX = 0;
    public static final int OFFSETS_RECORD_INDEX = 1;
    public static final int CHALLENGE_RECORD_INDEX = 3;
    public static final int FINGERPRINT_RECORD_INDEX = 6;
    private static final int FIELD_BREAKDOWN_WAITING_TIME_IN_MILLIS = 500;

    private final M24SRCommandCenter commandCenter;
    private NdefMessage message;
    private UUID commandUuid;
    private long commandTimestamp;
    private int retries;

    public NdefTagReader(Tag tag) {
        commandCenter = new M24SRCommandCenter(IsoDep.get(tag));
    }

    public NdefMessage readMessage() throws IOException, M24SRErrorStatusException, FormatException {
        message = new NdefMessage(commandCenter.readNdefFile(null));
        return message;
    }

    /**
     * The message last read.
     */
    public NdefMessage getMessage() {
        return message;
    }

    /**
     * How often the response was read before it answered the command.
     */
    public int getRetries() {
        return retries;
    }

    public String getDeviceName() {
        return new String(message.getRecords()[DEVICE_NAME_RECORD_INDEX].getPayload(), StandardCharsets.UTF_8);
    }

    /**
     * Fills the command record (command, device, arguments, a new UUID, the time, CRC16) and writes
     * it to the tag, in the same session after the data block (null: none), which goes to the start
     * of the additional dataset.
     */
    public void writeCommand(NdefCommandType type, CascadeDevice device, int arguments, byte[] dataBlock) throws IOException, M24SRErrorStatusException {
        NdefRecord[] records = message.getRecords();
        byte[] template = records[TagHandler.COMMAND_RECORD_INDEX].getPayload();
        commandUuid = UUID.randomUUID();
        commandTimestamp = System.currentTimeMillis();
        ByteBuffer command = ByteBuffer.allocate(template.length).order(ByteOrder.LITTLE_ENDIAN);
        command.put(0, type.getCommandId()).put(1, device.getId()).putInt(2, arguments);
        command.position(6);
        command.put(Util.uuidToLittleEndianPayload(commandUuid)).putLong(commandTimestamp);
        byte[] crc = Util.calculate(Arrays.copyOf(command.array(), template.length - 2));
        command.put(template.length - 2, crc[0]).put(template.length - 1, crc[1]);
        int offset = new NdefMessage(Arrays.copyOf(records, TagHandler.COMMAND_RECORD_INDEX)).toByteArray().length;
        if (dataBlock == null) {
            commandCenter.writeNdefCommand(command.array(), offset);
        } else {
            int dataBlockOffset = new NdefOffsets(records[OFFSETS_RECORD_INDEX].getPayload()).getMiddle();
            commandCenter.writeNdefCommandWithAdditionalDataBlock(command.array(), dataBlock, offset, dataBlockOffset, null);
        }
    }

    /**
     * Waits for the device to take up the written command.
     *
     * @return true when it has answered already, false when it is busy with it
     * @throws DeviceUnpoweredException when the tag stays free to read: the device has no power
     */
    public boolean awaitDevice() throws DeviceUnpoweredException {
        try {
            commandCenter.readForATime(commandUuid, TagHandler.RESPONSE_RECORD_INDEX,
                    FIELD_BREAKDOWN_WAITING_TIME_IN_MILLIS, TimeUnit.MILLISECONDS, null);
        } catch (FirmwareTooFastException e) {
            return true;
        } catch (FirmwareTookOverSessionException e) {
            return false;
        }
        throw new DeviceUnpoweredException();
    }

    /**
     * Reads the response record.
     *
     * @return the device's uptime when it answered the command, or null when the response is not
     * yet the one to the command
     * @throws ResponseUnsuccessfulException when the device could not carry the command out
     */
    public NdefPowerUpTime readResponse() throws IOException, M24SRErrorStatusException, FormatException, ResponseUnsuccessfulException {
        byte[] response = readMessage().getRecords()[TagHandler.RESPONSE_RECORD_INDEX].getPayload();
        if (!Arrays.equals(Arrays.copyOfRange(response, 8, 24), Util.uuidToLittleEndianPayload(commandUuid))) {
            retries++;
            return null;
        }
        byte interfaceVersion = message.getRecords()[TagHandler.VERSION_RECORD_INDEX].getPayload()[1];
        boolean moreChunks = interfaceVersion == 3 && response[0] == 0 && response[1] == 1;
        if (!moreChunks && response[1] != 0) {
            throw new ResponseUnsuccessfulException(response[0], response[1]);
        } else if (!moreChunks && response[0] != 0) {
            throw new ResponseUnsuccessfulException(response[0]);
        }
        return new NdefPowerUpTime(Arrays.copyOfRange(response, 24, 34), commandTimestamp);
    }

    /**
     * Reads the standard or the additional dataset into the scan's variables.
     */
    public void readDataset(boolean additional, ScanData scanData) throws IOException, M24SRErrorStatusException, NdefContentException {
        NdefOffsets offsets = new NdefOffsets(message.getRecords()[OFFSETS_RECORD_INDEX].getPayload());
        int from = additional ? offsets.getMiddle() : offsets.getStart();
        int to = additional ? offsets.getEnd() : offsets.getMiddle();
        SopasDatasetParser.parse(commandCenter.readData(from, to - from, null), scanData);
    }
}
