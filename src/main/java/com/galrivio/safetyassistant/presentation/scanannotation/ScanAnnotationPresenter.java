/*
 * Presenter of a scan's annotation screen: deletes photos, saves the comment and starts taking a
 * new photo.
 */
package com.galrivio.safetyassistant.presentation.scanannotation;

import com.galrivio.safetyassistant.presentation.BasePresenter;

import java.io.File;

public interface ScanAnnotationPresenter extends BasePresenter {

    void deleteImage(int position, File file);

    void saveComment(String comment);

    void takePhoto();
}
