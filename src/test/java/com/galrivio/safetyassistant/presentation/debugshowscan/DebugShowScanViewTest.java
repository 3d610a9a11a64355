/*
 * Drives, through Robolectric, the screen that shows the raw content of one stored scan. One test
 * reads a scan from a tag object the way the scan screen does, then checks the header fields and
 * each menu dialog. The other tests save a ScanDocument straight into the shared repository and
 * open the screen on its id. The helpers open the screen through the factory's debug intent, read
 * the message of the latest dialog after a menu click, and lay out the variable list so its rows
 * exist. The screen reads and writes the same repository, so saves, edits and deletes can be
 * checked on both sides.
 */
package com.galrivio.safetyassistant.presentation.debugshowscan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.enternfc.EnterNfcMode;
import com.galrivio.safetyassistant.presentation.enternfc.EnterNfcView;

import de.galrivio.nfcplugin.M24SRTag;
import de.galrivio.nfcplugin.Util;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = M24SRTag.ShadowM24SRIsoDep.class)
public class DebugShowScanViewTest {

    /**
     * The repository the app component hands to the screens, so a scan saved here is the one the
     * screen loads by id.
     */
    private final ScanRepository repository = AppComponent.getInstance().scanRepository();

    @After
    public void tearDown() {
        // readScan replaces the IO scheduler, and resetting every hook keeps that change out of
        // the next test.
        RxJavaPlugins.reset();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as results the screen delivers on the
        // main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NdefRecord record(byte[] payload) {
        // A record with TNF_UNKNOWN and no type or id, so only the payload carries data.
        return new NdefRecord(NdefRecord.TNF_UNKNOWN, null, null, payload);
    }

    /**
     * Reads a deTec4 (its serial number in the standard dataset) from the stand-in tag as the main
     * screen's scan button does; returns the stored scan's id.
     */
    private String readScan() {
        // With the IO scheduler turned into a trampoline, work subscribed on it runs at once on
        // the calling thread, so the read is done by the time dispatch and idle return.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        M24SRTag.enableNfc(RuntimeEnvironment.getApplication());
        // Three little-endian shorts, 1000, 2000 and 3000, in an 8-byte buffer. The offsets dialog
        // later prints them as Start, Middle and End, and the dataset below is written at the
        // first one.
        byte[] offsets = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1000).putShort((short) 2000).putShort((short) 3000).array();
        // Four little-endian ints, which the challenge dialog prints as eight hex digits each: 2
        // shows as 00000002 and the first as CAFE0001.
        byte[] challenge = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(0xCAFE0001).putInt(2).putInt(3).putInt(4).array();
        // The last record, 0x12 0x34, is what the fingerprint dialog prints as "12 34".
        M24SRTag tag = new M24SRTag(new NdefMessage(new NdefRecord[]{record("deTec4 Core".getBytes(StandardCharsets.UTF_8)), record(offsets),
                record(new byte[]{1, 3}), record(challenge), record(new byte[34]), record(new byte[40]), record(new byte[]{0x12, 0x34})}));
        // 13 bytes: variable index 2 as a little-endian short, device byte 0x06, then a 10-byte
        // value. The value holds the length 8 as a big-endian short (ByteBuffer's default order)
        // and then the eight ASCII digits.
        byte[] variable = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 2).put((byte) 0x06)
                .put(ByteBuffer.allocate(10).putShort((short) 8).put("12345678".getBytes(StandardCharsets.US_ASCII)).array()).array();
        tag.write(1000, variable);
        // The two bytes from Util.calculate over the 13-byte entry go right after it, at 1000 +
        // 13. The four 0xFF bytes then follow at 1015.
        tag.write(1013, Util.calculate(variable));
        tag.write(1015, new byte[]{-1, -1, -1, -1});

        EnterNfcView reader = Robolectric.buildActivity(EnterNfcView.class, AppComponent.getInstance().errorIntentFactory()
                .createEnterNfcIntent(RuntimeEnvironment.getApplication(), EnterNfcMode.READ_SCAN)).setup().get();
        // Hands the tag to the reading screen, and the idle lets the result reach the screen's
        // fragments.
        tag.dispatch(reader);
        idle();
        // A tap after a finished read starts the next activity, whose DOC_ID extra is the id under
        // which the scan was stored.
        reader.findViewById(R.id.enter_nfc_viewClickInterceptor).performClick();
        return shadowOf(reader).getNextStartedActivity().getStringExtra(IntentExtras.DOC_ID);
    }

    private static DebugShowScanView open(String docId) {
        DebugShowScanView view = Robolectric.buildActivity(DebugShowScanView.class, AppComponent.getInstance().errorIntentFactory()
                .createDebugIntent(RuntimeEnvironment.getApplication(), docId)).setup().visible().get();
        idle();
        return view;
    }

    private static String menuDialog(Activity view, int item) {
        shadowOf(view).clickMenuItem(item);
        // The text comes from android.R.id.message, the standard message view of an AlertDialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static List<String> rows(DebugShowScanView view) {
        idle();
        RecyclerView list = view.findViewById(R.id.debug_show_scan_rclrSopasContent);
        // A RecyclerView creates child views only during layout, so the list is measured and laid
        // out at a fixed 720 by 2000 pixels. That is tall enough for every row of these small
        // scans to become a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row of this list is a single TextView, so child order is the order on screen.
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void showsTheTagRecordsAndTheTraceOfAReadScan() {
        String docId = readScan();
        DebugShowScanView view = open(docId);
        assertEquals("deTec4 Core", ((TextView) view.findViewById(R.id.debug_show_scan_txtName)).getText().toString());
        // The protocol version and powered flag come from the tag's records as the reading screen
        // decoded them.
        assertEquals("3", ((TextView) view.findViewById(R.id.debug_show_scan_txtProtocolVersion)).getText().toString());
        assertEquals("true", ((TextView) view.findViewById(R.id.debug_show_scan_txtPoweredDevice)).getText().toString());

        // Dialogs whose text goes on with the full trace of the read are matched by prefix only.
        assertTrue(menuDialog(view, R.id.debug_show_scan_menu_show_ndef_response).startsWith("Result: 00 00\nCommand: NO_OP"));
        assertTrue(menuDialog(view, R.id.debug_show_scan_menu_show_ndef_command).startsWith("Command: NO_OP"));
        assertTrue(menuDialog(view, R.id.debug_show_scan_menu_show_ndef_offsets).startsWith("Start: 1000\nMiddle: 2000\nEnd: 3000\nStandard dataset: 1000"));
        assertEquals("Device: CAFE0001\nMaintenance: 00000002\nAuthorized client: 00000003\nService: 00000004",
                menuDialog(view, R.id.debug_show_scan_menu_show_ndef_challenge));
        assertEquals("12 34", menuDialog(view, R.id.debug_show_scan_menu_show_fingerprint));
        assertEquals("0: NO_OP - retries: 0", menuDialog(view, R.id.debug_show_scan_menu_show_scan_todo).trim());
        // The metadata dialog begins with the document id that readScan returned and the state
        // done.
        assertTrue(menuDialog(view, R.id.debug_show_scan_menu_show_scan_meta_data).startsWith("Id: " + docId + "\nState: done"));
    }

    @Test
    public void searchesFiltersAndEditsTheSopasVariables() throws Exception {
        // Saved with the done request state and no photos. No tag is involved, so the data put
        // below is the whole scan content.
        ScanDocument scan = new ScanDocument(null, "cascade", 1000, ScanDocument.REQUEST_TODO_STATE_DONE, Collections.emptyList());
        // Two groups: receiver_host with DeviceType, SerialNumber and an Errors array, and
        // sender_host with only SerialNumber.
        scan.getScanData().put("receiver_host", "DeviceType", "detec4").put("receiver_host", "SerialNumber", "11111111")
                .put("receiver_host", "Errors", new org.json.JSONArray().put(new JSONObject().put("Code", 7)))
                .put("sender_host", "SerialNumber", "22222222");
        String docId = repository.save(scan);
        DebugShowScanView view = open(docId);
        // Groups start closed, marked "+", one row each.
        assertEquals(Arrays.asList("+ receiver_host", "+ sender_host"), rows(view));

        view.findViewById(R.id.debug_show_scan_imgChevronDown).performClick();
        // The chevron opens sender_host, marked "-" with its one variable below, while
        // receiver_host stays closed.
        assertEquals(Arrays.asList("+ receiver_host", "- sender_host", "SerialNumber = 22222222"), rows(view));

        ((EditText) view.findViewById(R.id.debug_show_scan_search)).setText(" serial ");
        // " serial " has spaces and lower case yet matches SerialNumber in both groups, so the
        // term is trimmed and matched without regard to case. Both groups open, and DeviceType and
        // Errors stay hidden.
        view.findViewById(R.id.debug_show_scan_search_button).performClick();
        assertEquals(Arrays.asList("- receiver_host", "SerialNumber = 11111111", "- sender_host", "SerialNumber = 22222222"), rows(view));
        ((Spinner) view.findViewById(R.id.debug_show_scan_search_filter)).setSelection(1);
        // The second entry of the filter spinner leaves only the receiver_host group.
        assertEquals(Arrays.asList("- receiver_host", "SerialNumber = 11111111"), rows(view));

        RecyclerView list = view.findViewById(R.id.debug_show_scan_rclrSopasContent);
        // Child 1 is the SerialNumber row under receiver_host. Clicking it opens an AlertDialog
        // whose custom view holds the EditText as its first child.
        list.getChildAt(1).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) edit.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("12345678");
        edit.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("- receiver_host", "SerialNumber = 12345678"), rows(view));
        // Confirming updates both the row and the stored scan, which is read back through the
        // repository.
        assertEquals("12345678", repository.get(docId).getScanData().getString("receiver_host", "SerialNumber"));

        // a text with a space and a '#' is kept whole
        list.getChildAt(1).performClick();
        edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) edit.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Gate #2");
        edit.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("- receiver_host", "SerialNumber = Gate #2"), rows(view));
        assertEquals("Gate #2", repository.get(docId).getScanData().getString("receiver_host", "SerialNumber"));
    }

    @Test
    public void exportsOpensPhotosAndDeletes() throws Exception {
        // The export menu items write into the public Downloads directory, which needs this
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No name is given, and one photo path is listed.
        ScanDocument scan = new ScanDocument(null, null, 1000, ScanDocument.REQUEST_TODO_STATE_DONE, Collections.singletonList("/photo.jpg"));
        scan.getScanData().put("receiver_host", "SerialNumber", "11111111");
        String docId = repository.save(scan);
        DebugShowScanView view = open(docId);
        // A scan without a name shows the screen's no-name text.
        assertEquals(view.getString(R.string.debug_show_scan_no_name), ((TextView) view.findViewById(R.id.debug_show_scan_txtName)).getText().toString());

        shadowOf(view).clickMenuItem(R.id.debug_show_scan_menu_export_scan);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The scan export is a file named after the document id with a .json suffix, and its "id"
        // field holds that id.
        assertEquals(docId, new JSONObject(new String(java.nio.file.Files.readAllBytes(new File(downloads, docId + ".json").toPath()), StandardCharsets.UTF_8)).getString("id"));
        shadowOf(view).clickMenuItem(R.id.debug_show_scan_menu_export_config);
        // The configuration export, with the _sopas.json suffix, holds exactly the JSON of the
        // scan data.
        assertEquals(scan.getScanData().toJson(), new String(java.nio.file.Files.readAllBytes(new File(downloads, docId + "_sopas.json").toPath()), StandardCharsets.UTF_8));

        view.findViewById(R.id.debug_show_scan_imgPhotos).performClick();
        // The photos icon opens the assets screen, and adding a photo opens the annotation screen
        // for the same document id.
        assertEquals("com.galrivio.safetyassistant.presentation.scanassets.ScanAssetsView", shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        shadowOf(view).clickMenuItem(R.id.debug_show_scan_menu_add_photo);
        Intent meta = shadowOf(view).getNextStartedActivity();
        assertEquals("com.galrivio.safetyassistant.presentation.scanannotation.ScanAnnotationView", meta.getComponent().getClassName());
        assertEquals(docId, meta.getStringExtra(IntentExtras.DOC_ID));
        shadowOf(view).clickMenuItem(R.id.debug_show_scan_menu_import_scan);
        // Importing asks the system for a document tree.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(view).getNextStartedActivity().getAction());

        shadowOf(view).clickMenuItem(R.id.debug_show_scan_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(view.getString(R.string.debug_show_scan_dialog_delete_successful),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(repository.get(docId));
        // a second delete finds no scan
        shadowOf(view).clickMenuItem(R.id.debug_show_scan_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The failure dialog begins with "Deleting failed: " and then the exception's simple class
        // name.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith("Deleting failed: FileNotFoundException"));
    }

    @Test
    public void withoutADocIdTheScreenCloses() {
        // Started without the doc id extra, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(DebugShowScanView.class).setup().get().isFinishing());
    }
}
