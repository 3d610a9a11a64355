/*
 * Stand-in for com.ftdichip.ftd2xx.Device of the Java wrapper for FTDI's D2XX USB driver (no
 * registry serves it): one USB device with nothing attached to its line. Settings have nothing to
 * act on, writes go nowhere and reads find no data (0 bytes); calls other than open() need the
 * device open. A test models what is attached by overriding read and write.
 */
package com.ftdichip.ftd2xx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Device {

	private final DeviceType type;
	private final DeviceDescriptor descriptor;
	private final Port port = new Port();
	private boolean open;

	public Device(DeviceType type, DeviceDescriptor descriptor) {
		this.type = type;
		this.descriptor = descriptor;
	}

	public DeviceType getType() {
		return type;
	}

	public DeviceDescriptor getDeviceDescriptor() throws FTD2xxException {
		return descriptor;
	}

	public EEPROM getEEPROM() throws FTD2xxException {
		checkOpen();
		return new EEPROM(descriptor);
	}

	public void open() throws FTD2xxException {
		if (open) {
			throw new FTD2xxException("Device is already open");
		}
		open = true;
	}

	public void close() throws FTD2xxException {
		checkOpen();
		open = false;
	}

	public boolean isOpen() {
		return open;
	}

	void checkOpen() throws FTD2xxException {
		if (!open) {
			throw new FTD2xxException("Device not open");
		}
	}

	public void setReadTimeout(int ms) throws FTD2xxException {
		checkOpen();
	}

	public void setWriteTimeout(int ms) throws FTD2xxException {
		checkOpen();
	}

	public void setLatencyTimer(int ms) throws FTD2xxException {
		checkOpen();
	}

	public void setBitBangMode(int mask, BitBangMode mode) throws FTD2xxException {
		checkOpen();
	}

	public Port getPort() throws FTD2xxException {
		checkOpen();
		return port;
	}

	public void purgeTransmitBuffer() throws FTD2xxException {
		checkOpen();
	}

	public void purgeReceiveBuffer() throws FTD2xxException {
		checkOpen();
	}

	public void write(byte[] data) throws FTD2xxException {
		write(data, 0, data.length);
	}

	public void write(byte[] data, int offset, int length) throws FTD2xxException {
		checkOpen();
	}

	/** The bytes received, none here: 0 once the read timeout has passed. */
	public int read(byte[] data, int offset, int length) throws FTD2xxException {
		checkOpen();
		return 0;
	}

	public InputStream getInputStream() throws FTD2xxException {
		checkOpen();
		return new InputStream() {
			@Override
			public int read() throws IOException {
				final byte[] one = new byte[1];
				return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return len == 0 ? 0 : Device.this.read(b, off, len);
			}
		};
	}

	public OutputStream getOutputStream() throws FTD2xxException {
		checkOpen();
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				Device.this.write(new byte[] { (byte) b });
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				Device.this.write(b, off, len);
			}
		};
	}
}
