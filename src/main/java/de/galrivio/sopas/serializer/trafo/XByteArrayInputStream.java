package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.ByteArrayInputStream;

/**
 * Class providing an InputStream for the transformation context.
 * 
 */
final class XByteArrayInputStream extends ByteArrayInputStream {

    private static final int INITIAL_BUFSIZE = 32;

    /**
     * Constructs a new stream.
     */
    public XByteArrayInputStream() {
        // A 32-byte buffer is allocated once and reused by replaceBuffer until a longer input
        // needs a larger one.
        super(new byte[INITIAL_BUFSIZE]);
    }

    /**
     * Replaces this stream's buffer.
     * 
     * @param newBuf
     *            the new buffer.
     * @param newPos
     *            the position from which to read the new buffer.
     */
    public void replaceBuffer(final ByteBuffer newBuf, int newPos) {
        // Copies from newPos to the end of newBuf: size 10 with newPos 4 gives 6 bytes. Old bytes
        // beyond count stay in a reused array but cannot be read, because count limits reading.
        int newLength = newBuf.getSize() - newPos;
        if (buf.length < newLength) {
            buf = new byte[newLength];
        }
        newBuf.copyInto(buf, newPos, 0, newLength);
        pos = 0;
        count = newLength;
    }

    /**
     * Replaces this stream's buffer.
     * 
     * @param newBuf
     *            the new buffer.
     * @param newPos
     *            the position from which to read the new buffer.
     */
    public void replaceBuffer(final byte[] newBuf, int newPos) {
        // This variant shares the caller's array without copying. Reading starts at newPos and
        // runs to the end of the array.
        buf = newBuf;
        pos = newPos;
        count = newBuf.length;
    }

    /**
     * Reports no mark support, so callers should not rely on mark and reset.
     */
    public boolean markSupported() {
        return false;
    }

}
