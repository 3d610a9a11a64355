/*
 * Stand-in for Serialio.SerInputStream of the Serialio serial-port library (commercial, no
 * registry serves it): an InputStream over a SerialPort. A read waits up to the receive timeout
 * (0 = no wait) for the receive threshold and returns 0 when nothing came; with a frame character
 * set, it ends after that character.
 */
package Serialio;

import java.io.IOException;
import java.io.InputStream;

public class SerInputStream extends InputStream {

	private final SerialPort port;
	private int napTime = 1;
	private boolean nativeBlock;
	private int rcvTimeout;
	private int rcvThreshold = 1;
	private int rcvFrameChar = -1;

	public SerInputStream(SerialPort port) throws IOException {
		this.port = port;
	}

	public void setNapTime(int napTime) {
		this.napTime = napTime;
	}

	public void setNativeBlock(boolean nativeBlock) {
		this.nativeBlock = nativeBlock;
	}

	public int getRcvTimeout() {
		return rcvTimeout;
	}

	public void setRcvTimeout(int rcvTimeout) {
		this.rcvTimeout = rcvTimeout;
	}

	public int getRcvThreshold() {
		return rcvThreshold;
	}

	public void setRcvThreshold(int rcvThreshold) {
		this.rcvThreshold = rcvThreshold;
	}

	public int getRcvFrameChar() {
		return rcvFrameChar;
	}

	public void setRcvFrameChar(int rcvFrameChar) {
		this.rcvFrameChar = rcvFrameChar;
	}

	@Override
	public int available() throws IOException {
		return port.rxReadyCount();
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		final long end = System.currentTimeMillis() + rcvTimeout;
		final int wanted = Math.min(len, Math.max(rcvThreshold, 1));
		while (port.rxReadyCount() < wanted && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(napTime);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		final int count = Math.min(len, port.rxReadyCount());
		if (rcvFrameChar < 0 || count == 0) {
			return count == 0 ? 0 : port.getData(b, off, count);
		}
		int i = 0;
		while (i < count) {
			final int c = port.getByte();
			b[off + i++] = (byte) c;
			if (c == rcvFrameChar) {
				break;
			}
		}
		return i;
	}
}
