/*
 * Extracts complete CoLa-2 frames from the raw bytes that ColaFilterInputStream buffers from the
 * wrapped stream. findNextPacket scans the raw ring buffer, dropping one byte at a time until it
 * starts with START_FIELD. It then reads the length field and copies header and content into the
 * target once the whole frame has arrived. available() first pulls pending input into m_rawData,
 * then, under m_sync, tries to extract one packet when none is pending, stores it in
 * m_filteredPacket and notifies waiters on m_rawData. Scratch ByteBuffers come from a shared
 * RecycleBin and are returned in finally blocks.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.IByteRingBuffer;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Filters CoLa-2 packets from an {@link InputStream}.
 * 
 */
final class CoLa2FilterInputStream extends ColaFilterInputStream {

	private static final Logger LOG = Logger.getLogger(CoLa2FilterInputStream.class.getName());
	private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);
	/**
	 * Largest accepted frame: framing bytes plus 8290304 content bytes. A header announcing more
	 * is treated as invalid and skipped.
	 */
	static final int DEFAULT_MAX_FRAME_SIZE = CoLaUtil.COLA_2_FRAMING_LENGTH + 8290304;

	public CoLa2FilterInputStream(InputStream inputStream,
			PacketConnectionListener packetConnectionListener,
			IRxStateListener rxStateListener, ITimeoutObserver timeoutObserver,
			int fragmentationTimeout) {
		// Uses DEFAULT_MAX_FRAME_SIZE; the package-private overload takes any limit.
		this(inputStream, packetConnectionListener, rxStateListener,
				timeoutObserver, fragmentationTimeout, DEFAULT_MAX_FRAME_SIZE);
	}

	CoLa2FilterInputStream(InputStream inputStream,
			PacketConnectionListener packetConnectionListener,
			IRxStateListener rxStateListener, ITimeoutObserver timeoutObserver,
			int fragmentationTimeout, int maxFrameSize) {
		super(inputStream, packetConnectionListener, rxStateListener,
				timeoutObserver, fragmentationTimeout, maxFrameSize);
	}

	@Override
	protected void findNextPacket(IByteRingBuffer source, ByteBuffer target) {

		// Loops while at least one minimal frame fits in the buffer; if no complete frame is
		// found, target stays empty.
		while (source.getSize() >= CoLaUtil.COLA_2_FRAMING_LENGTH) {
			if (startsWithValidHeader(source)) {
				final ByteBuffer headerBuffer = (ByteBuffer) RECYCLE_BIN.getObject();
				final ByteBuffer contentBuffer = (ByteBuffer) RECYCLE_BIN.getObject();
				try {
					source.peek(headerBuffer, 0,CoLaUtil.COLA_2_TELEGRAM_HEADER.length);
					// The length is read from the header bytes that follow START_FIELD, up to the
					// end of COLA_2_TELEGRAM_HEADER.
					final int length = CoLaUtil.parseColaBUnsigned(
							headerBuffer, CoLaUtil.START_FIELD.length,CoLaUtil.COLA_2_TELEGRAM_HEADER.length- CoLaUtil.START_FIELD.length);
					// Total frame size; a content length of 10 gives 10 + COLA_2_FRAMING_LENGTH
					// bytes.
					final int cola2PacketSize = length + CoLaUtil.COLA_2_FRAMING_LENGTH;
					// An out-of-range size is treated as a false start field: only one byte is
					// dropped, and scanning resumes at the next byte.
					if (cola2PacketSize <= getMaxFrameSize()
							&& cola2PacketSize >= CoLaUtil.COLA_2_FRAMING_LENGTH) {
						// When the frame is incomplete the loop ends without consuming anything,
						// so a later call retries once more bytes arrive.
						if (cola2PacketSize <= source.getSize()) {
							source.peek(contentBuffer, CoLaUtil.COLA_2_TELEGRAM_HEADER.length,length);
							target.append(headerBuffer);
							target.append(contentBuffer);
							// Only header and content go into target, but deallocate removes the
							// whole frame length from source, including any framing bytes after
							// the header.
							source.deallocate(CoLaUtil.COLA_2_FRAMING_LENGTH
									+ length);
							if (LOG.isLoggable(Level.FINER)) {
								LOG.log(Level.FINER, "Found CoLa-2 packet: " + target);
							}
							// At most one packet is extracted per call.
							break;
						} else {
							break;
						}	
					} else {
						dropInvalidData(source, 1);
					}
				} finally {
					RECYCLE_BIN.putObject(headerBuffer);
					RECYCLE_BIN.putObject(contentBuffer);
				}
			} else {
				dropInvalidData(source, 1);
			}
		}
	}

	@Override
	public final int available() throws IOException {
		synchronized (m_rawData) {

			// Read more raw data.
			while (in.available() > 0
					&& m_rawData.getSize() < m_rawData.getMaxSize()) {
				waitForData();
			}
		}

		synchronized (m_sync) {

			// If there are no packets yet try to find a
			// packet from the buffered raw data.
			if (m_filteredPacket.getSize() == 0 && m_rawData.getSize() > 0) {

				final ByteBuffer buffer = (ByteBuffer) RECYCLE_BIN
						.getObject();
				try {
					final int rawSize = m_rawData.getSize();
					findNextPacket(m_rawData, buffer);

					// If we found a packet then notify the
					// readers and the producer thread.
					if (m_rawData.getSize() != rawSize
							&& buffer.getSize() > 0) {
						m_filteredPacket.put(buffer);

						// The listener hears STATE_IDLE only when the packet used up all buffered
						// raw data.
						if (m_rxStateListener != null
								&& m_rawData.getSize() == 0) {
							// No raw data left to process
							m_rxStateListener
									.stateChanged(IRxStateListener.STATE_IDLE);
						}

						// notify requires holding the m_rawData monitor, so it is taken here while
						// m_sync is still held.
						synchronized (m_rawData) {
							m_rawData.notify();
						}
					}
				} finally {
					RECYCLE_BIN.putObject(buffer);
				}
			}

			if (LOG.isLoggable(Level.FINEST)) {
				LOG.log(Level.FINEST,
						"available() == " + m_filteredPacket.getSize());
			}
			// Returns the bytes of the pending filtered packet, or 0 if none could be extracted.
			return m_filteredPacket.getSize();
		}
	}
		
	/**
	 * Compares the first START_FIELD.length bytes with START_FIELD without consuming them. The
	 * assertion requires that many bytes, which the caller's loop guard supplies when
	 * COLA_2_FRAMING_LENGTH is at least that long.
	 */
	private static boolean startsWithValidHeader(IByteRingBuffer source) {
		Assert.evalAssertion(source.getSize() >= CoLaUtil.START_FIELD.length);
		final ByteBuffer headerBuffer = (ByteBuffer) RECYCLE_BIN.getObject();
		try {
			source.peek(headerBuffer, 0, CoLaUtil.START_FIELD.length);
			for (int i = 0; i < CoLaUtil.START_FIELD.length; i++) {
				if (headerBuffer.getByteAt(i) != CoLaUtil.START_FIELD[i]) {
					return false;
				}
			}
			return true;
		} finally {
			RECYCLE_BIN.putObject(headerBuffer);
		}
	}

	
}
