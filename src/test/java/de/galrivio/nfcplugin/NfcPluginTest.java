/*
 * Drives NfcPlugin under Robolectric with a simulated M24SR tag, whose IsoDep shadow is registered
 * in @Config, and checks each action's answer and what ends up in the tag's memory. setUp replaces
 * RxJava's computation scheduler with a TestScheduler and tearDown restores it, so timed waits
 * inside the plugin only pass when a test advances that scheduler. Most tests use withTag: exec
 * starts the action and returns a callback id, the tag is dispatched to the activity, and await
 * collects the answer. Actions that need no tag go through host.call. offsets tells the plugin
 * where the command record, the response record and the additional data lie in the tag.
 */
package de.galrivio.nfcplugin;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.util.Base64;

import de.galrivio.CordovaHost;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = M24SRTag.ShadowM24SRIsoDep.class)
public class NfcPluginTest {

    /**
     * Record 4, with its 34-byte payload, is the command record that writeCommand overwrites;
     * record 5 follows it as the response record.
     */
    private static final NdefRecord[] RECORDS = {
            record("Sensor".getBytes()), record(new byte[8]), record(new byte[]{1, 3}), record(new byte[16]),
            record(new byte[34]), record(new byte[40])};
    /** Byte offset of the command record in the NDEF message, as the JS side passes it. */
    private static final int COMMAND = new NdefMessage(Arrays.copyOf(RECORDS, 4)).toByteArray().length;

    private final TestScheduler scheduler = new TestScheduler();
    private CordovaHost host;
    private M24SRTag tag;

    private static NdefRecord record(byte[] payload) {
        return new NdefRecord(NdefRecord.TNF_UNKNOWN, null, null, payload);
    }

    @Before
    public void setUp() {
        // Set before the host exists, so every Rx chain the plugin builds runs on the test
        // scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        host = new CordovaHost();
        // NFC is enabled before the tag is created, and isNfcAvailable answers from that state.
        M24SRTag.enableNfc(host.activity);
        tag = new M24SRTag(new NdefMessage(RECORDS));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** Runs an action and brings the tag to the reader. */
    private PluginResult withTag(String action, Object... args) {
        // The arguments go to the plugin as a JSON array, as Cordova passes them; the tag is only
        // dispatched after the action has started waiting for it.
        String id = host.exec("NfcPlugin", action, new JSONArray(Arrays.asList(args)).toString());
        tag.dispatch(host.activity);
        return host.await(id, 1);
    }

    private static JSONObject json(PluginResult result) throws Exception {
        return new JSONObject(result.getMessage());
    }

    private static String command(int commandId) throws Exception {
        // writeCommandWritesTheCommandRecordAndReadsTheResponse shows these fields landing at the
        // start of the command record as 0x90, 6, 1, 2, 3, 4.
        return new JSONObject().put("commandId", commandId).put("cascadeDeviceId", 6)
                .put("arguments", new JSONArray(Arrays.asList(1, 2, 3, 4))).toString();
    }

    private static String offsets() throws Exception {
        // 4000 is the memory offset for the additional data block; the additional-data test reads
        // its three bytes back from there.
        return new JSONObject().put("command", COMMAND).put("response", COMMAND + 37).put("additionalDataset", 4000).toString();
    }

    @Test
    public void isNfcAvailable() throws Exception {
        assertEquals("Nfc verfügbar", json(host.call("NfcPlugin", "isNfcAvailable", "[]")).getString("message"));
        // Disabling the shadow adapter turns the same call into the "not available" answer.
        shadowOf(NfcAdapter.getDefaultAdapter(host.activity)).setEnabled(false);
        assertEquals("Nfc nicht verfügbar", json(host.call("NfcPlugin", "isNfcAvailable", "[]")).getString("message"));
    }

    @Test
    public void readNdefReadsTheNdefFile() throws Exception {
        JSONObject answer = json(withTag("readNDEF", true));
        assertEquals("NDEF-Nachricht gelesen", answer.getString("message"));
        JSONArray records = new JSONArray(answer.getString("data"));
        assertEquals(6, records.length());
        // Payloads come back as JSON arrays of numbers, and the TNF as its integer value.
        assertEquals("[1,3]", records.getJSONObject(2).getJSONArray("payload").toString());
        assertEquals(NdefRecord.TNF_UNKNOWN, records.getJSONObject(0).getInt("tnf"));
    }

    @Test
    public void readDumpsTheTagMemory() throws Exception {
        // The second argument is an end offset: reading from 2 to 302 yields the 300 bytes that
        // tag.read(2, 300) returns.
        JSONObject answer = json(withTag("read", 2, 302));
        assertEquals("Daten gelesen", answer.getString("message"));
        JSONObject dump = new JSONArray(answer.getString("data")).getJSONObject(0);
        assertEquals(2, dump.getInt("offset"));
        assertArrayEquals(tag.read(2, 300), Base64.decode(dump.getString("data"), Base64.NO_WRAP));
    }

    @Test
    public void writeStoresTheDataBlock() throws Exception {
        // Values 0..299 cast to byte wrap around, so a shifted or truncated block shows up as a
        // mismatch.
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        assertEquals("Daten geschrieben", json(withTag("write", Base64.encodeToString(data, Base64.NO_WRAP), 1000)).getString("message"));
        assertArrayEquals(data, tag.read(1000, 300));
    }

    @Test
    public void writeCommandWritesTheCommandRecordAndReadsTheResponse() throws Exception {
        assertEquals("List of Subcommands wurde ausgeführt", json(withTag("writeCommand", command(0x90), offsets())).getString("message"));
        // Index 4 is the record that starts at COMMAND.
        byte[] written = tag.ndefMessage().getRecords()[4].getPayload();
        assertArrayEquals(new byte[]{(byte) 0x90, 6, 1, 2, 3, 4}, Arrays.copyOf(written, 6));
        // the tag stays connected; the next read reports the device's counters from the response
        JSONObject read = json(host.call("NfcPlugin", "read", "[0,2]"));
        // These values come from the simulated device's counters, carried in the response record
        // that writeCommand read.
        assertEquals(tag.powerUpCounter, read.getInt("powerUpCounter"));
        assertEquals(tag.milliSecondsDaily, read.getInt("milliSecondsDaily"));
        assertEquals(tag.daysSinceLastPowerUp, read.getInt("daysSinceLastPowerUp"));
    }

    @Test
    public void writeCommandWithAdditionalDataWaitsForAPoweredDevice() throws Exception {
        // The slow firmware delays the device's answer, so the plugin has to wait on the test
        // scheduler before the response counts.
        tag.firmware = M24SRTag.Firmware.SLOW;
        tag.responseSubCommand = 1;
        byte[] uuid = new byte[16];
        for (int i = 0; i < uuid.length; i++) {
            uuid[i] = (byte) (i + 1);
        }
        // The UUID travels base64-encoded and the timestamp as a decimal string; both end up in
        // the command record, checked below.
        String identifier = new JSONObject().put("UUID", Base64.encodeToString(uuid, Base64.NO_WRAP)).put("timestamp", "1700000000000").toString();
        String id = host.exec("NfcPlugin", "writeCommandWithAdditionalData", new JSONArray(Arrays.asList(command(2), identifier,
                Base64.encodeToString(new byte[]{9, 8, 7}, Base64.NO_WRAP), offsets())).toString());
        tag.dispatch(host.activity);
        shadowOf(Looper.getMainLooper()).idle();
        // No answer after the looper is idle shows the plugin is waiting on scheduler time, and
        // only advancing it lets the action finish.
        assertTrue(host.answers(id).isEmpty());
        scheduler.advanceTimeBy(3, TimeUnit.SECONDS);
        JSONObject answer = json(host.await(id, 1));
        assertEquals("Additional Dataset erfolgreich angefragt", answer.getString("message"));
        assertEquals("[{\"hasMoreChunks\":true}]", answer.getString("data"));
        assertArrayEquals(new byte[]{9, 8, 7}, tag.read(4000, 3));
        // Command record layout: bytes 0 to 5 hold the command header, 6 to 21 the 16-byte UUID,
        // and from 22 the timestamp as a little-endian long.
        ByteBuffer written = ByteBuffer.wrap(tag.ndefMessage().getRecords()[4].getPayload()).order(ByteOrder.LITTLE_ENDIAN);
        assertArrayEquals(uuid, Arrays.copyOfRange(written.array(), 6, 22));
        assertEquals(1700000000000L, written.getLong(22));
    }

    @Test
    public void invalidateEndsTheSessionAndForgetsTheTag() throws Exception {
        // After invalidate, a new readNDEF keeps waiting until the tag is dispatched again, so the
        // previous tag was not kept.
        withTag("readNDEF", false);
        assertEquals("NFC Scan beendet", json(host.call("NfcPlugin", "invalidate", "[]")).getString("message"));
        String id = host.exec("NfcPlugin", "readNDEF", "[false]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.answers(id).isEmpty());
        tag.dispatch(host.activity);
        assertEquals("NDEF-Nachricht gelesen", json(host.await(id, 1)).getString("message"));
    }

    @Test
    public void setTestMode() throws Exception {
        assertEquals("Testmodus: aktiv", json(host.call("NfcPlugin", "setTestMode", "[true]")).getString("message"));
    }

    @Test
    public void pollStatusUpdateSendsTheProgressOfTheSession() throws Exception {
        withTag("readNDEF", true);
        JSONObject answer = json(host.call("NfcPlugin", "pollStatusUpdate", "[]"));
        assertEquals("Status", answer.getString("message"));
        // The status data reports the step of the last session, here the readNDEF that ran just
        // before.
        assertEquals("Processing READ_NDEF", new JSONArray(answer.getString("data")).getJSONObject(0).getString("message"));
    }

    @Test
    public void setPollingActiveStartsReaderModeAndEndsTheWaitingAction() throws Exception {
        assertEquals("Polling: aktiv", json(host.call("NfcPlugin", "setPollingActive", "[true]")).getString("message"));
        // Turning polling off ends the readNDEF that is still waiting without a tag, answering
        // "NFC Scan beendet".
        assertTrue(shadowOf(NfcAdapter.getDefaultAdapter(host.activity)).isInReaderMode());
        String id = host.exec("NfcPlugin", "readNDEF", "[false]");
        assertEquals("Polling: inaktiv", json(host.call("NfcPlugin", "setPollingActive", "[false]")).getString("message"));
        assertEquals("NFC Scan beendet", json(host.await(id, 1)).getString("message"));
    }

    @Test
    public void pollDetectedTagAnswersTheNextTagOutsideASession() throws Exception {
        host.call("NfcPlugin", "setPollingActive", "[true]");
        // With polling active, the next tag dispatched answers pollDetectedTag.
        assertTrue(json(withTag("pollDetectedTag")).getString("message").startsWith("Connection to NFC tag established"));
    }

    @Test
    public void tagErrors() throws Exception {
        String id = host.exec("NfcPlugin", "readNDEF", "[true]");
        tag.dispatch(host.activity);
        // Removing the tag after dispatch makes the read fail, reported as NdefException.
        tag.remove();
        PluginResult lost = host.await(id, 1);
        assertEquals(PluginResult.Status.ERROR.ordinal(), lost.getStatus());
        assertEquals("NdefException", json(lost).getString("exception"));

        // The status word 0x6A82 given for 0xA4 surfaces as FILE_NOT_FOUND in the NdefException
        // message.
        tag.failWith(0xA4, 0x6A82);
        JSONObject status = json(withTag("readNDEF", true));
        assertEquals("NdefException", status.getString("exception"));
        assertTrue(status.getString("message").contains("FILE_NOT_FOUND"));
    }

    @Test
    public void deviceErrors() throws Exception {
        // The response code and subcommand set on the tag come back as the code and subCommand
        // fields of the error.
        tag.responseCode = 7;
        tag.responseSubCommand = 2;
        JSONObject failed = json(withTag("writeCommand", command(0x90), offsets()));
        assertEquals("ResponseUnsuccessfulException", failed.getString("exception"));
        assertEquals(7, failed.getInt("code"));
        assertEquals(2, failed.getInt("subCommand"));

        // The session is ended first, so the next writeCommand connects anew to the tag whose
        // firmware no longer answers.
        host.call("NfcPlugin", "invalidate", "[]");
        tag.firmware = M24SRTag.Firmware.UNPOWERED;
        JSONObject unpowered = json(withTag("writeCommand", command(0x90), offsets()));
        assertEquals("PowerOffOnTimeoutException", unpowered.getString("exception"));
        assertEquals("Timeout beim Warten auf Response (PowerOff/On)", unpowered.getString("message"));
    }

    @Test(timeout = 70000)
    public void withoutATagTheSessionTimesOutAfterAMinute() throws Exception {
        String id = host.exec("NfcPlugin", "readNDEF", "[false]");
        // The session timeout passes in real time rather than on the TestScheduler, so the loop
        // sleeps until an answer arrives, bounded by the 70-second test limit.
        while (host.answers(id).isEmpty()) {
            Thread.sleep(200);
        }
        assertEquals("SessionTimeoutException", json(host.answers(id).get(0)).getString("exception"));
    }
}
