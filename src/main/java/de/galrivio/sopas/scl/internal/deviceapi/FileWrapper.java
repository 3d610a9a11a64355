/*
 * Wraps a FileImpl and adds an online check and an observer-driven retry loop to stream creation.
 * The public create methods request a secured transaction sequence when the file's user level
 * ranks above RUN and pass it to the package-private variants. Those try to open the delegate
 * stream, then let the device context's connection observer decide whether to return the result,
 * rethrow the error or try again. Without an observer, the error is thrown or the stream returned
 * directly. The remaining members forward to the delegate.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents a specific type Implementation of IDAFile.
 * Every instance of this class represents a file on the device.
 */
final class FileWrapper implements IDAFile {

	private static final int DEFAULT_AUTHENTIFICATION_TIMEOUT = 2000;

	private final FileImpl m_delegate;
	private final IDeviceContext m_deviceContext;

	FileWrapper(FileImpl delegate, IDeviceContext deviceContext) {
		m_delegate = delegate;
		m_deviceContext = deviceContext;
	}

	@Override
	public boolean isAvailable() {
		return m_delegate.isAvailable();
	}

	@Override
	public String getName() {
		return m_delegate.getName();
	}

	@Override
	public boolean isWritable() {
		return m_delegate.isWritable();
	}

	@Override
	public DAUserLevel getUserLevel() {
		return m_delegate.getUserLevel();
	}

	@Override
	public String getFileName() {
		return m_delegate.getFileName();
	}

	@Override
	public InputStream createInputStream() throws IOException {
		boolean cecured = getUserLevel().compareTo(DAUserLevel.RUN) > 0;

		ITransactionSequence transactionSequence = m_deviceContext.getTransactionPool().getTransactionSequence(DEFAULT_AUTHENTIFICATION_TIMEOUT, cecured);

		return createInputStream(transactionSequence);
	}

	InputStream createInputStream(ITransactionSequence transactionSequence) throws IOException {

		IOException ioe;
		InputStream data;
		while (true) {
			ioe = null;
			data = null;

			try {
				// Being offline is turned into an IOException so that it takes the same observer
				// path as a failed open.
				if (m_deviceContext.getOnlineState()) {
					data = m_delegate.createInputStream(transactionSequence);
				}else{
					throw new IOException("The device " +m_deviceContext.getDeviceInfo()+" has the online state " + m_deviceContext.getOnlineState()+". Reading a file is not permitted.");
				}
			} catch (IOException ioex) {
				ioe = ioex;
			}

			ConnectionObserver connectionObserver = m_deviceContext.getConnectionObserver();
			if (connectionObserver == null) {
				if (ioe != null) {
					throw ioe;
				}
				break;
			}

			// The observer receives the hub address, this wrapper, and the error (or null on
			// success). PASS returns the stream, which is null if opening failed; THROW rethrows
			// the error; any other instruction loops and tries again with both values reset.
			ConnectionObserver.Instruction instruction = connectionObserver.reportReadFile(Util.fromHubAddress(m_deviceContext.getHubAddress()), this, ioe);
			switch(instruction) {
			case PASS:
				return data;
			case THROW:
				throw ioe;
			default:
				//do a retry
			}
		}

		return data;
	}

	@Override
	public OutputStream createOutputStream() throws IOException {
		boolean cecured = getUserLevel().compareTo(DAUserLevel.RUN) > 0;

		ITransactionSequence transactionSequence = m_deviceContext.getTransactionPool().getTransactionSequence(DEFAULT_AUTHENTIFICATION_TIMEOUT, cecured);

		return createOutputStream(transactionSequence);
	}

	OutputStream createOutputStream(ITransactionSequence transactionSequence) throws IOException {

		IOException ioe;
		OutputStream data;
		while (true) {
			ioe = null;
			data = null;

			try {
				if (m_deviceContext.getOnlineState()) {
					data = m_delegate.createOutputStream(transactionSequence);
				}else{
					throw new IOException("The device " +m_deviceContext.getDeviceInfo()+" has the online state " + m_deviceContext.getOnlineState()+". Writing a file is not permitted.");
				}
			} catch (IOException ioex) {
				ioe = ioex;
			}

			ConnectionObserver connectionObserver = m_deviceContext.getConnectionObserver();
			if (connectionObserver == null) {
				if (ioe != null) {
					throw ioe;
				}
				break;
			}

			// Same protocol as reading, reported through reportWriteFile.
			ConnectionObserver.Instruction instruction = connectionObserver.reportWriteFile(Util.fromHubAddress(m_deviceContext.getHubAddress()), this, ioe);
			switch(instruction) {
			case PASS:
				return data;
			case THROW:
				throw ioe;
			default:
				//do a retry
			}
		}

		return data;
	}


	/**
	 * Gives the upload and download operations access to the file helper, which they use to size
	 * their copy buffers to one segment.
	 */
	FileImpl getDelegate() {
		return m_delegate;
	}

	@Override
	public int getSize() throws IOException {
		return m_delegate.getSize();
	}

}
