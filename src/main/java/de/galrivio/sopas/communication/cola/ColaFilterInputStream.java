/*
 * Turns a raw byte stream into a stream of whole packets. A reader thread copies bytes from the
 * wrapped stream into a bounded raw ring buffer. Each available() call asks the subclass's
 * findNextPacket to cut the next packet out of that raw data into a filtered buffer, and read()
 * drains that buffer. If raw data is left over but no packet can be cut, a timeout callback is
 * scheduled that discards the raw data, and a later successful cut cancels it. Buffer contents are
 * guarded by m_sync, and threads wake each other with wait/notify on m_rawData; close() stops the
 * thread and cancels any pending callback.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.AdaptiveByteRingBuffer;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.IByteRingBuffer;
import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract class ColaFilterInputStream extends FilterInputStream
		implements IPacketFilterInputStream {
	private static final Logger LOG = Logger
			.getLogger(ColaFilterInputStream.class.getName());

	/**
	 * Temporary buffer size for read operations.
	 */
	private static final int TMP_BUFSIZE = 0x8000;

	/**
	 * Upper bound in milliseconds of each wait on m_rawData's monitor, so waiters recheck buffer
	 * state and reader thread liveness even when no notify arrives.
	 */
	private static final long WAIT_TICK = 200;

	/**
	 * Pool of ByteBuffer objects; every method that borrows one returns it in a finally block.
	 */
	private static final RecycleBin RECYCLE_BIN = RecycleBin
			.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);

	/**
	 * Temporary receive buffer.
	 * 
	 * @see #TMP_BUFSIZE
	 */
	private final byte[] m_tmpBuf = new byte[TMP_BUFSIZE];

	/**
	 * Synchronization object for atomic operations on this object.
	 */
	protected final Object m_sync = new Object();

	/**
	 * Start time.
	 */
	private long m_startTime = -1;

	/**
	 * Receives both every raw chunk read by the reader thread and every block dropped by
	 * dropInvalidData.
	 */
	private final PacketConnectionListener m_connectionListener;

	private final ITimeoutObserver m_timeoutObserver;

	/**
	 * Delay handed to the timeout observer when an incomplete frame is left in the raw buffer.
	 */
	private final long m_fragmentationTimeout;

	protected final IRxStateListener m_rxStateListener;

	/**
	 * Bytes received by the reader thread but not yet consumed by findNextPacket; its monitor also
	 * serves as the wait/notify channel between the reader thread and consumers.
	 */
	protected final IByteRingBuffer m_rawData;

	/**
	 * Remaining bytes of the current extracted packet; a new packet is only extracted once this is
	 * empty.
	 */
	protected final IByteRingBuffer m_filteredPacket;

	private static final int CALLBACK_SCHEDULED = 0;

	private static final int CALLBACK_NOT_SCHEDULED = 1;

	private final TimeoutCallback m_timeoutCallback;

	/**
	 * Guarded by m_timeoutCallback's monitor; lets each schedule and cancel happen only once per
	 * pending callback.
	 */
	private int m_timeoutCallbackState;

	private final ReaderThread m_readerThread;

	ColaFilterInputStream(InputStream in,
			PacketConnectionListener connectionListener,
			IRxStateListener rxStateListener, ITimeoutObserver timeoutObserver,
			int fragmentationTimeout, int maxFrameSize) {
		super(in);

		LOG.log(Level.FINE, "Creating instance");

		Assert.evalAssertion(in != null);
		Assert.evalAssertion(timeoutObserver != null);
		Assert.evalAssertion(connectionListener != null);
		Assert.evalAssertion(fragmentationTimeout > 0);
		Assert.evalAssertion(maxFrameSize > 0);

		m_connectionListener = connectionListener;
		m_timeoutObserver = timeoutObserver;
		m_fragmentationTimeout = fragmentationTimeout;

		m_rxStateListener = rxStateListener;

		m_rawData = new AdaptiveByteRingBuffer(maxFrameSize);
		m_filteredPacket = new AdaptiveByteRingBuffer(maxFrameSize);

		m_timeoutCallback = new TimeoutCallback();
		m_timeoutCallbackState = CALLBACK_NOT_SCHEDULED;

		m_startTime = System.currentTimeMillis();

		m_readerThread = new ReaderThread();
		// The reader thread starts inside this constructor, before any subclass constructor body
		// runs; it touches only fields set above.
		m_readerThread.start();
	}

	/**
	 * @brief Reads the next byte of data from the input stream.
	 * 
	 * Blocks until filtered packet data is available.
	 * 
	 * @see IPacketFilterInputStream#read()
	 */
	@Override
	public final int read() throws IOException {
		byte[] ch = new byte[1];
		// Masking with 0xff keeps the result in 0..255, e.g. the Java byte -2 becomes 254.
		return (read(ch, 0, 1) != -1) ? (ch[0] & 0xff) : -1;
	}

	/**
	 * @see IPacketFilterInputStream#read(byte[])
	 */
	@Override
	public final int read(byte[] data) throws IOException {
		return read(data, 0, data.length);
	}

	/**
	 * @see IPacketFilterInputStream#read(byte[], int, int)
	 */
	@Override
	public final int read(byte[] data, int offset, int length)
			throws IOException {
		if (length == 0) {
			return 0;
		}

		if (length < 0 || offset < 0 || data.length < offset + length) {
			throw new IndexOutOfBoundsException();
		}

		// Each waitForData waits at most one tick and throws once the reader thread has ended, so
		// this loop ends either with data or with an exception.
		while (available() == 0) {
			waitForData();
		}

		// A read never crosses into the next packet: with 10 bytes left in the packet and length
		// 64, 10 bytes are returned.
		int bytesReturned = Math.min(available(), length);

		ByteBuffer buf = (ByteBuffer) RECYCLE_BIN.getObject();
		try {
			// Peek and deallocate happen together under m_sync, so neither available() nor the
			// timeout callback sees a half-removed chunk.
			synchronized (m_sync) {
				m_filteredPacket.peek(buf, 0, bytesReturned);
				m_filteredPacket.deallocate(bytesReturned);
			}

			buf.copyInto(data, 0, offset, bytesReturned);

			if (LOG.isLoggable(Level.FINER)) {
				LOG.log(Level.FINER, "outgoing [" + getTimestamp() + "]: "
						+ buf);
			}
		} finally {
			RECYCLE_BIN.putObject(buf);
		}

		return bytesReturned;
	}

	/**
	 * @brief Returns the number of bytes of the current filtered packet,
	 *        filtering out the next packet from the raw data if needed.
	 */
	@Override
	public int available() throws IOException {
		synchronized (m_rawData) {
			// While the wrapped stream still reports unread bytes and the raw buffer has room,
			// this gives the reader thread time to move them in, so findNextPacket sees as much
			// data as possible.
			while (in.available() > 0
					&& m_rawData.getSize() < m_rawData.getMaxSize()) {
				// there are still data to be retrieved
				waitForData();
			}
		}

		synchronized (m_sync) {

			if (m_filteredPacket.getSize() == 0 && m_rawData.getSize() > 0) {
				/*
				 * there is raw data available; try do filter out the next
				 * packet
				 */
				ByteBuffer tmp = (ByteBuffer) RECYCLE_BIN
						.getObject();
				try {
					int rawDataSize = m_rawData.getSize();
					findNextPacket(m_rawData, tmp);
					// A packet counts only if findNextPacket both consumed raw bytes and produced
					// output; bytes consumed without output, such as those removed by
					// dropInvalidData, fall through to the else branch.
					if (m_rawData.getSize() != rawDataSize
							&& tmp.getSize() > 0) {
						m_filteredPacket.put(tmp);
						synchronized (m_timeoutCallback) {
							if (m_timeoutCallbackState == CALLBACK_SCHEDULED) {
								m_timeoutObserver.cancel(m_timeoutCallback);
								m_timeoutCallbackState = CALLBACK_NOT_SCHEDULED;
							}
						}

						if (m_rxStateListener != null) {
							if (m_rawData.getSize() == 0) {
								// no raw data left
								m_rxStateListener.stateChanged(IRxStateListener.STATE_IDLE);
							}
						}

						// Wakes the reader thread, which may be waiting for space in a full raw
						// buffer.
						synchronized (m_rawData) {
							m_rawData.notify();
						}
					} else if (m_rawData.getSize() > 0) {
						// Raw data remains without a complete packet; if none completes before the
						// timeout fires, the callback discards it.
						synchronized (m_timeoutCallback) {
							if (m_timeoutCallbackState == CALLBACK_NOT_SCHEDULED) {
								m_timeoutObserver.schedule(m_timeoutCallback,
										m_fragmentationTimeout);
								m_timeoutCallbackState = CALLBACK_SCHEDULED;
							}
						}
					}
				} finally {
					RECYCLE_BIN.putObject(tmp);
				}
			}

			if (LOG.isLoggable(Level.FINEST)) {
				LOG.log(Level.FINEST, "available() == "
						+ m_filteredPacket.getSize());
			}
			return m_filteredPacket.getSize();
		}
	}

	/**
	 * @brief Reads out a complete filtered SOPAS packet into the given buffer.
	 * 
	 * @see IPacketFilterInputStream#readPacket(ByteBuffer)
	 */
	@Override
	public final void readPacket(ByteBuffer buf) throws IOException {
		int ch;
		int bytesInFilteredPacket;

		if ((ch = read()) == -1) {
			/*
			 * there is no SOPAS packet data available
			 */
			return;
		}

		buf.append((byte) (ch & 0xff));

		// Collects the rest of the current packet; since read is capped by available(), buf ends
		// with exactly this one packet.
		for (bytesInFilteredPacket = available(); bytesInFilteredPacket > 0; bytesInFilteredPacket -= ch) {
			ch = read(m_tmpBuf);
			buf.append(m_tmpBuf, 0, ch);
		}
	}

	/**
	 * @brief Should be called by all clients of this class to properly close
	 *        all underlying streams.
	 * 
	 * @see IPacketFilterInputStream#close()
	 */
	@Override
	public final void close() throws IOException {
		try {
			// The overridden interrupt closes the wrapped stream first, so a reader thread blocked
			// in read is released; join then waits for it to end.
			m_readerThread.interrupt();
			m_readerThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			LOG.log(Level.FINE, "Closing instance");
		}

		// Cancels a pending callback so it cannot fire after the stream is closed.
		synchronized (m_timeoutCallback) {
			if (m_timeoutCallbackState == CALLBACK_SCHEDULED) {
				m_timeoutObserver.cancel(m_timeoutCallback);
				m_timeoutCallbackState = CALLBACK_NOT_SCHEDULED;
			}
		}

		super.close();
	}

	/**
	 * As used by available(): remove the consumed bytes from rawData and append one packet to
	 * result; leaving rawData unchanged or result empty means no packet was found.
	 */
	protected abstract void findNextPacket(IByteRingBuffer rawData,
			ByteBuffer result);

	/**
	 * For findNextPacket implementations: reports the first length bytes to the connection
	 * listener, then removes them; it runs while available() holds m_sync.
	 */
	protected final void dropInvalidData(IByteRingBuffer inBuf, int length) {
		ByteBuffer invalidData = (ByteBuffer) RECYCLE_BIN
				.getObject();
		try {
			inBuf.peek(invalidData, 0, length);

			LOG.log(Level.FINER, "Dropping invalid data: " + invalidData);
			m_connectionListener.receivingInvalidData(invalidData);

			inBuf.deallocate(length);
		} finally {
			RECYCLE_BIN.putObject(invalidData);
		}
	}

	/**
	 * Waits one tick or until notified; if the reader thread has ended, throws an IOException
	 * caused by the reader's stored exception, which is null after end of stream or interrupt.
	 */
	protected void waitForData() throws IOException {
		try {
			synchronized (m_rawData) {
				m_rawData.wait(WAIT_TICK);
			}

			if (!m_readerThread.isAlive()) {
				throw new IOException(m_readerThread.getException());
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException();
		}
	}

	private String getTimestamp() {
		return Long.toString(System.currentTimeMillis() - m_startTime);
	}

	protected final int getMaxFrameSize() {
		return m_rawData.getMaxSize();
	}

	/**
	 * Discards the incomplete raw data under m_sync, so it never overlaps packet extraction; does
	 * nothing once the reader thread has ended.
	 */
	private final class TimeoutCallback implements Runnable {
		/**
		 * Performs a re-synchronization of the packet stream.
		 * 
		 */
		@Override
		public void run() {
			synchronized (m_sync) {
				if (!m_readerThread.isAlive()) {
					return; // package filter already dead; exit gracefully
				}

				try {
					LOG.log(Level.FINE, "Entered timeout callback"
							+ " (" + Thread.currentThread().getName() + ")");

					// discard the incomplete raw data
					synchronized (m_rawData) {
						m_rawData.reset();
					}
				} finally {
					synchronized (m_timeoutCallback) {
						m_timeoutCallbackState = CALLBACK_NOT_SCHEDULED;
					}

					LOG.log(Level.FINE, "Leaving timeout callback"
							+ " (" + Thread.currentThread().getName() + ")");
				}
			}
		}
	}

	/**
	 * Loops until interrupted: waits while the raw buffer is full, reads chunks bounded by the
	 * free space until the wrapped stream reports nothing available, appends them under m_sync and
	 * notifies waiters. It ends on end of stream, on interrupt, or on an IOException that it
	 * stores for waitForData.
	 */
	private final class ReaderThread extends Thread {
		private IOException m_exception = null;

		public ReaderThread() {
			super("PacketFilter");
		}

		@Override
		public void run() {
			try {
				byte tmpBuf[] = new byte[TMP_BUFSIZE];

				ByteBuffer buf = new ByteBuffer();

				while (!isInterrupted()) {
					synchronized (m_rawData) {
						while (m_rawData.getSize() == m_rawData.getMaxSize()) {
							m_rawData.wait(WAIT_TICK);
						}
					}

					// Free space is taken once per round, and the inner loop caps buf by it so put
					// cannot overflow: with max 1000 and size 900, allowedFragment = min(32768,
					// 100 - 0) = 100.
					int bytesRemaining = m_rawData.getMaxSize()
							- m_rawData.getSize();
					try {
						do {
							int allowedFragment = Math.min(tmpBuf.length,
									bytesRemaining - buf.getSize());
							if (allowedFragment == 0) {
								break; // buffer is full
							}
							int bytesReceived = ColaFilterInputStream.this.in
									.read(tmpBuf, 0, allowedFragment);
							if (bytesReceived == -1) {
								// Ends the thread without an exception; waitForData then throws an
								// IOException with a null cause.
								return; // end of stream
							}
							buf.append(tmpBuf, 0, bytesReceived);
						} while (ColaFilterInputStream.this.in.available() > 0);

						synchronized (m_sync) {
							// BUSY is reported only on the transition from an empty raw buffer.
							if (m_rxStateListener != null
									&& m_rawData.getSize() == 0) {
								// raw data starts arriving
								m_rxStateListener.stateChanged(IRxStateListener.STATE_BUSY);
							}

							if (LOG.isLoggable(Level.FINER)) {
								LOG.log(Level.FINER, "incoming ["
										+ getTimestamp() + "]: " + buf);
							}

							m_rawData.put(buf);
						}

						m_connectionListener.receivingRawData(buf);

						synchronized (m_rawData) {
							m_rawData.notify();
						}
					} finally {
						// buf is reused each round and is cleared even when a step throws.
						buf.reset();
					}
				}
			} catch (InterruptedException e) {
			} catch (InterruptedIOException e) {
			} catch (IOException e) {
				// Stores the failure and wakes waiters at once, so they raise it without waiting
				// out a tick.
				LOG.log(Level.FINE, e.toString());
				m_exception = e;
				synchronized (m_rawData) {
					m_rawData.notify();
				}
			}
		}

		@Override
		public void interrupt() {
			Safely.close(ColaFilterInputStream.this.in);
			super.interrupt();
		}

		IOException getException() {
			return m_exception;
		}
	}
}
