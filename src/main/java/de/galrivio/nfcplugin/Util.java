package de.galrivio.nfcplugin;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.galrivio.sopas.communication.cola.CRC16;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Static helpers of the NFC plug-in: hex strings for the log, the CRC16 of the command record,
 * little-endian UUIDs and integers, and the JSON forms of NDEF messages and memory dumps.
 */
public final class Util {

    private Util() {
    }

    static String byteArrayToHexString(byte[] b) {
        return b == null ? "null" : byteArrayToHexString(b, 0, b.length);
    }

    /**
     * Uppercase hex without separators. A length that runs past the end of the array is cut there.
     */
    static String byteArrayToHexString(byte[] b, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < Math.min(b.length, offset + length); i++) {
            sb.append(String.format("%02X", b[i]));
        }
        return sb.toString();
    }

    /**
     * The CRC16 of the SOPAS library (CRC-16/CCITT-FALSE: polynomial 0x1021, initial value 0xFFFF),
     * high byte first.
     */
    public static byte[] calculate(byte[] data) {
        return CRC16.calcCRC16(data);
    }

    /**
     * One object a record: {"tnf":int, "type":[bytes], "id":[bytes], "payload":[bytes]}, bytes as
     * signed ints. A null message gives an empty array.
     */
    static JSONArray ndefToJSON(NdefMessage message) {
        JSONArray records = new JSONArray();
        if (message == null) {
            return records;
        }
        try {
            for (NdefRecord record : message.getRecords()) {
                JSONObject json = new JSONObject();
                json.put("tnf", record.getTnf());
                json.put("type", byteArrayToJSON(record.getType()));
                json.put("id", byteArrayToJSON(record.getId()));
                json.put("payload", byteArrayToJSON(record.getPayload()));
                records.put(json);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return records;
    }

    /**
     * [{"offset":startOffset, "length":data.length, "data":Base64 of the data}], the Base64 form
     * the write action takes.
     */
    static JSONArray memoryDumpToJSON(int startOffset, byte[] data) throws JSONException {
        JSONObject dump = new JSONObject();
        dump.put("offset", startOffset);
        dump.put("length", data.length);
        dump.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
        return new JSONArray().put(dump);
    }

    static byte[] jsonToByteArray(JSONArray array) throws JSONException {
        byte[] bytes = new byte[array.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) array.getInt(i);
        }
        return bytes;
    }

    private static JSONArray byteArrayToJSON(byte[] bytes) {
        JSONArray array = new JSONArray();
        for (byte b : bytes) {
            array.put(b);
        }
        return array;
    }

    /**
     * b0 is the least significant byte.
     */
    static int littleEndianIntFromBytes(byte b0, byte b1, byte b2, byte b3) {
        return ByteBuffer.wrap(new byte[]{b0, b1, b2, b3}).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * 16 bytes: the least significant half, then the most significant half, each little-endian, as
     * the command record holds it.
     */
    static UUID littleEndianPayloadToUuid(byte[] payload) {
        ByteBuffer bb = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        long lsb = bb.getLong();
        return new UUID(bb.getLong(), lsb);
    }

    public static byte[] uuidToLittleEndianPayload(UUID uuid) {
        return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(uuid.getLeastSignificantBits())
                .putLong(uuid.getMostSignificantBits())
                .array();
    }
}
