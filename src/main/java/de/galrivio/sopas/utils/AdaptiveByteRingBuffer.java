package de.galrivio.sopas.utils;

import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds a StaticByteRingBuffer and swaps it for a larger one when a put would overflow it.
 * Capacity grows by doubling, capped at m_maxSize.
 */
public final class AdaptiveByteRingBuffer implements IByteRingBuffer
{
   // pool of ByteBuffers to be used for intermediate storage
   private final static RecycleBin RECYCLE_BIN = RecycleBin.getInstance(0);

   private final static Logger LOG = Logger.getLogger(AdaptiveByteRingBuffer.class.getName());

   private final int m_maxSize;
   /**
    * Only put replaces this, and always with a larger buffer; nothing here shrinks it again, not
    * even reset.
    */
   private IByteRingBuffer m_staticBuffer;

   /**
    * Create an AdaptiveByteRingBuffer which adapts its size according to demand
    * starting out at 1/256th of the max_size up to a maximum of max_size
    *
    * @param maxSize
    *           the maximum size
    */
   public AdaptiveByteRingBuffer(int maxSize)
   {
      // A zero or negative size throws AssertException.
      Assert.evalAssertion(maxSize > 0);

      m_maxSize = maxSize;
      int initialBufferSize;
      // Examples: maxSize 65536 starts at 256 bytes, maxSize 300 starts at 1 byte, and maxSize 100
      // starts at 100 bytes.
      if (m_maxSize > 256) {
         // only apply scaling down if maxSize is larger than this scale factor, otherwise use maxSize directly
         initialBufferSize = maxSize / 256;
      }
      else {
         initialBufferSize = maxSize;
      }
      m_staticBuffer = new StaticByteRingBuffer(initialBufferSize);
   }

   @Override
   public void reset()
   {
      m_staticBuffer.reset();
   }

   @Override
   public int getSize()
   {
      return m_staticBuffer.getSize();
   }

   @Override
   public int getMaxSize()
   {
      // This is the absolute limit, not the current capacity, which is
      // m_staticBuffer.getMaxSize().
      return m_maxSize;
   }

   /**
    * Write the data in buffer into this InternalBuffer
    *
    * there can only be added data if enough is free space
    *
    * @param buffer
    *           ByteBuffer from which the data is read
    * @throws RingBufferException
    *            if ByteBuffer cannot be added to this buffer
    */
   @Override
   public void put(ByteBuffer buffer) throws RingBufferException
   {
      // Growth only happens when the data overflows the current capacity but still fits within
      // m_maxSize. Data past m_maxSize goes straight to the static buffer, which decides what to
      // do with it.
      if (m_staticBuffer.getSize() + buffer.getSize() <= m_staticBuffer.getMaxSize() || m_staticBuffer.getSize() + buffer.getSize() > m_maxSize) {
         // data fits into the current buffer or exceeds the absolute limit, let the static buffer handle it
         m_staticBuffer.put(buffer);
      }
      else {
         // static buffer too small -> will need resizing
         int newEffectiveMaxSize = m_staticBuffer.getMaxSize();
         // Example: capacity 256, 200 bytes stored, 700 incoming gives 512, then 1024 (900 fits).
         // With m_maxSize 1000 the second step is capped at 1000. The loop always ends because the
         // cap is reached and the else branch ensures the total fits within it.
         do {
            if (newEffectiveMaxSize > m_maxSize) {
               break;
            }

            // double size, but not beyond the absolute limit
            newEffectiveMaxSize = Math.min(newEffectiveMaxSize * 2, m_maxSize);
            // do this until buffer can fit
         } while (newEffectiveMaxSize < m_staticBuffer.getSize() + buffer.getSize());

         // The old content is put first and the new data after it, so byte order is preserved. The
         // field is replaced only after both puts, and the pooled container goes back to the bin
         // afterwards.
         LOG.log(Level.FINE, "re-sizing buffer to {0} bytes", newEffectiveMaxSize);
         // resize backing array
         // get enough memory to hold curent buffer content
         ByteBuffer currentContent = (ByteBuffer)RECYCLE_BIN.getObject(newEffectiveMaxSize);
         // create the enlarged buffer
         IByteRingBuffer enlargedBuffer = new StaticByteRingBuffer(newEffectiveMaxSize);

         // get current content of buffer
         m_staticBuffer.peek(currentContent, 0, m_staticBuffer.getSize());

         // put content of old buffer into new buffer
         enlargedBuffer.put(currentContent);
         // the new buffer now contains the content of the old buffer

         // put the new data into the enlarged buffer
         enlargedBuffer.put(buffer);
         // the buffer now contains both contents

         // replace old buffer with new buffer
         m_staticBuffer = enlargedBuffer;

         // return this buffer to the pool
         RECYCLE_BIN.putObject(currentContent);
      }
   }

   /**
    * View data in ring buffer.
    * Position of the data to be read is added at the end of the ring buffer.
    * Data has to be removed manually via deallocate
    *
    * @see #deallocate(int)
    * @param buffer
    *           the target buffer to receive the data
    * @param offset
    *           the offset in the target buffer
    * @param length
    *           the number of bytes to read
    */
   @Override
   public void peek(ByteBuffer buffer, int offset, int length)
   {
      m_staticBuffer.peek(buffer, offset, length);
   }

   /**
    * Remove data queued in ring buffer
    */
   @Override
   public void deallocate(int size)
   {
      m_staticBuffer.deallocate(size);
   }

   @Override
   public String toString()
   {
      return m_staticBuffer.toString();
   }
}
