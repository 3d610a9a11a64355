package com.galrivio.safetyassistant.presentation.photoshoot;

import android.app.Activity;
import android.content.Intent;

import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;

import java.io.File;

/**
 * Has the camera app write one photo into a new file and adds the file to the scan's photos;
 * the screen then ends with RESULT_OK. Without a photo it ends with RESULT_CANCELED.
 */
public class PhotoShootPresenterImpl implements PhotoShootPresenter {

    static final int REQUEST_CAMERA = 100;

    private final PhotoShootViewContract view;
    private final String docId;
    private final ScanRepository scanRepository;
    /**
     * The file the camera writes to; set once the camera is started, so it starts only once.
     */
    private File photoFile;

    public PhotoShootPresenterImpl(PhotoShootViewContract view, String docId, boolean permissionsGranted) {
        this.view = view;
        this.docId = docId;
        this.scanRepository = AppComponent.getInstance().scanRepository();
    }

    @Override
    public void startPhotoShoot() {
        if (photoFile != null) {
            return;
        }
        if (docId == null || docId.isEmpty()) {
            view.showDocIdEmptyError();
            return;
        }
        try {
            photoFile = view.getPhotoFile();
            view.launchCamera(photoFile);
        } catch (RuntimeException e) {
            if (photoFile != null) {
                photoFile.delete();
                photoFile = null;
            }
            view.showAddPhotoError(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || photoFile.length() == 0) {
            photoFile.delete();
            view.finishWithResult(Activity.RESULT_CANCELED);
            return;
        }
        try {
            ScanDocument scan = scanRepository.get(docId);
            if (scan == null) {
                throw new IllegalStateException("No scan " + docId);
            }
            scan.getPhotos().add(photoFile.getPath());
            scanRepository.save(scan);
        } catch (Exception e) {
            photoFile.delete();
            view.showAddPhotoError(e);
            return;
        }
        view.finishWithResult(Activity.RESULT_OK);
    }
}
