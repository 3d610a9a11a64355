/*
 * In-memory file whose contents live in a growable byte buffer. Only one stream, input or output,
 * may be open at a time; each stream clears its own field on close. Opening an output stream
 * empties the buffer first, so writes always replace the contents and never append.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File implementation for in memory devices.
 */
public class InMemoryFile implements IDAFile {

	private final IFileType m_fileType;
	private final ByteBuffer m_byteBuffer;
	/**
	 * Non-null while an input stream is open; checkForOpenStream uses it and close resets it.
	 */
	private InputStream m_inStream;
	private OutputStream m_outStream;

	public InMemoryFile( IFileType fileType ) {
		m_fileType = fileType;
		m_byteBuffer = new ByteBuffer( 1024 );
	}

	@Override
	public String getName() {
		return m_fileType.getName();
	}

	@Override
	public DAUserLevel getUserLevel() {
		return DAUserLevel.RUN;
	}

	@Override
	public String getFileName() {
		return m_fileType.getFileName();
	}

	@Override
	public InputStream createInputStream() throws IOException {
		checkForOpenStream();

		m_inStream = new InputStream() {

			// Each new input stream starts reading at the beginning of the buffer.
			private int m_currentPosition = 0;

			@Override
			public int read() throws IOException {
				if ( m_currentPosition < m_byteBuffer.getSize() )
					return m_byteBuffer.getByteAt( m_currentPosition++ ) & 0xFF;

				return -1;
			}

			@Override
			public void close() throws IOException {
				m_inStream = null;
				super.close();
			}
		};

		return m_inStream;
	}

	@Override
	public OutputStream createOutputStream() throws IOException {
		checkForOpenStream();
		// The old contents are cleared as soon as the stream is created, even if nothing is then
		// written.
		m_byteBuffer.reset();

		m_outStream = new OutputStream() {

			@Override
			public void write( int b ) throws IOException {
				m_byteBuffer.append( (byte) b );
			}

			@Override
			public void close() throws IOException {
				m_outStream = null;
				super.close();
			}
		};

		return m_outStream;
	}

	private void checkForOpenStream() throws IOException {
		if ( m_inStream != null )
			throw new IOException( "InputStream already open" );

		if ( m_outStream != null )
			throw new IOException( "OutputStream already open" );
	}

	/**
	 * Fails while any stream is open and otherwise returns a new array holding the current
	 * contents.
	 */
	public byte[] getRaw() throws IOException {
		checkForOpenStream();

		byte[] bytes = new byte[m_byteBuffer.getSize()];
		m_byteBuffer.copyInto( bytes, 0, 0, bytes.length );
		return bytes;
	}

	@Override
	public int getSize() throws IOException {
		// Reads the whole file through a new input stream, so it throws IOException while another
		// stream is open.
		InputStream stream = createInputStream();
		byte[] chunk = new byte[1024];
		ByteBuffer buffer = new ByteBuffer();

		while ( true ) {
			int read = stream.read( chunk );
			if ( read == -1 )
				break;

			buffer.append( chunk, 0, read );
		}

		stream.close();
		// For example 2500 stored bytes are read as 1024, 1024 and 452 and give 2500.
		return buffer.getSize();
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean isWritable() {
		return true;
	}
}
