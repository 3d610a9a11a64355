/*
 * Stand-in for Serialio.SerialPortLocal of the Serialio serial-port library (commercial, no
 * registry serves it), as on a machine without serial ports: the port list is empty, and open()
 * finds no port of the configured name. Settings and timeouts are kept; line I/O needs an open port.
 */
package Serialio;

import java.io.IOException;
import java.util.Arrays;

/**
 * Settings such as bit rate and name are read from and written to one SerialConfig, which
 * configure and setConfig replace by reference, so later setters change the caller's object; in
 * this stub configure only stores that config, where the real library also applies it to an open
 * port.
 */
public class SerialPortLocal implements SerialPort {

	/** The serial ports of this machine: none. */
	private static final String[] PORTS = new String[0];

	private SerialConfig config = new SerialConfig();
	private int timeoutRx;
	private int timeoutTx = -1;

	public SerialPortLocal() {
	}

	public static String[] getPortList() throws IOException {
		return PORTS.clone();
	}

	public void open() throws IOException {
		throw new IOException(getName() + ": Port not found");
	}

	public boolean isOpen() {
		return false;
	}

	private IOException notOpen() {
		return new IOException(getName() + ": Port not open");
	}

	public void reset() throws IOException {
		throw notOpen();
	}

	@Override
	public void close() throws IOException {
	}

	@Override
	public void configure(SerialConfig serialConfig) throws IOException {
		setConfig(serialConfig);
	}

	@Override
	public SerialConfig getConfig() {
		return config;
	}

	@Override
	public void setConfig(SerialConfig serialConfig) {
		config = serialConfig;
	}

	@Override
	public String getName() {
		return config.getPortName();
	}

	@Override
	public void setName(String name) {
		config.setPortName(name);
	}

	public String getPortName() {
		return getName();
	}

	public void setPortName(String name) {
		setName(name);
	}

	/** The position of the port in the port list, -1 when the list lacks it. */
	@Override
	public int getPortNum() {
		return Arrays.asList(PORTS).indexOf(getName());
	}

	/**
	 * This stub always gives 0, where the real library reports the version of its native part.
	 */
	@Override
	public int getLibVer() throws IOException {
		return 0;
	}

	/**
	 * Every feature reads as supported in this stub, where the real library answers for each
	 * feature.
	 */
	@Override
	public boolean isSupported(String featureString) {
		return true;
	}

	public int getBitRate() {
		return config.getBitRate();
	}

	public void setBitRate(int bitRate) {
		config.setBitRate(bitRate);
	}

	public int getDataBits() {
		return config.getDataBits();
	}

	public void setDataBits(int dataBits) {
		config.setDataBits(dataBits);
	}

	public int getStopBits() {
		return config.getStopBits();
	}

	public void setStopBits(int stopBits) {
		config.setStopBits(stopBits);
	}

	public int getParity() {
		return config.getParity();
	}

	public void setParity(int parity) {
		config.setParity(parity);
	}

	public int getHandshake() {
		return config.getHandshake();
	}

	public void setHandshake(int handshake) {
		config.setHandshake(handshake);
	}

	@Override
	public int getTimeoutRx() throws IOException {
		return timeoutRx;
	}

	@Override
	public void setTimeoutRx(int timeout) throws IOException {
		timeoutRx = timeout;
	}

	@Override
	public int getTimeoutTx() throws IOException {
		return timeoutTx;
	}

	@Override
	public void setTimeoutTx(int timeout) throws IOException {
		timeoutTx = timeout;
	}

	/** Nothing is read from a port that never opens. */
	public boolean readSinceRxBufCheck() {
		return false;
	}

	public void clearReadSinceRxBufCheck() {
	}

	/** Nothing is sent through a port that never opens. */
	public boolean sendSinceTxBufEmpty() {
		return false;
	}

	public void clearSendSinceTxBufEmpty() {
	}

	@Override
	public int getByte() throws IOException {
		throw notOpen();
	}

	@Override
	public int getData(byte[] array, int offset, int length) throws IOException {
		throw notOpen();
	}

	@Override
	public int getData(byte[] array) throws IOException {
		return getData(array, 0, array.length);
	}

	@Override
	public void putByte(byte outByte) throws IOException {
		throw notOpen();
	}

	@Override
	public void putData(byte[] data, int offset, int length) throws IOException {
		throw notOpen();
	}

	@Override
	public void putData(byte[] data) throws IOException {
		putData(data, 0, data.length);
	}

	@Override
	public void putString(String string) throws IOException {
		putData(string.getBytes());
	}

	@Override
	public int rxFlush() throws IOException {
		throw notOpen();
	}

	@Override
	public boolean rxOverflow() throws IOException {
		throw notOpen();
	}

	@Override
	public int rxReadyCount() throws IOException {
		throw notOpen();
	}

	@Override
	public void sendBreak(int times) throws IOException {
		throw notOpen();
	}

	@Override
	public void setDTR(boolean dtr) throws IOException {
		throw notOpen();
	}

	@Override
	public void setRTS(boolean rts) throws IOException {
		throw notOpen();
	}

	@Override
	public boolean sigBreak() throws IOException {
		throw notOpen();
	}

	@Override
	public boolean sigCD() throws IOException {
		throw notOpen();
	}

	@Override
	public boolean sigCTS() throws IOException {
		throw notOpen();
	}

	@Override
	public boolean sigDSR() throws IOException {
		throw notOpen();
	}

	@Override
	public boolean sigFrameErr() throws IOException {
		throw notOpen();
	}

	@Override
	public boolean sigOverrun() throws IOException {
		throw notOpen();
	}

	@Override
	public boolean sigParityErr() throws IOException {
		throw notOpen();
	}

	@Override
	public boolean sigRing() throws IOException {
		throw notOpen();
	}

	@Override
	public int txBufCount() throws IOException {
		throw notOpen();
	}

	@Override
	public int txDrain() throws IOException {
		throw notOpen();
	}

	@Override
	public int txFlush() throws IOException {
		throw notOpen();
	}
}
