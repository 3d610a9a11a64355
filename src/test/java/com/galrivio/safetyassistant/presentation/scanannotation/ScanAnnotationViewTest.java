package com.galrivio.safetyassistant.presentation.scanannotation;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.photoshoot.PhotoShootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanAnnotationViewTest {

    private final ScanRepository repository = AppComponent.getInstance().scanRepository();

    private String storeScan() throws Exception {
        return repository.save(new ScanDocument(null, "scan", 1000, ScanDocument.REQUEST_TODO_STATE_DONE, Collections.emptyList()));
    }

    private ScanAnnotationView open(String docId) {
        Intent intent = AppComponent.getInstance().errorIntentFactory().createDocumentDetailsIntent(RuntimeEnvironment.getApplication(), docId);
        return Robolectric.buildActivity(ScanAnnotationView.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savesTheCommentAndRefusesOneOver512Characters() throws Exception {
        String docId = storeScan();
        ScanAnnotationView view = open(docId);

        view.findViewById(R.id.annotate_comment).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edt_comment);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        edit.setText(new String(new char[513]).replace('\0', 'x'));
        assertFalse(ok.isEnabled());
        edit.setText(new String(new char[512]).replace('\0', 'x'));
        assertTrue(ok.isEnabled());
        edit.setText("Door 3 checked");
        ok.performClick();
        idle();

        assertEquals("Door 3 checked", repository.get(docId).getComment());
        assertEquals("14/512", ((TextView) view.findViewById(R.id.annotate_comment_charcount)).getText().toString());
        assertEquals("Door 3 checked", ((TextView) open(docId).findViewById(R.id.annotate_comment)).getText().toString());
    }

    @Test
    public void takesAPhotoWithTheCameraAppAndDeletesIt() throws Exception {
        String docId = storeScan();
        ScanAnnotationView view = open(docId);
        view.findViewById(R.id.annotate_take_photo).performClick();
        ShadowActivity.IntentForResult photoShoot = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(PhotoShootView.class.getName(), photoShoot.intent.getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotoShootView shoot = Robolectric.buildActivity(PhotoShootView.class, photoShoot.intent).setup().get();
        Intent camera = shadowOf(shoot).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera app writes its photo to the file the FileProvider URI it was handed names
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.galrivio.safetyassistant.fileprovider", output.getAuthority());
        File written = new File(shoot.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(written)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(shoot).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(shoot.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shoot).getResultCode());
        File photo = new File(repository.get(docId).getPhotos().get(0));
        assertEquals(written, photo);

        shadowOf(view).receiveResult(photoShoot.intent, Activity.RESULT_OK, null);
        idle();
        ViewPager previews = view.findViewById(R.id.annotate_images);
        assertEquals(1, previews.getAdapter().getCount());

        previews.findViewById(R.id.pager_item_preview_btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(repository.get(docId).getPhotos().isEmpty());
        assertFalse(photo.exists());
        assertEquals(0, previews.getAdapter().getCount());
    }

    @Test
    public void takesNoMorePhotosThanTen() throws Exception {
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            photos.add("/photos/" + i + ".jpg");
        }
        String docId = repository.save(new ScanDocument(null, "scan", 1000, ScanDocument.REQUEST_TODO_STATE_DONE, photos));
        ScanAnnotationView view = open(docId);
        idle();
        assertEquals(10, ((ViewPager) view.findViewById(R.id.annotate_images)).getAdapter().getCount());
        assertNotEquals(View.VISIBLE, view.findViewById(R.id.annotate_take_photo).getVisibility());
    }
}
