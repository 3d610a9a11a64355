package de.galrivio.sopas.utils;

/**
 * Thrown by the byte ring buffers when a put does not fit or a read asks for more than is stored.
 * The two shared instances are thrown as they are.
 */
public class RingBufferException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public static final RingBufferException OVERFLOW = new RingBufferException("ring buffer overflow");

    public static final RingBufferException UNDERRUN = new RingBufferException("ring buffer underrun");

    public RingBufferException(String message) {
        super(message);
    }
}
