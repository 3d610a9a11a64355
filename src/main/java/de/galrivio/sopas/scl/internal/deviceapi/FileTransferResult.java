/*
 * Immutable record of one file transfer: the file plus either no cause with TYPE_REGULAR or the
 * failing exception with TYPE_ERROR. The constructor is private, so instances come only from
 * createRegular and createError, which keeps type and cause consistent.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.IDAFile;

final class FileTransferResult {

    public static final int TYPE_REGULAR = 1;
    public static final int TYPE_ERROR = 2;

    static FileTransferResult createRegular(final IDAFile file)
    {
        return new FileTransferResult(file,null, TYPE_REGULAR);
    }

    static FileTransferResult createError(final IDAFile file, final Exception cause) {
        return new FileTransferResult(file,cause,TYPE_ERROR);
    }

    private final IDAFile m_file;
    private final Exception m_cause;
    private final int m_type;

    private FileTransferResult(IDAFile file, Exception cause, final int type) {
        this.m_file = file;
        this.m_cause = cause;
        this.m_type = type;
    }

    public IDAFile getFile()
    {
        return m_file;
    }

    public Exception getCause()
    {
        return m_cause;
    }


    /**
     * @return either {@link #TYPE_ERROR} or {@link #TYPE_REGULAR}.
     */
    public int getType()
    {
        return m_type;
    }

}
