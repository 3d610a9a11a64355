/*
 * Edits the photos and the comment of one stored scan for the annotation screen. Each action
 * reloads the scan from the repository by docId, changes it and saves it back, then refreshes the
 * previews from the scan's photo paths. A new photo is taken by another screen started with
 * REQUEST_PHOTO_SHOOT, and on its OK result the scan is reloaded to pick the photo up. A missing
 * scan is reported through showSaveError.
 */
package com.galrivio.safetyassistant.presentation.scanannotation;

import android.app.Activity;
import android.content.Intent;

import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the photos and the comment of the scan, stores a changed comment, deletes photos and
 * takes new ones through the photo shoot screen.
 */
public class ScanAnnotationPresenterImpl implements ScanAnnotationPresenter {

    private static final Logger LOG = LoggerFactory.getLogger(ScanAnnotationPresenterImpl.class.getSimpleName());

    /**
     * Request code of the photo shoot screen, matched in onActivityResult.
     */
    static final int REQUEST_PHOTO_SHOOT = 1;

    private final ScanAnnotationContract view;
    private final String docId;
    private final ScanRepository scanRepository;

    public ScanAnnotationPresenterImpl(ScanAnnotationContract view, String docId) {
        this.view = view;
        this.docId = docId;
        this.scanRepository = AppComponent.getInstance().scanRepository();
    }

    @Override
    public void onViewCreated() {
        ScanDocument scan = load();
        if (scan != null) {
            // A null comment is shown as empty text.
            view.setComment(scan.getComment() == null ? "" : scan.getComment());
            showPreviews(scan);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the photo shoot screen stored the new photo in the scan
        if (requestCode == REQUEST_PHOTO_SHOOT && resultCode == Activity.RESULT_OK) {
            ScanDocument scan = load();
            if (scan != null) {
                showPreviews(scan);
            }
        }
    }

    @Override
    public void deleteImage(int position, File file) {
        ScanDocument scan = load();
        if (scan == null) {
            return;
        }
        // The path string is removed from the scan's list, so the file's path must equal the
        // stored one. The file is deleted only after the save succeeds, so a failed save never
        // leaves a stored path without its file.
        scan.getPhotos().remove(file.getPath());
        try {
            scanRepository.save(scan);
        } catch (Exception e) {
            view.showSaveError(e);
            return;
        }
        // A file that can't be deleted is only logged; the scan no longer lists it either way.
        if (!file.delete()) {
            LOG.warn("Photo " + file + " of scan " + docId + " not deleted");
        }
        showPreviews(scan);
    }

    @Override
    public void saveComment(String comment) {
        ScanDocument scan = load();
        if (scan == null) {
            return;
        }
        // The comment is stored as given; a failed save leaves the view's text as typed.
        scan.setComment(comment);
        try {
            scanRepository.save(scan);
        } catch (Exception e) {
            view.showSaveError(e);
        }
    }

    @Override
    public void takePhoto() {
        // The intent is built with the application context, not with the screen.
        view.startActivityForResult(view.getComponent().createPhotoShootIntent(SafetyAssistantApplication.getAppContext(), docId),
                REQUEST_PHOTO_SHOOT);
    }

    /**
     * The scan, or null after telling the view that there is none.
     */
    private ScanDocument load() {
        // A null docId is treated like a missing scan.
        ScanDocument scan = docId == null ? null : scanRepository.get(docId);
        if (scan == null) {
            view.showSaveError(new IllegalStateException("No scan " + docId));
        }
        return scan;
    }

    private void showPreviews(ScanDocument scan) {
        List<File> files = new ArrayList<>();
        for (String photo : scan.getPhotos()) {
            files.add(new File(photo));
        }
        view.showPreviews(files);
    }
}
