package de.galrivio.sopas.utils;

/**
 * Byte ring buffer whose storage is allocated once at construction with a
 * fixed capacity.
 */
public final class StaticByteRingBuffer implements IByteRingBuffer {

  /**
   * Storage of the ring buffer.
   */
  private byte[] m_internalBuffer;

  /**
   * Maximum possible size of the ring buffer.
   */
  private final int m_maxSize;

  /**
   * Iterator to navigate within the ring buffer.
   */
  private int m_getPtr;

  /**
   * Iterator to append data to the ring buffer.
   */
  private int m_putPtr;

  /**
   * Flag to determine, if buffer is empty.
   */
  private boolean m_empty;

  /**
   * Constructor, initialize size of ring buffer.
   * 
   * @param maxSize
   *          maximum size of ring buffer.
   */
  public StaticByteRingBuffer(final int maxSize) {
    m_maxSize = maxSize;
    m_internalBuffer = new byte[maxSize];
    reset();
  }

  /**
   * rewind - The iterator points to the first element within the ring buffer.
   * The size of the ring buffer set to 0. So, you can think about an empty list
   * as long as no element was added.
   */
  public synchronized void reset() {
    m_putPtr = 0;
    m_getPtr = 0;
    m_empty = true;

  }

  /**
   * size- Returns the amount of bytes saved inside the buffer.
   * 
   * @return Returns the amount of byte the ring buffer contains.
   */
  public synchronized int getSize() {
    if (m_empty) {
      return 0;
    } else {
      if (m_putPtr > m_getPtr) {
        return m_putPtr - m_getPtr;
      } else {
        return getMaxSize() + m_putPtr - m_getPtr;
      }
    }
  }

  /**
   * @return Returns the maximum holding size of the ring buffer.
   */
  public synchronized int getMaxSize() {
    return m_maxSize;
  }

  /**
   * put - Appends the given ByteArray to the last position of byte ring buffer.
   * 
   * @param value
   *          The bytes to append.
   * @throws RingBufferException
   *           Overflow exception.
   */
  public synchronized void put(final ByteBuffer value) throws RingBufferException {
    final int vs = value.getSize();

    // Not enough free space in the ring buffer
    if (getSize() + vs > getMaxSize()) {
      throw RingBufferException.OVERFLOW;
    }

    // Optimization.
    if (vs <= m_maxSize - m_putPtr) {
      value.copyInto(m_internalBuffer, 0, m_putPtr, vs);
      m_putPtr += vs;
    } else {
      // Buffer cannot simply appended. Its a bit more complicated.
      value.copyInto(m_internalBuffer, 0, m_putPtr, m_maxSize - m_putPtr);
      value.copyInto(m_internalBuffer, m_maxSize - m_putPtr, 0, vs - (m_maxSize - m_putPtr));
      m_putPtr = vs - (m_maxSize - m_putPtr);
    }

    m_empty = (getSize() | vs) == 0;
  }

  /**
   * peek- Copys byte from internal buffer to destination byte array.
   * 
   * @param value
   *          Destination the bytes are appended to
   * @param off
   *          Offset of the first byte to read
   * @param len
   *          Amount of bytes to read.
   * @throws RingBufferException
   *           Underrun exception.
   */
  public synchronized void peek(final ByteBuffer value, final int off, final int len) {
    // Not enough data in the ring buffer
    if (off + len > getSize()) {
      throw RingBufferException.UNDERRUN;
    }

    int offset = m_getPtr + off;
    if (offset > getMaxSize()) {
      offset = offset - getMaxSize();
    }

    // Optimization.
    if (len <= getMaxSize() - offset) {
      try {
        value.append(m_internalBuffer, offset, len);
      } catch (final RuntimeException e) {
        throw e;
      }
    } else {
      // Buffer cannot simply appended. Its a bit more complicated.
      value.append(m_internalBuffer, offset, getMaxSize() - offset);
      value.append(m_internalBuffer, 0, len - (getMaxSize() - offset));
    }
  }

  /**
   * deallocate - The given amount of bytes is removed from the buffer.
   * 
   * @param len
   *          Amount of bytes to remove in ring buffer.
   * @throws RingBufferException
   *           Underrun exception.
   */
  public synchronized void deallocate(final int len) {

    // For security measures
    if (len > getSize()) {
      throw RingBufferException.UNDERRUN;
    }

    // Optimization
    if (len == getSize()) {
      m_empty = true;
    }

    if (len <= getMaxSize() - m_getPtr) {
      m_getPtr += len;
    } else {
      m_getPtr = len - (getMaxSize() - m_getPtr);
    }
  }

  /**
   * Overrides the standard toString Method provided by Object class.
   */
  public String toString() {
    final ByteBuffer myBuffer = new ByteBuffer(0);
    try {
      peek(myBuffer, 0, getSize());
    } catch (final RingBufferException e) {
    }
    return myBuffer.toString();
  }
}
