/*
 * Drives a scan dashboard from tests: opens it for a document id, taps the link whose label
 * matches the given link, checks which screen the tap started and returns that screen already set
 * up.
 */
package com.galrivio.safetyassistant.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.model.scan.dashboard.DashboardLink;
import com.galrivio.safetyassistant.presentation.scandashboard.ScanDashboardView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens a scan's dashboard, taps one of its links and starts the screen the link opens.
 */
public final class DashboardLinks {

    private DashboardLinks() {
    }

    /**
     * If no row's label matches, nothing is started and the intent below is null, so the
     * getComponent call throws; if several match, each is clicked and the first started intent is
     * used.
     */
    public static <T extends Activity> ActivityController<T> follow(String docId, DashboardLink link, Class<T> screen) {
        // The dashboard is opened with the same intent the app's error intent factory builds for a
        // document, so the screen receives what it does in the app.
        Intent dashboardIntent = AppComponent.getInstance().errorIntentFactory().createDocumentIntent(RuntimeEnvironment.getApplication(), docId);
        ScanDashboardView dashboard = Robolectric.buildActivity(ScanDashboardView.class, dashboardIntent).setup().get();
        // Idling the main looper runs the work the dashboard posted during setup, which has to
        // finish before its link rows can be searched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup links = dashboard.findViewById(R.id.scan_dashboard_llLinkListContainer);
        for (int i = 0; i < links.getChildCount(); i++) {
            TextView label = links.getChildAt(i).findViewById(R.id.scan_dashboard_link_txtLabel);
            // Labels are compared as strings because getText and getLabel may return non-String
            // CharSequence types, whose equals would not match.
            if (label.getText().toString().equals(link.getLabel().toString())) {
                label.performClick();
            }
        }
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // A second idle lets the opened screen finish its posted work, so the caller gets a screen
        // with its content already in place.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
