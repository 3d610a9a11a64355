package de.galrivio.nfcplugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Device stand-in for tests: the M24SR NFC tag of a safety device and the device firmware behind it.
 * The tag holds an 8192-byte NDEF file ([NLEN hi, NLEN lo] then the NDEF message) and answers the
 * ISO 7816 APDUs a reader sends over IsoDep: SELECT of the NDEF tag application and of the NDEF
 * file, READ BINARY (also the extended A2 B0), UPDATE BINARY, with the M24SR's status words. When a
 * reader session that wrote a new command record (record 4, 34 bytes, CRC16 in bytes 32 and 33)
 * ends, the firmware answers it in the response record (record 5): at once (FAST), after holding
 * the next reader exchange (SLOW, powered), or never (UNPOWERED), with {@link #responseCode} and
 * {@link #responseSubCommand}. Once a test has given the device {@link #passwords}, the command
 * EXECUTE_LIST_OF_SUBCOMMANDS (0x90) carries out the sub-commands written to the start of the
 * additional dataset (README, "Data and art made for this project"): a login checks the level's
 * password in {@link #passwords}, a variable's dataset entry takes the place of the entry of the
 * same variable and device in the standard dataset (or closes it), a user-level change sets the
 * level's password; a wrong password, or a write without login, is refused with
 * {@link #ACCESS_DENIED} and the index of the sub-command (from 1), and the sub-commands after it
 * are not carried out.
 * Tests register {@link ShadowM24SRIsoDep} (@Config(shadows = ...)), switch NFC on with
 * {@link #enableNfc}, and bring the tag to the reader with {@link #dispatch}.
 */
public class M24SRTag {

    public enum Firmware { FAST, SLOW, UNPOWERED }

    private static final Map<Tag, M24SRTag> TAGS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final byte[] NDEF_TAG_APPLICATION = {(byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01};
    private static final byte[] NDEF_FILE = {0x00, 0x01};
    private static final int OFFSETS_RECORD = 1;
    private static final int COMMAND_RECORD = 4;
    public static final byte ACCESS_DENIED = 0x01;
    private static final int RESPONSE_RECORD = 5;

    private final byte[] file = new byte[8192];
    private final Map<Integer, Integer> failingInstructions = new HashMap<>();
    private byte[] handledCommand;
    private boolean present;
    private boolean busy;

    public Firmware firmware = Firmware.FAST;
    /** Response bytes 0 and 1: error code and index of the failing sub-command (00 00 = done). */
    public byte responseCode;
    public byte responseSubCommand;
    public int powerUpCounter = 17;
    public int milliSecondsDaily = 43200000;
    public short daysSinceLastPowerUp = 3;
    /** The device's password of each user level (by its number); a level without one refuses the login. */
    public final Map<Integer, String> passwords = new HashMap<>();

    public M24SRTag(NdefMessage content) {
        store(content);
        handledCommand = record(COMMAND_RECORD);
    }

    /** Gives the phone NFC, switched on. */
    public static void enableNfc(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
    }

    /** Brings the tag into the reader's field: the adapter's reader callback gets a new Tag. */
    public Tag dispatch(Context context) {
        present = true;
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, ndefMessage());
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, file.length - 2);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_4);
        Tag tag = Tag.createMockTag(new byte[]{0x02, (byte) 0x84, 0x00, 0x11, 0x22, 0x33, 0x44},
                new int[]{TagTechnology.NFC_A, TagTechnology.ISO_DEP, TagTechnology.NDEF},
                new Bundle[]{new Bundle(), new Bundle(), ndef}, 0L);
        TAGS.put(tag, this);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).dispatchTagDiscovered(tag);
        return tag;
    }

    /** Takes the tag out of the field: connect and transceive throw TagLostException. */
    public void remove() {
        present = false;
    }

    /** Every later APDU with this instruction byte (A4, B0, D6) is answered with this status word. */
    public void failWith(int instruction, int statusWord) {
        failingInstructions.put(instruction, statusWord);
    }

    /** Stores data in the NDEF file, as the device does with its datasets beyond the NDEF message. */
    public void write(int offset, byte[] data) {
        System.arraycopy(data, 0, file, offset, data.length);
    }

    public byte[] read(int offset, int length) {
        return Arrays.copyOfRange(file, offset, offset + length);
    }

    public NdefMessage ndefMessage() {
        try {
            return new NdefMessage(read(2, ((file[0] & 0xFF) << 8) | (file[1] & 0xFF)));
        } catch (FormatException e) {
            return null;
        }
    }

    private void store(NdefMessage message) {
        byte[] bytes = message.toByteArray();
        file[0] = (byte) (bytes.length >> 8);
        file[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, file, 2, bytes.length);
    }

    private byte[] record(int index) {
        NdefMessage message = ndefMessage();
        return message == null || message.getRecords().length <= index ? null : message.getRecords()[index].getPayload();
    }

    synchronized byte[] transceive(byte[] apdu) throws IOException {
        if (!present) {
            throw new TagLostException("Tag was lost.");
        }
        if (busy) {
            // the device's MCU holds the session while it works on the command
            busy = false;
            answer(handledCommand);
            throw new IOException("Transceive failed");
        }
        int cla = apdu[0] & 0xFF;
        int ins = apdu[1] & 0xFF;
        int offset = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF);
        int length = apdu[4] & 0xFF;
        if (failingInstructions.containsKey(ins)) {
            return status(failingInstructions.get(ins));
        }
        if (cla != 0x00 && !(cla == 0xA2 && ins == 0xB0)) {
            return status(0x6E00);
        }
        byte[] data = Arrays.copyOfRange(apdu, 5, apdu.length);
        switch (ins) {
            case 0xA4:
                boolean known = apdu[2] == 0x04 ? Arrays.equals(data, NDEF_TAG_APPLICATION) : Arrays.equals(data, NDEF_FILE);
                return status(known ? 0x9000 : 0x6A82);
            case 0xB0:
                if (offset + length > file.length) {
                    return status(0x6282);
                }
                byte[] answer = Arrays.copyOf(read(offset, length), length + 2);
                answer[length] = (byte) 0x90;
                return answer;
            case 0xD6:
                if (data.length != length) {
                    return status(0x6700);
                }
                if (offset + length > file.length) {
                    return status(0x6A84);
                }
                System.arraycopy(data, 0, file, offset, length);
                return status(0x9000);
            default:
                return status(0x6D00);
        }
    }

    private static byte[] status(int statusWord) {
        return new byte[]{(byte) (statusWord >> 8), (byte) statusWord};
    }

    /** The reader session ended: the firmware looks for a new, intact command record. */
    synchronized void sessionClosed() {
        byte[] command = record(COMMAND_RECORD);
        if (command == null || Arrays.equals(command, handledCommand)) {
            return;
        }
        handledCommand = command;
        if (command.length != 34 || crc16(Arrays.copyOf(command, 32)) != ((command[32] & 0xFF) << 8 | (command[33] & 0xFF))) {
            return;
        }
        if (firmware == Firmware.FAST) {
            answer(command);
        } else if (firmware == Firmware.SLOW) {
            busy = true;
        }
    }

    /** Writes the response record: status, the command's UUID, the device's power-up counters. */
    private void answer(byte[] command) {
        int refused = command[0] == (byte) 0x90 && !passwords.isEmpty() ? executeSubCommands() : -1;
        NdefRecord[] records = ndefMessage().getRecords();
        NdefRecord response = records[RESPONSE_RECORD];
        ByteBuffer bb = ByteBuffer.wrap(response.getPayload()).order(ByteOrder.LITTLE_ENDIAN);
        if (refused < 0) {
            bb.put(0, responseCode).put(1, responseSubCommand);
        } else {
            bb.put(0, refused == 0 ? 0 : ACCESS_DENIED).put(1, (byte) refused);
        }
        bb.position(8);
        bb.put(command, 6, 16);
        bb.putInt(24, powerUpCounter).putInt(28, milliSecondsDaily).putShort(32, daysSinceLastPowerUp);
        records[RESPONSE_RECORD] = new NdefRecord(response.getTnf(), response.getType(), response.getId(), bb.array());
        store(new NdefMessage(records));
    }

    /** Returns the index (from 1) of the refused sub-command, 0 when all are carried out. */
    private int executeSubCommands() {
        ByteBuffer offsets = ByteBuffer.wrap(record(OFFSETS_RECORD)).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer block = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        boolean loggedIn = false;
        int index = 0;
        for (int at = offsets.getShort(2) & 0xFFFF; block.getInt(at) != -1; ) {
            index++;
            int length = block.getShort(at + 1) & 0xFFFF;
            byte[] arguments = read(at + 3, length);
            if (file[at] == 0x01) {
                loggedIn = new String(arguments, 1, length - 1, StandardCharsets.UTF_8).equals(passwords.get((int) arguments[0]));
            }
            if (!loggedIn) {
                return index;
            } else if (file[at] == 0x02) {
                writeVariable(offsets.getShort(0) & 0xFFFF, arguments);
            } else if (file[at] == 0x03) {
                passwords.put((int) arguments[0], arguments[1] == 1 ? new String(arguments, 2, length - 2, StandardCharsets.UTF_8) : null);
            }
            at += 3 + length;
        }
        return 0;
    }

    /** Puts the entry into the dataset at start in place of the entry of the same variable and device, or at its end. */
    private void writeVariable(int start, byte[] entry) {
        ByteArrayOutputStream dataset = new ByteArrayOutputStream();
        boolean replaced = false;
        int at = start;
        while (ByteBuffer.wrap(file).getInt(at) != -1) {
            int end = entryEnd(at);
            boolean same = Arrays.equals(read(at, 3), Arrays.copyOf(entry, 3));
            byte[] kept = same ? entry : read(at, end - at);
            dataset.write(kept, 0, kept.length);
            replaced |= same;
            at = end;
        }
        if (!replaced) {
            dataset.write(entry, 0, entry.length);
        }
        dataset.write(new byte[]{-1, -1, -1, -1}, 0, 4);
        write(start, dataset.toByteArray());
    }

    /** The end of the dataset entry at the offset: the first place after its header and value that its CRC16 follows. */
    private int entryEnd(int offset) {
        int end = offset + 4;
        while (crc16(read(offset, end - offset)) != ((file[end] & 0xFF) << 8 | (file[end + 1] & 0xFF))) {
            end++;
        }
        return end + 2;
    }

    /** The device's CRC-16/CCITT-FALSE (polynomial 0x1021, start 0xFFFF). */
    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }

    /** IsoDep of a dispatched M24SRTag. */
    @Implements(IsoDep.class)
    public static class ShadowM24SRIsoDep extends ShadowIsoDep {
        private M24SRTag device;

        @Implementation
        protected void __constructor__(Tag tag) {
            device = TAGS.get(tag);
        }

        @Implementation
        protected void connect() throws IOException {
            if (!device.present) {
                throw new TagLostException("Tag was lost.");
            }
            super.connect();
        }

        @Implementation
        protected void close() {
            if (isConnected()) {
                device.sessionClosed();
            }
            super.close();
        }

        @Implementation
        protected byte[] transceive(byte[] data) throws IOException {
            return device.transceive(data);
        }
    }
}
