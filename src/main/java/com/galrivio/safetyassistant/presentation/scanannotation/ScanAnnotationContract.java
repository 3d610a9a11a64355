package com.galrivio.safetyassistant.presentation.scanannotation;

import android.content.Intent;

import com.galrivio.safetyassistant.navigation.ErrorIntentFactory;

import java.io.File;
import java.util.List;

/**
 * The annotation screen of a scan: its photos as previews and its comment.
 */
public interface ScanAnnotationContract {

    void openDocument(String url);

    void setComment(CharSequence text);

    void confirmDeleteImage(int position, File file);

    void showSaveError(Throwable t);

    void showPreviews(List<File> files);

    ErrorIntentFactory getComponent();

    void startActivityForResult(Intent intent, int requestCode);
}
