/*
 * Adapts a delegate that works on ByteBuffer to callers that pass and receive plain byte arrays.
 * The encoding methods let the delegate write into one reusable temporary buffer, then copy its
 * contents into a new array of exactly that size. The decoding methods copy the source bytes from
 * the offset onward into that buffer and let the delegate read from position 0. Every use of the
 * buffer holds its lock, and getBytesUsed and getSync are passed straight to the delegate.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adapts a class implementing ILegacyTransformer2 to the ILegacyTransformer interface.
 */
final class InverseLegacyTransformerWrapper implements ILegacyTransformer {

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // BEGIN STATIC MEMBERS

    private static final Logger LOG = Logger
            .getLogger(InverseLegacyTransformerWrapper.class.getName());

    // END STATIC MEMBERS
    //////////////////////////////////////////////////////////////////////////////////////////////////

    private final ByteBuffer m_tmpBuf = new ByteBuffer();
    private final ILegacyTransformer2 m_delegate;

    InverseLegacyTransformerWrapper(ILegacyTransformer2 a_delegate) {
        m_delegate = a_delegate;
    }

    @Override
    public byte[] fromBasicType(Object a_value, int a_type) {

        synchronized (m_tmpBuf) {

            // Resetting first keeps bytes from an earlier call out of this result.
            m_tmpBuf.reset();
            m_delegate.fromBasicType(m_tmpBuf, a_value, a_type);

            // The array is sized to what the delegate wrote, so 4 bytes written give a 4-byte
            // array.
            byte[] bytes = new byte[m_tmpBuf.getSize()];
            m_tmpBuf.copyInto(bytes, 0, 0, m_tmpBuf.getSize());

            return bytes;
        }
    }

    @Override
    public byte[] fromStringType(String a_value, boolean a_fixedLength, Charset a_encoding) {

        synchronized (m_tmpBuf) {

            m_tmpBuf.reset();
            m_delegate.fromStringType(m_tmpBuf, a_value, a_fixedLength, a_encoding);

            byte[] bytes = new byte[m_tmpBuf.getSize()];
            m_tmpBuf.copyInto(bytes, 0, 0, m_tmpBuf.getSize());

            return bytes;
        }
    }

    @Override
    public byte[] fromXByteType(Object[] a_values, int[] a_types, int[] a_widths) {

        synchronized (m_tmpBuf) {

            m_tmpBuf.reset();
            m_delegate.fromXByteType(m_tmpBuf, a_values, a_types, a_widths);

            byte[] bytes = new byte[m_tmpBuf.getSize()];
            m_tmpBuf.copyInto(bytes, 0, 0, m_tmpBuf.getSize());

            return bytes;
        }
    }

    @Override
    public int getBytesUsed() {
        if (LOG.isLoggable(Level.FINE)) {
            // At FINE level only the calling thread's name is logged.
            LOG.log(Level.FINE, Thread.currentThread().getName());
        }

        return m_delegate.getBytesUsed();
    }

    @Override
    public Object toBasicType(byte[] a_src, int a_type, int a_offset) throws ArrayIndexOutOfBoundsException {
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, Thread.currentThread().getName());
        }

        synchronized (m_tmpBuf) {

            m_tmpBuf.reset();

            // The copy is skipped only when the type is 0 and the source is null, and the delegate
            // then reads an empty buffer. Position 0 is passed because the copy already starts at
            // a_offset.
            if ((a_type != 0) || (a_src != null)) {
                int size = calculateMaximumSize(a_src, a_offset, a_type);
                m_tmpBuf.append(a_src, a_offset, size);
            }

            return m_delegate.toBasicType(m_tmpBuf, 0, a_type);
        }
    }

    @Override
    public String toStringType(byte[] a_src, int a_offset, int a_length, boolean a_fixedLength,
            Charset a_encoding) throws ArrayIndexOutOfBoundsException {
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, Thread.currentThread().getName());
        }

        // The length must fit between the offset and the end. For example, a 10-byte source with
        // offset 4 allows a length of up to 6; anything else throws IllegalArgumentException
        // before the lock is taken.
        if ((a_length > a_src.length - a_offset) || (a_length < 0) || (a_offset < 0)) {
            throw new IllegalArgumentException();
        }

        synchronized (m_tmpBuf) {

            m_tmpBuf.reset();

            m_tmpBuf.append(a_src, a_offset, a_src.length - a_offset);

            return m_delegate.toStringType(m_tmpBuf, 0, a_length, a_fixedLength, a_encoding);
        }
    }

    private int calculateMaximumSize(byte[] a_src, int a_offset, int a_type) {
        
        // For a ColaBTransformer delegate, only the byte count that ColaBTransformer.calcBytesUsed
        // gives for this type is copied. For any other delegate, everything from the offset to the
        // end is copied.
        if (isColaBTransformer(m_delegate)) {
            return ColaBTransformer.calcBytesUsed(a_type);
        }

        return a_src.length - a_offset;
    }

    private static boolean isColaBTransformer(ILegacyTransformer2 a_transformer) {
        return a_transformer instanceof ColaBTransformer;
    }

    @Override
    public Object[] toXByteType(byte[] a_src, int[] a_types, int a_offset, int[] a_widths)
            throws ArrayIndexOutOfBoundsException {
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, Thread.currentThread().getName());
        }

        // An offset equal to the source length is allowed and copies zero bytes.
        if ((a_src.length < a_offset) || (a_offset < 0)) {
            throw new IllegalArgumentException();
        }

        synchronized (m_tmpBuf) {

            m_tmpBuf.reset();

            m_tmpBuf.append(a_src, a_offset, a_src.length - a_offset);

            return m_delegate.toXByteType(m_tmpBuf, 0, a_types, a_widths);
        }
    }

    @Override
    public Object getSync() {
        return m_delegate.getSync();
    }

}
