/*
 * View of a scan's photo list, its load and delete errors, and closing the screen.
 */
package com.galrivio.safetyassistant.presentation.scanassets;

import java.io.File;
import java.util.List;

/**
 * The list of a scan's photos.
 */
public interface ScanAssetsContract {

    void showPhotos(List<File> photos);

    void delete(File photo);

    void showDeleteError(String message, File file);

    void showLoadError(String docId);

    void closeScreen();
}
