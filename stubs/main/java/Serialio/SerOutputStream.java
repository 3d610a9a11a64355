/*
 * Stand-in for Serialio.SerOutputStream of the Serialio serial-port library (commercial, no
 * registry serves it): an OutputStream that puts its bytes on a SerialPort.
 */
package Serialio;

import java.io.IOException;
import java.io.OutputStream;

public class SerOutputStream extends OutputStream {

	private final SerialPort port;

	public SerOutputStream(SerialPort port) throws IOException {
		this.port = port;
	}

	/** The transmit timeout of the port, in ms. */
	public void setWriteTimeout(int timeout) throws IOException {
		port.setTimeoutTx(timeout);
	}

	@Override
	public void write(int b) throws IOException {
		port.putByte((byte) b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		port.putData(b, off, len);
	}
}
