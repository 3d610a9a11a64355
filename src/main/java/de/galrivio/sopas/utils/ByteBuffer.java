package de.galrivio.sopas.utils;

import de.galrivio.sopas.utils.recycling.IRecyceableContainer;

/**
 * Growable byte array with size tracked apart from capacity. The hash is cached and recomputed
 * only after a change marks it dirty.
 */
public final class ByteBuffer implements IRecyceableContainer
{
   // an empty array shared between all ByteBuffer instances with 0 capacity, used when no data is to be stored in ByteBuffer
   private static final byte[] EMPTY_ARRAY = new byte[0];
   // dynamic array into which all incoming data is buffered
   private byte[] m_internalData = EMPTY_ARRAY;
   /**
    * Count of valid bytes. Bytes past it in m_internalData are stale and are ignored by size-based
    * reads.
    */
   private int m_currentSize;

   private int m_hashCode;
   /**
    * Starts dirty so that the first hashCode call computes the hash.
    */
   private boolean m_dirty = true;

   /**
    * Construct empty buffer with initial capacity 0.
    * A buffer created by using this constructor is not meant to store any data without having been resized!
    */
   public ByteBuffer()
   {}

   /**
    * Construct empty buffer with required size
    *
    * @param size
    *           the required size
    */
   public ByteBuffer(int size)
   {
      // size sets the capacity only; getSize stays 0 until data is appended.
      m_internalData = new byte[size];
   }

   /**
    * Add one byte to the end of the internal buffer
    *
    * @param b
    *           byte to be added
    * @return this buffer
    */
   public synchronized ByteBuffer append(byte b)
   {
      // ensure this buffer is big enough
      resize(m_currentSize + 1);
      // store byte at next free position
      m_internalData[m_currentSize] = b;
      // update index of next free position
      m_currentSize += 1;
      // update hash
      setDirty();

      return this;
   }

   /**
    * append array into this buffer
    *
    * @param array
    *           byte array to append
    * @return this buffer
    */
   public synchronized ByteBuffer append(byte[] array)
   {
      return append(array, 0, array.length);
   }

   /**
    * copy byte array into this buffer
    *
    * @param array
    *           the array of bytes copied to the buffer
    * @param start
    *           the index from which bytes are read
    * @param length
    *           the amount of bytes copied to the buffer
    * @return this buffer
    */
   public synchronized ByteBuffer append(byte[] array, int start, int length)
   {
      // ensure enough capacity in buffer
      resize(m_currentSize + length);
      // copy into internal buffer
      System.arraycopy(array, start, m_internalData, m_currentSize, length);
      // set next free index
      m_currentSize += length;
      // update hash
      setDirty();

      return this;
   }

   /**
    * append buffer into this buffer
    *
    * @param other
    *           buffer to append
    * @return this buffer
    */
   public synchronized ByteBuffer append(ByteBuffer other)
   {
      // Copies only the other buffer's valid bytes, not its whole backing array.
      return append(other.m_internalData, 0, other.getSize());
   }

   /**
    * copy buffer into this buffer
    *
    * @param other
    *           the buffer copied to this buffer
    * @param start
    *           index from which bytes are read
    * @param length
    *           number of bytes copied
    * @return this buffer
    */
   public synchronized ByteBuffer append(ByteBuffer other, int start, int length)
   {
      return append(other.m_internalData, start, length);
   }

   /**
    * copy bytes from internal buffer to given target
    *
    * @param target
    *           buffer into which to copy data
    * @param sourcePosition
    *           index from which on to read data
    * @param targetPosition
    *           index from which on to write data
    * @param number
    *           number of bytes to be copied
    */
   public synchronized void copyInto(byte[] target, int sourcePosition, int targetPosition, int number)
   {
      // check if enough bytes available and if it's not too much
      if (number > m_currentSize || target.length < number) {
         // Only the count is checked here. Positions past either end make System.arraycopy throw
         // IndexOutOfBoundsException.
         throw new ArrayIndexOutOfBoundsException();
      }
      // copy into target
      System.arraycopy(m_internalData, sourcePosition, target, targetPosition, number);
   }

   /**
    * clear this buffer, only a size of zero will be set, the underlying data won't be overwritten
    */
   public void clear()
   {
      // Keeps capacity and old bytes; only the size drops to zero.
      reset();
   }

   /**
    * get number of stored bytes in the current buffer not the entire capacity of this buffer
    * @return the number of stored byte
    * @see #getCapacity()
    */
   public synchronized int getSize()
   {
      return m_currentSize;
   }

   /**
    * the capacity of the underlying data buffer
    * @return the capacity in number of bytes
    */
   @Override
   public int getCapacity()
   {
      return m_internalData.length;
   }

   /**
    * calculate checksum of buffer
    *
    * @return the checksum
    */
   public synchronized byte getChecksum()
   {
      byte checksum = 0;
      // XOR of the stored bytes, giving 0 for an empty buffer. Equals
      // ByteArrayUtil.calculateChecksum over the same bytes.
      for (int idx = m_currentSize - 1; idx >= 0; idx--) {
         checksum = (byte)(checksum ^ m_internalData[idx]);
      }
      return checksum;
   }

   /**
    * get n'th byte from this buffer
    *
    * @param n
    *           the index from which to read
    * @return the n'th byte
    */
   public synchronized byte getByteAt(int n)
   {
      // Only the upper bound is checked; a negative n fails on the array access itself.
      if (n >= m_currentSize) {
         throw new ArrayIndexOutOfBoundsException();
      }
      return m_internalData[n];
   }

   /**
    * Search for occurrences of value starting from a position.
    * Returns the position the first match occured at or -1 if value
    * was not found within the remaining partition of this InternalBuffer
    *
    * @param value
    *           value to search for
    * @param position
    *           starting point for search operation
    * @return value's position or -1 if value wasn't found
    */
   public int findNextOccurence(byte value, int position)
   {
      int returnValue = -1;
      // A position at or past the size returns -1.
      for (int idx = position, number = getSize(); returnValue == -1 && idx < number; idx++) {
         if (m_internalData[idx] == value) {
            returnValue = idx;
         }
      }
      return returnValue;
   }

   /**
    * get string representation of this buffer
    * @return the string
    */
   @Override
   public String toString()
   {
      final StringBuffer buf = new StringBuffer();

      buf.append("[").append(getSize()).append("/").append(m_internalData.length).append("]");
      // Shows at most 150 bytes, followed by " ... ".
      buf.append(ByteArrayUtil.arrayToString(m_internalData, 0, getSize(), 150));

      return buf.toString();
   }

   /**
    * resize backing buffer
    * if minimum capacity is more than current capacity of internal buffer the backing is resized
    * @param minimumCapacity required capacity
    */
   private void resize(int minimumCapacity)
   {
      if (minimumCapacity > m_internalData.length) {
         // have to increase size
         byte[] newInternalBuffer = new byte[Math.max(minimumCapacity, m_internalData.length * 4 / 3)];
         // Only the valid bytes are carried over into the new array.
         System.arraycopy(m_internalData, 0, newInternalBuffer, 0, m_currentSize);
         m_internalData = newInternalBuffer;
      }
   }

   /**
    * Marks the hash dirty because the size feeds the hash.
    */
   @Override
   public synchronized void reset()
   {
      // only reset the size, the data is kept
      m_currentSize = 0;
      // update hash
      setDirty();
   }

   public boolean equals(ByteBuffer byteBuffer, int lengthToTest)
   {
      // Compares the raw backing arrays and ignores both sizes. Returns false if either capacity
      // is smaller than lengthToTest.
      return ByteArrayUtil.testEqual(m_internalData, byteBuffer.m_internalData, lengthToTest);
   }

   private boolean equals(byte[] someBytes, int lengthToTest)
   {
      return ByteArrayUtil.testEqual(m_internalData, someBytes, lengthToTest);
   }

   @Override
   public boolean equals(Object other)
   {
      if (other instanceof ByteBuffer) {
         // compare hash codes and sizes first as a cheap pre-check
         final ByteBuffer otherByteBuffer = (ByteBuffer)other;
         // Equal content always gives an equal hash, because the hash depends only on the size and
         // the first 11 bytes. A hash mismatch therefore rules out equality.
         if (otherByteBuffer.hashCode() != hashCode() || otherByteBuffer.getSize() != getSize()) {
            return false;
         }
         else {
            return equals(otherByteBuffer.m_internalData, getSize());
         }
      }
      else if (other instanceof byte[]) {
         final byte[] otherByteArray = (byte[])other;
         // test if both have same length
         if (otherByteArray.length != getSize()) {
            return false;
         }
         else {
            return equals(otherByteArray, getSize());
         }
      }
      else {
         // Any other type falls back to identity.
         return super.equals(other);
      }
   }

   @Override
   public synchronized int hashCode()
   {
      if (m_dirty) {
         // only recalculate hashcode on "demand"

         // the hash is built from the size and the weighted values of the first (up to 11) bytes
         m_hashCode = getSize();
         // Example: {1, 2, 3} gives 3 + 14*1 + 15*2 + 16*3 = 95. An empty buffer gives 0, and
         // bytes from index 11 on do not change the hash.
         for (int idx = Math.min(10, getSize() - 1); idx >= 0; --idx) {
            m_hashCode += (m_internalData[idx] + 13) * (idx + 1);
         }
         m_dirty = false;
      }
      return m_hashCode;
   }

   /**
    * mark this buffer as dirty resulting in hashCode() call to recalculate the hashCode
    */
   private void setDirty()
   {
      m_dirty = true;
   }

   @Override
   public int getClazzID()
   {
      return 0;
   }

}
