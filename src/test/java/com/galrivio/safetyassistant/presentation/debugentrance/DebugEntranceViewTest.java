/*
 * Checks the developer tools entrance screen: its buttons start the debug screens, its check boxes
 * switch the debug flags, the help system flag survives an application restart, and scans exported
 * as JSON can be imported from a typed path or from a directory the user picks. Work scheduled on
 * RxJava's IO scheduler runs on the calling thread, set up before the screen is built and reset
 * after each test.
 */
package com.galrivio.safetyassistant.presentation.debugentrance;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.presentation.debug.DebugSettings;
import com.galrivio.safetyassistant.presentation.enternfc.EnterNfcMode;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugEntranceViewTest {

    private DebugEntranceView view;

    @Before
    public void setUp() {
        // trampoline makes work subscribed on the IO scheduler run synchronously, so results such
        // as toasts exist as soon as the main looper is idle; this must be set before the screen
        // is built.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        view = Robolectric.buildActivity(DebugEntranceView.class, AppComponent.getInstance().errorIntentFactory()
                .createDevelopToolsIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @After
    public void tearDown() {
        // RxJavaPlugins is global, so the handler is reset after each test to leave the normal IO
        // scheduler for other tests.
        RxJavaPlugins.reset();
    }

    /**
     * Idles the main looper after the click so posted work and Rx results are handled before the
     * started intent is read; returns null if the click started no activity.
     */
    private Intent click(int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getNextStartedActivity();
    }

    @Test
    public void opensTheDebugScreensAndSwitchesTheFlags() {
        assertEquals("com.galrivio.safetyassistant.presentation.debugnfcdump.DebugNfcDumpView", click(R.id.debug_entrance_btnNfcDump).getComponent().getClassName());
        Intent dashboard = click(R.id.debug_entrance_btnScanDebugDashboard);
        assertEquals("com.galrivio.safetyassistant.presentation.enternfc.EnterNfcView", dashboard.getComponent().getClassName());
        // The scan debug dashboard is reached through the NFC entry screen in READ_SCAN mode, with
        // the develop_asdf extra set to true.
        assertTrue(dashboard.getBooleanExtra("develop_asdf", false));
        assertEquals(EnterNfcMode.READ_SCAN.name(), dashboard.getStringExtra("enter_nfc_mode"));
        assertEquals("com.galrivio.safetyassistant.presentation.debugscangrid.ActivityDebugScanGrid", click(R.id.debug_entrance_btnScangrid).getComponent().getClassName());

        ((CheckBox) view.findViewById(R.id.debug_log_enabled)).setChecked(true);
        // setChecked is used instead of a click; the debug log flag follows the box because the
        // change reaches the screen's listener either way.
        assertTrue(SafetyAssistantApplication.isDebugLogging());
        click(R.id.debug_helpsystem_enabled);
        assertTrue(DebugSettings.helpSystemEnabled);
    }

    @Test
    public void helpSystemSwitchIsKeptOverARestart() {
        click(R.id.debug_helpsystem_enabled);
        DebugSettings.helpSystemEnabled = false;
        // onCreate is called again on the existing application object to act as a restart, and
        // setUp builds a fresh screen from that state.
        RuntimeEnvironment.getApplication().onCreate();
        setUp();
        assertTrue(((CheckBox) view.findViewById(R.id.debug_helpsystem_enabled)).isChecked());
    }

    @Test
    public void importsExportedScansFromAPathOrAskForADirectory() throws Exception {
        // Builds an export the way the app writes one: a saved scan turned to JSON in a file named
        // after its id, and then deleted, so a successful import must create it again.
        ScanRepository repository = AppComponent.getInstance().scanRepository();
        // The single photo path and the serial number stored in the scan data are checked after
        // the import to show that nested data comes through.
        ScanDocument scan = new ScanDocument(null, "deTem 4", 1234, ScanDocument.REQUEST_TODO_STATE_DONE, Collections.singletonList("/photo.jpg"));
        scan.getScanData().put("receiver_host", "SerialNumber", "87654321");
        String id = repository.save(scan);
        File directory = new File(RuntimeEnvironment.getApplication().getCacheDir(), "import");
        // The file goes into an import directory in the app's cache; writeStringToFile also
        // creates that directory if it is missing.
        FileUtils.writeStringToFile(new File(directory, id + ".json"), repository.toJson(id).toString(), StandardCharsets.UTF_8);
        repository.delete(id);

        ((TextView) view.findViewById(R.id.debug_import_scan_txtImportPath)).setText(directory.getPath());
        click(R.id.debug_import_scan);
        assertEquals(view.getString(R.string.cloning_import_succeeded), ShadowToast.getTextOfLatestToast());
        ScanDocument imported = repository.get(id);
        assertEquals("deTem 4", imported.getName());
        assertEquals(Collections.singletonList("/photo.jpg"), imported.getPhotos());
        assertEquals("87654321", imported.getScanData().getString("receiver_host", "SerialNumber"));

        ((TextView) view.findViewById(R.id.debug_import_scan_txtImportPath)).setText(new File(directory, "missing").getPath());
        // A path with no file makes the import fail; the toast carries the exception's name and
        // the button must be enabled again for another try.
        click(R.id.debug_import_scan);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("FileNotFoundException"));
        assertTrue(view.findViewById(R.id.debug_import_scan).isEnabled());

        // This third click is expected to start the system directory picker rather than an import.
        Intent picker = click(R.id.debug_import_scan);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // No second activity may have been started by that click.
        assertNull(shadowOf(view).getNextStartedActivity());
        // a cancelled picker leaves the import ready to start again
        shadowOf(view).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(view.findViewById(R.id.debug_import_scan).isEnabled());
    }
}
