/*
 * Serves files as read-only PDF content to other apps. buildUri and buildUriForFile put a path
 * under the provider's "/scan/" prefix, and getFileFromUri strips that prefix to get the file
 * back. openFile reads the whole file into memory and returns the read end of a pipe, while a
 * PipeWriterThread feeds the bytes into the write end in chunks and then closes it. query answers
 * with one row of name, size, media type and content uri, wrapped in a PdfFileCursor. delete,
 * insert and update throw UnsupportedOperationException.
 */
package com.galrivio.safetyassistant.presentation.pdfreport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;

import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.util.FileUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class PDFReportContentProvider extends ContentProvider {

    /**
     * Named by the simple class name, so log lines show "PDFReportContentProvider" without the
     * package.
     */
    private static final Logger log = LoggerFactory.getLogger(PDFReportContentProvider.class.getSimpleName());
    /**
     * Columns used when a caller passes a null projection to query: display name and size.
     */
    private static final String[] DEFAULT_PROJECTION = new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
    /**
     * Reported by getType for every uri, and also used in the "mime_type" column and for the
     * PdfFileCursor.
     */
    private static final String MEDIA_TYPE_PDF = "application/pdf";

    /**
     * Appends the path unchanged after the prefix. For example, "report1" gives a uri with path
     * "/scan/report1", which getFileFromUri maps to the file "/report1".
     */
    public static Uri buildUri(String path) {
        return Uri.parse("content://com.galrivio.safetyassistant.pdfprovider/scan/" + path);
    }

    /**
     * Like buildUri, but uses the canonical path, so relative parts and links are resolved first;
     * getCanonicalPath may throw IOException, which is passed on to the caller.
     */
    public static Uri buildUriForFile(File file) throws IOException {
        return Uri.parse("content://com.galrivio.safetyassistant.pdfprovider/scan/" + file.getCanonicalPath());
    }

    /**
     * openFile reads through this protected method, so a subclass can replace how bytes are read;
     * the whole file is held in memory until the writer thread ends.
     */
    protected byte[] readFileBytes(File file) throws IOException {
        return FileUtils.readBytes(file);
    }

    /**
     * Reverses buildUri by working on the uri's path only; a uri without a path throws IOException
     * instead of giving a null file.
     */
    public File getFileFromUri(Uri uri) throws IOException {
        String canonicalPath = uri.getPath();
        if(canonicalPath == null) {
            throw new IOException("Passed uri canonicalPath is empty (null)");
        }
        // replaceFirst takes a regular expression, but "/scan/" has no special characters, so it
        // matches literally; only the first occurrence is replaced.
        canonicalPath = canonicalPath.replaceFirst("/scan/", "/");
        return new File(canonicalPath);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * The type is not derived from the uri and not checked against any file.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        return MEDIA_TYPE_PDF;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    /**
     * Injects this provider through the shared AppComponent before requests are served; returning
     * true reports a successful start.
     */
    @Override
    public boolean onCreate() {
        AppComponent.getInstance().inject(this);
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // Only mode "r" is served; "w", "rw" and every other mode fail with FileNotFoundException,
        // the one checked exception openFile may throw.
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("Unsupported mode for " + uri + ": " + mode);
        }
        ParcelFileDescriptor[] pipe = null;
        try {
            // pipe[0] is the read end handed to the caller; pipe[1] is the write end fed by the
            // writer thread.
            pipe = ParcelFileDescriptor.createPipe();

            String docId = uri.getLastPathSegment();
            // Rejects a uri whose last path segment is null or empty before any file is read.
            if(StringUtils.isEmpty(docId)) {
                throw new FileNotFoundException("Passed uri has an empty docId");
            }

            // The file is read fully here on the calling thread, so a missing or unreadable file
            // fails inside the try and becomes a FileNotFoundException rather than a broken
            // stream.
            final byte[] pdfBytes = readFileBytes(getFileFromUri(uri));
            // Closing this stream also closes pipe[1], which gives the reader end-of-file.
            final OutputStream output = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);

            // Start a new thread to write a PDF document
            new PipeWriterThread(pdfBytes, output).start();
        } catch (IOException e) {
            log.error("Exception opening pipe", e);
            // pipe is null only when createPipe itself failed; otherwise both ends are closed so
            // no descriptor stays open.
            if (pipe != null) {
                closeQuietly(pipe[0]);
                closeQuietly(pipe[1]);
            }
            // Any IOException is rethrown as FileNotFoundException, because openFile may not throw
            // other checked exceptions.
            throw new FileNotFoundException("Could not open pipe for: " + uri.toString());
        }

        // Returned while the writer thread may still be writing; the reader receives bytes as they
        // arrive.
        return pipe[0];
    }

    /**
     * Logs instead of throwing, so openFile's cleanup still closes the second end when closing the
     * first fails.
     */
    private static void closeQuietly(ParcelFileDescriptor fd) {
        try {
            fd.close();
        } catch (IOException e) {
            log.error("Exception closing pipe", e);
        }
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final String lastPathSegment = uri.getLastPathSegment();
        // With no last segment there is no name to report, so query returns null instead of a
        // cursor.
        if (lastPathSegment == null) {
            return null;
        }

        if (projection == null) {
            projection = DEFAULT_PROJECTION;
        }

        // One row, with columns in the caller's order.
        final MatrixCursor cursor = new MatrixCursor(projection, 1);
        final MatrixCursor.RowBuilder builder = cursor.newRow();

        // Values are added in projection order so each lines up with its column. For example,
        // {"_size", "_display_name"} on a uri ending in "report1" gives [file length,
        // "report1.pdf"].
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                builder.add(lastPathSegment + ".pdf");
            } else if (OpenableColumns.SIZE.equals(col)) {
                try {
                    // The size is read from the file on disk at query time; the IOException comes
                    // only from getFileFromUri.
                    builder.add(getFileFromUri(uri).length());
                } catch (IOException e) {
                    log.error("Can not create PDF report", e);
                    // query cannot throw checked exceptions, so the failure is wrapped in an
                    // unchecked IllegalStateException.
                    throw new IllegalStateException("Can not create PDF report", e);
                }
            } else if("mime_type".equals(col)) {
                builder.add(MEDIA_TYPE_PDF);
            } else if("_data".equals(col)) {
                // This column holds a content uri string built from the last segment, not a file
                // path.
                builder.add(buildUri(lastPathSegment).toString());
            } else {
                // Unknown column. Just add null
                builder.add(null);
            }
        }

        // The uri is rebuilt from the last segment only. For example, a request for
        // "/scan/dir/report1" is wrapped with buildUri("report1").
        return new PdfFileCursor(
                cursor,
                MEDIA_TYPE_PDF,
                buildUri(lastPathSegment));
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Writes a byte array into an output stream on its own thread, so openFile can return the read
     * end at once.
     */
    static class PipeWriterThread extends Thread {

        private final byte[] data;
        private final OutputStream output;

        PipeWriterThread(byte[] data, OutputStream output) {
            this.data = data;
            this.output = output;
        }

        @Override
        public void run() {
            // i is the offset of the next byte and count is the size of the current chunk; both
            // live outside the loop so the error log can report them.
            int i = 0;
            int count = 0;
            try {
                while (i < data.length) {
                    // Chunks of at most 2014 bytes. For example, 5000 bytes go out as 2014, 2014
                    // and 972.
                    count = Math.min(2014, data.length - i);
                    output.write(data, i, count);
                    i += count;
                    output.flush();
                }
            } catch (IOException e) {
                // An IOException ends the transfer early and logs how far it got.
                log.error("Exception transferring file while writing "+ count + " of " + data.length + " bytes starting at position " + i, e);
            } finally {
                try {
                    // Closed in finally whether or not the loop finished, so the reader always
                    // reaches end of stream.
                    output.close();
                } catch (IOException e) {
                    log.error("Exception closing pipe output", e);
                }
            }
        }
    }
}
