/*
 * Turns a stream connection into a packet connection. sendPacket writes and flushes each packet to
 * the output stream. On input, a filter stream built by reflection cuts packets, and a worker
 * thread passes them to the connection listeners. connect opens the stream, builds the filter and
 * starts the worker. disconnect closes the worker's input, joins it and then disconnects the
 * stream. The connection counts as connected only while the stream is connected and a worker
 * exists. sendPacket, connect, disconnect and isConnected all synchronize on the instance.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;
import de.galrivio.sopas.utils.timeout.TimeoutObserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

class Packet2StreamConverter extends PacketConnectionBase {

	/**
	 * Busy timeout in milliseconds passed to the filter when BUSY_TIMEOUT is absent.
	 */
	private static final int							DEFAULT_FRAGMENTATION_TIMEOUT	= 1000;

	private static final Logger						LOG														= Logger
																															.getLogger(Packet2StreamConverter.class
																																									.getName());

	/**
	 * Pool of ByteBuffers reused for received packets instead of allocating one per packet.
	 */
	private static final RecycleBin				RECYCLE_BIN														=
																															RecycleBin
																																																											.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);

	/**
	 * Send buffer that only grows and is reused across calls under the instance lock.
	 */
	private byte[]										m_txBuf;

	protected final IStreamConnection			m_streamConnection;

	private final ConnectInfo							m_connectInfo;

	/**
	 * The class must have a public constructor taking (InputStream, PacketConnectionListener,
	 * IRxStateListener, ITimeoutObserver, int); otherwise connect fails with an IOException.
	 */
	private final Class<? extends IPacketFilterInputStream>	m_filterInputStreamClass;

	private IRxStateListener								m_rxStateListener;

	private Worker										m_worker;

	Packet2StreamConverter(final IStreamConnection streamConnection,
			final Class<? extends IPacketFilterInputStream> filterInputStreamClass,
			final ConnectInfo connectInfo) {
		super();
		Assert.evalAssertion(streamConnection != null);
		Assert.evalAssertion(connectInfo != null);
		m_streamConnection = streamConnection;
		m_connectInfo = connectInfo;
		m_filterInputStreamClass = filterInputStreamClass;

		m_rxStateListener = null;
		m_worker = null;
	}

	/**
	 * Must be set before connect, because the filter receives the value when it is created.
	 */
	void setRxStateListener(final IRxStateListener rxStateListener) {
		m_rxStateListener = rxStateListener;
	}

	@Override
	public synchronized void sendPacket(final ByteBuffer buf) throws IOException {
		if (LOG.isLoggable(Level.FINEST)) {
			LOG.log(Level.FINEST, "entering  isConnected() == {0}",
					isConnected());
		}
		Assert.evalAssertion(Thread.holdsLock(this),
				"Method sendPacket() misses lock. Add 'synchronized' to method signature.");
		if (!isConnected()) {
			throw new IOException("ERR_NO_CONNECTION");
		}
		try {
			try {
				// The packet is copied into an array for the stream write. The listener is told
				// about the packet before the bytes are written.
				m_txBuf = resizeBuf(m_txBuf, buf.getSize());
				buf.copyInto(m_txBuf, 0, 0, buf.getSize());
				this.getConnectionListenerSupport().sendingPacket(buf);
				m_streamConnection.getOutputStream().write(m_txBuf, 0,
						buf.getSize());
				m_streamConnection.getOutputStream().flush();
				if (LOG.isLoggable(Level.FINE)) {
					LOG.log(Level.FINE, "sending " + buf);
				}
			} catch (final IOException ex) {
				LOG.log(Level.INFO, ex.toString());
				throw ex;
			} catch (final NullPointerException ex) {
				throw new IOException("ERR_NO_CONNECTION");
			}
		}
		finally {
			if (LOG.isLoggable(Level.FINEST)) {
				LOG.log(Level.FINEST, "leaving  isConnected() == {0}",
						isConnected());
			}
		}
	}

	/**
	 * Reuses the array when it is big enough: a 64-byte buffer serves a 40-byte packet. A 100-byte
	 * packet gets a new 100-byte array with the old bytes copied in.
	 */
	private byte[] resizeBuf(final byte[] buf, final int newSize) {
		if ((buf != null) && (buf.length >= newSize)) {
			return buf;
		}
		final byte[] newBuf = new byte[newSize];
		if (buf != null) {
			System.arraycopy(buf, 0, newBuf, 0, buf.length);
		}
		return newBuf;
	}

	@Override
	public synchronized void connect() throws IOException {
		LOG.log(Level.FINE, "entering  isConnected() == {0} [{1}]",
				new Object[] { isConnected(), Thread.currentThread().getName() });
		if (isConnected()) {
			return;
		}
		try {
			m_streamConnection.connect();

			final IPacketFilterInputStream inputStream = createFilterInputStream();
			if (inputStream == null) {
				throw new IOException("Can't create filter class ["
						+ m_filterInputStreamClass.getName() + "]");
			}

			m_worker = new Worker(inputStream);
			m_worker.start();

		}
		finally {
			LOG.log(Level.FINE, "leaving  isConnected() == {0} [{1}]",
					new Object[] { isConnected(),
							Thread.currentThread().getName() });
		}
	}

	private IPacketFilterInputStream createFilterInputStream() throws IOException {
		IPacketFilterInputStream inputStream;
		try {
			// BUSY_TIMEOUT must parse as an integer; a NumberFormatException here is not converted
			// to an IOException.
			final Integer busyTimeout = m_connectInfo
					.containsKey("BUSY_TIMEOUT") ? new Integer(
					(String) m_connectInfo.get("BUSY_TIMEOUT"))
					: new Integer(DEFAULT_FRAGMENTATION_TIMEOUT);

			final Class<?>[] ctorSignature = { InputStream.class,
					PacketConnectionListener.class, IRxStateListener.class,
					ITimeoutObserver.class, int.class };

			final Constructor<? extends IPacketFilterInputStream> ctor = m_filterInputStreamClass
					.getConstructor(ctorSignature);

			// RawReceiceListener forwards raw and invalid data from the filter to this
			// connection's own listeners.
			final Object[] ctorParams = { m_streamConnection.getInputStream(),
					new RawReceiceListener(), m_rxStateListener,
					TimeoutObserver.getInstance(), busyTimeout };

			inputStream = ctor.newInstance(ctorParams);
		} catch (final SecurityException e) {
			throw new IOException("Can't create filter class ["
					+ m_filterInputStreamClass.getName() + "]");
		} catch (final NoSuchMethodException e) {
			throw new IOException("Can't create filter class ["
					+ m_filterInputStreamClass.getName() + "]");
		} catch (final IllegalArgumentException e) {
			throw new IOException("Can't create filter class ["
					+ m_filterInputStreamClass.getName() + "]");
		} catch (final InstantiationException e) {
			throw new IOException("Can't create filter class ["
					+ m_filterInputStreamClass.getName() + "]");
		} catch (final IllegalAccessException e) {
			throw new IOException("Can't create filter class ["
					+ m_filterInputStreamClass.getName() + "]");
		} catch (final InvocationTargetException e) {
			throw new IOException("Can't create filter class ["
					+ m_filterInputStreamClass.getName() + "]");
		}
		return inputStream;
	}

	@Override
	public synchronized void disconnect() throws IOException {
		LOG.log(Level.FINE, "entering  isConnected() == {0} [{1}]",
				new Object[] { isConnected(), Thread.currentThread().getName() });
		try {
			// Worker.interrupt closes the input stream first so a blocked read returns, and join
			// waits until the thread has ended. An interrupt during join restores the caller's
			// interrupt status.
			if (m_worker != null) {
				try {
					m_worker.interrupt();
					m_worker.join();
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			if (m_streamConnection.isConnected()) {
				m_streamConnection.disconnect();
			}
		}
		finally {
			LOG.log(Level.FINE, "leaving  isConnected() == {0} [{1}]",
					new Object[] { isConnected(),
							Thread.currentThread().getName() });
		}
	}

	@Override
	public synchronized boolean isConnected() {
		// Both conditions are needed: a connected stream with no running worker would never
		// deliver received packets.
		return m_streamConnection.isConnected() && (m_worker != null);
	}

	private final class Worker extends Thread {

		private final IPacketFilterInputStream	m_inputStream;

		public Worker(final IPacketFilterInputStream inputStream) {
			super(Packet2StreamConverter.class.getName() + "-Worker");
			m_inputStream = inputStream;
		}

		@Override
		public void run() {
			try {
				// The loop ends on interrupt, on a disconnected stream, on an empty packet (end of
				// stream) or on an exception. Each buffer goes back to the pool in finally, so
				// listeners must not keep it after receivingPacket returns.
				while (!isInterrupted()) {
					Assert.evalAssertion(m_streamConnection != null);
					if (!m_streamConnection.isConnected()) {
						return;
					}
					final ByteBuffer packet = (ByteBuffer) RECYCLE_BIN
							.getObject();
					try {
						m_inputStream.readPacket(packet);
						if (packet.getSize() == 0) {
							return;
						}
						if (LOG.isLoggable(Level.FINE)) {
							LOG.log(Level.FINE, "received " + packet);
						}
						getConnectionListenerSupport().receivingPacket(packet);
					} finally {
						RECYCLE_BIN.putObject(packet);
					}
				}
			} catch (final InterruptedIOException e) {
				return;
			} catch (final IOException e) {
				LOG.log(Level.FINE, e.toString());
				getErrorListenerSupport().onError("ERR_COMMUNICATION", e);
			} finally {
				Safely.close(m_inputStream);
			}
		}

		@Override
		public void interrupt() {
			Safely.close(m_inputStream);
			super.interrupt();
		}
	}

	private final class RawReceiceListener
			extends PacketConnectionListener {

		@Override
		public void receivingRawData(final ByteBuffer rawData) {
			Packet2StreamConverter.this.getConnectionListenerSupport()
					.receivingRawData(rawData);
		}

		@Override
		public void receivingInvalidData(final ByteBuffer rawData) {
			Packet2StreamConverter.this.getConnectionListenerSupport()
					.receivingInvalidData(rawData);
		}
	}

}
