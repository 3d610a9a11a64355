/*
 * Holds the format constants, logger, pooled byte buffers and ColaB serializer shared by
 * subclasses such as Exporter, plus a reusable scratch buffer.
 */
package de.galrivio.sopas.zero.apiimpl.spc.serialisation;

import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.util.logging.Logger;

abstract class ImportExportBase {

    protected static final String FILE_HEADER_V01_00 = "FormatVersion=RAW01.00"; //$NON-NLS-1$
    protected static final String FILE_HEADER_V01_01 = "FormatVersion=RAW01.01"; //$NON-NLS-1$
    protected static final String KEY = "HECHT"; //$NON-NLS-1$
    protected static final byte BLANK_CHAR = (byte) ' ';
    /**
     * Both header strings are 22 characters long, matching this value.
     */
    protected static final int HEADER_SIZE = 22;
    protected static final Logger LOG = Logger.getLogger(ImportExportBase.class.getName());
    /**
     * Shared by all instances; Exporter borrows ByteBuffers from it with getObject and returns
     * them with putObject.
     */
    protected static final RecycleBin BIN = RecycleBin.getInstance(0);
    protected static final byte[] WN = "WN".getBytes(); //$NON-NLS-1$
    protected static final byte[] WF = "WF".getBytes(); //$NON-NLS-1$
    /**
     * One serializer per instance, created together with the object.
     */
    private final Serializer m_colaBSerializer = new Serializer(new TransformerFactory().createColaBTransformer());
    private byte[] m_buffer = null;

    public ImportExportBase() {
        super();
    }

    protected final Serializer getSerializer() {
        return m_colaBSerializer;
    }

    /**
     * Keeps the array while it is large enough and replaces it only when a larger size is
     * requested. The result may be longer than size and still hold earlier contents, so callers
     * must use only the first size bytes.
     */
    protected final byte[] getBuffer(final int size) {
        if (m_buffer == null || m_buffer.length < size) {
            m_buffer = new byte[size];
        }
        return m_buffer;
    }

}
