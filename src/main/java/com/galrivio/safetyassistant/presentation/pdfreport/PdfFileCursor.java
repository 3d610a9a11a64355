package com.galrivio.safetyassistant.presentation.pdfreport;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;

/**
 * The one-row cursor that describes a PDF report: its columns, plus the report's media type in
 * the extras and its content URI as the notification URI.
 */
class PdfFileCursor extends CursorWrapper {

    static final String EXTRA_MIME_TYPE = "mime_type";

    private final Bundle extras = new Bundle();
    private final Uri uri;

    PdfFileCursor(Cursor cursor, String mimeType, Uri uri) {
        super(cursor);
        this.uri = uri;
        extras.putString(EXTRA_MIME_TYPE, mimeType);
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public Uri getNotificationUri() {
        return uri;
    }
}
