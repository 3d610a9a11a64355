/*
 * Accumulates byte and transaction counts from driver exchanges while enabled. Every method is
 * synchronized, so counts stay consistent when read from another thread.
 */
package de.galrivio.iolink.communication.silink.driver;

/**
 * Represents collected statistics for the D2xx driver.
 */
public class D2xxStats
{
	private long m_bytesWritten;
	private long m_bytesRead;
	private int m_transactions;

	private boolean m_enabled;

	synchronized void addTransaction(final long bytesToWrite, final long bytesRead)
	{
		// Calls made while disabled are ignored entirely.
		if (m_enabled)
		{
			m_bytesWritten += bytesToWrite;
			m_bytesRead += bytesRead;
			m_transactions++;
		}
	}

	public synchronized boolean isEnabled()
	{
		return m_enabled;
	}

	public synchronized void setEnabled(boolean enabled)
	{
		m_enabled = enabled;
	}

	/**
	 * Clears the counters but leaves the enabled flag unchanged.
	 */
	public synchronized void reset()
	{
		m_bytesWritten = 0;
		m_bytesRead = 0;
		m_transactions = 0;
	}

	@Override
	public synchronized String toString()
	{
		return String.format("%d transactions (%d bytes written, %d bytes read)", m_transactions, m_bytesWritten, m_bytesRead);
	}
}
