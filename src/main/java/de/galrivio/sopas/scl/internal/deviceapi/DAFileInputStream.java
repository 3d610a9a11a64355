/*
 * Presents a device file opened for reading as an InputStream, fetched segment by segment through
 * the file helper. The constructor opens the file. Reads drain an internal buffer and, when it
 * runs dry, request the next segment with a rising sequence number; a segment shorter than the
 * segment size marks the end. close releases the file on the device.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;

class DAFileInputStream extends InputStream {
   private IDAFileHelper         m_fileHelper;
   private ITransactionSequence  m_transactionSequence;
   private ByteBuffer            m_buffer         = new ByteBuffer();
   /**
    * Next segment number to request; starts at 0 after a successful open.
    */
   private long                  m_seqNo          = -1;
   private long                  m_fileHandle;
   /**
    * Becomes false once a short segment arrives; after that only the buffered bytes remain.
    */
   private boolean               m_dataAvailable;

   DAFileInputStream(final IDAFileHelper fileHelper, final ITransactionSequence transactionSequence) throws IOException {
      try {
         m_fileHelper = fileHelper;
         m_transactionSequence = transactionSequence;
         m_fileHandle = m_fileHelper.openFile(IDAFileHelper.Mode.READ, m_transactionSequence);
         m_dataAvailable = true;
         m_seqNo = 0;
      } catch (final DAException ex) {
         throw new IOException(ex);
      }
   }

   @Override
   public int read() throws IOException {
      final byte[] b = new byte[1];
      int result = read(b, 0, 1);
      if (result >= 0)
         result = b[0] & 0xFF;
      return result;
   }

   @Override
   // Reads from the buffer. If necessary, reads from the stream.
   public int read(final byte[] b, final int off, final int len) throws IOException {
      if (m_dataAvailable || m_buffer.getSize() > 0) {
         int numBytes = 0;
         for (;;) {
            final int leftOver = len - numBytes;
            try {
               final int b2move = (leftOver < m_buffer.getSize()) ? leftOver : m_buffer.getSize();
               moveToArray(b, off + numBytes, b2move);
               numBytes += b2move;
               // A fetch happens only after the move above has drained the buffer, so the appended
               // segment lands in an empty buffer and its size is that segment's length. With a
               // segment size of 1000 and a 2500-byte file, segments of 1000, 1000 and 500 bytes
               // arrive, and the third ends the stream.
               if (m_dataAvailable && numBytes < len) {
                  m_fileHelper.readFromFile(m_fileHandle, m_buffer, m_seqNo, m_transactionSequence);
                  ++m_seqNo;
                  if (m_buffer.getSize() < m_fileHelper.getSegmentSize()) {
                     m_dataAvailable = false;
                  }
               } else {
                  break;
               }
            } catch (final DAException ex) {
               throw new IOException(ex);
            }
         }
         return numBytes;
      }
      return -1;
   }

   // Moves a number of bytes from the buffer to the given byte array.
   private void moveToArray(final byte[] array, final int start, final int noOfBytes) {
      m_buffer.copyInto(array, 0, start, noOfBytes);
      if (noOfBytes == m_buffer.getSize()) {
         m_buffer.reset();
      } else {
         final ByteBuffer bb = new ByteBuffer();
         m_buffer = bb.append(m_buffer, noOfBytes, m_buffer.getSize() - noOfBytes);
      }
   }

   @Override
   public int available() throws IOException {
      return m_buffer.getSize();
   }

   @Override
   public void close() throws IOException {
      try {
         m_fileHelper.closeFile(m_fileHandle, m_transactionSequence);
      } catch (final DAException ex) {
         throw new IOException(ex);
      }
   }
}
