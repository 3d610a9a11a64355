/*
 * Robolectric tests of the main screen, started as from the launcher. startMainScreen launches the
 * splash screen through StartScreenshotTest, taps it and builds MainView from the intent it
 * starts. Scans are saved straight into the app's ScanRepository before the screen opens. names
 * reads the names of the list rows currently laid out. The tests cover ordering, sorting, opening,
 * deleting, paging, the empty state and how the scan button follows the NFC adapter's state.
 */
package com.galrivio.safetyassistant.presentation.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.StartScreenshotTest;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.navigation.IntentExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest {

    /**
     * The tests save through this repository and read back from it, for example to confirm a
     * deletion.
     */
    private final ScanRepository repository = AppComponent.getInstance().scanRepository();

    private String store(String name, long createdAt, String requestTodoState) throws Exception {
        // A null id leaves id assignment to the repository; the returned id identifies the scan in
        // later checks.
        return repository.save(new ScanDocument(null, name, createdAt, requestTodoState, Collections.emptyList()));
    }

    /**
     * Starts the app from the launcher and taps on from the splash screen to the main screen.
     */
    private MainView startMainScreen() throws Exception {
        Activity splash = StartScreenshotTest.launch();
        splash.findViewById(R.id.splashscreen_content).performClick();
        // Tapping the splash screen must finish it as well as start the next screen.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainView main = Robolectric.buildActivity(MainView.class, next).setup().get();
        // Idling lets the first page of scans load into the list before the caller reads it.
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(MainView main) {
        RecyclerView list = main.findViewById(R.id.main_rclrLatestScans);
        List<String> names = new ArrayList<>();
        // Only attached children are read, so a row that is not laid out is missing from the
        // result.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.listitem_latest_scan_txtName)).getText().toString());
        }
        return names;
    }

    @Test
    public void listsStoredScansSortsOpensAndDeletes() throws Exception {
        // Creation times are saved out of order, so the list's order comes from the screen and not
        // from the insertion order.
        store("beta", 2000, ScanDocument.REQUEST_TODO_STATE_DONE);
        String alpha = store("alpha", 1000, ScanDocument.REQUEST_TODO_STATE_DONE);
        store("gamma", 3000, ScanDocument.REQUEST_TODO_STATE_DONE);
        store("unfinished", 4000, "todo");

        MainView main = startMainScreen();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_rclrLatestScans).getVisibility());
        // Newest first by creation time: 3000, 2000, 1000. The scan that is not done is left out.
        assertEquals(List.of("gamma", "beta", "alpha"), names(main));

        // sort by name through the sort dialog
        shadowOf(main).clickMenuItem(R.id.main_menu_sort);
        idle();
        // The sort dialog is found by its fragment tag "sortDialog".
        DialogFragment sort = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("sortDialog");
        sort.getDialog().findViewById(R.id.dialog_sort_layoutNameAscending).performClick();
        idle();
        assertEquals(List.of("alpha", "beta", "gamma"), names(main));

        // a tap opens the scan's dashboard
        RecyclerView list = main.findViewById(R.id.main_rclrLatestScans);
        list.getChildAt(0).performClick();
        // The dashboard is started for a result, so the intent is taken from the for-result
        // record.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.galrivio.safetyassistant.presentation.scandashboard.ScanDashboardView", open.getComponent().getClassName());
        // After the name sort, row 0 is alpha, so its document id is expected in the extra.
        assertEquals(alpha, open.getStringExtra(IntentExtras.DOC_ID));

        // select by a long press, delete after confirming
        list.getChildAt(0).performLongClick();
        shadowOf(main).clickMenuItem(R.id.main_menu_document_selection_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(repository.get(alpha));
        // The remaining rows keep the name-ascending order chosen earlier.
        assertEquals(List.of("beta", "gamma"), names(main));
        // The toast text is formatted with the count of deleted documents, here 1.
        assertEquals(main.getString(R.string.main_delete_documents_successful, 1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadsFurtherPagesWhenScrolledToTheEnd() throws Exception {
        // Ten scans are created at times 1000 to 1009, so "scan 9" is newest and "scan 0" oldest.
        for (int i = 0; i < 10; i++) {
            store("scan " + i, 1000 + i, ScanDocument.REQUEST_TODO_STATE_DONE);
        }
        MainView main = startMainScreen();
        RecyclerView list = main.findViewById(R.id.main_rclrLatestScans);
        // Only one page loads at first. This test relies on PAGE_SIZE being below 10, so more
        // scans remain to load.
        assertEquals(MainPresenterImpl.PAGE_SIZE, list.getAdapter().getItemCount());

        // Scrolling to the last loaded item is what triggers loading the next page.
        list.scrollToPosition(MainPresenterImpl.PAGE_SIZE - 1);
        idle();
        // Position 9 exists only once the next page has arrived.
        list.scrollToPosition(9);
        idle();
        assertEquals(10, list.getAdapter().getItemCount());
        // Sorted newest first, position 9 holds the oldest scan, "scan 0".
        assertEquals("scan 0", ((TextView) list.findViewHolderForAdapterPosition(9).itemView
                .findViewById(R.id.listitem_latest_scan_txtName)).getText().toString());
    }

    @Test
    public void saysSoWhenThereAreNoScans() throws Exception {
        MainView main = startMainScreen();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_txtNoScansAvailable).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_rclrLatestScans).getVisibility());
        // With no scans, only the no-scans text is visible; the list and the loading text are
        // hidden.
        assertEquals(View.GONE, main.findViewById(R.id.main_txtLoadingScans).getVisibility());
    }

    @Test
    public void scanButtonFollowsTheNfcAdapter() throws Exception {
        MainView main = startMainScreen();
        View scanButton = main.findViewById(R.id.main_btnStartScan);

        // a device without NFC
        scanButton.performClick();
        // With NFC not set up on the test device, a tap only shows the missing-NFC toast.
        assertEquals(main.getString(R.string.main_missing_nfc_toast_message), ShadowToast.getTextOfLatestToast());

        // After a broadcast that the adapter is off, a tap asks the user to enable NFC and starts
        // no activity.
        main.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF));
        idle();
        scanButton.performClick();
        assertEquals(main.getString(R.string.main_enable_nfc_toast_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once the adapter reports on, a tap starts EnterNfcView in READ_SCAN mode.
        main.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_ON));
        idle();
        scanButton.performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals("com.galrivio.safetyassistant.presentation.enternfc.EnterNfcView", scan.getComponent().getClassName());
        assertEquals("READ_SCAN", scan.getStringExtra(IntentExtras.INTENT_EXTRA_ENTER_NFC_MODE));
    }

    @Test
    public void scanButtonStartsWithTheAdaptersState() throws Exception {
        // NFC support and a disabled adapter are set before the screen starts. The screen must
        // therefore read the adapter's state at start, with no broadcast involved.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
        MainView main = startMainScreen();
        main.findViewById(R.id.main_btnStartScan).performClick();
        assertEquals(main.getString(R.string.main_enable_nfc_toast_message), ShadowToast.getTextOfLatestToast());
    }
}
