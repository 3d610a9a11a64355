package com.galrivio.safetyassistant.presentation.photoshoot;

import java.io.File;

/**
 * The screen that takes one photo for a scan with the camera app.
 */
public interface PhotoShootViewContract {

    File getPhotoFile();

    void showDocIdEmptyError();

    void showAddPhotoError(Throwable error);

    void launchCamera(File photoFile);

    void finishWithResult(int resultCode);
}
