/*
 * Opens the configuration error details screen with an intent from the app's error intent factory
 * and checks that the title, device name and message land in their text views, and that the
 * default advice is shown when the message is empty.
 */
package com.galrivio.safetyassistant.presentation.configerrordetails;

import android.view.View;
import android.widget.TextView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConfigErrorDetailsViewTest {

    /**
     * Returns the decor view so the text views can be looked up in the whole window, including the
     * error stripe.
     */
    private static View open(String title, String message, String deviceName) {
        return Robolectric.buildActivity(ConfigErrorDetailsView.class, AppComponent.getInstance().errorIntentFactory()
                .createMessageIntent(RuntimeEnvironment.getApplication(), title, message, deviceName)).setup().get().getWindow().getDecorView();
    }

    /**
     * The view found by id is cast to TextView; an id that points at another kind of view would
     * throw ClassCastException here.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheErrorAndWhatToDo() {
        // Each input goes to its own place: the title to the stripe's headline, the device name to
        // its teaser and the message to the troubleshooting text.
        View view = open("Invalid switch setting", "Set switch 3 to on.", "deTec4 receiver");
        assertEquals("Invalid switch setting", text(view, R.id.error_stripe_txtHeadline));
        assertEquals("deTec4 receiver", text(view, R.id.error_stripe_txtTeaser));
        assertEquals("Set switch 3 to on.", text(view, R.id.error_details_txtTroubleshooting));

        // An empty message with a null device name: the troubleshooting text then falls back to
        // the default advice string from resources.
        View withoutAdvice = open("Invalid switch setting", "", null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sopas_warning_default_troubleshooting),
                text(withoutAdvice, R.id.error_details_txtTroubleshooting));
    }
}
