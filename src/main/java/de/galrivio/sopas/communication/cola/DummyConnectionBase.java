package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.io.IOException;

/**
 * Base class for any Dummy Connection.
 */
class DummyConnectionBase implements IConnectable, IErrorAble {

	private ErrorListenerSupport m_errorListenerSupport = new ErrorListenerSupport();
	private int m_connectCnt = 0;
	
	
	/**
	 * Creates a new instance.
	 */
	DummyConnectionBase() {
		// nothing to do
	}


	/**
	 * {@inheritDoc}
	 */
	public final void connect() throws IOException {
		m_connectCnt++;
	}
	

	/**
	 * {@inheritDoc}
	 */
	public final void disconnect() throws IOException {
		Assert.evalAssertion(--m_connectCnt >= 0);
	}
	

	/**
	 * Call to disconnect regardless of number of connections.
	 */
	final void disconnectAll() {
		m_connectCnt = 0;
	}


	/**
	 * {@inheritDoc}
	 */
	public final boolean isConnected() {
		return m_connectCnt > 0;
	}

	
	/**
	 * Get the connect count. This is how often you have to call disconnect
	 * until this class is not connected any more.
	 * 
	 * @return connect count; must be greater or equals to zero.
	 */
	final int getConnectCnt() {
		return m_connectCnt;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public final void addErrorListener(IErrorListener listener) {
		m_errorListenerSupport.addListener(listener);
	}

	
	/**
	 * {@inheritDoc}
	 */
	public final void removeErrorListener(IErrorListener listener) {
		m_errorListenerSupport.removeListener(listener);
	}


	/**
	 * Get the error listener support.
	 * 
	 * @return error listener support; never null.
	 */
	public final ErrorListenerSupport getErrorListenerSupport() {
		return m_errorListenerSupport;
	}
}
