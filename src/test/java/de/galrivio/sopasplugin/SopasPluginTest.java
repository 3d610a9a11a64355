/*
 * Drives the SOPAS plug-in's actions through a CordovaHost, passing each call's arguments as a
 * JSON array string and checking the PluginResult's status and message. Most tests first call
 * serializeVariable to get a variable's bytes from a CID. They wrap those bytes into dataset
 * records or back-to-back variable records with a CRC from Util.calculate, feed them to
 * parseDataset or parseVariable, and compare the JSON that comes back. Error cases check the
 * status and a fragment of the message. The debug mode switch and the answer to an unsupported
 * action are covered too.
 */
package de.galrivio.sopasplugin;

import android.util.Base64;

import de.galrivio.CordovaHost;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The SOPAS plug-in through Cordova's PluginManager, with the test CID (src/test/resources/sopas/TestDevice.xml),
 * which the test build packs as an asset.
 */
@RunWith(RobolectricTestRunner.class)
public class SopasPluginTest {

    /**
     * Asset path of the test CID, passed as the first argument of most calls and followed by the
     * interface version.
     */
    private static final String CID = "sopas/TestDevice.xml";
    /**
     * Replaced before each test, so no plug-in state carries over between tests.
     */
    private CordovaHost host;

    @Before
    public void setUp() {
        host = new CordovaHost();
    }

    private PluginResult call(String action, Object... args) {
        // The varargs become the JSON argument array, e.g. call("parseDataset", CID, 3, "A") sends
        // ["sopas/TestDevice.xml",3,"A"].
        return host.call("SopasPlugin", action, new JSONArray(Arrays.asList(args)).toString());
    }

    private JSONObject success(String action, Object... args) throws Exception {
        PluginResult result = call(action, args);
        // The message is the assertion text, so a failing call shows the plug-in's own error; the
        // message of an OK answer must be a JSON object.
        assertEquals(result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
        return new JSONObject(result.getMessage());
    }

    private byte[] serialize(String name, String json) throws Exception {
        // Always uses interface version 3; the answer's data field is base-64 without line breaks
        // and is decoded to the raw payload.
        return Base64.decode(success("serializeVariable", CID, 3, name, json).getString("data"), Base64.NO_WRAP);
    }

    private static String base64(byte[]... parts) {
        // Concatenates the parts in argument order before encoding, so several records become one
        // dataset.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** A dataset record of the receiver host: variable index, device id, payload, CRC as the interface version takes it. */
    private static byte[] record(int index, byte[] payload, int version) {
        // Layout is a 2-byte little-endian index, a device byte 0x06, the payload, then 2 CRC
        // bytes, hence payload + 5. For example, Counter's 4-byte payload under index 11 gives 0B
        // 00 06 2A 00 00 00 followed by the CRC, 9 bytes.
        ByteBuffer record = ByteBuffer.allocate(payload.length + 5).order(ByteOrder.LITTLE_ENDIAN);
        record.putShort((short) index).put((byte) 0x06).put(payload);
        // From version 3 on, the CRC input is the first payload.length + 3 bytes, i.e. index,
        // device byte and payload; below 3 it is the payload alone.
        record.put(Util.calculate(version >= 3 ? Arrays.copyOf(record.array(), payload.length + 3) : payload));
        return record.array();
    }

    @Test
    public void parseDatasetReadsTheRecordsOfSerializedVariables() throws Exception {
        byte[] counter = serialize("Counter", "{\"Counter\":42}");
        // 42 as four little-endian bytes.
        assertEquals("2A000000", Util.toHexString(counter));
        byte[][] records = new byte[14][];
        records[0] = record(11, counter, 3);
        records[1] = record(14, serialize("Origin", "{\"x\":5,\"y\":-2}"), 3);
        // the elements of a vector come one record each, under the vector's index
        for (int i = 0; i < 11; i++) {
            // Element i holds i - 7, so the values run from -7 to 3.
            records[i + 2] = record(16, serialize("Channel", "{\"Channel\":" + (i - 7) + "}"), 3);
        }
        // A trailing 7-byte record whose index reads 0xFFFF and device byte 0xFF; the call must
        // still answer OK with the three variables.
        records[13] = new byte[]{-1, -1, -1, -1, 1, 2, 3};

        JSONObject answer = success("parseDataset", CID, 3, base64(records));
        // The message text is checked verbatim, as the plug-in sends it.
        assertEquals("Sopas Daten gelesen", answer.getString("message"));
        // The device key is built from the records' device byte 6.
        JSONObject device = new JSONObject(answer.getString("data")).getJSONObject("device_6");
        assertEquals(42, device.getJSONArray("Counter").getJSONObject(0).getInt("Counter"));
        assertEquals("{\"x\":5,\"y\":-2}", device.getJSONArray("Origin").getJSONObject(0).toString());
        JSONArray channel = device.getJSONArray("Channel");
        assertEquals(11, channel.length());
        // Each element is keyed by the vector name and its position in four hex digits: position 0
        // holds 0 - 7 = -7, and position 10 (000A) holds 10 - 7 = 3.
        assertEquals(-7, channel.getJSONObject(0).getInt("Channel_0000"));
        assertEquals(3, channel.getJSONObject(10).getInt("Channel_000A"));
    }

    @Test
    public void parseDatasetErrors() throws Exception {
        byte[] counter = serialize("Counter", "{\"Counter\":42}");
        // before interface version 3 the CRC covers the payload only
        String payloadCrc = base64(record(11, counter, 2));
        // Version 2 accepts the payload-only CRC.
        assertEquals(42, new JSONObject(success("parseDataset", CID, 2, payloadCrc).getString("data"))
                .getJSONObject("device_6").getJSONArray("Counter").getJSONObject(0).getInt("Counter"));
        // The same bytes sent with version 3 are checked against the CRC over index, device byte
        // and payload, so they fail and the error names the variable.
        PluginResult result = call("parseDataset", CID, 3, payloadCrc);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertTrue(result.getStrMessage(), result.getStrMessage().contains("Checksum fail: Counter"));

        // Index 99 is not in the CID, so no variable can be built for it.
        result = call("parseDataset", CID, 3, base64(record(99, counter, 3)));
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertTrue(result.getStrMessage(), result.getStrMessage().contains("Could not create sopasVariable with index 99"));

        // a record cut short
        result = call("parseDataset", CID, 3, base64(Arrays.copyOf(record(11, counter, 3), 8)));
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertTrue(result.getStrMessage(), result.getStrMessage().contains("exceeds the rawData content (8 Byte)"));
    }

    @Test
    public void parseDatasetLeavesOutARecordPastTheVector() throws Exception {
        byte[][] records = new byte[13][];
        // Arrays.fill puts the same record array in all 13 slots, and base64 writes it 13 times.
        Arrays.fill(records, record(16, serialize("Channel", "{\"Channel\":1}"), 3));
        JSONObject device = new JSONObject(success("parseDataset", CID, 3, base64(records)).getString("data")).getJSONObject("device_6");
        // Only 12 of the 13 identical records end up in the Channel array; the thirteenth is left
        // out.
        assertEquals(12, device.getJSONArray("Channel").length());
    }

    @Test
    public void malformedDataIsAnsweredWithAnError() throws Exception {
        // A single character "A" is not valid base-64, and both parse actions answer ERROR naming
        // it.
        for (PluginResult result : new PluginResult[]{call("parseDataset", CID, 3, "A"), call("parseVariable", CID, 3, "Origin", "A")}) {
            assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
            assertTrue(result.getStrMessage(), result.getStrMessage().contains("bad base-64"));
        }
        // a Label whose length (32) runs past its record
        PluginResult result = call("parseVariable", CID, 3, "Label", base64(new byte[]{32, 0, 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 0, 0}));
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertTrue(result.getStrMessage(), result.getStrMessage().contains("Error decoding single variable"));
    }

    @Test
    public void parseVariableReadsBackToBackRecords() throws Exception {
        byte[] first = serialize("Origin", "{\"x\":5,\"y\":-2}");
        byte[] second = serialize("Origin", "{\"x\":-300,\"y\":7}");
        // Each Origin record is followed by its own CRC over the payload alone, and both come back
        // as a JSON array in order.
        JSONObject answer = success("parseVariable", CID, 3, "Origin", base64(first, Util.calculate(first), second, Util.calculate(second)));
        assertEquals("[{\"x\":5,\"y\":-2},{\"x\":-300,\"y\":7}]", answer.getString("data"));

        // an unknown variable is answered with no variables
        assertEquals("[]", success("parseVariable", CID, 3, "Nothing", base64(first)).getString("data"));
    }

    /** A struct holding an array of arrays (src/test/resources/sopas/Grid.xml) reads back as nested arrays. */
    @Test
    public void parseVariableReadsArraysOfArrays() throws Exception {
        // The nested row arrays are serialized and parsed back to the same JSON shape.
        byte[] grid = Base64.decode(success("serializeVariable", "sopas/Grid.xml", 3, "Grid", "{\"rows\":[[1,2,3],[4,5,6]]}").getString("data"), Base64.NO_WRAP);
        assertEquals("[{\"rows\":[[1,2,3],[4,5,6]]}]", success("parseVariable", "sopas/Grid.xml", 3, "Grid", base64(grid, Util.calculate(grid))).getString("data"));
    }

    @Test
    public void serializeVariableErrors() throws Exception {
        PluginResult result = call("serializeVariable", CID, 3, "Nothing", "{}");
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        // The error names the variable with a _0000 suffix added to the requested name.
        assertTrue(result.getStrMessage(), result.getStrMessage().contains("Variable 'Nothing_0000' not found"));

        result = call("serializeVariable", "sopas/Missing.xml", 3, "Counter", "{\"Counter\":1}");
        // An unknown CID gives exactly this message.
        assertEquals("Could not instantiate serialization helper for sopas/Missing.xml", result.getStrMessage());

        // Malformed JSON in the value answers with JSON_EXCEPTION, not ERROR.
        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), call("serializeVariable", CID, 3, "Counter", "{Counter").getStatus());
    }

    /** An XByte of 3 + 9 bits and a Word of 3 bits (src/test/resources/sopas/Bits.xml) both take 2 bytes. */
    @Test
    public void serializeVariableSizesBitFieldsInBytes() throws Exception {
        for (String name : new String[]{"Flags", "Status"}) {
            // An empty JSON object is enough, since only the length of the serialized bytes is
            // checked.
            assertEquals(name, 2, Base64.decode(success("serializeVariable", "sopas/Bits.xml", 3, name, "{}").getString("data"), Base64.NO_WRAP).length);
        }
    }

    @Test
    public void setDebugModeAndUnknownActions() throws Exception {
        assertEquals("Debugmodus: aktiv", success("setDebugMode", true).getString("message"));
        assertEquals("Debugmodus: inaktiv", success("setDebugMode", false).getString("message"));
        // A non-boolean argument answers with JSON_EXCEPTION.
        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), call("setDebugMode", "maybe").getStatus());

        PluginResult result = call("connect");
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        // An unsupported action answers ERROR with a JSON message naming the exception.
        assertEquals("SopasNotImplementedException", new JSONObject(result.getMessage()).getString("exception"));
    }
}
