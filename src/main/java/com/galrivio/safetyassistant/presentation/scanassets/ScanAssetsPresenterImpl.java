/*
 * Lists a stored scan's photo files and deletes single photos from it. Both onViewCreated and
 * delete read the scan by docId, and each successful change redraws the list from the scan's
 * stored paths.
 */
package com.galrivio.safetyassistant.presentation.scanassets;

import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the photo files of the scan and deletes them from the scan and the storage.
 */
public class ScanAssetsPresenterImpl implements ScanAssetsPresenter {

    private final ScanAssetsContract view;
    private final String docId;
    private final ScanRepository scanRepository;

    public ScanAssetsPresenterImpl(ScanAssetsContract view, String docId) {
        this.view = view;
        this.docId = docId;
        this.scanRepository = AppComponent.getInstance().scanRepository();
    }

    @Override
    public void onViewCreated() {
        // Without a docId the screen closes instead of reporting an error.
        if (docId == null) {
            view.closeScreen();
            return;
        }
        ScanDocument scan = scanRepository.get(docId);
        if (scan == null) {
            view.showLoadError(docId);
            return;
        }
        showPhotos(scan);
    }

    @Override
    public void delete(File photo) {
        ScanDocument scan = scanRepository.get(docId);
        if (scan == null) {
            view.showLoadError(docId);
            return;
        }
        // The photo leaves the scan's list first; the file is deleted only after the save
        // succeeds.
        scan.getPhotos().remove(photo.getPath());
        try {
            scanRepository.save(scan);
        } catch (Exception e) {
            // After a failed save the file stays on disk and the list is not redrawn.
            view.showDeleteError(e.getMessage(), photo);
            return;
        }
        // The result of delete is ignored, so the list is redrawn either way.
        photo.delete();
        showPhotos(scan);
    }

    private void showPhotos(ScanDocument scan) {
        List<File> photos = new ArrayList<>();
        for (String path : scan.getPhotos()) {
            photos.add(new File(path));
        }
        view.showPhotos(photos);
    }
}
