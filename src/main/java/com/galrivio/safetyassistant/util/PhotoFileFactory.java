package com.galrivio.safetyassistant.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Makes the files the camera app writes the photos of scans to, in the app's pictures directory,
 * which the FileProvider serves.
 */
public class PhotoFileFactory {

    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * A new, empty file of the given media type (only {@link #MEDIA_TYPE_IMAGE}: a JPEG).
     */
    public static File createFile(Context context, int mediaType) {
        if (mediaType != MEDIA_TYPE_IMAGE) {
            throw new IllegalArgumentException("Unknown media type " + mediaType);
        }
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            if (directory == null || !directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("No pictures directory " + directory);
            }
            return File.createTempFile("IMG_", ".jpg", directory);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
