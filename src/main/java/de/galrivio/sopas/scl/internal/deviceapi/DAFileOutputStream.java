/*
 * Buffers bytes written to a device file and sends them in segments of the file helper's segment
 * size. Each segment carries a sequence number that starts at 0 and grows by one per full segment
 * sent. The constructor opens the file in write mode on the given transaction sequence. Write
 * fills the shared buffer and sends it whenever it becomes full, and close sends any remaining
 * partial segment before closing the handle.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 *	DAImpl implementation for OutputStream of DAFile, in order to write on the device.
 */
class DAFileOutputStream extends OutputStream {

	/** 	file handle fields 	*/
	private final ByteBuffer m_buffer = new ByteBuffer();
	private ITransactionSequence m_transactionSequence;
	private IDAFileHelper m_fileHelper;	
	private long m_fileHandle;
	/**
	 * -1 means no file was opened; write refuses to run until the constructor sets this to 0.
	 */
	private long m_seqNo = -1;

	DAFileOutputStream(IDAFileHelper fileHelper, ITransactionSequence trSeq) throws IOException {
		try {
			m_transactionSequence = trSeq;
			m_fileHelper = fileHelper;
			if (fileHelper.hasWritePermissions()) {
				m_fileHandle = m_fileHelper.openFile(IDAFileHelper.Mode.WRITE, m_transactionSequence);
				m_seqNo = 0;
			} else {
				throw new DAAccessException();
			}
		} catch (DAException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (m_seqNo < 0) {
			throw new IOException("Sequence number is not initalized");
		}

		int actualOffset = off;
		do {
			// Bytes still left to copy. For example, with off=0, len=10, a segment size of 4 and
			// an empty buffer, the chunks are 4, 4 and 2: two segments are sent and 2 bytes stay
			// buffered for close.
			int actualSize = off + len - actualOffset;
			try {
				actualSize = Math.min(actualSize, getFreeSpace());
				m_buffer.append(b, actualOffset, actualSize);
				if (getFreeSpace() == 0) {
					writeBuffer();
					m_seqNo++;
				}
			} catch (DAException e) {
				// Drops the buffered bytes so that a later write or close does not send a failed
				// segment again.
				m_buffer.reset();

				throw new IOException(e);
			}

			actualOffset += actualSize;
		} while (actualOffset < off + len);		
	}

	private void writeBuffer() throws DAException {
		m_fileHelper.writeToFile(m_fileHandle, m_buffer, m_seqNo, m_transactionSequence);
		m_buffer.reset();
	}

	private int getFreeSpace() throws DAException {
		return m_fileHelper.getSegmentSize() - m_buffer.getSize();
	}


	@Override
	public void write(int b) throws IOException {
		write(new byte[]{(byte) b}, 0, 1);
	}

	@Override
	public void close() throws IOException {
		try {
			try {
				if (m_buffer.getSize() > 0) {
					writeBuffer();
				}
			} finally {
				// The finally block closes the device handle even when sending the last segment
				// fails.
				m_fileHelper.closeFile(m_fileHandle, m_transactionSequence);
				flush();
				super.close();
			}
		} catch (DAException e) {
			throw new IOException(e);
		}
	}

}
