/*
 * Obtains a device description by having an ISDDReader write its SDD into a temporary file, then
 * parsing that file. The first parsed description is cached per reader object, so later calls with
 * the same reader skip the upload.
 */
package de.galrivio.sopas.scl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class SDDDescriptionUploadProvider extends DescriptionProvider {
    private Map<ISDDReader, IDeviceDescription> m_cachedDescription = new HashMap<>();
    private ProgressListener m_progressListerner;
    private CancelCallback m_cancelCallback;

    public SDDDescriptionUploadProvider(final ProgressListener progressListerner, final CancelCallback cancelCallback) {
        m_progressListerner = progressListerner;
        m_cancelCallback = cancelCallback;
    }

    @Override
    public IDeviceDescription getDescription(final IDeviceInfo devInfo, final ISDDReader sddReader) throws IOException {
        // A cache hit skips reading the device again. A failed read caches nothing, so the next
        // call retries the upload.
        if (m_cachedDescription.get(sddReader) != null) {
            return m_cachedDescription.get(sddReader);
        }
        final File sdd = File.createTempFile("SDDUpload", null);
        sdd.deleteOnExit();

        final OutputStream out = new FileOutputStream(sdd);
        // Closing in finally releases the file even when readSDD throws, and the file is complete
        // before createFromSDD parses it.
        try {
            sddReader.readSDD(out, m_progressListerner, m_cancelCallback);
        } finally {
            out.close();
        }
        IDeviceDescription ref = createFromSDD(sdd.toURI().toURL()).get(0);

        m_cachedDescription.put(sddReader, ref);
        return ref;
    }

}
