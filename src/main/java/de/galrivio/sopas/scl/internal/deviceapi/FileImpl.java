/*
 * Represents one device file and hands out streams that read or write it through the file helper.
 * Only one stream, input or output, may be open at a time: checkForOpenStream rejects a new one
 * while either field is set, and each stream's close override clears its field. The public create
 * methods take their own transaction sequence from the device context's pool, begin it, and end it
 * on close or when opening fails. The package-private variants use a sequence supplied by the
 * caller and leave beginning and ending it to the caller. getSize reads the whole file to count
 * its bytes.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.apiimpl.DAFile;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents a specific type Implementation of DAFile.
 * Every instance of this class represents a file on the device.
 */
class FileImpl extends DAFile {

	/**
	 * Timeout handed to the transaction pool when a sequence is requested.
	 */
	private static final int DEFAULT_AUTHENTIFICATION_TIMEOUT = 2000;

	private final IFileType m_fileType;
	private final IDeviceContext m_deviceContext;
	private IDAFileHelper m_fileHelper;
	private DAFileInputStream m_currentInputStream;
	private DAFileOutputStream m_currentOutputStream;

	public FileImpl(AbstractDeviceImpl deviceImpl, IFileType fileType, IDAFileHelper fileHelper) {
		super(deviceImpl);
		this.m_fileType = fileType;
		this.m_fileHelper = fileHelper;
		m_currentInputStream = null;
		m_currentOutputStream = null;
		m_deviceContext = deviceImpl.getContext();
	}

	@Override
	public String getFileName() {
		return m_fileType.getFileName();
	}

	@Override
	public DAUserLevel getUserLevel() {
		return DAUserLevel.fromInteger(m_fileType.getWriteAccessRef());
	}

	@Override
	public String getName() {
		return m_fileType.getName();
	}

	@Override
	public InputStream createInputStream() throws IOException {

		checkForOpenStream();

		// Reading always requests an unsecured sequence, whereas createOutputStream requests a
		// secured one when the write level ranks above RUN.
		final ITransactionSequence l_transactionSequence = m_deviceContext.getTransactionPool().getTransactionSequence(DEFAULT_AUTHENTIFICATION_TIMEOUT, false);

		try {
			l_transactionSequence.beginSequence();
			m_currentInputStream = new DAFileInputStream(m_fileHelper, l_transactionSequence) {
				@Override
				public void close() throws IOException {
					// Clearing the field before ending the sequence lets a new stream be opened
					// once this one is closed.
					m_currentInputStream = null;
					l_transactionSequence.endSequence();
					super.close();
				}
			};
			return m_currentInputStream;
		} catch (Napi4Exception e) {
			throw new IOException(e.getMessage());
		} catch (IOException e) {
			// If the stream constructor fails, the sequence begun above is ended here so it is not
			// left open.
			l_transactionSequence.endSequence();
			throw e;
		}
	}

	InputStream createInputStream(ITransactionSequence transactionSequence) throws IOException {
		checkForOpenStream();

		m_currentInputStream = new DAFileInputStream(m_fileHelper, transactionSequence) {

			@Override
			public void close() throws IOException {
				m_currentInputStream = null;
				super.close();
			}
		};
		return m_currentInputStream;
	}

	@Override
	public OutputStream createOutputStream() throws IOException {
		checkForOpenStream();

		if (m_deviceContext.getTransactionPool() == null) {
			throw new IOException("Transaction pool is null");
		}

		// Secured when the file's user level, taken from its write access reference, ranks above
		// RUN.
		boolean cecured = getUserLevel().compareTo(DAUserLevel.RUN) > 0;
		final ITransactionSequence l_transactionSequence = m_deviceContext.getTransactionPool().getTransactionSequence(DEFAULT_AUTHENTIFICATION_TIMEOUT, cecured);

		try {
			l_transactionSequence.beginSequence();
			m_currentOutputStream = new DAFileOutputStream(m_fileHelper, l_transactionSequence) {

				@Override
				public void close() throws IOException {
					m_currentOutputStream = null;
					l_transactionSequence.endSequence();
					super.close();
				}
			};
			return m_currentOutputStream;
		} catch (Napi4Exception e) {

			throw new IOException(e.getMessage());
		} catch (IOException e) {
			l_transactionSequence.endSequence();
			throw e;
		}
	}

	OutputStream createOutputStream(ITransactionSequence transactionSequence) throws IOException {
		checkForOpenStream();

		m_currentOutputStream = new DAFileOutputStream(m_fileHelper, transactionSequence) {

			@Override
			public void close() throws IOException {
				m_currentOutputStream = null;
				super.close();
			}
		};
		return m_currentOutputStream;
	}

	private void checkForOpenStream() throws IOException {
		if (m_currentInputStream != null) {
			throw new IOException("The current InputStream is not null!");
		} else if (m_currentOutputStream != null) {
			throw new IOException("The current OutputStream is not null!");
		}
	}

	public IDAFileHelper getFileHelper() {
		return m_fileHelper;
	}

	@Override
	public int getSize() throws IOException {
		// Counts the bytes by reading the entire file in 1024-byte chunks through a new stream, so
		// it throws if another stream is already open.
		InputStream inputStream = this.createInputStream();
		byte[] buffer = new byte[1024];

		ByteBuffer byteBuffer = new ByteBuffer();
		int size;
		try {
			while (true) {
				size = inputStream.read(buffer);
				if (size == -1) {
					break;
				} else {
					byteBuffer.append(buffer, 0, size);
				}
			}
		} finally {
			inputStream.close();
		}
		return byteBuffer.getSize();
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

}
