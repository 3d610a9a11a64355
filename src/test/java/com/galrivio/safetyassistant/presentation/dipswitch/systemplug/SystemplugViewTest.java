/*
 * Opens the system plug screen on a scan saved with given ScanData and checks its tabs. open saves
 * a ScanDocument into the shared repository, builds the intent from the doc id and idles the main
 * looper. page switches the ViewPager and returns the view of one tab's fragment. The first test
 * puts two receivers into the data and gets one tab for each; the second uses a device type
 * without DIP switches.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.systemplug;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.data.model.ReceiverType;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchSetting;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The system plug of a stored scan, opened as the info blocks open it.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemplugViewTest {

    private static SystemplugView open(ScanData data) throws Exception {
        ScanDocument scan = new ScanDocument(null, "scan", 1000, ScanDocument.REQUEST_TODO_STATE_DONE, Collections.emptyList());
        // The given data replaces the document's scan data before the save, so the stored scan
        // holds only what the test passed in.
        scan.setScanData(data);
        String docId = AppComponent.getInstance().scanRepository().save(scan);
        Intent intent = AppComponent.getInstance().errorIntentFactory().createSystemPlugIntent(RuntimeEnvironment.getApplication(), docId);
        SystemplugView view = Robolectric.buildActivity(SystemplugView.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static View page(SystemplugView view, int position) {
        ViewPager pager = view.findViewById(R.id.tabbed_scan_viewPager);
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // instantiateItem gives the fragment for that position. Its view is read after the idle,
        // once the page switch has been carried out.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    @Test
    public void showsTheReceiversDipSwitchesInTabsAndOpensOneFullScreen() throws Exception {
        // Host and first guest each carry a ReceiverType, and only the host names a device type.
        SystemplugView view = open(new ScanData()
                .put("receiver_host", ScanData.DEVICE_TYPE, "detec4").put("receiver_host", "ReceiverType", "extended")
                .put("receiver_guest1", "ReceiverType", "classic"));
        ViewPager pager = view.findViewById(R.id.tabbed_scan_viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The second tab is titled with the guest1 cascade string.
        assertEquals(view.getString(R.string.sopas_cascade_type_guest1), pager.getAdapter().getPageTitle(1));

        View host = page(view, 0);
        // The extended host shows four rows in its overview.
        assertEquals(4, ((RecyclerView) host.findViewById(R.id.dipswitch_overview_rclrMenu)).getAdapter().getItemCount());
        host.findViewById(R.id.dipswitch_overview_preview).performClick();
        // The host's preview starts an activity with a DipSwitchSetting built from the stored
        // values: the device type mapped from the data's string, the extended receiver type, and
        // configurable set to false.
        DipSwitchSetting shown = (DipSwitchSetting) shadowOf(view).getNextStartedActivity().getSerializableExtra(IntentExtras.INTENT_EXTRA_SYSTEMPLUG_DIP_SETTING);
        assertEquals(DipDeviceType.deTec, shown.getDeviceType());
        assertEquals(ReceiverType.extended, shown.getReceiverType());
        assertFalse(shown.isConfigurable());

        View guest = page(view, 1);
        // The classic guest has two rows and shows the classic preview view.
        assertEquals(2, ((RecyclerView) guest.findViewById(R.id.dipswitch_overview_rclrMenu)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.dipswitch_overview_classic_preview).getVisibility());
    }

    @Test
    public void aDeviceWithoutDipSwitchesSaysSoAndCloses() throws Exception {
        // This device type has no DIP switches, so the screen finishes and starts a message screen
        // whose error description is the no-system-plug text.
        SystemplugView view = open(new ScanData().put("receiver_host", ScanData.DEVICE_TYPE, "scangrid"));
        assertTrue(view.isFinishing());
        Intent message = shadowOf(view).getNextStartedActivity();
        assertEquals(view.getString(R.string.dip_switch_error_no_system_plug), message.getStringExtra(IntentExtras.EXTRA_ERROR_DESCRIPTION));
    }
}
