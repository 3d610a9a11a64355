/*
 * Passes bytes from the wrapped stream through unchanged, reporting every chunk read to the packet
 * connection listener as raw data. readPacket forms a packet from whatever arrives together.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class NonFilteringInputStream extends FilterInputStream implements IPacketFilterInputStream {

	private static final int				TMPBUF_SIZE				= 1024;

	/**
	 * Holds up to 1024 bytes per chunk and is shared by readPacket and the single-byte read.
	 */
	private final byte[]						m_tmpBuf					= new byte[TMPBUF_SIZE];

	private final ByteBuffer				m_reportBuf				= new ByteBuffer();

	private final PacketConnectionListener	m_packetConnectionListener;

	/**
	 * Matches the constructor signature Packet2StreamConverter looks up by reflection; the state
	 * listener, timeout observer and busy timeout are not used.
	 */
	public NonFilteringInputStream(final InputStream in,
			final PacketConnectionListener packetConnectionListener,
			final IRxStateListener rxStateListener,
			final ITimeoutObserver timeoutObserver, final int busyTimeout) {
		super(in);
		m_packetConnectionListener = packetConnectionListener;
	}

	@Override
	public void readPacket(final ByteBuffer buf) throws IOException {
		int bytesRead = 0;
		// The first read blocks until data or end of stream. The loop stops once available()
		// reports nothing pending. At end of stream buf may stay unchanged, and an empty packet is
		// what ends the worker loop.
		while ((bytesRead = this.read(m_tmpBuf)) != -1) {
			buf.append(m_tmpBuf, 0, bytesRead);
			if (this.available() <= 0) {
				break;
			}
		}
	}

	@Override
	public int read() throws IOException {
		final int b = super.read();
		if (b != -1) {
			m_tmpBuf[0] = (byte) b;
			reportReceived(m_tmpBuf, 0, 1);
		}
		return b;
	}

	@Override
	public int read(final byte[] b) throws IOException {
		return this.read(b, 0, b.length);
	}

	@Override
	public int read(final byte[] b, final int off, final int len)
			throws IOException {
		final int nbOfBytesRead = super.read(b, off, len);
		if (nbOfBytesRead > 0) {
			reportReceived(b, off, nbOfBytesRead);
		}
		return nbOfBytesRead;
	}

	/**
	 * m_reportBuf is reset and refilled on each read, so the listener sees contents that the next
	 * read overwrites.
	 */
	private void reportReceived(final byte[] buf, final int off, final int len) {
		m_reportBuf.reset();
		m_reportBuf.append(buf, off, len);
		m_packetConnectionListener.receivingRawData(m_reportBuf);
	}

}
