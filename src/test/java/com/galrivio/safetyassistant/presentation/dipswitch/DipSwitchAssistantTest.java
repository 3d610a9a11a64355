/*
 * Walks the DIP switch configurator through Robolectric. Each test starts it for a DipDeviceType
 * through the intent factory and reads its rows as "title: value" strings built from two views of
 * each row. Picking an option goes through the selection screen the configurator starts for
 * result. The test starts that screen itself, clicks a radio option, hands a cancelled result back
 * and resumes the configurator, which then shows the new value. The controller field keeps the
 * configurator's lifecycle, so pick can pause and resume it around the selection.
 */
package com.galrivio.safetyassistant.presentation.dipswitch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.data.model.ReceiverType;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchSetting;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipValueMap;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;
import com.galrivio.safetyassistant.presentation.dipswitch.configurator.DipSwitchConfiguratorView;
import com.galrivio.safetyassistant.presentation.dipswitch.preview.DipSwitchPreviewView;
import com.galrivio.safetyassistant.presentation.dipswitch.selection.DipSwitchSelectionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The DIP switch assistant opened as the navigation drawer opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DipSwitchAssistantTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() and then idle, so the work a screen posts while starting is done before it is
        // inspected.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Set by startConfigurator and used by pick, so pick works only after startConfigurator in the
     * same test.
     */
    private ActivityController<DipSwitchConfiguratorView> controller;

    private DipSwitchConfiguratorView startConfigurator(DipDeviceType type) {
        controller = Robolectric.buildActivity(DipSwitchConfiguratorView.class,
                AppComponent.getInstance().errorIntentFactory().createDipSwitchIntent(RuntimeEnvironment.getApplication(), type)).setup();
        idle();
        return controller.get();
    }

    /**
     * Reads only rows the RecyclerView has laid out. On the fixed 360 by 640 dp screen set by the
     * Config qualifiers, all five rows checked here are children.
     */
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.dipswitch_overview_rclrMenu);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.listitem_dip_group_txtTitle)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.listitem_dip_group_txtValue)).getText());
        }
        return rows;
    }

    private static void tapRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.dipswitch_overview_rclrMenu);
        View row = list.getChildAt(position);
        long now = SystemClock.uptimeMillis();
        // Sends a down and an up event 10 ms apart to the list itself, 5 pixels inside the row's
        // top-left corner, so the tap goes through the list's touch handling as a finger's would.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
    }

    private static Bitmap render(View view) {
        // ARGB_8888 at the view's own size. With the NATIVE graphics mode the drawing yields real
        // pixels, so two renders can be compared with sameAs.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Picks the option of a key in the selection screen the configurator opens, and returns to it.
     */
    private void pick(DipSwitchConfiguratorView configurator, int row, DipSwitchKey key, int option, boolean previewChanges) {
        // Tapping the row makes the configurator start the selection screen for result, and that
        // intent carries the key.
        tapRow(configurator, row);
        ShadowActivity.IntentForResult opened = shadowOf(configurator).getNextStartedActivityForResult();
        assertEquals(key, opened.intent.getSerializableExtra(IntentExtras.EXTRA_DIP_SWITCH_KEY));
        DipSwitchSelectionView selection = start(DipSwitchSelectionView.class, opened.intent);
        assertEquals(selection.getString(key.getTitle()), selection.getTitle().toString());
        View preview = selection.findViewById(R.id.dipswitch_selection_previewLarge);
        // The configurator is paused while the selection screen is in front, as on a device; the
        // resume at the end brings it back.
        controller.pause();
        Bitmap before = render(preview);
        RadioGroup options = selection.findViewById(R.id.dipswitch_selection_options);
        options.getChildAt(option).performClick();
        // previewChanges says whether the chosen option must change the large preview's pixels.
        assertEquals(previewChanges, !before.sameAs(render(preview)));
        // one option checked, the one picked
        for (int i = 0; i < options.getChildCount(); i++) {
            assertEquals(i == option, ((RadioButton) options.getChildAt(i)).isChecked());
        }
        // The result is cancelled and carries no data, so the new value reaches the configurator
        // through the stored setting, not through the result intent.
        shadowOf(configurator).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        idle();
    }

    @Test
    public void picksOptionsShowsConflictsAndOpensTheKeyAtFault() {
        DipSwitchConfiguratorView configurator = startConfigurator(DipDeviceType.deTem);
        // The starting rows for this type: five keys with the values shown.
        assertEquals(List.of("Restart interlock: Internal", "Beam coding: Uncoded", "External device monitoring: Off",
                "Muting: Off", "Override: Off"), rows(configurator));
        View errors = configurator.findViewById(R.id.dipswitch_overview_llErrorContainer);
        assertEquals(View.GONE, errors.getVisibility());

        // override without muting: an error stripe that opens the override
        pick(configurator, 4, DipSwitchKey.OVERRIDE, 1, true);
        assertEquals("Override: On", rows(configurator).get(4));
        assertEquals(View.VISIBLE, errors.getVisibility());
        // Clicking the stripe starts the selection for the override key, the key in conflict.
        errors.findViewById(R.id.error_stripe_content).performClick();
        Intent atFault = shadowOf(configurator).getNextStartedActivityForResult().intent;
        assertEquals(DipSwitchKey.OVERRIDE, atFault.getSerializableExtra(IntentExtras.EXTRA_DIP_SWITCH_KEY));

        // muting on clears the conflict; the setting is kept for the device type
        pick(configurator, 3, DipSwitchKey.MUTING, 2, true);
        assertEquals(View.GONE, errors.getVisibility());
        // A setting loaded for the same receiver type and device type reads 2 for muting back. The
        // setting of the other device type still has EDM at 0, so values are kept per device type.
        DipValueMap kept = DipValueMap.load(new DipSwitchSetting(ReceiverType.extended, DipDeviceType.deTem, true));
        assertEquals(2, kept.getDipValue(DipSwitchKey.MUTING));
        assertEquals(0, DipValueMap.load(new DipSwitchSetting(ReceiverType.extended, DipDeviceType.deTec, true))
                .getDipValue(DipSwitchKey.EDM));
    }

    @Test
    public void changingASwitchOpensItsKeyAtTheOptionAskedFor() {
        DipSwitchConfiguratorView configurator = startConfigurator(DipDeviceType.deTec);
        // Reports that switch 2 moved to value 1, and the selection screen it opens has option 1
        // checked.
        configurator.onDipSwitchChanged(2, 1);
        Intent opened = shadowOf(configurator).getNextStartedActivityForResult().intent;
        RadioGroup options = start(DipSwitchSelectionView.class, opened).findViewById(R.id.dipswitch_selection_options);
        assertTrue(((RadioButton) options.getChildAt(1)).isChecked());
    }

    @Test
    public void switchesDeviceTypeAndShowsThePreviewFullScreen() {
        DipSwitchConfiguratorView configurator = startConfigurator(DipDeviceType.deTec);
        // This type has four rows, and the other type has five.
        assertEquals(4, rows(configurator).size());

        // The preview opens a full-screen preview, and its zoom control closes it again.
        configurator.findViewById(R.id.dipswitch_overview_preview).performClick();
        Intent full = shadowOf(configurator).getNextStartedActivity();
        DipSwitchPreviewView preview = start(DipSwitchPreviewView.class, full);
        preview.findViewById(R.id.dipswitch_overview_zoom_preview).performClick();
        assertTrue(preview.isFinishing());

        // Choosing the other device type from the menu finishes this configurator and starts a new
        // one. The new one carries that type in EXTRA_DIP_DEVICE_TYPE and shows five rows.
        shadowOf(configurator).clickMenuItem(R.id.dip_configurator_device_type_detem);
        assertTrue(configurator.isFinishing());
        Intent restarted = shadowOf(configurator).getNextStartedActivity();
        assertEquals(DipDeviceType.deTem, restarted.getSerializableExtra(IntentExtras.EXTRA_DIP_DEVICE_TYPE));
        assertEquals(5, rows(start(DipSwitchConfiguratorView.class, restarted)).size());
    }
}
