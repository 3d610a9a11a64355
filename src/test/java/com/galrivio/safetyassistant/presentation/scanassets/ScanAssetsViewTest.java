package com.galrivio.safetyassistant.presentation.scanassets;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.model.scan.dashboard.DashboardLink;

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
        assertTrue(first.createNewFile() && second.createNewFile());
        ScanRepository repository = AppComponent.getInstance().scanRepository();
        String docId = repository.save(new ScanDocument(null, "scan", 1000, ScanDocument.REQUEST_TODO_STATE_DONE,
                List.of(first.getPath(), second.getPath())));

        // the dashboard's photos link
        Intent intent = DashboardLink.photos.createIntent(RuntimeEnvironment.getApplication(), docId);
        ScanAssetsView view = Robolectric.buildActivity(ScanAssetsView.class, intent).setup().get();
        RecyclerView photos = view.findViewById(R.id.scan_assets_rclrPhotos);
        assertEquals(2, photos.getChildCount());
        assertEquals("first.jpg", ((TextView) photos.getChildAt(0).findViewById(R.id.listitem_photo_txtName)).getText().toString());

        photos.getChildAt(0).findViewById(R.id.listitem_photo_btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(second.getPath()), repository.get(docId).getPhotos());
        assertFalse(first.exists());
        assertEquals(1, photos.getChildCount());
        assertEquals("second.jpg", ((TextView) photos.getChildAt(0).findViewById(R.id.listitem_photo_txtName)).getText().toString());
    }
}
