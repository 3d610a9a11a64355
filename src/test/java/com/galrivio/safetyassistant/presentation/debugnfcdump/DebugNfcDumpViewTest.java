/*
 * Tests the NFC dump debug screen with simulated M24SR tags: one tag's content is pulled into a
 * dump and pushed onto a second tag, and a tag removed before the push is reported. Tags reach the
 * screen as new intents, like foreground dispatch delivers them, so the activity controller is
 * kept for the whole test.
 */
package com.galrivio.safetyassistant.presentation.debugnfcdump;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;

import de.galrivio.nfcplugin.M24SRTag;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = M24SRTag.ShadowM24SRIsoDep.class)
public class DebugNfcDumpViewTest {

    private ActivityController<DebugNfcDumpView> controller;
    private DebugNfcDumpView view;

    /**
     * Each tag carries its name both as the payload of a single NDEF record and as bytes written
     * at 1000, so two tags made with different names differ in their stored bytes.
     */
    private static M24SRTag tag(String name) {
        M24SRTag tag = new M24SRTag(new NdefMessage(new NdefRecord(NdefRecord.TNF_UNKNOWN, null, null, name.getBytes(StandardCharsets.UTF_8))));
        tag.write(1000, name.getBytes(StandardCharsets.UTF_8));
        return tag;
    }

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        M24SRTag.enableNfc(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(DebugNfcDumpView.class, AppComponent.getInstance().errorIntentFactory()
                .createDebugNfcDumpIntent(RuntimeEnvironment.getApplication())).setup();
        // The controller is kept, not only the activity, because newIntent on it is how a tag
        // reaches the running screen.
        view = controller.get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * The tag comes to the screen as the foreground dispatch delivers it.
     */
    private void bring(M24SRTag tag) {
        // tag.dispatch(view) gives the Tag object the screen receives, put under EXTRA_TAG in an
        // ACTION_TAG_DISCOVERED intent.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.dispatch(view)));
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Pushing asks first: the click only opens a dialog, its positive button starts the push and
     * the looper idle lets the result arrive.
     */
    private void confirmPush() {
        view.findViewById(R.id.debug_nfc_dump_btnPushNfcDump).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullsATagAndPushesItOntoAnother() {
        assertEquals(view.getString(R.string.debug_nfc_dump_adapter_status_enabled), text(R.id.debug_nfc_dump_txtAdapterStatus));
        assertEquals(view.getString(R.string.debug_nfc_dump_tag_status_not_connected), text(R.id.debug_nfc_dump_txtNfcStatus));
        M24SRTag original = tag("original");
        bring(original);
        assertEquals(view.getString(R.string.debug_nfc_dump_tag_status_connected), text(R.id.debug_nfc_dump_txtNfcStatus));

        view.findViewById(R.id.debug_nfc_dump_btnPullNfcDump).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(view.getString(R.string.debug_nfc_dump_pull_successful), ShadowToast.getTextOfLatestToast());
        // After a pull the creation time text must no longer be the no-dump placeholder.
        assertFalse(text(R.id.debug_nfc_dump_txtDumpCreatedAt).equals(view.getString(R.string.debug_nfc_dump_no_dump)));

        M24SRTag other = tag("other");
        bring(other);
        confirmPush();
        assertEquals(view.getString(R.string.debug_nfc_dump_push_successful), ShadowToast.getTextOfLatestToast());
        // The first 8192 bytes of both tags must match, which includes the bytes written at 1000
        // that differed before the push.
        assertArrayEquals(original.read(0, 8192), other.read(0, 8192));
    }

    @Test
    public void aTagLostOnPushIsReported() {
        // A pull with no tag connected must leave the status at not connected rather than fail.
        view.findViewById(R.id.debug_nfc_dump_btnPullNfcDump).performClick();
        assertEquals(view.getString(R.string.debug_nfc_dump_tag_status_not_connected), text(R.id.debug_nfc_dump_txtNfcStatus));

        M24SRTag tag = tag("tag");
        bring(tag);
        view.findViewById(R.id.debug_nfc_dump_btnPullNfcDump).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag is removed after the pull succeeded, so the failure can only come from the push.
        tag.remove();
        confirmPush();
        // The loss is reported in a dialog, not a toast; its text is read from the standard
        // android message view of the latest dialog.
        assertEquals(view.getString(R.string.debug_nfc_dump_error_tag_lost_on_push),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(view.getString(R.string.debug_nfc_dump_tag_status_not_connected), text(R.id.debug_nfc_dump_txtNfcStatus));
    }
}
