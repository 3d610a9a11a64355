/*
 * Robolectric test of the scan assets screen reached through the dashboard's photos link. It
 * creates two empty files in the app's files directory and stores a scan listing them with
 * ScanAnnotationViewTest.store. It then opens the dashboard, clicks the link whose label matches
 * DashboardLink.photos and builds ScanAssetsView from the intent that click started. Deleting the
 * first photo is then checked in the repository, on disk and in the list.
 */
package com.galrivio.safetyassistant.presentation.scanassets;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.model.scan.dashboard.DashboardLink;
import com.galrivio.safetyassistant.presentation.scanannotation.ScanAnnotationViewTest;
import com.galrivio.safetyassistant.presentation.scandashboard.ScanDashboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanAssetsViewTest {

    @Test
    public void listsThePhotosOfTheScanAndDeletesOne() throws Exception {
        File directory = RuntimeEnvironment.getApplication().getFilesDir();
        File first = new File(directory, "first.jpg");
        File second = new File(directory, "second.jpg");
        // Both files must be newly created; if either already exists createNewFile returns false
        // and the test stops here.
        assertTrue(first.createNewFile() && second.createNewFile());
        ScanRepository repository = AppComponent.getInstance().scanRepository();
        String docId = ScanAnnotationViewTest.store(List.of(first.getPath(), second.getPath()));

        // the dashboard's photos link
        Intent intent = AppComponent.getInstance().errorIntentFactory().createDocumentIntent(RuntimeEnvironment.getApplication(), docId);
        ScanDashboardView dashboard = Robolectric.buildActivity(ScanDashboardView.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup links = dashboard.findViewById(R.id.scan_dashboard_llLinkListContainer);
        // Links are matched by their label text rather than by position, so their order on the
        // dashboard does not matter.
        for (int i = 0; i < links.getChildCount(); i++) {
            TextView label = links.getChildAt(i).findViewById(R.id.scan_dashboard_link_txtLabel);
            if (label.getText().toString().equals(DashboardLink.photos.getLabel().toString())) {
                label.performClick();
            }
        }
        ScanAssetsView view = Robolectric.buildActivity(ScanAssetsView.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        RecyclerView photos = view.findViewById(R.id.scan_assets_rclrPhotos);
        // getChildCount counts the rows laid out, which equals the photo count here because both
        // rows fit on screen.
        assertEquals(2, photos.getChildCount());
        assertEquals("first.jpg", ((TextView) photos.getChildAt(0).findViewById(R.id.listitem_photo_txtName)).getText().toString());

        photos.getChildAt(0).findViewById(R.id.listitem_photo_btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the second path remains in the document, and its order is kept.
        assertEquals(List.of(second.getPath()), repository.get(docId).getPhotos());
        assertFalse(first.exists());
        assertEquals(1, photos.getChildCount());
        assertEquals("second.jpg", ((TextView) photos.getChildAt(0).findViewById(R.id.listitem_photo_txtName)).getText().toString());
    }
}
